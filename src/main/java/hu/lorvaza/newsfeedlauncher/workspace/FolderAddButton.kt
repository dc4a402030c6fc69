package hu.lorvaza.newsfeedlauncher.workspace

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The "add apps" button that ends a folder's grid; items are never placed after it.
 */
class FolderAddButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs)
