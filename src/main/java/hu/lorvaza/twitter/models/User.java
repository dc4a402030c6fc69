/*
 * Gson fills the three final fields from their SerializedName keys; with no no-argument
 * constructor, an absent key leaves its field null. The constructor builds a User directly in
 * code.
 */
package hu.lorvaza.twitter.models;

import com.google.gson.annotations.SerializedName;

/**
 * A Twitter user (only the fields the app reads).
 */
public class User {
    /**
     * The name of the user, as they've defined it.
     */
    @SerializedName("name")
    public final String name;

    /**
     * An https URL pointing to the user's avatar image.
     */
    @SerializedName("profile_image_url_https")
    public final String profileImageUrlHttps;

    /**
     * The screen name, handle, or alias that this user identifies themselves with.
     */
    @SerializedName("screen_name")
    public final String screenName;

    public User(String name, String profileImageUrlHttps, String screenName) {
        this.name = name;
        this.profileImageUrlHttps = profileImageUrlHttps;
        this.screenName = screenName;
    }
}
