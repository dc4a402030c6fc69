/*
 * Finds the views of the tinted widget configuration layout once and keeps them in final fields,
 * wrapping the header and tint sections in their own bindings. inflate builds the layout and
 * passes it to bind. bind looks up each required id and throws, naming the first one it cannot
 * find.
 */
package hu.lorvaza.newsfeedlauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.widgets.activities.WidgetPreviewContainer;

/**
 * View binding of R.layout.activity_tinted_widget_config, as the ViewBinding generator writes it (without the
 * androidx.viewbinding.ViewBinding interface, whose artifact the build does not have).
 */
public final class ActivityTintedWidgetConfigBinding {
  /**
   * Private, and reached through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TintedWidgetConfigHeaderBinding headerLayout;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final WidgetPreviewContainer previewLayout;

  @NonNull
  public final LinearLayout scrollViewInnerView;

  @NonNull
  public final WidgetActivityTintConfigBinding widgetActivityTintConfig;

  private ActivityTintedWidgetConfigBinding(@NonNull LinearLayout rootView, @NonNull TintedWidgetConfigHeaderBinding headerLayout, @NonNull FrameLayout previewContainer, @NonNull ImageView previewImage, @NonNull WidgetPreviewContainer previewLayout, @NonNull LinearLayout scrollViewInnerView, @NonNull WidgetActivityTintConfigBinding widgetActivityTintConfig) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.previewContainer = previewContainer;
    this.previewImage = previewImage;
    this.previewLayout = previewLayout;
    this.scrollViewInnerView = scrollViewInnerView;
    this.widgetActivityTintConfig = widgetActivityTintConfig;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTintedWidgetConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTintedWidgetConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated against the parent to get its layout params, but not attached, so the layout root
    // itself is returned and adding it is a separate step.
    View root = inflater.inflate(R.layout.activity_tinted_widget_config, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTintedWidgetConfigBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id before it searches, so a break leaves id holding the missing view's id:
    // if preview_image is missing, the error names that resource.
    missingId: {
      id = R.id.header_layout;
      View headerLayout = rootView.findViewById(id);
      if (headerLayout == null) {
        break missingId;
      }
      // The header's own views are bound by its binding class.
      TintedWidgetConfigHeaderBinding binding_headerLayout = TintedWidgetConfigHeaderBinding.bind(headerLayout);

      id = R.id.preview_container;
      FrameLayout previewContainer = rootView.findViewById(id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ImageView previewImage = rootView.findViewById(id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.preview_layout;
      WidgetPreviewContainer previewLayout = rootView.findViewById(id);
      if (previewLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view_inner_view;
      LinearLayout scrollViewInnerView = rootView.findViewById(id);
      if (scrollViewInnerView == null) {
        break missingId;
      }

      id = R.id.widget_activity_tint_config;
      // A plain View is enough here, since only its nested binding is kept.
      View widgetActivityTintConfig = rootView.findViewById(id);
      if (widgetActivityTintConfig == null) {
        break missingId;
      }
      WidgetActivityTintConfigBinding binding_widgetActivityTintConfig = WidgetActivityTintConfigBinding.bind(widgetActivityTintConfig);
      // The root is cast to LinearLayout, so a root of another type throws ClassCastException.
      return new ActivityTintedWidgetConfigBinding((LinearLayout) rootView, binding_headerLayout, previewContainer, previewImage, previewLayout, scrollViewInnerView, binding_widgetActivityTintConfig);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
