/*
 * Builds the three states YoutubeViewModel posts. loading has no profile. loaded carries a profile
 * that may be null, which is also what a failed load produces. loggedOut carries no profile and
 * the "LOGOUT" action.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.youtube

/** The states of the signed-in YouTube account's page. */
object YoutubeStates {

    /** Loading or not; the account's profile once loaded; "LOGOUT" once the account is logged out. */
    class YoutubeState(
        private val loading: Boolean,
        private val accountInfo: YoutubeProfileData?,
        private val action: String?
    ) {
        fun isLoading(): Boolean = loading

        fun accountInfo(): YoutubeProfileData? = accountInfo

        fun action(): String? = action
    }

    @JvmStatic
    fun loading() = YoutubeState(true, null, null)

    @JvmStatic
    fun loaded(accountInfo: YoutubeProfileData?) = YoutubeState(false, accountInfo, null)

    @JvmStatic
    fun loggedOut() = YoutubeState(false, null, "LOGOUT")
}
