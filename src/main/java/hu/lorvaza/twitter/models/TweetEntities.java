/*
 * Holds a tweet's media list as Gson reads it from the "media" key.
 */
package hu.lorvaza.twitter.models;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * The entities of a tweet (only the media the app reads).
 */
public class TweetEntities {
    @SerializedName("media")
    public final List<MediaEntity> media;

    /** For Gson: the API leaves out "media" when a tweet has none. */
    TweetEntities() {
        // Collections.emptyList is immutable, so nothing can be added to the default list.
        this(Collections.emptyList());
    }

    public TweetEntities(List<MediaEntity> media) {
        this.media = media;
    }
}
