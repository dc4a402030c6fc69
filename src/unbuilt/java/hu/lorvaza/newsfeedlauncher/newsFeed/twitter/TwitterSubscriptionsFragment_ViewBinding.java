/*
 * Binds the Twitter subscriptions fragment's views into a TwitterSubscriptionsFragment and hooks
 * up its back button. The constructor resolves nine views by id under the given root, each
 * type-checked as it is assigned. It then attaches a listener built from this binding and the
 * fragment to the back button. unbind nulls all nine fields and detaches that listener, and may
 * run only once.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.twitter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import b.f.a.b.q;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.CircleImageView;

public class TwitterSubscriptionsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until the first unbind, which nulls it so a repeated call can be detected.
   */
  private TwitterSubscriptionsFragment target;

  /**
   * The back button has no fragment field, so this is the only reference unbind can use to remove
   * its listener.
   */
  private View backButtonView;

  public TwitterSubscriptionsFragment_ViewBinding(
      final TwitterSubscriptionsFragment twitterSubscriptionsFragment, View view) {
    this.target = twitterSubscriptionsFragment;
    twitterSubscriptionsFragment.mList = Utils.findRequiredViewAsType(view, R.id.list, "field 'mList'", RecyclerView.class);
    twitterSubscriptionsFragment.mProfilePicSmall = Utils
        .findRequiredViewAsType(view, R.id.profilePicSmall, "field 'mProfilePicSmall'", CircleImageView.class);
    twitterSubscriptionsFragment.mProfilePic = Utils
        .findRequiredViewAsType(view, R.id.profilePic, "field 'mProfilePic'", CircleImageView.class);
    // The field buttonLogout is looked up by the login_button id. It gets only a view reference
    // here, and this class attaches no click listener to it.
    twitterSubscriptionsFragment.buttonLogout = Utils
        .findRequiredViewAsType(view, R.id.login_button, "field 'buttonLogout'", AppCompatImageButton.class);
    twitterSubscriptionsFragment.progressIndicator = Utils
        .findRequiredViewAsType(view, R.id.loadingIndicator, "field 'progressIndicator'", AppCompatImageView.class);
    twitterSubscriptionsFragment.nameSmall = Utils
        .findRequiredViewAsType(view, R.id.nameSmall, "field 'nameSmall'", TextView.class);
    twitterSubscriptionsFragment.name = Utils.findRequiredViewAsType(view, R.id.name, "field 'name'", TextView.class);
    // The view at actionbar_motion_layout must be an instance of q, or the type check fails and
    // construction throws.
    twitterSubscriptionsFragment.motionLayout = Utils
        .findRequiredViewAsType(view, R.id.actionbar_motion_layout, "field 'motionLayout'", q.class);
    twitterSubscriptionsFragment.header = Utils
        .findRequiredViewAsType(view, R.id.headerLayout, "field 'header'", ViewGroup.class);
    View backButton = Utils.findRequiredView(view, R.id.backButton, "method 'onBackButtonClick'");
    this.backButtonView = backButton;
    backButton.setOnClickListener(new BackButtonClickListener(this, twitterSubscriptionsFragment));
  }

  @Override
  public void unbind() {
    TwitterSubscriptionsFragment twitterSubscriptionsFragment = this.target;
    // For example, a first unbind sees the fragment, clears its fields and returns. A second call
    // sees null and reaches the IllegalStateException.
    if (twitterSubscriptionsFragment != null) {
      this.target = null;
      twitterSubscriptionsFragment.mList = null;
      twitterSubscriptionsFragment.mProfilePicSmall = null;
      twitterSubscriptionsFragment.mProfilePic = null;
      twitterSubscriptionsFragment.buttonLogout = null;
      twitterSubscriptionsFragment.progressIndicator = null;
      twitterSubscriptionsFragment.nameSmall = null;
      twitterSubscriptionsFragment.name = null;
      twitterSubscriptionsFragment.motionLayout = null;
      twitterSubscriptionsFragment.header = null;
      this.backButtonView.setOnClickListener(null);
      this.backButtonView = null;
      return;
    }
    throw new IllegalStateException("Bindings already cleared.");
  }
}
