/*
 * Turns each request Glide makes into a call of the application's httpClient, which newCall reads
 * afresh every time.
 */
package hu.lorvaza.newsfeedlauncher.glide

import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import okhttp3.Call
import okhttp3.Request

/**
 * Glide's calls go through the application's one OkHttpClient, created on the first image load.
 */
class OkHttpClientFactory(private val application: NewsFeedApplication) : Call.Factory {
    override fun newCall(request: Request): Call = application.httpClient.newCall(request)
}
