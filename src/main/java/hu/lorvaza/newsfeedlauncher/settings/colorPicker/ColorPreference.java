/*
 * Holds one color as a persisted int, draws it in a preview panel inside the preference's widget
 * layout, and reports clicks with its key and current color to an optional listener. The
 * constructors choose the preview layout from a styleable attribute. The framework then seeds the
 * color through onGetDefaultValue and onSetInitialValue, and setColor later stores, redraws and
 * notifies.
 */
package hu.lorvaza.newsfeedlauncher.settings.colorPicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import hu.lorvaza.newsfeedlauncher.R;

public class ColorPreference extends Preference {
    /**
     * The value drawn in the preview and written to storage; it stays black until
     * onSetInitialValue or setColor replaces it.
     */
    private int color = Color.BLACK; // default value will be black
    private int defaultColor;
    private ColorChangeListener colorChangeListener;

    public ColorPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(attributeSet);
    }

    public ColorPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAttributes(attributeSet);
    }

    private void initAttributes(AttributeSet attrs) {
        setPersistent(true);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ColorPreference);
        // A previewSize of 1 selects the large circle layout; any other value, including a missing
        // attribute read as 0, selects the normal circle.
        setWidgetLayoutResource((a.getInt(R.styleable.ColorPreference_previewSize, 0) == 1) ? R.layout.color_chooser_preference_circle_large : R.layout.color_chooser_preference_circle);
        a.recycle();
    }


    @Override
    protected void onClick() {
        super.onClick();

        // A click does not change the color; the listener only receives the key and current value,
        // and nothing is reported when no listener is set.
        if (colorChangeListener != null) {
            colorChangeListener.onColorChanged(getKey(), color);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        defaultColor = a.getInteger(index, Color.BLACK);
        return defaultColor;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        ColorPanelView colorPanelView = holder.itemView.findViewById(R.id.color_chooser_preference_preview_color_panel);
        // The null check keeps binding from failing when the inflated widget layout has no preview
        // panel.
        if (colorPanelView != null) colorPanelView.setColor(color);
    }

    public void setOnColorChangedListener(ColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        super.onSetInitialValue(defaultValue);

        // An Integer default overwrites what was stored before; otherwise the stored value is read
        // back, falling back to black when there is none.
        if (defaultValue instanceof Integer) {
            color = (Integer) defaultValue;

            persistInt(color);
        } else {
            color = getPersistedInt(Color.BLACK);
        }
    }

    public void setColor(int color) {
        updateColor(color);
    }

    private void updateColor(int color) {
        // Order matters: the field is set and persisted before notifyChanged rebinds the view, so
        // onBindViewHolder draws the new color. callChangeListener runs last and its boolean is
        // ignored, so a listener returning false cannot undo the change.
        this.color = color;
        persistInt(this.color);
        notifyChanged();
        callChangeListener(Integer.valueOf(color));
    }

    public interface ColorChangeListener {
        void onColorChanged(String prefKey, int color);
    }
}
