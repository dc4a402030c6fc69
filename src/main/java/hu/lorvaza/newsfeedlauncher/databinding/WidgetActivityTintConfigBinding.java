/*
 * Wraps the widget tint settings screen: a LinearLayout with seek bars and value labels for corner
 * radius and transparency, two RecyclerView lists, and switches for tint and text. inflate builds
 * the tree from the layout and hands its root to bind. bind looks up eight children by their
 * snake_case ids, stops at the first that is missing and throws a NullPointerException naming it.
 * The public fields hold the found views for the settings code to wire up, and getRoot returns the
 * LinearLayout.
 */
package hu.lorvaza.newsfeedlauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hu.lorvaza.newsfeedlauncher.R;

/**
 * View binding of R.layout.widget_activity_tint_config, as the ViewBinding generator writes it (without the
 * androidx.viewbinding.ViewBinding interface, whose artifact the build does not have).
 */
public final class WidgetActivityTintConfigBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar cornerRadiusSeekBar;

  @NonNull
  public final TextView cornerRadiusValue;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final RecyclerView textColorList;

  @NonNull
  public final SwitchCompat textSwitch;

  @NonNull
  public final SwitchCompat tintSwitch;

  @NonNull
  public final SeekBar transparencySeekBar;

  @NonNull
  public final TextView transparencyValue;

  private WidgetActivityTintConfigBinding(@NonNull LinearLayout rootView, @NonNull SeekBar cornerRadiusSeekBar, @NonNull TextView cornerRadiusValue, @NonNull RecyclerView list, @NonNull RecyclerView textColorList, @NonNull SwitchCompat textSwitch, @NonNull SwitchCompat tintSwitch, @NonNull SeekBar transparencySeekBar, @NonNull TextView transparencyValue) {
    this.rootView = rootView;
    this.cornerRadiusSeekBar = cornerRadiusSeekBar;
    this.cornerRadiusValue = cornerRadiusValue;
    this.list = list;
    this.textColorList = textColorList;
    this.textSwitch = textSwitch;
    this.tintSwitch = tintSwitch;
    this.transparencySeekBar = transparencySeekBar;
    this.transparencyValue = transparencyValue;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetActivityTintConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetActivityTintConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false makes the inflater return this layout's root instead of parent; attaching
    // is done by hand afterwards, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.widget_activity_tint_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetActivityTintConfigBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order and each sets id first, so a break out of this block leaves id
    // naming the child that was not found, for example transparency_value if only that one is
    // absent.
    missingId: {
      id = R.id.corner_radius_seek_bar;
      SeekBar cornerRadiusSeekBar = rootView.findViewById(id);
      if (cornerRadiusSeekBar == null) {
        break missingId;
      }

      id = R.id.corner_radius_value;
      TextView cornerRadiusValue = rootView.findViewById(id);
      if (cornerRadiusValue == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.text_color_list;
      RecyclerView textColorList = rootView.findViewById(id);
      if (textColorList == null) {
        break missingId;
      }

      id = R.id.text_switch;
      SwitchCompat textSwitch = rootView.findViewById(id);
      if (textSwitch == null) {
        break missingId;
      }

      id = R.id.tint_switch;
      SwitchCompat tintSwitch = rootView.findViewById(id);
      if (tintSwitch == null) {
        break missingId;
      }

      id = R.id.transparency_seek_bar;
      SeekBar transparencySeekBar = rootView.findViewById(id);
      if (transparencySeekBar == null) {
        break missingId;
      }

      id = R.id.transparency_value;
      TextView transparencyValue = rootView.findViewById(id);
      if (transparencyValue == null) {
        break missingId;
      }
      // Reached only when all eight lookups succeed; the root is cast last, so a root that is not
      // a LinearLayout throws ClassCastException.
      return new WidgetActivityTintConfigBinding((LinearLayout) rootView, cornerRadiusSeekBar, cornerRadiusValue, list, textColorList, textSwitch, tintSwitch, transparencySeekBar, transparencyValue);
    }
    // Converts the failed numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
