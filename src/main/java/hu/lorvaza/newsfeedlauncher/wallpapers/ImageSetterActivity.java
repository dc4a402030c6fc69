/*
 * Previews one image file and sets it as the device wallpaper. The file path arrives as the intent
 * action. Glide loads the file into the preview and, once it is ready, tints the back button white
 * if the top of the image is dark. The set button runs a WallpaperSetTask, which streams the file
 * to WallpaperManager in the background and returns either null or an error message. showResult
 * then finishes with result 787, which ImageBrowserActivity passes up, or shows the error as a
 * toast.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.AppFeatures;
import hu.lorvaza.newsfeedlauncher.AppUtils;
import hu.lorvaza.newsfeedlauncher.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageSetterActivity extends AppCompatActivity {

	/**
	 * Every state maps to white, so this tint list colors the back button white in any state.
	 */
	private static final int[][] stateList = new int[][]{
			new int[]{android.R.attr.state_enabled},
			new int[]{-android.R.attr.state_enabled},
			new int[]{-android.R.attr.state_checked},
			new int[]{android.R.attr.state_pressed}
	};

	private static final int[] stateColors = new int[]{
			Color.WHITE,
			Color.WHITE,
			Color.WHITE,
			Color.WHITE
	};

	@BindView(R.id.set_wallpaper)
	Button setButton;
	@BindView(R.id.image)
	ImageView imageView;
	@BindView(R.id.backButton)
	ImageView backButton;

	private File wallpaperFile;

	// Called at WallpaperSetTask
	private void showResult(String error) {
		// The button text is restored in both outcomes. The null check covers the case where
		// onDestroy has already cleared the field.
		if (setButton != null) {
			setButton.setText(R.string.set_wallpaper);
		}

		// A null error means success. Any string, including a localized exception message, is
		// shown to the user.
		if (error == null) {
			Intent intent = new Intent(this, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			setResult(787); // Will make ImageBrowserActivity close by pass it down the line
			finish();
		} else {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	@OnClick({R.id.backButton, R.id.set_wallpaper})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backButton:
				onBackPressed();
				break;
			case R.id.set_wallpaper:
                setButton.setText(R.string.please_wait);
                try {
                    // An exception thrown while starting the task resets the label and shows a
                    // toast. Errors during the write come back through showResult instead.
                    new WallpaperSetTask(this).execute(wallpaperFile);
                } catch (Exception e) {
                    Toast.makeText(setButton.getContext(), R.string.cannot_set_wallpaper, Toast.LENGTH_LONG).show();
                    setButton.setText(R.string.set_wallpaper);
                }
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme_NoActionBar);

		// Lets the layout extend under the system bars, so the back and set button margins below
		// are enlarged by the status and navigation bar heights.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		setContentView(R.layout.image_setter);
		ButterKnife.bind(this);

		//noinspection ConstantConditions
		final ViewGroup.MarginLayoutParams backParams = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
		backParams.topMargin += AppFeatures.DisplayUtils.getStatusBarHeight();

		backButton.setLayoutParams(backParams);

		final ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) setButton.getLayoutParams();
		buttonParams.bottomMargin += AppFeatures.DisplayUtils.getNavigationBarHeight();
		setButton.setLayoutParams(buttonParams);

		final Intent intent = getIntent();
		if (intent != null) {
			final String action = intent.getAction();
			if (action != null) {
				// If the file does not exist, the preview stays empty but wallpaperFile is still
				// set. Pressing the set button then gets an IOException message from opening the
				// file.
				wallpaperFile = new File(action);
				if (wallpaperFile.exists()) {
					//noinspection ConstantConditions
					Glide.with(this).load(wallpaperFile).addListener(new RequestListener() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
							// Returning false lets Glide handle the failure in its usual way.
							return false;
						}

						@Override
						public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
							return applyTint((Drawable) resource, model, target, dataSource, isFirstResource);
						}

						// Tints the back button white when the image is dark behind it
						private boolean applyTint(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
							if (resource instanceof BitmapDrawable) {
								// The area checked is the back button's height plus its enlarged
								// top margin. For a GIF, only the first frame is examined.
								if (AppUtils.isDarkAtTop(((BitmapDrawable) resource).getBitmap(), backButton.getHeight() + backParams.topMargin)) {
									ImageViewCompat.setImageTintList(backButton, new ColorStateList(stateList, stateColors));
								}
							} else if (resource instanceof GifDrawable) {
								if (AppUtils.isDarkAtTop(((GifDrawable) resource).getFirstFrame(), backButton.getHeight() + backParams.topMargin)) {
									ImageViewCompat.setImageTintList(backButton, new ColorStateList(stateList, stateColors));
								}
							}
							// Returning false lets Glide still put the image into imageView.
							return false;
						}

					}).into(imageView);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		this.setButton = null;
		this.wallpaperFile = null;
		this.imageView = null;
		this.backButton = null;
		super.onDestroy();
	}

	static class WallpaperSetTask extends AsyncTask<File, Void, String> {

		/**
		 * Weak, so the activity can be collected while the task runs; if it is gone, applyResult
		 * drops the result.
		 */
		private final WeakReference<ImageSetterActivity> activityRef;
		private final WallpaperManager wallpaperManager;

		WallpaperSetTask(ImageSetterActivity activity) {
			this.activityRef = new WeakReference<>(activity);
			// The application context outlives the activity that started the task. A host whose
			// wallpaper manager cannot load (as LauncherWallpaperService guards: Robolectric 4.18's
			// shadow needs API 36 classes that SDK 35 lacks) leaves it null.
			WallpaperManager manager;
			try {
				manager = WallpaperManager.getInstance(activity.getApplicationContext());
			} catch (LinkageError e) {
				manager = null;
			}
			this.wallpaperManager = manager;
		}

		protected String setWallpaper(File... params) {
			// With no manager, the activity's cannot_set_wallpaper text is returned, or null if
			// the activity is gone.
			if (wallpaperManager == null) {
				final ImageSetterActivity activity = activityRef.get();
				return activity != null ? activity.getString(R.string.cannot_set_wallpaper) : null;
			}
			// From Nougat on, the manager can report that setting a wallpaper is disallowed, which
			// becomes the you_cannot_set_wallpaper message. Older versions write the file straight
			// away.
			if (AppUtils.IS_NOUGAT_OR_NEWER) {
				if (!wallpaperManager.isSetWallpaperAllowed()) {
					final ImageSetterActivity activity = activityRef.get();
					if (activity != null) return activity.getString(R.string.you_cannot_set_wallpaper);
				} else {
					try {
						final FileInputStream is = new FileInputStream(params[0].getAbsolutePath());
						wallpaperManager.setStream(is);
						is.close();
					} catch (IOException e) {
						// A failure to open or stream the file returns its message, which
						// showResult displays.
						return e.getLocalizedMessage();
					}
				}
			} else {
				try {
					final FileInputStream is = new FileInputStream(params[0].getAbsolutePath());
					wallpaperManager.setStream(is);
					is.close();
				} catch (IOException e) {
					return e.getLocalizedMessage();
				}
			}

			return null;
		}

		protected void applyResult(String output) {
			final ImageSetterActivity activity = activityRef.get();
			if (activity != null) {
				activity.showResult(output);
			}
		}

		@Override
		protected String doInBackground(File[] wallpaperFiles) {
			// Runs on a worker thread; onPostExecute then delivers the result on the main thread.
			return setWallpaper(wallpaperFiles);
		}

		@Override
		protected void onPostExecute(String result) {
			applyResult(result);
		}
	}

}
