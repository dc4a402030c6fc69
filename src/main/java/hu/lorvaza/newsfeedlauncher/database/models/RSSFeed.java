/*
 * Models a subscribed news source, such as an RSS feed, a Twitter account or a YouTube channel, as
 * a storable record. It can be built from a Twitter user, a YouTube subscription snippet, a backup
 * JSON object or a streamed JSON import, and type decides the provider badge. The statistic is
 * kept twice: mStatisticObject is the live FeedStatistic, and beforeSave copies its text into the
 * statistic column, so it must run before the record is persisted. toJSON writes the backup form
 * that the JSONObject constructor reads back.
 */
package hu.lorvaza.newsfeedlauncher.database.models;

import hu.lorvaza.twitter.models.User;

import com.google.api.services.youtube.model.SubscriptionSnippet;
import com.google.gson.stream.JsonReader;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.feed.FeedStatistic;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSSFeed {
	@Retention(RetentionPolicy.SOURCE)
	public @interface RSSFeedType {
	}

	/**
	 * Shared with RSSFeedEntry, which reuses the RSS and YouTube values as its own entry types.
	 */
	public static final int TYPE_RSS_FEED = 237;
	public static final int TYPE_TWITTER_FEED = 143;
	public static final int TYPE_YOUTUBE_FEED = 468;
	public static final int TYPE_FACEBOOK_FEED = 396;

	public static final String BACKUP_JSON_PARAM_TITLE = "title";
	public static final String BACKUP_JSON_PARAM_URL = "url";
	public static final String BACKUP_JSON_PARAM_FAVICON_URL = "favicon_url";
	public static final String BACKUP_JSON_PARAM_STATISTIC = "statistic";
	public static final String BACKUP_JSON_PARAM_ENABLED = "enabled";
	public static final String BACKUP_JSON_PARAM_TYPE = "type";

	public Long id;
	public String title;
	public String url;

	public String favicon_url;

	public Integer type;
	public String statistic;
	public Boolean enabled;
	public String youtube_channel_uploads;
	public FeedStatistic mStatisticObject;
	/** Not stored: whether a Twitter or YouTube subscription list shows this feed as subscribed. */
	private transient boolean subscribed;


	public RSSFeed() {
		super();
	}

	public RSSFeed(User info) {
		this.title = info.name;
		// For Twitter feeds url holds the account's screen name rather than a web address.
		this.url = info.screenName;
		this.favicon_url = info.profileImageUrlHttps;
		type = TYPE_TWITTER_FEED;
		enabled = true;
	}

	public RSSFeed(SubscriptionSnippet snippet) {
		this.title = snippet.getTitle();
		// For YouTube feeds url holds the channel id, not a web address.
		this.url = snippet.getResourceId().getChannelId();
		this.favicon_url = snippet.getThumbnails().getDefault().getUrl();
		type = TYPE_YOUTUBE_FEED;
		enabled = true;
	}

	/**
	 * title, url, enabled and type are required and throw JSONException when missing; favicon_url
	 * and statistic are optional.
	 */
	public RSSFeed(JSONObject object) throws JSONException {
		this.title = object.getString(BACKUP_JSON_PARAM_TITLE);
		this.url = object.getString(BACKUP_JSON_PARAM_URL);
		this.enabled = object.getBoolean(BACKUP_JSON_PARAM_ENABLED);
		this.favicon_url = object.optString(BACKUP_JSON_PARAM_FAVICON_URL);

		final Object statisticObject = object.opt(BACKUP_JSON_PARAM_STATISTIC);

		// The statistic may arrive as a JSON array or as its string form, and both reach
		// FeedStatistic as text. Any other or absent value leaves mStatisticObject null, so
		// getStatisticObject builds a fresh one later.
		if (statisticObject instanceof JSONArray) {
			mStatisticObject = new FeedStatistic(object.getJSONArray(BACKUP_JSON_PARAM_STATISTIC).toString());
		} else if (statisticObject instanceof String) {
			mStatisticObject = new FeedStatistic(object.optString(BACKUP_JSON_PARAM_STATISTIC));
		}

		this.type = object.getInt(BACKUP_JSON_PARAM_TYPE);
	}

	/**
	 * Reads one object from a streamed import, taking only the "name", "url" and "favicon_url"
	 * keys; type and enabled stay null, so the caller must set them.
	 */
	public static RSSFeed fromJSON(final JsonReader reader) throws IOException {
		final RSSFeed feed = new RSSFeed();
		reader.beginObject();
		String key;

		while (reader.hasNext()) {
			key = reader.nextName();
			switch (key) {
				case "name":
					feed.title = reader.nextString();
					break;
				case "url":
					feed.url = reader.nextString();
					break;
				case "favicon_url":
					feed.favicon_url = reader.nextString();
					break;
				// Skipping unknown values keeps the reader positioned on the next name; without it
				// nextName would fail on the unread value.
				default:
					reader.skipValue();
			}
		}

		reader.endObject();
		return feed;
	}

	/**
	 * Copies the live statistic into its text column; with no statistic object the old text is
	 * kept.
	 */
	public void beforeSave() {
		if (mStatisticObject != null) {
			statistic = mStatisticObject.toString();
		}
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(final boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void enable() {
		this.enabled = true;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof RSSFeed)) return false;
		final RSSFeed rssFeed = (RSSFeed) o;
		return Objects.equals(id, rssFeed.id) &&
				Objects.equals(type, rssFeed.type) &&
				(enabled == rssFeed.enabled) &&
				Objects.equals(title, rssFeed.title) &&
				Objects.equals(url, rssFeed.url) &&
				Objects.equals(favicon_url, rssFeed.favicon_url) &&
				Objects.equals(statistic, rssFeed.statistic) &&
				Objects.equals(mStatisticObject, rssFeed.mStatisticObject);
	}

	/**
	 * Works only on an absolute address, as RSS feeds keep; a Twitter screen name or YouTube
	 * channel id in url throws MalformedURLException.
	 */
	public String getBaseUrl() throws MalformedURLException {
		return new URL(this.url).getHost();
	}

	public Long getId() {
		return id;
	}

	/**
	 * Returns a badge drawable for YouTube and Twitter only; RSS, Facebook and unknown types get
	 * null, so callers must handle a missing image.
	 */
	public Integer getProviderImage() {
		switch (type) {
			case TYPE_YOUTUBE_FEED:
				return R.drawable.ic_yt_icon_rgb;
			case TYPE_FACEBOOK_FEED:
				break;
			case TYPE_TWITTER_FEED:
				return R.drawable.tw__composer_logo_blue;
			case TYPE_RSS_FEED:
			default:
				break;
		}
		return null;
	}

	/**
	 * Builds the statistic from this feed on first use and caches it, which is why toJSON always
	 * has one to write.
	 */
	public FeedStatistic getStatisticObject() {
		if (mStatisticObject == null) {
			mStatisticObject = new FeedStatistic(this);
		}
		return mStatisticObject;
	}

	/**
	 * Rejects negative ids, for example -1, with a RuntimeException.
	 */
	public void setId(final Long entityId) {
		if (entityId < 0) {
			throw new RuntimeException("ID can't be negative!");
		}
		this.id = entityId;
	}

	@Override
	public String toString() {
		return "RSSFeed{" +
				"id=" + id +
				", title='" + title + '\'' +
				", url='" + url + '\'' +
				", favicon_url='" + favicon_url + '\'' +
				", type=" + type +
				", statistic='" + statistic + '\'' +
				", enabled=" + enabled +
				", mStatisticObject=" + mStatisticObject +
				'}';
	}

	public JSONObject toJSON() throws JSONException {
		final JSONObject object = new JSONObject();
		object.put(BACKUP_JSON_PARAM_TITLE, title);
		object.put(BACKUP_JSON_PARAM_URL, url);
		object.put(BACKUP_JSON_PARAM_FAVICON_URL, favicon_url);
		object.put(BACKUP_JSON_PARAM_TYPE, type);
		object.put(BACKUP_JSON_PARAM_STATISTIC, getStatisticObject().toJson());
		object.put(BACKUP_JSON_PARAM_ENABLED, enabled);

		return object;
	}

	// feeds: the accessors the add-feed screen (FeedItem in the Kotlin code) uses
	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setType(final Integer type) {
		this.type = type;
	}

	public void setFaviconUrl(final String faviconUrl) {
		this.favicon_url = faviconUrl;
	}
}
