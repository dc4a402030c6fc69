/*
 * Wires the add-feed screen's views into a FeedListAddToListActivity, including a URL text view, a
 * check button, a list button, a send-to-the-dev link, header and title views, and back and
 * about-RSS controls that only get click listeners. Views that are both fields and click targets
 * are found once and then cast. Every id must exist under the given root, or construction fails
 * partway. unbind clears the activity fields, then detaches the five listeners through the View
 * references this class keeps.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.rss;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;

public class FeedListAddToListActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; its null state is how unbind detects
   * a repeated call.
   */
  private FeedListAddToListActivity target;

  private View checkButtonView;

  private View listButtonView;

  /**
   * Like checkButtonView and listButtonView, this copy lets unbind reach the view after the
   * activity field has been nulled.
   */
  private View linkSendToTheDevView;

  /**
   * backButton and about_rss have no activity field at all, so these references are the only route
   * to their views in unbind.
   */
  private View backButtonView;

  private View aboutRssView;

  public FeedListAddToListActivity_ViewBinding(
      final FeedListAddToListActivity feedListAddToListActivity, View view) {
    this.target = feedListAddToListActivity;
    feedListAddToListActivity.mUrlView = Utils
        .findRequiredViewAsType(view, R.id.rss_url, "field 'mUrlView'", TextView.class);

    // Each of the three views described with method 'onClick' gets its own listener instance, and
    // each of a different class.
    View checkButton = Utils.findRequiredView(view, R.id.button, "field 'mCheckButton' and method 'onClick'");

    feedListAddToListActivity.mCheckButton = Utils.castView(checkButton, R.id.button, "field 'mCheckButton'", Button.class);
    this.checkButtonView = checkButton;
    checkButton.setOnClickListener(new CheckButtonClickListener(this, feedListAddToListActivity));

    View listButton = Utils
        .findRequiredView(view, R.id.buttonToPreInstalledList, "field 'mListButton' and method 'onClick'");

    feedListAddToListActivity.mListButton = Utils
        .castView(listButton, R.id.buttonToPreInstalledList, "field 'mListButton'", ImageButton.class);
    this.listButtonView = listButton;
    listButton.setOnClickListener(new ListButtonClickListener(this, feedListAddToListActivity));
    feedListAddToListActivity.actionBarTitle = Utils
        .findRequiredViewAsType(view, R.id.actionBarTitle, "field 'actionBarTitle'", TextView.class);
    feedListAddToListActivity.headerLayout = Utils
        .findRequiredViewAsType(view, R.id.headerLayout, "field 'headerLayout'", ConstraintLayout.class);

    View linkSendToTheDev = Utils
        .findRequiredView(view, R.id.link_send_to_the_dev, "field 'linkSendToTheDev' and method 'onClick'");

    feedListAddToListActivity.linkSendToTheDev = Utils
        .castView(linkSendToTheDev, R.id.link_send_to_the_dev, "field 'linkSendToTheDev'", Button.class);
    this.linkSendToTheDevView = linkSendToTheDev;
    linkSendToTheDev.setOnClickListener(new SendToDevClickListener(this, feedListAddToListActivity));

    feedListAddToListActivity.linkSendToTheDevTitle = Utils
        .findRequiredViewAsType(view, R.id.link_send_to_the_dev_title, "field 'linkSendToTheDevTitle'", TextView.class);
    // Found with findRequiredView and no cast, because this view is used only as a click target.
    View backButton = Utils.findRequiredView(view, R.id.backButton, "method 'onBackButton'");
    this.backButtonView = backButton;
    backButton.setOnClickListener(new BackButtonClickListener(this, feedListAddToListActivity));
    View aboutRss = Utils.findRequiredView(view, R.id.about_rss, "method 'onRSSAboutClick'");
    this.aboutRssView = aboutRss;
    aboutRss.setOnClickListener(new RssAboutClickListener(this, feedListAddToListActivity));
  }

  @Override
  public void unbind() {
    FeedListAddToListActivity feedListAddToListActivity = this.target;
    // For example, on a first call target is non-null, so everything is cleared and the method
    // returns. A second call finds null and throws below.
    if (feedListAddToListActivity != null) {
      this.target = null;
      feedListAddToListActivity.mUrlView = null;
      feedListAddToListActivity.mCheckButton = null;
      feedListAddToListActivity.mListButton = null;
      feedListAddToListActivity.actionBarTitle = null;
      feedListAddToListActivity.headerLayout = null;
      feedListAddToListActivity.linkSendToTheDev = null;
      feedListAddToListActivity.linkSendToTheDevTitle = null;
      // Listeners are removed last, through this class's own references, since the matching
      // activity fields are already null by this point.
      this.checkButtonView.setOnClickListener(null);
      this.checkButtonView = null;
      this.listButtonView.setOnClickListener(null);
      this.listButtonView = null;
      this.linkSendToTheDevView.setOnClickListener(null);
      this.linkSendToTheDevView = null;
      this.backButtonView.setOnClickListener(null);
      this.backButtonView = null;
      this.aboutRssView.setOnClickListener(null);
      this.aboutRssView = null;
      return;
    }
    throw new IllegalStateException("Bindings already cleared.");
  }
}
