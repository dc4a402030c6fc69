/*
 * Wraps a feed's statistic as JSON array text, taken as given or from an RSSFeed whose missing
 * statistic becomes an empty array. toJson parses the text on every call, so malformed text fails
 * there with JSONException rather than at construction. Equality, hash and string form compare the
 * raw text alone.
 */
package hu.lorvaza.newsfeedlauncher.feed;

import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The statistic of a feed, kept as the JSON array text stored in RSSFeed.statistic.
 */
public class FeedStatistic {
	private final String json;

	public FeedStatistic(final String json) {
		this.json = json;
	}

	/**
	 * Reads the feed's stored statistic; a feed without one starts with an empty array.
	 */
	public FeedStatistic(final RSSFeed feed) {
		this(feed.statistic != null ? feed.statistic : "[]");
	}

	public JSONArray toJson() throws JSONException {
		return new JSONArray(json);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof FeedStatistic)) return false;
		return Objects.equals(json, ((FeedStatistic) o).json);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(json);
	}

	@Override
	public String toString() {
		return json;
	}
}
