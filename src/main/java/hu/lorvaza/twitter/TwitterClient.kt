/*
 * Builds each API request as a Call that holds an OkHttp URL builder and the Gson target type.
 * execute sends the request on the calling thread, checks the status and parses the body with
 * Gson, turning HTTP, I/O and JSON failures into TwitterException. enqueue runs execute through
 * TaskRunner and passes the result or the exception to the TwitterCallback through
 * TaskRunner.executeOnMain. Every Call shares the account and the HTTP client of the TwitterClient
 * that made it.
 */
package hu.lorvaza.twitter

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.twitter.models.SubscriptionsResponse
import hu.lorvaza.twitter.models.Tweet
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.lang.reflect.Type

/**
 * Calls the Twitter REST API (v1.1) for a signed-in account: the accounts it follows and their
 * timelines. The base address comes from [TwitterManager.getApiUrl] (setting "twitter_api_url").
 */
class TwitterClient @JvmOverloads constructor(
    private val account: TwitterAccount,
    private val baseUrl: String = TwitterManager.getInstance().getApiUrl(),
    private val httpClient: OkHttpClient = TwitterManager.getInstance().getHttpClient()
) {

    /** friends/list of the account: the users it follows. */
    fun fetchSubscriptions(): Call<SubscriptionsResponse> =
        Call(url("friends/list.json").addQueryParameter("screen_name", account.getUserName()),
            SubscriptionsResponse::class.java)

    /** statuses/user_timeline of one followed account, newest first. */
    fun fetchTimeline(screenName: String?, count: Int): Call<List<Tweet>> =
        Call(url("statuses/user_timeline.json")
            .addQueryParameter("screen_name", screenName)
            .addQueryParameter("count", count.toString()),
            object : TypeToken<List<Tweet>>() {}.type)

    /**
     * Trailing slashes are trimmed, so a base ending in "1.1" and one ending in "1.1/" both give
     * "1.1/friends/list.json". toHttpUrl throws IllegalArgumentException on a malformed base.
     */
    private fun url(path: String): HttpUrl.Builder =
        (baseUrl.trimEnd('/') + "/" + path).toHttpUrl().newBuilder()

    /** One request; [execute] runs it on the calling thread, [enqueue] in the background. */
    inner class Call<T>(private val url: HttpUrl.Builder, private val type: Type) {

        /** The Twitter Kit flags of friends/list: skip_status, include_user_entities, stringify_ids. */
        fun withFlags(skipStatus: Boolean, includeUserEntities: Boolean, stringifyIds: Boolean): Call<T> {
            // These are added to the Call's own builder, so each call of withFlags appends all
            // three parameters again.
            url.addQueryParameter("skip_status", skipStatus.toString())
            url.addQueryParameter("include_user_entities", includeUserEntities.toString())
            url.addQueryParameter("stringify_ids", stringifyIds.toString())
            return this
        }

        @Throws(TwitterException::class)
        fun execute(): T {
            // The URL is built from the builder anew on every execute, so it includes every
            // parameter added before this point.
            val request = Request.Builder().url(url.build())
                .header("Authorization", "OAuth oauth_token=\"" + account.getUserName() + "\"")
                .build()
            try {
                // use closes the response on every path, including the throws inside the block.
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw TwitterException("HTTP " + response.code + " from " + request.url.encodedPath)
                    }
                    val body = response.body
                        ?: throw TwitterException("Empty body from " + request.url.encodedPath)
                    // Gson returns null for an empty body, which is reported the same way as a
                    // missing body.
                    return Gson().fromJson<T>(body.charStream(), type)
                        ?: throw TwitterException("Empty body from " + request.url.encodedPath)
                }
            } catch (e: IOException) {
                // Wrapping keeps the cause, and callers need to catch only TwitterException.
                throw TwitterException(e.toString(), e)
            } catch (e: JsonParseException) {
                throw TwitterException(e.toString(), e)
            }
        }

        // The TwitterResult is built on the background thread; only the callback runs through
        // executeOnMain.
        fun enqueue(callback: TwitterCallback<T>) {
            TaskRunner.execute {
                try {
                    val result = TwitterResult(execute())
                    TaskRunner.executeOnMain { callback.onSuccess(result) }
                } catch (e: TwitterException) {
                    TaskRunner.executeOnMain { callback.onFailure(e) }
                }
            }
        }
    }

    /**
     * This is a SimpleDateFormat-style pattern: EEE and MMM are the short day and month names, and
     * Z is an offset such as "+0000".
     */
    companion object {
        /** Twitter's created_at format, e.g. "Wed Oct 10 20:19:24 +0000 2018". */
        const val DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy"
    }
}
