package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.util.AttributeSet

/**
 * The platform number picker, usable from the settings layouts.
 */
class NumberPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.widget.NumberPicker(context, attrs)
