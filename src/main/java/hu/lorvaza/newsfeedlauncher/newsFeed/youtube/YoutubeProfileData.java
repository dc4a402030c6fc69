/*
 * Holds a YouTube account's email, display name and profile picture URL as an immutable value that
 * can travel inside an Android Parcel. It is built either from three strings or from the account's
 * ChannelSnippet. The Parcel constructor, writeToParcel and CREATOR together round-trip the three
 * strings. equals and hashCode both cover all three fields, so two instances match only when every
 * string matches.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.youtube;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.services.youtube.model.ChannelSnippet;

public final class YoutubeProfileData implements Parcelable {

    public final String email;
    public final String name;
    public final String profilePicUrl;

    public YoutubeProfileData(@NonNull final String email, @NonNull final String name, @NonNull final String profilePicUrl) {
        this.email = email;
        this.name = name;
        this.profilePicUrl = profilePicUrl;
    }

    /** The account's own channel (channels.list mine): its title and default thumbnail. */
    public YoutubeProfileData(@NonNull final String email, @NonNull final ChannelSnippet snippet) {
        this(email, snippet.getTitle(), snippet.getThumbnails().getDefault().getUrl());
    }

    @Keep
    public YoutubeProfileData(@NonNull Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readString());
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(profilePicUrl);
    }

    @Override
    public int describeContents() {
        // Only strings are written and no file descriptors, so no special content flags are
        // reported.
        return 0;
    }

    public static final Creator<YoutubeProfileData> CREATOR = new Creator<YoutubeProfileData>() {
        @Override
        public YoutubeProfileData createFromParcel(Parcel source) {
            return new YoutubeProfileData(source);
        }

        @Override
        public YoutubeProfileData[] newArray(int size) {
            return new YoutubeProfileData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof YoutubeProfileData)) {
            return false;
        }
        YoutubeProfileData that = (YoutubeProfileData) o;
        // The fields are marked non-null, so equals is called on them directly without null
        // checks.
        if (!email.equals(that.email)) {
            return false;
        }
        if (!name.equals(that.name)) {
            return false;
        }
        return profilePicUrl.equals(that.profilePicUrl);
    }

    @Override
    public int hashCode() {
        // Each earlier result is multiplied by 31 before the next field's hash is added, which
        // keeps the field order significant. Objects that are equal under equals get the same
        // hash.
        int result = email.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + profilePicUrl.hashCode();
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "YoutubeProfileData(" +
                "email=" + email + ", " +
                "name=" + name + ", " +
                "profilePicUrl=" + profilePicUrl + ')';
    }
}
