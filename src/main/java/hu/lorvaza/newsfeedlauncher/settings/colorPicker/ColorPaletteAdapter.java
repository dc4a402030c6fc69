/*
 * Shows color circles in a RecyclerView, marks the one at selectedIndex with a check image and
 * reports picks to a ColorSelectedListener. Each bind gives the row an ItemClickListener for its
 * position. A click calls selectColor, which stores the index, rebinds every row so only the new
 * one shows the check, and passes that color on. The ViewHolder chooses the check tint and panel
 * border from the color's alpha and luminance.
 */
package hu.lorvaza.newsfeedlauncher.settings.colorPicker;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import hu.lorvaza.newsfeedlauncher.R;

import java.lang.ref.WeakReference;

class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.ViewHolder> {

	private final ColorSelectedListener listener;
	private int[] colors;
	private int selectedIndex;

	ColorPaletteAdapter(ColorSelectedListener listener, int[] colors, int selectedIndex) {
		this.listener = listener;
		this.colors = colors;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public ColorPaletteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_chooser_circle, parent, false);
		return new ViewHolder(view);
	}

	/**
	 * Replaces the list with an empty array, so getItemCount returns 0 and no row is bound.
	 */
	void clearColors() {
		this.colors = new int[0];
		notifyDataSetChanged();
	}

	/**
	 * The index must lie within colors. notifyDataSetChanged rebinds every row, which clears the
	 * old checkmark and draws the new one.
	 */
	void selectColor(int index) {
		this.selectedIndex = index;
		notifyDataSetChanged();
		listener.onColorSelected(colors[index]);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final int color = colors[position];
		holder.bind(color, (selectedIndex == position), new ItemClickListener(this, position));
	}

	@Override
	public int getItemCount() {
		return colors.length;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	interface ColorSelectedListener {
		void onColorSelected(int color);
	}

	static class ItemClickListener implements View.OnClickListener {

		/**
		 * Held weakly so that a click listener left on a view does not keep the adapter reachable.
		 */
		private final WeakReference<ColorPaletteAdapter> adapterRef;
		private final int position;

		ItemClickListener(ColorPaletteAdapter adapter, int position) {
			this.adapterRef = new WeakReference<>(adapter);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			adapterRef.get().selectColor(position);
		}
	}

	static final class ViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.color_chooser_panel_view)
		ColorPanelView colorPanelView;

		@BindView(R.id.color_chooser_image_view)
		ImageView imageView;

		private final int borderColor;

		ViewHolder(View itemView) {
			super(itemView);
			new ColorPaletteAdapter$ViewHolder_ViewBinding(this, itemView);
			// Must follow the binding call, which fills colorPanelView. The panel's initial border
			// is kept so it can be restored for nearly opaque colors.
			this.borderColor = colorPanelView.getBorderColor();
		}

		private void updateImageFilter(int color, boolean isSelected) {
			// Only fully opaque colors reach here. A light selected color, such as white with
			// luminance 1.0, gets a black check; a darker one, such as black at 0.0, leaves the
			// image untinted.
			if (isSelected && (ColorUtils.calculateLuminance(color) >= 0.65)) {
				imageView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
			} else {
				imageView.setColorFilter(null);
			}
		}

		void bind(int color, boolean isSelected, ItemClickListener itemClickListener) {
			final int alpha = Color.alpha(color);
			colorPanelView.setColor(color);
			imageView.setImageResource(isSelected ? R.drawable.color_chooser_preset_checked : 0);
			// For translucent colors, alpha 128 is at most 165, so the border becomes the same
			// color made opaque and the check turns black. Alpha 200 keeps the saved border and
			// gets a white check.
			if (alpha != 255) {
				if (alpha <= 165) {
					colorPanelView.setBorderColor(color | 0xff000000);
					imageView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
				} else {
					colorPanelView.setBorderColor(borderColor);
					imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
				}
			} else {
				updateImageFilter(color, isSelected);
			}
			colorPanelView.setOnClickListener(itemClickListener);
		}

	}
}
