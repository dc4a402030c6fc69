/*
 * Wraps the views of the backup and restore progress screen. inflate turns the layout into a view
 * tree and hands its root to bind. bind looks up each required child by id and keeps them in
 * public final fields, next to the ScrollView root that getRoot returns. If any child is absent,
 * bind stops at the first missing id and throws with that id's resource name, so a binding never
 * holds only some of its views.
 */
package hu.lorvaza.newsfeedlauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hu.lorvaza.newsfeedlauncher.R;

/**
 * View binding of R.layout.backup_restore_process, as the ViewBinding generator writes it (without the
 * androidx.viewbinding.ViewBinding interface, whose artifact the build does not have).
 */
public final class BackupRestoreProcessBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Button done;

  @NonNull
  public final TextView expandLog;

  @NonNull
  public final TextView log;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView resultImage;

  @NonNull
  public final TextView resultText;

  private BackupRestoreProcessBinding(@NonNull ScrollView rootView, @NonNull LinearLayout container, @NonNull Button done, @NonNull TextView expandLog, @NonNull TextView log, @NonNull ProgressBar progressBar, @NonNull ImageView resultImage, @NonNull TextView resultText) {
    this.rootView = rootView;
    this.container = container;
    this.done = done;
    this.expandLog = expandLog;
    this.log = log;
    this.progressBar = progressBar;
    this.resultImage = resultImage;
    this.resultText = resultText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupRestoreProcessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupRestoreProcessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout's own root instead of
    // parent, and bind needs that root; parent still supplies the layout params. Attaching is then
    // done by hand, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.backup_restore_process, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupRestoreProcessBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id first, so when a break leaves this block, id still holds the lookup that
    // failed and the message below names it.
    missingId: {
      id = R.id.container;
      LinearLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.done;
      Button done = rootView.findViewById(id);
      if (done == null) {
        break missingId;
      }

      id = R.id.expandLog;
      TextView expandLog = rootView.findViewById(id);
      if (expandLog == null) {
        break missingId;
      }

      id = R.id.log;
      TextView log = rootView.findViewById(id);
      if (log == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.resultImage;
      ImageView resultImage = rootView.findViewById(id);
      if (resultImage == null) {
        break missingId;
      }

      id = R.id.resultText;
      TextView resultText = rootView.findViewById(id);
      if (resultText == null) {
        break missingId;
      }

      // The root is cast only after every child is found; a root that is not a ScrollView throws
      // ClassCastException here.
      return new BackupRestoreProcessBinding((ScrollView) rootView, container, done, expandLog, log,
          progressBar, resultImage, resultText);
    }
    // getResourceName turns the failed numeric id into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
