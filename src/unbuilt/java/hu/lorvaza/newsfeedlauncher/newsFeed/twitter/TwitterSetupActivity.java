package hu.lorvaza.newsfeedlauncher.newsFeed.twitter;

import unnamed.AppAccess;
import unnamed.BaseSetupActivity;
import unnamed.TwitterSettingsFragment;
import unnamed.TwitterSetupFragment;

public final class TwitterSetupActivity extends BaseSetupActivity {
    @Override
    public Class getSetupFragmentClass() {
        return TwitterSetupFragment.class;
    }

    @Override
    public Class getSettingsFragmentClass() {
        return TwitterSettingsFragment.class;
    }

    @Override
    public boolean isConfigured() {
        // A Twitter session held by the session manager counts as configured; with no active
        // session this returns false.
        return AppAccess.from(this).getTwitter().getSessionManager().getActiveSession() != null;
    }
}
