/*
 * Shows a preference row whose view is resized on each bind to full width and a fixed pixel height
 * from a dimension resource, replacing the layout parameters the row would otherwise keep.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import hu.lorvaza.newsfeedlauncher.R;

public final class BiggerPreference extends Preference {

	public BiggerPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public BiggerPreference(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, android.R.attr.preferenceStyle);
	}

	/**
	 * Looks up the preferenceStyle theme attribute, using the platform attribute when the theme
	 * does not define it.
	 */
	public BiggerPreference(Context context, AttributeSet attrs) {
		this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.preferenceStyle,
				android.R.attr.preferenceStyle));
	}

	public BiggerPreference(Context context) {
		this(context, null);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		final Resources resources = getContext().getResources();
		// Set after the superclass binds so that this height wins; RecyclerView parameters are
		// used because preference rows are RecyclerView items.
		holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				resources.getDimensionPixelSize(R.dimen.bigger_preference_height)
		));
	}
}
