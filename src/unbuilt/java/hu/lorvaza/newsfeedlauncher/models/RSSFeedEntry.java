/*
 * Stores one item of a feed as a Sugar ORM row linked to its RSSFeed through feed_id. Three
 * constructors map a YouTube playlist item, a tweet or a parsed RSS entry onto the same columns.
 * Each formats the publish time into post_date as "yyyy-MM-dd HH:mm:ss" text and sets type to the
 * matching code. Static finders look rows up by identifier, URL or type, and the intent helpers
 * open or share the entry's url.
 */
package hu.lorvaza.newsfeedlauncher.models;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.orm.SugarRecord;
import com.twitter.sdk.android.core.a.j;
import com.twitter.sdk.android.core.a.o;

import hu.lorvaza.newsfeedlauncher.newsFeed.rss.RssEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class RSSFeedEntry extends SugarRecord {

    public static final int TYPE_FEED_ENTRY = 237;
    public static final int TYPE_YOUTUBE_ENTRY = 468;
    public static final int TYPE_TWITTER_ENTRY = 682;
    public String title;
    public String url;
    public int type;

    public Integer picture_width;
    public String picture;
    public String summary;
    public long feed_id;
    public long provider_id;
    public Date date_updated;
    public byte[] picture_data;
    public String identifier;
    public String post_date;
    public String content;

    public RSSFeedEntry() {

    }

    public RSSFeedEntry(PlaylistItem item, RSSFeed feed, SimpleDateFormat sdf) {
        final PlaylistItemSnippet snippet = item.getSnippet();
        Date uploaded = null;
        try {
            // The published time is turned into text and parsed with the caller's format, so sdf
            // must match that text's layout.
            uploaded = sdf.parse(item.getContentDetails().getVideoPublishedAt().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.feed_id = feed.getId();
        this.url = "https://www.youtube.com/watch?v=" + snippet.getResourceId().getVideoId();
        this.title = snippet.getTitle();
        this.post_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(uploaded);
        // Each thumbnail found overwrites the previous one, so the order of preference is maxres,
        // high, medium, default, standard. With only standard and high present, high is used.
        final ThumbnailDetails t = snippet.getThumbnails();
        final Thumbnail standard = t.getStandard();

        if (standard != null) {
            this.picture = standard.getUrl();
        }

        final Thumbnail def = t.getDefault();
        if (def != null) {
            this.picture = def.getUrl();
        }

        final Thumbnail mid = t.getMedium();
        if (mid != null) {
            this.picture = mid.getUrl();
        }

        final Thumbnail high = t.getHigh();
        if (high != null) {
            this.picture = high.getUrl();
        }

        final Thumbnail maxres = t.getMaxres();
        if (maxres != null) {
            this.picture = maxres.getUrl();
        }

        type = TYPE_YOUTUBE_ENTRY;
    }

    /**
     * The title, timestamp, the id used both in the URL and as provider_id, and the picture are
     * all taken from fields of the tweet object. When both lists have elements, the second list's
     * first item replaces the first list's as the picture. If the timestamp does not parse with
     * timestampFormatter, post_date stays null.
     */
    public RSSFeedEntry(@NonNull o tweet, RSSFeed feed, @NonNull SimpleDateFormat timestampFormatter) {
        this.title = tweet.A;

        try {
            this.post_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(timestampFormatter.parse(tweet.b));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.feed_id = feed.getId();
        type = TYPE_TWITTER_ENTRY;
        this.url = "https://twitter.com/" + tweet.D.e + "/status/" + tweet.i + "/";
        this.provider_id = tweet.i;
        final List<j> mediaEntities = tweet.d.d;
        final List<j> urlEntities = tweet.e.d;

        if (mediaEntities.size() > 0) {
            this.picture = mediaEntities.get(0).a;
        }

        if (urlEntities.size() > 0) {
            this.picture = urlEntities.get(0).a;
        }
    }

    /**
     * content is filled only for entries without a url: the entry's content if non-empty, else its
     * description, else the fallback content. summary always gets the description, and picture is
     * set only when getImage(maxImgWidth) returns an image.
     */
    public RSSFeedEntry(RssEntry feed, RSSFeed provider, int maxImgWidth) {
        this.title = feed.getTitle();
        this.url = feed.getUrl();

        if (url == null) {

            if (feed.getContent() != null && !feed.getContent().isEmpty()) {
                this.content = feed.getContent();
            } else {
                this.content = feed.getDescription();
                if (content == null || content.isEmpty()) {
                    this.content = feed.getFallbackContent();
                }
            }
        }

        this.type = RSSFeedEntry.TYPE_FEED_ENTRY;
        this.post_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(feed.getPublishDate());
        this.summary = feed.getDescription();
        this.feed_id = provider.getId();
        this.date_updated = feed.getUpdated();
        this.identifier = feed.getIdentifier();

        final RssEntry.RssImage feedImage = feed.getImage(maxImgWidth);
        if (feedImage != null) {
            this.picture = feedImage.url;
        }
    }

    /**
     * Returns the first match or null; the YouTube and tweet constructors leave identifier null,
     * so only RSS rows carry one.
     */
    @Nullable
    public static RSSFeedEntry findByIdentifier(String identifier) {
        final List<RSSFeedEntry> entries = find(RSSFeedEntry.class, "IDENTIFIER = ?", identifier);
        if (entries.size() > 0) {
            return entries.get(0);
        }
        return null;
    }

    public static List<RSSFeedEntry> findByType(int type) {
        return find(RSSFeedEntry.class, "TYPE=?", String.valueOf(type));
    }

    public static RSSFeedEntry findByUrl(String url) {
        final List<RSSFeedEntry> entries = find(RSSFeedEntry.class, "URL = ?", url);
        if (entries.size() > 0) {
            return entries.get(0);
        }
        return null;
    }

    public Intent getOpenIntent() {
        final Uri uri_url = Uri.parse(this.url);
        return new Intent(Intent.ACTION_VIEW, uri_url);
    }

    @NonNull
    public Intent getShareIntent() {
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, url);
        return share;
    }

    /**
     * Titles longer than 320 characters are cut to 320 plus "...", 323 in all; null and shorter
     * titles come back unchanged.
     */
    public String getShortTitle() {
        if (this.title != null && this.title.length() > 320) {
            return this.title.substring(0, 320) + "...";
        }
        return this.title;
    }
}
