/*
 * Tracks one load as loading, loaded or failed. The load function receives this object and reports
 * back through loaded or failed, and the constructor already starts the first load.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.twitter

import androidx.lifecycle.LiveData

/**
 * The state of loading a Twitter account's subscriptions; [retry] loads them again after an
 * error.
 */
class SubscriptionsLiveData(private val load: (SubscriptionsLiveData) -> Unit) : LiveData<SubscriptionsLiveData.ViewState>() {

    class ViewState(val isLoading: Boolean, val errorMessage: String?)

    init {
        retry()
    }

    fun retry() {
        // postValue works from any thread but delivers only the latest pending value, so a quick
        // call to loaded() can hide this loading state.
        postValue(ViewState(true, null))
        load(this)
    }

    fun loaded() = postValue(ViewState(false, null))

    fun failed(errorMessage: String) = postValue(ViewState(false, errorMessage))
}
