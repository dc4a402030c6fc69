/*
 * Wraps the news reader screen, whose root is a NewsReaderPullDownLayout holding a
 * NewsReaderCardView, a scrolling HTML body, a date line, toolbar icons and an open-in-browser
 * button. inflate builds the tree from the layout and passes its root to bind. bind finds each
 * child by id, stops at the first missing one and throws with its resource name. The pull-down
 * layout is the root itself, so pullDownLayout and getRoot give the same object, while the field
 * rootView is the card found under the id root_view.
 */
package hu.lorvaza.newsfeedlauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hu.lorvaza.htmltextview.HtmlTextView;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.CompatImageView;
import hu.lorvaza.newsfeedlauncher.layouts.NewsReaderPullDownLayout;
import hu.lorvaza.newsfeedlauncher.newsFeed.NewsReaderCardView;
import hu.lorvaza.springrecyclerview.SpringNestedScrollView;

/**
 * View binding of R.layout.news_reader_activity, as the ViewBinding generator writes it (without
 * the androidx.viewbinding.ViewBinding interface, whose artifact the build does not have). The id
 * root_view takes the name rootView, so the root's own field is rootView_.
 */
public final class NewsReaderActivityBinding {
  /**
   * The layout root returned by getRoot; the same object as pullDownLayout.
   */
  @NonNull
  private final NewsReaderPullDownLayout rootView_;

  @NonNull
  public final CompatImageView backButton;

  @NonNull
  public final TextView browserButton;

  @NonNull
  public final TextView datePublished;

  /**
   * Still a ViewStub at bind time; whatever it later inflates into is not held by this binding.
   */
  @NonNull
  public final ViewStub innerCard;

  @NonNull
  public final CompatImageView menuItemBookmark;

  @NonNull
  public final CompatImageView menuItemShare;

  @NonNull
  public final FrameLayout openInBrowserButton;

  @NonNull
  public final NewsReaderPullDownLayout pullDownLayout;

  /**
   * The card view found under id root_view, not the layout root.
   */
  @NonNull
  public final NewsReaderCardView rootView;

  @NonNull
  public final SpringNestedScrollView scrollView;

  @NonNull
  public final HtmlTextView webView;

  private NewsReaderActivityBinding(@NonNull NewsReaderPullDownLayout rootView_,
      @NonNull CompatImageView backButton, @NonNull TextView browserButton,
      @NonNull TextView datePublished, @NonNull ViewStub innerCard,
      @NonNull CompatImageView menuItemBookmark, @NonNull CompatImageView menuItemShare,
      @NonNull FrameLayout openInBrowserButton, @NonNull NewsReaderPullDownLayout pullDownLayout,
      @NonNull NewsReaderCardView rootView, @NonNull SpringNestedScrollView scrollView,
      @NonNull HtmlTextView webView) {
    this.rootView_ = rootView_;
    this.backButton = backButton;
    this.browserButton = browserButton;
    this.datePublished = datePublished;
    this.innerCard = innerCard;
    this.menuItemBookmark = menuItemBookmark;
    this.menuItemShare = menuItemShare;
    this.openInBrowserButton = openInBrowserButton;
    this.pullDownLayout = pullDownLayout;
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.webView = webView;
  }

  @NonNull
  public NewsReaderPullDownLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static NewsReaderActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsReaderActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root for bind; attaching is done by
    // hand, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.news_reader_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsReaderActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so after a break it names the child that was missing.
    missingId: {
      id = R.id.backButton;
      CompatImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.browserButton;
      TextView browserButton = rootView.findViewById(id);
      if (browserButton == null) {
        break missingId;
      }

      id = R.id.datePublished;
      TextView datePublished = rootView.findViewById(id);
      if (datePublished == null) {
        break missingId;
      }

      id = R.id.innerCard;
      ViewStub innerCard = rootView.findViewById(id);
      if (innerCard == null) {
        break missingId;
      }

      id = R.id.menuItemBookmark;
      CompatImageView menuItemBookmark = rootView.findViewById(id);
      if (menuItemBookmark == null) {
        break missingId;
      }

      id = R.id.menuItemShare;
      CompatImageView menuItemShare = rootView.findViewById(id);
      if (menuItemShare == null) {
        break missingId;
      }

      id = R.id.openInBrowserButton;
      FrameLayout openInBrowserButton = rootView.findViewById(id);
      if (openInBrowserButton == null) {
        break missingId;
      }

      // The root is cast here, before the remaining lookups, so a root of another type throws
      // ClassCastException even if later ids are also missing.
      NewsReaderPullDownLayout pullDownLayout = (NewsReaderPullDownLayout) rootView;

      id = R.id.root_view;
      // The trailing underscore keeps this local apart from the parameter. It becomes the
      // constructor's rootView argument, the card, while the cast parameter becomes the field
      // rootView_.
      NewsReaderCardView rootView_ = rootView.findViewById(id);
      if (rootView_ == null) {
        break missingId;
      }

      id = R.id.scrollView;
      SpringNestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.webView;
      HtmlTextView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      return new NewsReaderActivityBinding((NewsReaderPullDownLayout) rootView, backButton,
          browserButton, datePublished, innerCard, menuItemBookmark, menuItemShare,
          openInBrowserButton, pullDownLayout, rootView_, scrollView, webView);
    }
    // Turns the failed numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
