package hu.lorvaza.newsfeedlauncher.newsFeed.twitter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import hu.lorvaza.newsfeedlauncher.newsFeed.BaseSetupActivity;
import hu.lorvaza.twitter.TwitterAccount;
import hu.lorvaza.twitter.TwitterManager;

public final class TwitterSetupActivity extends BaseSetupActivity {
    @Override
    public Class getSetupFragmentClass() {
        return TwitterLoginFragment.class;
    }

    @Override
    public Class getSettingsFragmentClass() {
        return TwitterSubscriptionsFragment.class;
    }

    @Override
    public boolean isConfigured() {
        // A Twitter account held by the account manager counts as configured; with no active
        // account this returns false.
        return TwitterManager.getInstance().init(this).getAccountManager().getActiveAccount() != null;
    }

    /** The signed-in account, for the subscriptions page. */
    public LiveData<TwitterAccount> accountLiveData() {
        return new MutableLiveData<>(TwitterManager.getInstance().getAccountManager().getActiveAccount());
    }
}
