/*
 * Lists the images and subfolders of one folder in a grid and lets the user open a subfolder in a
 * new instance of this activity or pick an image for ImageSetterActivity. The folder path travels
 * as the intent action. Once READ_EXTERNAL_STORAGE is held, loadWallpapers hands the path to a
 * FolderLoader, which scans it off the main thread with WallpaperScanner. onLoadFinished then
 * fills the adapter and hides the spinner. Result 787 from a child is passed upward, so every open
 * browser closes after a wallpaper is set.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper;
import hu.lorvaza.newsfeedlauncher.listeners.HeaderScrollListener2;
import hu.lorvaza.newsfeedlauncher.layouts.loader.AVLoadingIndicatorView;
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperScanner.WallpaperFolder;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.util.List;

public class ImageBrowserActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks, EasyPermissions.PermissionCallbacks {

	@BindView(R.id.gridView)
	GridView grid;

	@BindView(R.id.progressIndicator)
	AVLoadingIndicatorView progressIndicator;

	@BindView(R.id.backButton)
	ImageView backButton;

	private WallpaperGridAdapter adapter;

	private Intent intent;

	private void onBackClicked(View v) {
		onBackPressed();
	}

	private void loadWallpapers() {
		// A null intent or action sends a null path to the loader, and onFolderLoaded then titles
		// the screen as internal storage.
		final Intent intent = this.intent;
		String folderPath = intent != null ? intent.getAction() : null;

		final Bundle bundle = new Bundle();
		bundle.putString("PARAM_FOLDER_PATH", folderPath);

		// initLoader returns the existing loader with id 0 if there is one, which ignores the new
		// bundle. forceLoad is needed because AsyncTaskLoader does not start loading on its own.
		final Loader<WallpaperFolder> loader = LoaderManager.getInstance(this).initLoader(0, bundle, this);
		loader.forceLoad();
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		switch (requestCode) {
			// 552 matches the request that onCreate makes when the permission is missing.
			case 552:
				loadWallpapers();
				break;
		}
	}

	public void onFolderLoaded(Loader<WallpaperFolder> loader, WallpaperFolder folder) {
		progressIndicator.hide();
		progressIndicator.setVisibility(View.GONE);

		TextView title = findViewById(R.id.actionBarTitle);
		// The title is chosen from the loader's path rather than the folder, so a null path shows
		// the internal storage label.
		title.setText(((FolderLoader) loader).getFolderPath() == null ? getString(R.string.internal_storage) : folder.getPath());
		setTitle(R.string.wallpaper_picker);

		adapter = new WallpaperGridAdapter();
		adapter.setFolder(folder);
		// Each column gets a third of the grid's current width; for example, 1080 px gives 360 px.
		grid.setColumnWidth(grid.getWidth() / 3);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Without storage access nothing can be listed, so the activity closes.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 787 is both the request code used by onItemClick and the result ImageSetterActivity sets
		// after success. Passing it on here closes each browser level in turn.
		if (requestCode == 787 && resultCode == 787) {
			setResult(787);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		setContentView(R.layout.image_browser);
		ButterKnife.bind(this);
		backButton.setOnClickListener(this::onBackClicked);

		grid.setOnScrollListener(new HeaderScrollListener2((ViewGroup) findViewById(R.id.headerLayout)));

		intent = getIntent();

		progressIndicator.show();
		if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			// Already have permission, do the thing
			loadWallpapers();
		} else {
			// Do not have permissions, request them now
			EasyPermissions.requestPermissions(this,
					getString(R.string.wallpapers_read_permission_req),
					552, Manifest.permission.READ_EXTERNAL_STORAGE);
		}
	}

	@Override
	public Loader<WallpaperFolder> onCreateLoader(int id, Bundle args) {
		// args is always the bundle built in loadWallpapers, which holds the only initLoader call
		// here.
		assert args != null;
		return new FolderLoader(this, args.getString("PARAM_FOLDER_PATH"));
	}

	@Override
	protected void onDestroy() {
		// Releases the spinner and detaches the folder, listeners and adapter, so the grid stops
		// referring back to this activity.
		if (progressIndicator != null) {
			progressIndicator.release();
			progressIndicator = null;
		}
		if (adapter != null) {
			adapter.setFolder(null);
		}

		if (grid != null) {
			grid.setOnScrollListener(null);
			grid.setOnItemClickListener(null);
			grid.setAdapter(null);
		}

		this.grid = null;

		if (backButton != null) {
			backButton.setOnClickListener(null);
		}
		backButton = null;
		adapter = null;
		intent = null;

		View rootView = findViewById(R.id.root_view);
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
        }
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Object item = adapter.getItem(position);

		final Intent intent;

		String path;
		// A folder opens another browser and a file opens the setter; both pass the path as the
		// intent action.
		if (item instanceof WallpaperFolder) {
			WallpaperFolder folder = (WallpaperFolder) item;

			// Skip folders that contain only a single subfolder and no files
			while (folder.getFileCount() == 0 && folder.getSubFolderCount() == 1) {
				// For example, an empty folder A holding only B, which holds only C with files,
				// opens C directly. A folder with files or with two subfolders stops the walk.
				folder = folder.getSubFolder(0);
			}

			intent = new Intent(this, ImageBrowserActivity.class);
			path = folder.getPath();
		} else {
			intent = new Intent(this, ImageSetterActivity.class);
			path = ((File) item).getPath();
		}

		intent.setAction(path);
		NewsFeedApplication.startActivityForResultFromView(this, intent, view, 787);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		loader.reset();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onFolderLoaded(loader, (WallpaperFolder) data);
	}

	protected static class FolderLoader extends AsyncTaskLoader<WallpaperFolder> {

		private final String folderPath;

		FolderLoader(Context context, String folderPath) {
			super(context);
			this.folderPath = folderPath;
		}

		String getFolderPath() {
			return folderPath;
		}

		public WallpaperFolder loadFolder() {
			return new WallpaperScanner(folderPath).scan();
		}

		@Override
		public WallpaperFolder loadInBackground() {
			return loadFolder();
		}

	}
}
