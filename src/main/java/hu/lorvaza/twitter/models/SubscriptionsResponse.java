/*
 * Gson fills both final fields by reflection from their SerializedName keys. With no no-argument
 * constructor, an absent "next_cursor" reads as 0, the same as on the last page.
 */
package hu.lorvaza.twitter.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the accounts a user follows (friends/list): the users and the cursor of the next
 * page, 0 on the last one.
 */
public class SubscriptionsResponse {
    @SerializedName("users")
    public final List<User> users;

    @SerializedName("next_cursor")
    public final long nextCursor;

    public SubscriptionsResponse(List<User> users, long nextCursor) {
        this.users = users;
        this.nextCursor = nextCursor;
    }
}
