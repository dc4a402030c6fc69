/*
 * Stores one subscribed source as a Sugar ORM row, with RSS, Facebook, Twitter and YouTube told
 * apart by the type code, and converts it to and from the JSON used for backups. A FeedStatistic
 * lives in the non-column mStatisticObject, and save() writes its text into the statistic column
 * first. DBtoJSON and DBFromJSON export and re-import the whole table with one key set, while
 * fromJSON reads a separate stream format with only name, url and favicon_url. delete and disable
 * also remove the feed's RSSFeedEntry rows by FEEDID.
 */
package hu.lorvaza.newsfeedlauncher.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.api.services.youtube.model.SubscriptionSnippet;
import com.google.gson.stream.JsonReader;
import com.orm.SugarRecord;
import com.orm.SugarTransactionHelper;
import com.orm.dsl.Ignore;
import com.twitter.sdk.android.core.a.s;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.newsFeed.FeedStatistic;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSSFeed extends SugarRecord {

    private static final String BACKUP_JSON_PARAM_TITLE = "title";
    private static final String BACKUP_JSON_PARAM_URL = "url";
    private static final String BACKUP_JSON_PARAM_FAVICON_URL = "favicon_url";
    private static final String BACKUP_JSON_PARAM_STATISTIC = "statistic";
    private static final String BACKUP_JSON_PARAM_TYPE = "type";
    private static final String BACKUP_JSON_PARAM_ENABLED = "enabled";
    /**
     * The RSS and YouTube codes equal RSSFeedEntry's entry type codes; the Twitter codes differ,
     * 143 here and 682 there.
     */
    public static final int TYPE_RSS_FEED = 237;
    public static final int TYPE_FACEBOOK_FEED = 396;
    public static final int TYPE_TWITTER_FEED = 143;
    public static final int TYPE_YOUTUBE_FEED = 468;
    public int type;
    @Ignore
    private FeedStatistic mStatisticObject;
    public String statistic;
    public boolean enabled;
    public String title;
    public String url;
    public String favicon_url;

    public RSSFeed() {

    }

    /**
     * For YouTube the url field holds the channel id rather than a web address, and the favicon is
     * the default thumbnail's URL.
     */
    public RSSFeed(@NonNull SubscriptionSnippet subscriptionSnippet) {
        this.title = subscriptionSnippet.getTitle();
        this.url = subscriptionSnippet.getResourceId().getChannelId();
        this.favicon_url = subscriptionSnippet.getThumbnails().getDefault().getUrl();
        this.type = TYPE_YOUTUBE_FEED;
        this.enabled = true;
    }

    /**
     * Title, url and favicon are copied from fields of the given object; the feed starts enabled.
     */
    public RSSFeed(s userTwitter){
        this.title = userTwitter.b;
        this.url = userTwitter.a;
        this.favicon_url = userTwitter.c;
        this.type = TYPE_TWITTER_FEED;
        this.enabled = true;
    }

    /**
     * Title, url, enabled and type are required: getString, getBoolean and getInt throw
     * JSONException on a missing key, which stops the loop with earlier feeds already saved.
     * favicon_url falls back to an empty string. The statistic may be a JSON array, passed on as
     * its text, or a string; anything else leaves it unset. Each save runs in its own transaction,
     * and only when no row has the same URL, so importing one backup twice adds nothing.
     */
    public static void DBFromJSON(JSONArray jsonArray) throws JSONException {
        final int NUM_OF_FEEDS = jsonArray.length();
        for (int j = 0; j < NUM_OF_FEEDS; j++) {
            JSONObject jsonObject = jsonArray.getJSONObject(j);

            final RSSFeed feed = new RSSFeed();
            feed.title = jsonObject.getString(BACKUP_JSON_PARAM_TITLE);
            feed.url = jsonObject.getString(BACKUP_JSON_PARAM_URL);
            feed.enabled = jsonObject.getBoolean(BACKUP_JSON_PARAM_ENABLED);
            feed.favicon_url = jsonObject.optString(BACKUP_JSON_PARAM_FAVICON_URL);

            if (jsonObject.opt(BACKUP_JSON_PARAM_STATISTIC) instanceof JSONArray) {
                feed.mStatisticObject = new FeedStatistic(jsonObject.getJSONArray(BACKUP_JSON_PARAM_STATISTIC).toString());
            } else if (jsonObject.opt(BACKUP_JSON_PARAM_STATISTIC) instanceof String) {
                feed.mStatisticObject = new FeedStatistic(jsonObject.optString(BACKUP_JSON_PARAM_STATISTIC));
            }
            feed.type = jsonObject.getInt(BACKUP_JSON_PARAM_TYPE);
            SugarTransactionHelper.doInTransaction(() -> {
                if (RSSFeed.count(RSSFeed.class, "URL=?", new String[]{feed.url}) == 0) {
                    feed.save();
                }
            });
        }
    }

    /**
     * Feeds whose toJSON throws are logged and left out, so the array can be shorter than the
     * table.
     */
    public static JSONArray DBtoJSON() {
        final JSONArray jsonArray = new JSONArray();
        for (final Iterator<RSSFeed> feeds = RSSFeed.findAll(RSSFeed.class); feeds.hasNext(); ) {
            final RSSFeed feed = feeds.next();
            try {
                jsonArray.put(feed.toJSON());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public static long countByType(int type) {
        return count(RSSFeed.class, "TYPE=?", new String[]{String.valueOf(type)});
    }

    public static List<RSSFeed> findByType(int type) {
        return find(RSSFeed.class, "TYPE=?", String.valueOf(type));
    }

    /**
     * Reads name into title, plus url and favicon_url, and skips any other key; type stays 0 and
     * enabled false, so callers set them before saving.
     */
    public static RSSFeed fromJSON(JsonReader jsonReader) throws IOException {

        RSSFeed returnObject = new RSSFeed();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {

            String name = jsonReader.nextName();
            switch (name) {
                case "name": {
                    returnObject.title = jsonReader.nextString();
                    break;
                }
                case "url": {
                    returnObject.url = jsonReader.nextString();
                    break;
                }
                case "favicon_url": {
                    returnObject.favicon_url = jsonReader.nextString();
                    break;
                }
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return returnObject;
    }

    /**
     * Writes the keys DBFromJSON reads; getStatisticObject creates a statistic if none exists, so
     * every exported feed carries one.
     */
    private JSONObject toJSON() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(BACKUP_JSON_PARAM_TITLE, this.title);
        jsonObject.put(BACKUP_JSON_PARAM_URL, this.url);
        jsonObject.put(BACKUP_JSON_PARAM_FAVICON_URL, this.favicon_url);
        jsonObject.put(BACKUP_JSON_PARAM_TYPE, this.type);
        jsonObject.put(BACKUP_JSON_PARAM_STATISTIC, getStatisticObject().toJson());
        jsonObject.put(BACKUP_JSON_PARAM_ENABLED, this.enabled);
        return jsonObject;
    }

    @Override
    public boolean delete() {
        if (this.getId() != null) {
            RSSFeedEntry.deleteAll(RSSFeedEntry.class, "FEEDID=?", String.valueOf(this.getId()));
        }
        return super.delete();
    }

    /**
     * Only changes the field and drops the entries; the row keeps its stored enabled value until
     * save is called.
     */
    public void disable() {
        this.enabled = false;
        if (this.getId() != null) {
            RSSFeedEntry.deleteAll(RSSFeedEntry.class, "FEEDID=?", String.valueOf(this.getId()));
        }
    }

    public void enable() {
        this.enabled = true;
    }

    /**
     * Compares every stored field and the statistic object but not the row id, so two rows holding
     * the same data count as equal.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        if (!(o instanceof RSSFeed)) return false;

        RSSFeed feed = (RSSFeed) o;

        return type == feed.type &&
                enabled == feed.enabled &&
                Objects.equals(title, feed.title) &&
                Objects.equals(url, feed.url) &&
                Objects.equals(favicon_url, feed.favicon_url) &&
                Objects.equals(statistic, feed.statistic) &&
                Objects.equals(mStatisticObject, feed.mStatisticObject);
    }

    @Nullable
    public String getBaseUrl() throws MalformedURLException {
        final URL url = new URL(this.url);
        return url.getHost();
    }

    /**
     * Gives a drawable resource id for Twitter and YouTube; RSS, Facebook and unknown codes get
     * null.
     */
    public Integer getProviderImage() {
        switch (type) {
            case TYPE_RSS_FEED:
            case TYPE_FACEBOOK_FEED:
                return null;
            case TYPE_TWITTER_FEED:
                return R.drawable.tw__composer_logo_blue;

            case TYPE_YOUTUBE_FEED:
                return R.drawable.ic_yt_icon_rgb;
        }
        return null;
    }

    @NonNull
    public FeedStatistic getStatisticObject() {
        if (this.mStatisticObject == null) {
            this.mStatisticObject = new FeedStatistic(this);
        }
        return this.mStatisticObject;
    }

    @Override
    public long save() {

        if (this.mStatisticObject != null) {
            this.statistic = this.mStatisticObject.toString();
        }
        return super.save();
    }

}
