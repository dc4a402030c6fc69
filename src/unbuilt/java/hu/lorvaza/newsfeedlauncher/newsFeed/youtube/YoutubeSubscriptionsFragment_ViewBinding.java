/*
 * Binds the YouTube subscriptions fragment's views into a YoutubeSubscriptionsFragment and gives
 * its back and login buttons click listeners. Eight views are resolved by id under the given root
 * and type-checked as they are assigned to fragment fields. The two buttons are looked up without
 * a cast, since they are only click targets. unbind clears the eight fields, then detaches both
 * listeners through the references this class holds, and throws if called again.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.youtube;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import b.f.a.b.q;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.CircleImageView;

public class YoutubeSubscriptionsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; its null state is what rejects a second
   * unbind.
   */
  private YoutubeSubscriptionsFragment target;

  private View backButtonView;

  /**
   * Neither button has a fragment field, so these two references are what unbind uses to remove
   * their listeners.
   */
  private View loginButtonView;

  public YoutubeSubscriptionsFragment_ViewBinding(
      final YoutubeSubscriptionsFragment youtubeSubscriptionsFragment, View view) {
    this.target = youtubeSubscriptionsFragment;
    // The id, not the field name, decides which view is found: profilePic fills accPic here, and
    // name fills accName.
    youtubeSubscriptionsFragment.accPic = Utils
        .findRequiredViewAsType(view, R.id.profilePic, "field 'accPic'", CircleImageView.class);
    youtubeSubscriptionsFragment.accPicSmall = Utils
        .findRequiredViewAsType(view, R.id.profilePicSmall, "field 'accPicSmall'", CircleImageView.class);
    youtubeSubscriptionsFragment.accName = Utils.findRequiredViewAsType(view, R.id.name, "field 'accName'", TextView.class);
    youtubeSubscriptionsFragment.nameSmall = Utils
        .findRequiredViewAsType(view, R.id.nameSmall, "field 'nameSmall'", TextView.class);
    youtubeSubscriptionsFragment.mList = Utils.findRequiredViewAsType(view, R.id.list, "field 'mList'", RecyclerView.class);
    // The view at actionbar_motion_layout must be an instance of q, or the type check throws
    // during construction.
    youtubeSubscriptionsFragment.motionLayout = Utils
        .findRequiredViewAsType(view, R.id.actionbar_motion_layout, "field 'motionLayout'", q.class);
    youtubeSubscriptionsFragment.header = Utils
        .findRequiredViewAsType(view, R.id.headerLayout, "field 'header'", ViewGroup.class);
    youtubeSubscriptionsFragment.loadingIndicator = Utils
        .findRequiredViewAsType(view, R.id.loadingIndicator, "field 'loadingIndicator'", AppCompatImageView.class);

    View backButton = Utils.findRequiredView(view, R.id.backButton, "method 'onBackButtonClick'");

    this.backButtonView = backButton;
    backButton.setOnClickListener(new BackButtonClickListener(this, youtubeSubscriptionsFragment));

    // The same login_button id is bound as a plain field in the Twitter fragment, but here it is a
    // click target only.
    View loginButton = Utils.findRequiredView(view, R.id.login_button, "method 'onClick'");

    this.loginButtonView = loginButton;
    loginButton.setOnClickListener(new LoginClickListener(this, youtubeSubscriptionsFragment));
  }

  @Override
  public void unbind() {
    YoutubeSubscriptionsFragment youtubeSubscriptionsFragment = this.target;
    // For example, a first call clears all eight fields and both listeners, then returns. A second
    // call finds target null and throws below.
    if (youtubeSubscriptionsFragment != null) {
      this.target = null;
      youtubeSubscriptionsFragment.accPic = null;
      youtubeSubscriptionsFragment.accPicSmall = null;
      youtubeSubscriptionsFragment.accName = null;
      youtubeSubscriptionsFragment.nameSmall = null;
      youtubeSubscriptionsFragment.mList = null;
      youtubeSubscriptionsFragment.motionLayout = null;
      youtubeSubscriptionsFragment.header = null;
      youtubeSubscriptionsFragment.loadingIndicator = null;
      this.backButtonView.setOnClickListener(null);
      this.backButtonView = null;
      this.loginButtonView.setOnClickListener(null);
      this.loginButtonView = null;
      return;
    }
    throw new IllegalStateException("Bindings already cleared.");
  }
}
