/*
 * Connects ProviderListSettings to its views: the constructor finds the action-bar title and
 * header and stores them in the activity's fields, and it sends back-button clicks to onBackClick.
 * unbind undoes all of this.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;

@SuppressWarnings("unused")
public class ProviderListSettings_ViewBinding implements Unbinder {

    private ProviderListSettings target;
    private View backView;

    public ProviderListSettings_ViewBinding(final ProviderListSettings target, View source) {
        this.target = target;

        target.actionBarTitle = Utils.findRequiredViewAsType(source, R.id.actionBarTitle, "field 'actionBarTitle'", TextView.class);
        target.header = Utils.findRequiredViewAsType(source, R.id.headerLayout, "field 'header'", ViewGroup.class);
        // findRequiredView throws if the id is absent, so a layout without backButton fails as
        // soon as the binding is created.
        backView = Utils.findRequiredView(source, R.id.backButton, "method 'onBackClick'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        ProviderListSettings target = this.target;
        // The target is set to null on the first unbind, so this check makes a second unbind fail
        // with an exception.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.actionBarTitle = null;
        target.header = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
