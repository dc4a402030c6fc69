/*
 * Connects MainScreenFragment's view fields to the views of its inflated layout, and releases them
 * again through butterknife's Unbinder. The constructor looks up each view by id in source and
 * assigns it to the matching field of target. unbind nulls the same fields, so the fragment holds
 * no views after its layout is torn down.
 */
package hu.lorvaza.newsfeedlauncher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

import hu.lorvaza.newsfeedlauncher.layouts.DockLayout;
import hu.lorvaza.newsfeedlauncher.layouts.pageIndicator.PageIndicatorView;
import hu.lorvaza.newsfeedlauncher.workspace.MainScreenLayout;

public class MainScreenFragment_ViewBinding implements Unbinder {
	private MainScreenFragment target;

	public MainScreenFragment_ViewBinding(MainScreenFragment target, View source) {
		this.target = target;

		// Each lookup fails with an exception naming the field when the id is missing from the
		// layout or the view has another type, so the layout must contain all eight views.
		target.mDock = Utils.findRequiredViewAsType(source, R.id.dock, "field 'mDock'", DockLayout.class);
		target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'drawer'", DrawerLayout.class);
		target.mNavView = Utils.findRequiredViewAsType(source, R.id.nView, "field 'mNavView'", NavigationView.class);
		target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", MainScreenLayout.class);
		target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
		target.mPageIndicatorView = Utils.findRequiredViewAsType(source, R.id.pageIndicatorView, "field 'mPageIndicatorView'", PageIndicatorView.class);
		target.mDrawerList = Utils.findRequiredViewAsType(source, R.id.drawer_list, "field 'mDrawerList'", ListView.class);
		target.allAppList = Utils.findRequiredViewAsType(source, R.id.allAppList, "field 'allAppList'", ViewGroup.class);
	}

	@Override
	public void unbind() {
		MainScreenFragment target = this.target;
		// A second unbind throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mDock = null;
		target.drawer = null;
		target.mNavView = null;
		target.mRootView = null;
		target.mPager = null;
		target.mPageIndicatorView = null;
		target.mDrawerList = null;
		target.allAppList = null;
	}
}
