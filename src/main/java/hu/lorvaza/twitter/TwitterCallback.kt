/*
 * enqueue calls onSuccess with the parsed result, or onFailure with the TwitterException it
 * caught.
 */
package hu.lorvaza.twitter

/** Receives the outcome of a Twitter call or sign-in on the main thread. */
abstract class TwitterCallback<T> {
    abstract fun onSuccess(result: TwitterResult<T>)

    abstract fun onFailure(exception: TwitterException)
}
