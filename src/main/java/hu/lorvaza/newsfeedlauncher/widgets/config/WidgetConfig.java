/*
 * Holds one widget's appearance values and passes them between components as a Parcelable. Reading
 * and writing the Parcel use the same field order, with booleans as 1 or 0, so both sides must
 * change together. WidgetConfigStorage builds instances through the public no-argument constructor
 * and fills them through the setters.
 */
package hu.lorvaza.newsfeedlauncher.widgets.config;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * How one of the app's tinted widgets looks: the background's transparency (0 opaque to 255
 * invisible) and corner radius (percent of half the shorter side), and its background and text
 * colours. With tint enabled the background follows the theme instead of {@link #getTintColor()};
 * with text enabled the text keeps the widget's own colour instead of {@link #getTextColor()}.
 */
public class WidgetConfig implements Parcelable {

	private int appWidgetId;
	/**
	 * Defaults for a config that was never saved; 51 gives the background an alpha of 204 in the
	 * tinted view.
	 */
	private int backgroundTransparency = 51;
	/**
	 * 20 percent: a 200 x 100 px widget gets 10 px corners.
	 */
	private int cornerRadius = 20;
	private boolean tintEnabled = true;
	private boolean textEnabled = true;
	private int tintColor = Color.WHITE;
	private int textColor = Color.BLACK;

	public WidgetConfig() {
	}

	protected WidgetConfig(Parcel in) {
		// Must read in exactly the order writeToParcel writes; a mismatch shifts every later
		// field.
		appWidgetId = in.readInt();
		backgroundTransparency = in.readInt();
		cornerRadius = in.readInt();
		tintEnabled = in.readInt() != 0;
		textEnabled = in.readInt() != 0;
		tintColor = in.readInt();
		textColor = in.readInt();
	}

	public int getAppWidgetId() {
		return appWidgetId;
	}

	public void setAppWidgetId(int appWidgetId) {
		this.appWidgetId = appWidgetId;
	}

	public int getBackgroundTransparency() {
		return backgroundTransparency;
	}

	public void setBackgroundTransparency(int backgroundTransparency) {
		// Clamped to 0..255, so 300 becomes 255 and -5 becomes 0. The corner radius setter does
		// not clamp.
		this.backgroundTransparency = Math.max(0, Math.min(255, backgroundTransparency));
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public boolean getTintEnabled() {
		return tintEnabled;
	}

	public void setTintEnabled(boolean tintEnabled) {
		this.tintEnabled = tintEnabled;
	}

	public boolean getTextEnabled() {
		return textEnabled;
	}

	public void setTextEnabled(boolean textEnabled) {
		this.textEnabled = textEnabled;
	}

	public int getTintColor() {
		return tintColor;
	}

	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** Saves this config for its widget and as the starting values of the next widget set up. */
	public void setLastSettingsValue(WidgetConfigStorage storage) {
		// WidgetConfigStorage.save writes both the per-widget keys and the last-values keys in one
		// edit.
		storage.save(this);
	}

	/** Copies every value but the widget id from the other config. */
	public void copyFrom(WidgetConfig other) {
		// The id stays, so a config can take another widget's look without moving to that widget.
		backgroundTransparency = other.backgroundTransparency;
		cornerRadius = other.cornerRadius;
		tintEnabled = other.tintEnabled;
		textEnabled = other.textEnabled;
		tintColor = other.tintColor;
		textColor = other.textColor;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(appWidgetId);
		dest.writeInt(backgroundTransparency);
		dest.writeInt(cornerRadius);
		dest.writeInt(tintEnabled ? 1 : 0);
		dest.writeInt(textEnabled ? 1 : 0);
		dest.writeInt(tintColor);
		dest.writeInt(textColor);
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Parcelable needs this static CREATOR field to rebuild configs and arrays of them.
	 */
	public static final Creator<WidgetConfig> CREATOR = new Creator<WidgetConfig>() {
		@Override
		public WidgetConfig createFromParcel(Parcel in) {
			return new WidgetConfig(in);
		}

		@Override
		public WidgetConfig[] newArray(int size) {
			return new WidgetConfig[size];
		}
	};
}
