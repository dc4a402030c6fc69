/*
 * Plain preference rows that take an optional item background from the BackgroundPreference
 * styleable and start-align their title and summary text each time a row view is bound.
 * Construction reads the drawable id once, and binding applies it to the reused row view.
 * NonTintedPreference builds on this class.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.TypedArrayUtils
import hu.lorvaza.newsfeedlauncher.R

open class BackgroundPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = TypedArrayUtils.getAttr(
        context,
        R.attr.preferenceStyle,
        android.R.attr.preferenceStyle
    ),
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Holds -1 when no background attribute is given; otherwise it is a drawable resource id.
     */
    @DrawableRes
    private var backgroundResId: Int = -1

    init {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.BackgroundPreference,
            defStyleAttr,
            defStyleRes
        )
        backgroundResId = a.getResourceId(R.styleable.BackgroundPreference_preferenceItemBackground, -1)
        // The typed array is recycled as soon as its single value has been read.
        a.recycle()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val itemView: View = holder.itemView
        // This is assigned even when it is null, so a recycled row never keeps a background from
        // an earlier preference.
        itemView.background = if (backgroundResId != -1)
            AppCompatResources.getDrawable(itemView.context, backgroundResId)
        else null

        // Start alignment follows the layout direction, which flips for right-to-left locales.
        // Views that are missing or are not TextViews are skipped.
        val title = holder.findViewById(android.R.id.title)
        if (title is TextView)
            title.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        val summary = holder.findViewById(android.R.id.summary)
        if (summary is TextView)
            summary.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
    }
}
