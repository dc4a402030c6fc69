/*
 * Attaches the article reader's views to a NewsReaderActivity and gives three of them click
 * listeners, each built from this binding and the activity. Every lookup runs against the root
 * view passed in and fails if its id is absent, so the layout must contain every id listed here.
 * Views that are both fields and click targets are found once and then cast, so one lookup feeds
 * both uses. unbind reverses all of this once, using the View fields kept here to detach listeners
 * after the activity's fields are nulled.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.AdvancedImageView;
import hu.lorvaza.newsfeedlauncher.layouts.PullDownLayout;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public final class NewsReaderActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind relies on its null state to reject a
   * second call.
   */
  private NewsReaderActivity target;

  private View openOriginalView;

  private View shareButtonView;

  private View backButtonView;

  public NewsReaderActivity_ViewBinding(final NewsReaderActivity newsReaderActivity, View view) {
    this.target = newsReaderActivity;
    newsReaderActivity.mWebView = Utils.findRequiredViewAsType(view, R.id.webView, "field 'mWebView'", HtmlTextView.class);
    // findRequiredView fetches the view untyped, and castView then checks that it is a
    // RelativeLayout. The description string names both the field and the method, so a failure
    // message points at both uses.
    View openOriginal = Utils.findRequiredView(view, R.id.open_original, "field 'original' and method 'onBrowserClick'");
    newsReaderActivity.original = Utils.castView(openOriginal, R.id.open_original, "field 'original'", RelativeLayout.class);
    // Kept here as well because unbind nulls newsReaderActivity.original before it removes the
    // listener, so the activity field can't be used for that step.
    this.openOriginalView = openOriginal;
    openOriginal.setOnClickListener(new OpenOriginalClickListener(this, newsReaderActivity));
    View menuItemShare = Utils
        .findRequiredView(view, R.id.menuItemShare, "field 'shareButton' and method 'onShareClick'");

    newsReaderActivity.shareButton = Utils
        .castView(menuItemShare, R.id.menuItemShare, "field 'shareButton'", ImageView.class);
    this.shareButtonView = menuItemShare;
    menuItemShare.setOnClickListener(new ShareClickListener(this, newsReaderActivity));

    View back = Utils
        .findRequiredView(view, R.id.backButton, "field 'backButton' and method 'onBackClick'");

    newsReaderActivity.backButton = Utils.castView(back, R.id.backButton, "field 'backButton'", ImageView.class);
    this.backButtonView = back;
    back.setOnClickListener(new BackClickListener(this, newsReaderActivity));
    // The remaining views are fields only, with no listener, so a single typed lookup per id is
    // enough.
    newsReaderActivity.root = Utils.findRequiredViewAsType(view, R.id.root_view, "field 'root'", CardView.class);
    newsReaderActivity.scrollView = Utils
        .findRequiredViewAsType(view, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    newsReaderActivity.pullDown = Utils.findRequiredViewAsType(view, R.id.pull_down, "field 'pullDown'", PullDownLayout.class);
    newsReaderActivity.browserText = Utils.findRequiredViewAsType(view, R.id.text, "field 'browserText'", TextView.class);
    newsReaderActivity.thumbnail = Utils
        .findRequiredViewAsType(view, R.id.imageView, "field 'thumbnail'", AdvancedImageView.class);
    newsReaderActivity.title = Utils.findRequiredViewAsType(view, R.id.textView, "field 'title'", TextView.class);
    newsReaderActivity.feedTitle = Utils.findRequiredViewAsType(view, R.id.feed_title_view, "field 'feedTitle'", TextView.class);
    newsReaderActivity.feedImage = Utils.findRequiredViewAsType(view, R.id.feed_image, "field 'feedImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    NewsReaderActivity newsReaderActivity = this.target;
    // A second unbind finds target null and falls through to the IllegalStateException. For
    // example, two calls in a row clear everything on the first call and throw on the second.
    if (newsReaderActivity != null) {
      this.target = null;
      newsReaderActivity.mWebView = null;
      newsReaderActivity.original = null;
      newsReaderActivity.shareButton = null;
      newsReaderActivity.backButton = null;
      newsReaderActivity.root = null;
      newsReaderActivity.scrollView = null;
      newsReaderActivity.pullDown = null;
      newsReaderActivity.browserText = null;
      newsReaderActivity.thumbnail = null;
      newsReaderActivity.title = null;
      newsReaderActivity.feedTitle = null;
      newsReaderActivity.feedImage = null;
      // Detaching each listener means a later click on a still-attached view no longer reaches a
      // listener built with this activity.
      this.openOriginalView.setOnClickListener(null);
      this.openOriginalView = null;
      this.shareButtonView.setOnClickListener(null);
      this.shareButtonView = null;
      this.backButtonView.setOnClickListener(null);
      this.backButtonView = null;
      return;
    }
    throw new IllegalStateException("Bindings already cleared.");
  }
}
