/*
 * Shows the image files of one folder in a horizontal pager and lets the user set the shown image
 * as wallpaper, share it, or delete it. onCreate reads a file path from the intent action and
 * loads the files of that file's parent folder through ImageFilesLoader; onLoadFinished then
 * scrolls to the original file. When scrolling stops, WallpaperScrollListener asks the adapter
 * whether the image at the current position is dark, and the buttons and system bars are retinted
 * to stay readable. A successful deletion sets wallpaperChanged, so leaving the screen returns
 * result 788. onLoadError ends the screen with 787 when given null, and shows a toast for any
 * other message.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers.imageSetter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.r;

import hu.lorvaza.newsfeedlauncher.LayoutUtils;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.WindowInsetsHelper;
import hu.lorvaza.newsfeedlauncher.layouts.SafeClickListener;
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageSetterActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<File[]> {

    /**
     * These four state specs pair index by index with the tint arrays. Each tint array holds a
     * single color throughout, so every state gets the same tint.
     */
    private static final int[][] COLOR_STATES = new int[][]{
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_checked},
            new int[]{android.R.attr.state_pressed}
    };

    private static final int[] LIGHT_TINTS = new int[]{Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE};
    private static final int[] DARK_TINTS = new int[]{Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK};

    private WallpaperAdapter adapter;
    private AppCompatImageView backButton;
    WallpaperRecyclerView wallpaperPager;
    private LinearLayoutManager layoutManager;
    private AppCompatImageButton shareButton;
    private AppCompatImageButton deleteButton;
    private AppCompatImageButton setWallpaperButton;
    private ProgressBar progressBar;
    private ConstraintLayout bottomContainer;
    private File currentFile;
    private boolean wallpaperChanged = false;
    /**
     * Starts true to match the applyTheme(true) call in onCreate, so updateDarkState retints only
     * when the darkness actually changes.
     */
    private boolean imageIsDark = true;

    /**
     * Adds to the existing bottom margin rather than replacing it, so the inset stacks on top of
     * the layout margin. For example, 16 px from the layout plus a 48 px inset gives 64 px. The
     * view must have MarginLayoutParams.
     */
    private static void addBottomMargin(View view, int marginToAdd) {
        ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        params.bottomMargin += marginToAdd;
        view.setLayoutParams(params);
    }

    private void deleteWallpaper(int position) {
        try {
            // The item leaves the adapter only if the file was deleted from disk. The empty check
            // runs either way, so removing the last image closes the screen through onBackPressed,
            // which then returns 788.
            File file = adapter.getFile(position);

            if (file.delete()) {
                adapter.removeFile(position);
                wallpaperChanged = true;
            }

            if (adapter.getItemCount() == 0) {
                onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader<File[]> onCreateLoader(int id, Bundle args) {
        // args must carry filePath; onCreate supplies the parent folder of the file named in the
        // intent.
        return new ImageFilesLoader(this, args.getString("filePath"));
    }

    @Override
    public void onLoadFinished(Loader<File[]> loader, File[] data) {
        adapter.setFiles(data);
        // Once the new list arrives, the pager jumps to the file the screen was opened with.
        final int current = adapter.indexOf(currentFile);

        wallpaperPager.scrollToPosition(current);
    }

    @Override
    public void onLoaderReset(Loader<File[]> loader) {
        // The reset replaces the list with an empty array, so the adapter no longer refers to the
        // loaded files.
        adapter.setFiles(new File[0]);
    }

    void onLoadError(String error) {
        // Any error hides the spinner and disables the set button. A null error closes the screen
        // with result 787; otherwise the message is shown and the screen stays open.
        if (setWallpaperButton != null) {
            showProgress(false);
            setWallpaperButton.setEnabled(false);
        }

        if (error == null) {
            setResult(787);
            finish();
        } else {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        // Click listeners are cleared and the adapter is emptied before the fields are nulled, so
        // no view or adapter keeps this activity reachable.
        if (shareButton != null) {
            shareButton.setOnClickListener(null);
            shareButton = null;
        }

        if (backButton != null) {
            backButton.setOnClickListener(null);
            backButton = null;
        }

        if (setWallpaperButton != null) {
            setWallpaperButton.setOnClickListener(null);
            setWallpaperButton = null;
        }

        currentFile = null;
        backButton = null;
        layoutManager = null;

        if (adapter != null) {
            adapter.setFiles(new File[0]);
            adapter = null;
        }

        if (wallpaperPager != null) {
            wallpaperPager.setAdapter(null);
            wallpaperPager = null;
        }


        if (deleteButton != null) {
            deleteButton.setOnClickListener(null);
            deleteButton = null;
        }

        bottomContainer = null;
        progressBar = null;
        super.onDestroy();
    }

    public void onSetClick(View v) {
        try {
            int position = layoutManager.G();
            // The view holder supplies the image's horizontal translation that is passed to
            // SetWallpaperTask. If the item is not currently laid out, the holder is null and the
            // user gets the error toast instead.
            final WallpaperViewHolder viewHolder = (WallpaperViewHolder) wallpaperPager.findViewHolderForLayoutPosition(position);
            final File file = adapter.getFile(position);

            if ((file == null) || (viewHolder == null)) {
                Toast.makeText(setWallpaperButton.getContext(), R.string.cannot_set_wallpaper, Toast.LENGTH_LONG).show();
                showProgress(false);
                return;
            }

            // The spinner stays visible until something calls showProgress(false) or onLoadError.
            showProgress(true);
            SetWallpaperTask setWallpaperTask = new SetWallpaperTask(this, viewHolder.wallpaperView.getImageTranslationX());
            setWallpaperTask.execute(file);
        } catch (Exception e) {
            // Any exception while locating the file or starting the task ends in the same toast,
            // with the button restored.
            Toast.makeText(setWallpaperButton.getContext(), R.string.cannot_set_wallpaper, Toast.LENGTH_LONG).show();
            showProgress(false);
        }
    }

    void showProgress(boolean show) {
        // Does nothing once onDestroy has nulled the views. The spinner and the set button
        // cross-fade over 50 ms, and the button is disabled while the spinner shows, so a second
        // tap cannot start another task.
        if ((setWallpaperButton != null) && (progressBar != null)) {
            progressBar.animate().alpha(show ? 1.0F : 0.0F).setDuration(50L).start();
            setWallpaperButton.animate().alpha(show ? 0.0F : 1.0F).setDuration(50L).start();
            setWallpaperButton.setEnabled(!show);
        }
    }

    void applyTheme(boolean showDarkTheme) {
        final int[] tints;

        // showDarkTheme means the image behind the controls is dark, so the icons turn white, the
        // pager line is drawn light, and the system bars are set for a dark background. The other
        // branch mirrors this with black.
        if (showDarkTheme) {
            tints = LIGHT_TINTS;
            wallpaperPager.setLineIsDark(false);
            LayoutUtils.setSystemBarsForDarkBackground(this);
        } else {
            tints = DARK_TINTS;
            wallpaperPager.setLineIsDark(true);
            LayoutUtils.setSystemBarsForLightBackground((Activity) this);
        }

        ColorStateList iconAndTextColor = new ColorStateList(COLOR_STATES, tints);

        androidx.core.widget.ImageViewCompat.setImageTintList(backButton, iconAndTextColor);
        androidx.core.widget.ImageViewCompat.setImageTintList(shareButton, iconAndTextColor);
        androidx.core.widget.ImageViewCompat.setImageTintList(deleteButton, iconAndTextColor);
        androidx.core.widget.ImageViewCompat.setImageTintList(setWallpaperButton, iconAndTextColor);
        progressBar.setIndeterminateTintList(iconAndTextColor);
    }

    /**
     * Retints only when the darkness at the current position differs from the last applied state.
     * For example, scrolling from one dark image to another dark image changes nothing.
     */
    synchronized void updateDarkState() {
        if (wallpaperPager != null) {
            int position = layoutManager.G();
            boolean newState = adapter.isDark(position);

            if (newState != imageIsDark) {
                imageIsDark = newState;
                applyTheme(imageIsDark);
            }
        }
    }

    void confirmDelete() {
        final int position = layoutManager.G();
        // The position is captured when the dialog opens, not when OK is pressed. The callback
        // holds only a weak reference, so a dialog that outlives the activity does not keep it in
        // memory.
        WeakReference<ImageSetterActivity> activityWeakReference = new WeakReference<>(this);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(true);
        builder.setMessage(getString(R.string.picture_deletion_confirmation_body));
        builder.setTitle(getString(R.string.picture_deletion_title));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            ImageSetterActivity activity = activityWeakReference.get();
            if (activity != null) activity.deleteWallpaper(position);
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.s_cancel, (dialog, which) -> dialog.cancel());

        builder.create().show();
    }

    void shareWallpaper() {
        int position = layoutManager.G();
        File file = adapter.getFile(position);

        if (file != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            // The grant flag lets the app chosen in the chooser read the content URI built for
            // this file.
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri photoURI = FileProvider.getUriForFile(this, "com.example.newsfeedlauncher.picFileProvider", file);
            share.putExtra(Intent.EXTRA_STREAM, photoURI);
            share.setDataAndType(photoURI, "image/*");

            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_using)));
        }
    }

    @Override
    public void onBackPressed() {
        // After any successful deletion, the caller gets 788 instead of the result
        // super.onBackPressed would give.
        if (wallpaperChanged) {
            setResult(788);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        // NO_LIMITS lets the content draw under the system bars, which is why the back button and
        // the bottom container are offset by the bar sizes further down.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.image_setter);

        wallpaperPager = (WallpaperRecyclerView) findViewById(R.id.imagePager);
        setWallpaperButton = (AppCompatImageButton) findViewById(R.id.set_wallpaper);

        setWallpaperButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onSetClick(v);
            }
        });

        backButton = (AppCompatImageView) findViewById(R.id.backButton);

        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });

        deleteButton = (AppCompatImageButton) findViewById(R.id.delete);

        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                confirmDelete();
            }
        });

        shareButton = (AppCompatImageButton) findViewById(R.id.share);
        shareButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                shareWallpaper();
            }
        });

        bottomContainer = (ConstraintLayout) findViewById(R.id.bottomContainer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        wallpaperPager.setLayoutManager(layoutManager);
        wallpaperPager.addOnScrollListener(new WallpaperScrollListener(this));
        // With no off-screen view cache, an item scrolled back into view is rebound rather than
        // taken from the cache.
        wallpaperPager.setItemViewCacheSize(0);
        wallpaperPager.setHasFixedSize(true);

        new r().a(wallpaperPager);


        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
        // Pushes the back button below the status bar, since the content now extends underneath
        // it.
        layoutParams.topMargin += LayoutUtils.getStatusBarHeight(getResources());
        backButton.setLayoutParams(layoutParams);

        adapter = new WallpaperAdapter(this);
        wallpaperPager.setAdapter(adapter);

        WindowInsetsHelper insets = WindowInsetsHelper.from(this);
        int bottomInset = insets.getInsets(this).getBottom();
        addBottomMargin(bottomContainer, bottomInset);

        // Starts with white icons, matching the initial imageIsDark value of true.
        applyTheme(true);

        Intent myIntent = getIntent();
        if (myIntent != null) {
            String action = myIntent.getAction();
            // The intent's action carries the path of the file to open, so it must be a file path
            // inside the folder to be listed.
            currentFile = new File(action);

            Bundle args = new Bundle();
            args.putString("filePath", currentFile.getParent());

            Loader loader = LoaderManager.getInstance(this).initLoader(0, args, this);
            // forceLoad starts the folder scan at once; onLoadFinished later scrolls to
            // currentFile.
            loader.forceLoad();
        }
    }

    /**
     * A static class with a weak reference, so the pager's listener does not keep the activity
     * alive after it is gone.
     */
    static class WallpaperScrollListener extends RecyclerView.OnScrollListener {

        private final WeakReference<ImageSetterActivity> activityRef;

        WallpaperScrollListener(ImageSetterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The work runs only when scrolling settles, not on every scroll frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                ImageSetterActivity activity = activityRef.get();
                if (activity == null) return;

                if (activity.layoutManager != null) {
                    activity.updateDarkState();

                    WallpaperAdapter adapter = activity.adapter;
                    final int size = (adapter != null) ? adapter.getItemCount() : 0;

                    final int pos = activity.layoutManager.G();

                    // Every item except the one at pos is rebound. For example, with 5 items and
                    // pos 2, items 0, 1, 3 and 4 get notifyItemChanged.
                    for (int i = 0; i < size; i++) {
                        if (pos != i) {
                            activity.adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }
}
