/*
 * Preference rows that show a single choice from a list. They take an optional item background
 * from the BackgroundPreference styleable and start-align their title and summary on each bind.
 * The style attribute is resolved from the theme's dialogPreferenceStyle, falling back to the
 * platform preferenceStyle. The resource id is read once in init, and then every onBindViewHolder
 * applies it to whichever row view the holder carries.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.TypedArrayUtils
import hu.lorvaza.newsfeedlauncher.R

/**
 * Background-aware [ListPreference]
 */
open class BackgroundListPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = TypedArrayUtils.getAttr(
        context,
        R.attr.dialogPreferenceStyle,
        android.R.attr.preferenceStyle
    ),
    defStyleRes: Int = 0
) : ListPreference(context, attrs, defStyleAttr, defStyleRes) {

    @DrawableRes
    private var backgroundResId: Int = -1

    init {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.BackgroundPreference, defStyleAttr, defStyleRes
        )
        // -1 marks "no background given".
        backgroundResId = a.getResourceId(R.styleable.BackgroundPreference_preferenceItemBackground, -1)
        // Recycling the typed array returns it to the framework's pool. After this line it must
        // not be read.
        a.recycle()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val itemView: View = holder.itemView
        // The background is assigned on every bind, null included, because row views are reused
        // across preferences. Skipping the null case would leave another item's background
        // showing.
        itemView.background = if (backgroundResId != -1)
            AppCompatResources.getDrawable(itemView.context, backgroundResId)
        else null

        // Both lookups use type checks, so a layout without a title or summary TextView is simply
        // left alone.
        val title = holder.findViewById(android.R.id.title)
        if (title is TextView)
            title.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        val summary = holder.findViewById(android.R.id.summary)
        if (summary is TextView)
            summary.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

    }
}
