/*
 * Runs a provider's setup flow in a single fragment container. Subclasses name the two fragment
 * classes and say whether setup is done. The fragments call back into onLoginSucceeded,
 * onLoginFailed and the sync methods, and the sync state reaches them as LiveData.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import hu.lorvaza.newsfeedlauncher.R

/**
 * Host of a provider's setup: shows the sign-in fragment until the provider is configured, then
 * the settings fragment (its subscriptions). A sign-in moves on to the settings; a failed one stays
 * on the sign-in page and says so.
 */
abstract class BaseSetupActivity : AppCompatActivity() {

    private val syncing = MutableLiveData(false)

    abstract fun getSetupFragmentClass(): Class<*>

    abstract fun getSettingsFragmentClass(): Class<*>

    abstract fun isConfigured(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is made in code with a fixed id, which replace and fragment restoring
        // after recreation both refer to.
        setContentView(FrameLayout(this).apply { id = R.id.setup_container })
        // On recreation the fragment manager restores the shown page, so a new one is only added
        // on first start.
        if (savedInstanceState == null) {
            showFragment(if (isConfigured()) getSettingsFragmentClass() else getSetupFragmentClass())
        }
    }

    /** Replaces the page with a new instance of [fragmentClass]. */
    fun showFragment(fragmentClass: Class<*>) {
        // fragmentClass must be a Fragment subclass, because the cast isn't checked. Allowing
        // state loss lets a login result that arrives after the state was saved still switch
        // pages, though that switch may then be lost.
        @Suppress("UNCHECKED_CAST")
        supportFragmentManager.beginTransaction()
            .replace(R.id.setup_container, fragmentClass as Class<out Fragment>, null)
            .commitAllowingStateLoss()
    }

    fun onLoginSucceeded() {
        showFragment(getSettingsFragmentClass())
    }

    fun onLoginFailed() {
        Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_LONG).show()
    }

    /** True while this provider's posts are being synced. */
    fun syncing(): LiveData<Boolean> = syncing

    fun setSyncing(isSyncing: Boolean) {
        // postValue works from any thread; observers see the value later, on the main thread.
        syncing.postValue(isSyncing)
    }

    fun onSyncStarted() {
        setSyncing(true)
        Toast.makeText(this, R.string.sync_started, Toast.LENGTH_SHORT).show()
    }
}
