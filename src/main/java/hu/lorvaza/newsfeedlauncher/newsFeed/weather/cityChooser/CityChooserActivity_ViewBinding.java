/*
 * Binds the city chooser screen's views into a CityChooserActivity and wires its back button, then
 * undoes both on unbind. The constructor looks up each view by id under the given root and writes
 * it straight into the activity's fields. Butter Knife's findRequiredView calls fail with an
 * IllegalStateException naming the description string if an id is absent. Create the binding once
 * the layout is in place, and call unbind at most once, since a second call throws.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;

public class CityChooserActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by the first unbind; a null here is what marks the bindings
   * as already cleared.
   */
  private CityChooserActivity target;

  /**
   * The activity has no field for the back button, so this reference is the only way unbind can
   * reach the view to detach its listener.
   */
  private View backButtonView;

  public CityChooserActivity_ViewBinding(CityChooserActivity cityChooserActivity, View view) {
    this.target = cityChooserActivity;
    cityChooserActivity.inputText = Utils
        .findRequiredViewAsType(view, R.id.inputText, "field 'inputText'", AppCompatAutoCompleteTextView.class);
    cityChooserActivity.list = Utils.findRequiredViewAsType(view, R.id.list, "field 'list'", RecyclerView.class);
    cityChooserActivity.actionBarTitle = Utils
        .findRequiredViewAsType(view, R.id.actionBarTitle, "field 'actionBarTitle'", TextView.class);
    cityChooserActivity.progressBar = Utils
        .findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    View backButton = Utils.findRequiredView(view, R.id.backButton, "method 'onBackClick'");
    this.backButtonView = backButton;
    backButton.setOnClickListener(new BackClickListener(this, cityChooserActivity));
  }

  @Override
  public void unbind() {
    CityChooserActivity cityChooserActivity = this.target;
    // For example, unbind followed by unbind clears everything on the first call, then finds
    // target null on the second and throws below.
    if (cityChooserActivity != null) {
      this.target = null;
      cityChooserActivity.inputText = null;
      cityChooserActivity.list = null;
      cityChooserActivity.actionBarTitle = null;
      cityChooserActivity.progressBar = null;
      this.backButtonView.setOnClickListener(null);
      this.backButtonView = null;
      return;
    }
    throw new IllegalStateException("Bindings already cleared.");
  }
}
