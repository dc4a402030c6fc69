/*
 * Wraps the signed-in screen name, possibly null, that TwitterClient puts into its requests.
 */
package hu.lorvaza.twitter

/** A signed-in Twitter account. */
class TwitterAccount(private val userName: String?) {
    fun getUserName(): String? = userName
}
