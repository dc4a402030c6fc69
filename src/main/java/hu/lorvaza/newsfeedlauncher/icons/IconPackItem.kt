package hu.lorvaza.newsfeedlauncher.icons

import android.graphics.drawable.Drawable

/** One installed icon pack: its label, its package and its app icon. */
data class IconPackItem(val name: String, val packageName: String, val icon: Drawable?)
