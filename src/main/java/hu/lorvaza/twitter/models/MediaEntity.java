/*
 * Gson fills the final field from "media_url_https" by reflection; the constructor is for code
 * that builds a MediaEntity directly.
 */
package hu.lorvaza.twitter.models;

import com.google.gson.annotations.SerializedName;

/**
 * A photo, video or animated GIF attached to a tweet.
 */
public class MediaEntity {
    /**
     * An https URL pointing directly to the uploaded media file.
     */
    @SerializedName("media_url_https")
    public final String mediaUrlHttps;

    public MediaEntity(String mediaUrlHttps) {
        this.mediaUrlHttps = mediaUrlHttps;
    }
}
