/*
 * Reports connectivity in two ways. isConnectedNow and isOnWifi query the ConnectivityManager on
 * every call. isConnected is a LiveData that registers a network callback only while it has active
 * observers, and it posts a fresh isConnectedNow reading whenever a network appears or goes away.
 * Without a ConnectivityManager every check reads false and nothing is registered.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData

/**
 * The connectivity monitor: whether the device has a network connection, watched while someone
 * observes it, and whether the connection is Wi-Fi (for the Wi-Fi-only sync).
 */
class NetworkStateMonitor(context: Context) {
    private val connectivityManager =
        ContextCompat.getSystemService(context.applicationContext, ConnectivityManager::class.java)

    val isConnected: LiveData<Boolean> = object : LiveData<Boolean>(isConnectedNow()) {
        private val callback = object : ConnectivityManager.NetworkCallback() {
            // The callback runs off the main thread, so postValue is used. It re-reads the active
            // network instead of trusting the one passed in, because losing one network can leave
            // another one active.
            override fun onAvailable(network: Network) = postValue(isConnectedNow())
            override fun onLost(network: Network) = postValue(isConnectedNow())
        }

        // Refreshes the value before registering, because changes that happened while nothing
        // observed were not tracked.
        override fun onActive() {
            value = isConnectedNow()
            try {
                connectivityManager?.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
            } catch (e: SecurityException) {
                // without ACCESS_NETWORK_STATE the last known state stays
                e.printStackTrace()
            }
        }

        override fun onInactive() {
            try {
                connectivityManager?.unregisterNetworkCallback(callback)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    @Suppress("DEPRECATION")
    fun isConnectedNow(): Boolean = connectivityManager?.activeNetworkInfo?.isConnected == true

    /** True when the active connection is Wi-Fi or ethernet. */
    fun isOnWifi(): Boolean {
        val manager = connectivityManager ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }
}
