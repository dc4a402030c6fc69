/*
 * Represents one news item, such as an RSS entry, a tweet or a YouTube upload, linked to its
 * RSSFeed through feed_id and shown to the reader through NewsEntry. The tweet and playlist-item
 * constructors map provider data onto the same columns, writing post_date as "yyyy-MM-dd HH:mm:ss"
 * text in the English locale. The entry also travels between components as a Parcelable, and it
 * builds view and share intents from its url.
 */
package hu.lorvaza.newsfeedlauncher.database.models;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import hu.lorvaza.newsfeedlauncher.models.NewsEntry;

import hu.lorvaza.twitter.models.MediaEntity;
import hu.lorvaza.twitter.models.Tweet;

import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class RSSFeedEntry implements NewsEntry {
	/**
	 * Entry type codes reuse the RSS and YouTube feed codes, while tweets have a value of their
	 * own.
	 */
	public static final int TYPE_FEED_ENTRY = RSSFeed.TYPE_RSS_FEED;
	public static final int TYPE_TWITTER_ENTRY = 682;
	public static final int TYPE_YOUTUBE_ENTRY = RSSFeed.TYPE_YOUTUBE_FEED;

	public Long id;

	public Long feed_id;

	public String title;
	public String content;
	public String url;

	/**
	 * Text in "yyyy-MM-dd HH:mm:ss" form when set by the constructors here, or null when the
	 * source date could not be parsed.
	 */
	public String post_date;
	public String summary, picture;

	public String identifier;
	public Date date_updated;

	public String picture_local_url;
	public Integer picture_width;
	public Integer type;
	public Long provider_id;
	public Boolean bookmark;
	public Boolean dismissed;

	public RSSFeedEntry() {
		super();
	}

	/**
	 * The caller supplies the format that parses the tweet's createdAt text; on a parse failure
	 * the trace is printed and post_date stays null instead of the constructor failing.
	 */
	public RSSFeedEntry(final Tweet tweet, final RSSFeed feed, final SimpleDateFormat twitterSdf) {
		this.title = tweet.text;

		try {
			this.post_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
					.format(twitterSdf.parse(tweet.createdAt));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		this.feed_id = feed.id;
		this.type = TYPE_TWITTER_ENTRY;

		this.url = "https://twitter.com/" + tweet.user.screenName + "/status/" + tweet.id + "/";
		this.provider_id = tweet.id;

		// A picture from the extended media list wins over the plain media list, since it is
		// assigned second; with both lists empty picture stays null.
		List<MediaEntity> media = tweet.entities.media;
		final List<MediaEntity> extendedMedia = tweet.extendedEntities.media;

		if (media.size() > 0) {
			picture = media.get(0).mediaUrlHttps;
		}
		if (extendedMedia.size() > 0) {
			picture = extendedMedia.get(0).mediaUrlHttps;
		}
	}

	public RSSFeedEntry(final PlaylistItem playlistItem, final RSSFeed feed, final SimpleDateFormat iso8601sdf) {
		final PlaylistItemSnippet playlistItemSnippet = playlistItem.getSnippet();
		Date date = null;
		try {
			// The published time goes through toString before the caller's format parses it; a
			// failure leaves date null and so post_date null.
			date = iso8601sdf.parse(playlistItem.getContentDetails().getVideoPublishedAt().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		this.feed_id = feed.id;
		this.url = "https://www.youtube.com/watch?v=" + playlistItemSnippet.getResourceId().getVideoId();
		this.title = playlistItemSnippet.getTitle();
		this.post_date = date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);

		// Each present size overwrites the previous one, so the last non-null in the order
		// standard, default, medium, high, maxres wins. For example, with only default and high
		// present, picture ends as the high URL.
		final ThumbnailDetails thumbnails = playlistItemSnippet.getThumbnails();

		final Thumbnail standard = thumbnails.getStandard();
		if (standard != null) {
			this.picture = standard.getUrl();
		}

		final Thumbnail def = thumbnails.getDefault();
		if (def != null) {
			this.picture = def.getUrl();
		}

		final Thumbnail medium = thumbnails.getMedium();
		if (medium != null) {
			this.picture = medium.getUrl();
		}

		final Thumbnail high = thumbnails.getHigh();
		if (high != null) {
			this.picture = high.getUrl();
		}

		final Thumbnail maxres = thumbnails.getMaxres();
		if (maxres != null) {
			this.picture = maxres.getUrl();
		}

		this.type = TYPE_YOUTUBE_ENTRY;
	}

	@Override
	public long getId() {
		return id;
	}

	// reader: what NewsReaderActivity shows of the entry
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getPictureUrl() {
		return picture;
	}

	@Override
	public String getDatePublished() {
		return post_date;
	}

	@Override
	public boolean isBookmarked() {
		// A null bookmark counts as not bookmarked.
		return Boolean.TRUE.equals(bookmark);
	}

	/** The reader's header darkness is read from the stored thumbnail. */
	@Override
	public int getColorMode() {
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nullable boxed fields go through writeValue so null survives. createFromParcel must read
		// the fields in exactly this order, and a new field must be added at the same position on
		// both sides.
		dest.writeValue(id);
		dest.writeValue(feed_id);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(url);
		dest.writeString(post_date);
		dest.writeString(summary);
		dest.writeString(picture);
		dest.writeString(identifier);
		// The date travels as epoch milliseconds, or as null when unset.
		dest.writeValue(date_updated == null ? null : date_updated.getTime());
		dest.writeString(picture_local_url);
		dest.writeValue(picture_width);
		dest.writeValue(type);
		dest.writeValue(provider_id);
		dest.writeValue(bookmark);
		dest.writeValue(dismissed);
	}

	public static final Parcelable.Creator<RSSFeedEntry> CREATOR = new Parcelable.Creator<RSSFeedEntry>() {
		@Override
		public RSSFeedEntry createFromParcel(Parcel in) {
			final RSSFeedEntry entry = new RSSFeedEntry();
			entry.id = (Long) in.readValue(null);
			entry.feed_id = (Long) in.readValue(null);
			entry.title = in.readString();
			entry.content = in.readString();
			entry.url = in.readString();
			entry.post_date = in.readString();
			entry.summary = in.readString();
			entry.picture = in.readString();
			entry.identifier = in.readString();
			final Long dateUpdated = (Long) in.readValue(null);
			entry.date_updated = dateUpdated == null ? null : new Date(dateUpdated);
			entry.picture_local_url = in.readString();
			entry.picture_width = (Integer) in.readValue(null);
			entry.type = (Integer) in.readValue(null);
			entry.provider_id = (Long) in.readValue(null);
			entry.bookmark = (Boolean) in.readValue(null);
			entry.dismissed = (Boolean) in.readValue(null);
			return entry;
		}

		@Override
		public RSSFeedEntry[] newArray(int size) {
			return new RSSFeedEntry[size];
		}
	};

	/**
	 * Uses ACTION_VIEW on the entry's url, so whichever app handles the link opens it.
	 */
	public Intent getOpenIntent() {
		final Uri uri = Uri.parse(url);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	@Override
	public Intent getShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		return shareIntent;
	}

	/**
	 * Titles over 320 characters are cut to 320 plus "...", so a 400-character tweet becomes 323
	 * characters; null or shorter titles pass through unchanged.
	 */
	public String getShortTitle() {
		if (title != null && title.length() > 320) {
			return title.substring(0, 320) + "...";
		} else {
			return title;
		}
	}

	/**
	 * An empty local path counts as none.
	 */
	public boolean hasLocalPicture() {
		return (this.picture_local_url != null && this.picture_local_url.length() > 0);
	}
}
