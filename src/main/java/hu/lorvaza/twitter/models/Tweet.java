/*
 * Maps one tweet object of the API's JSON. Gson creates it with the private no-argument
 * constructor, then overwrites only the fields whose keys are present.
 */
package hu.lorvaza.twitter.models;

import com.google.gson.annotations.SerializedName;

/**
 * A tweet as the Twitter API returns it (only the fields the app reads).
 */
public class Tweet {
    /**
     * The UTC time the tweet was created, e.g. "Wed Aug 27 13:08:45 +0000 2008".
     */
    @SerializedName("created_at")
    public final String createdAt;

    @SerializedName("entities")
    public final TweetEntities entities;

    @SerializedName("extended_entities")
    public final TweetEntities extendedEntities;

    @SerializedName("id")
    public final long id;

    @SerializedName("text")
    public final String text;

    @SerializedName("user")
    public final User user;

    /** For Gson: the API leaves out "extended_entities" (and "entities") of a tweet without media. */
    private Tweet() {
        // An absent "entities" or "extended_entities" therefore stays an empty TweetEntities with
        // no media rather than null; other absent fields stay null or 0.
        this(null, new TweetEntities(), new TweetEntities(), 0, null, null);
    }

    public Tweet(String createdAt, TweetEntities entities, TweetEntities extendedEntities, long id, String text, User user) {
        this.createdAt = createdAt;
        this.entities = entities;
        this.extendedEntities = extendedEntities;
        this.id = id;
        this.text = text;
        this.user = user;
    }
}
