package hu.lorvaza.twitter

/**
 * The app's Twitter entry point; its account manager holds the account signed in during this run,
 * none until a sign-in sets it.
 */
class TwitterManager private constructor() {
    private val accountManager = AccountManager()

    fun getAccountManager(): AccountManager = accountManager

    class AccountManager {
        @Volatile
        private var activeAccount: TwitterAccount? = null

        fun getActiveAccount(): TwitterAccount? = activeAccount

        fun setActiveAccount(account: TwitterAccount?) {
            activeAccount = account
        }
    }

    companion object {
        private val instance = TwitterManager()

        @JvmStatic
        fun getInstance(): TwitterManager = instance
    }
}
