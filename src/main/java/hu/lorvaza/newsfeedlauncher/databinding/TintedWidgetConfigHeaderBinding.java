/*
 * Wraps the header row of the widget tint settings, a LinearLayout with back and confirm buttons:
 * inflate builds it, and bind finds both buttons by id, throwing with the resource name of the
 * first one missing.
 */
package hu.lorvaza.newsfeedlauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hu.lorvaza.newsfeedlauncher.R;

/**
 * View binding of R.layout.tinted_widget_config_header, as the ViewBinding generator writes it (without the
 * androidx.viewbinding.ViewBinding interface, whose artifact the build does not have).
 */
public final class TintedWidgetConfigHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button confirmButton;

  private TintedWidgetConfigHeaderBinding(@NonNull LinearLayout rootView, @NonNull Button backButton, @NonNull Button confirmButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.confirmButton = confirmButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TintedWidgetConfigHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TintedWidgetConfigHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false returns the header root itself for bind; a true attachToParent adds it by
    // hand and so needs a non-null parent.
    View root = inflater.inflate(R.layout.tinted_widget_config_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TintedWidgetConfigHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The layout ids are back_button and confirm_button; id keeps the last one tried, so a break
    // reports the missing button.
    missingId: {
      id = R.id.back_button;
      Button backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      Button confirmButton = rootView.findViewById(id);
      if (confirmButton == null) {
        break missingId;
      }
      // The root is cast only after both buttons are found; a root that is not a LinearLayout
      // throws ClassCastException.
      return new TintedWidgetConfigHeaderBinding((LinearLayout) rootView, backButton, confirmButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
