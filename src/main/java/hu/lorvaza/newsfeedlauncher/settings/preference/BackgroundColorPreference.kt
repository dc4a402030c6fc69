package hu.lorvaza.newsfeedlauncher.settings.preference

import android.content.Context
import android.util.AttributeSet
import hu.lorvaza.newsfeedlauncher.settings.colorPicker.ColorPreference

/** A background colour setting (the folder icons' background), shown as a colour preference. */
class BackgroundColorPreference(context: Context, attrs: AttributeSet?) : ColorPreference(context, attrs)
