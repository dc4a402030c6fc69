/*
 * Wraps the note editor screen: an InterceptableConstraintLayout root with title and description
 * fields, the description's scroll wrapper, and back, delete, pin, share and save buttons. inflate
 * builds the tree and passes its root to bind. bind takes the root itself as container and finds
 * the rest by id. The first missing id ends the lookups and is reported by name in a
 * NullPointerException, so callers get either every view or none.
 */
package hu.lorvaza.newsfeedlauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.InterceptableConstraintLayout;

/**
 * View binding of R.layout.note_editor, as the ViewBinding generator writes it (without the
 * androidx.viewbinding.ViewBinding interface, whose artifact the build does not have).
 */
public final class NoteEditorBinding {
  @NonNull
  private final InterceptableConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  /**
   * The same object as the root returned by getRoot, not a separate child.
   */
  @NonNull
  public final InterceptableConstraintLayout container;

  @NonNull
  public final AppCompatImageView deleteButton;

  @NonNull
  public final AppCompatEditText description;

  @NonNull
  public final NestedScrollView descriptionWrapper;

  @NonNull
  public final AppCompatImageView pinButton;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final AppCompatImageView shareButton;

  @NonNull
  public final AppCompatEditText titleView;

  private NoteEditorBinding(@NonNull InterceptableConstraintLayout rootView, @NonNull AppCompatImageView backButton,
      @NonNull InterceptableConstraintLayout container, @NonNull AppCompatImageView deleteButton,
      @NonNull AppCompatEditText description, @NonNull NestedScrollView descriptionWrapper,
      @NonNull AppCompatImageView pinButton, @NonNull MaterialButton saveButton,
      @NonNull AppCompatImageView shareButton, @NonNull AppCompatEditText titleView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.container = container;
    this.deleteButton = deleteButton;
    this.description = description;
    this.descriptionWrapper = descriptionWrapper;
    this.pinButton = pinButton;
    this.saveButton = saveButton;
    this.shareButton = shareButton;
    this.titleView = titleView;
  }

  @NonNull
  public InterceptableConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoteEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false the inflater returns the note editor's root for bind, while parent
    // still shapes its layout params. Attaching happens afterwards, so a true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.note_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteEditorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break leaves this block with id still holding the lookup that failed, which the code after
    // it turns into the message.
    missingId: {
      id = R.id.backButton;
      AppCompatImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      // container needs no lookup since it is the root. The cast runs between lookups, so a root
      // of the wrong type throws ClassCastException before the later ids are checked.
      InterceptableConstraintLayout container = (InterceptableConstraintLayout) rootView;

      id = R.id.deleteButton;
      AppCompatImageView deleteButton = rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.description;
      AppCompatEditText description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.descriptionWrapper;
      NestedScrollView descriptionWrapper = rootView.findViewById(id);
      if (descriptionWrapper == null) {
        break missingId;
      }

      id = R.id.pinButton;
      AppCompatImageView pinButton = rootView.findViewById(id);
      if (pinButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = rootView.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.shareButton;
      AppCompatImageView shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.titleView;
      AppCompatEditText titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as container.
      return new NoteEditorBinding((InterceptableConstraintLayout) rootView, backButton, container, deleteButton,
          description, descriptionWrapper, pinButton, saveButton, shareButton, titleView);
    }
    // getResourceName turns the failed numeric id into its resource name, so the message shows
    // which layout child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
