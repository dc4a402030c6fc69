/*
 * Persists an app icon as PNG bytes in a Sugar ORM table, found by a component name hash and
 * carrying a label and package name. setImage splits an adaptive icon into foreground and
 * background layers on Oreo and later, or else stores the whole drawable as the background.
 * toDrawable decodes the bytes and rebuilds an AdaptiveIconDrawable when foreground bytes exist,
 * or else returns a plain BitmapDrawable.
 */
package hu.lorvaza.newsfeedlauncher.models;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.Nullable;

import com.orm.SugarRecord;

import hu.lorvaza.newsfeedlauncher.AppUtils;

import java.util.List;

public class Icon extends SugarRecord {

    public byte[] backgroundBytes;
    public byte[] foregroundBytes;
    public int componentNameHash;
    public String label;
    public String packageName;

    /**
     * Reads backgroundBytes.length directly, so callers rely on the bytes having been set, which
     * is what hasImage checks.
     */
    private Bitmap getBackGroundBitmap() {
        if (backgroundBytes.length > 0) {
            return getImage(backgroundBytes);
        }
        return null;
    }

    @Nullable
    public static Icon getByComponentHash(int componentNameHash) {
        final List<Icon> icons = find(Icon.class, "COMPONENT_NAME_HASH = ?", String.valueOf(componentNameHash));
        final int size = icons.size();
        return size > 0 ? icons.get(0) : null;
    }

    private Bitmap getForegroundBitmap() {
        if (foregroundBytes.length > 0) {
            return getImage(foregroundBytes);
        }
        return null;
    }

    private static Bitmap getImage(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    private void setBackGroundImage(Drawable image) {
        this.backgroundBytes = AppUtils.bitmapToBytes(AppUtils.drawableToBitmap(image), Bitmap.CompressFormat.PNG);
    }

    private void setForegroundImage(Drawable image) {
        this.foregroundBytes = AppUtils.bitmapToBytes(AppUtils.drawableToBitmap(image), Bitmap.CompressFormat.PNG);
    }

    public String getLabel() {
        return label;
    }

    public boolean hasImage() {
        return backgroundBytes != null && backgroundBytes.length > 0;
    }

    public boolean notHasLabel() {
        return label == null || label.isEmpty();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void setImage(Drawable image) {
        if (AppUtils.isAtLeastOreo && image instanceof AdaptiveIconDrawable) {
            final AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) image;
            setForegroundImage(adaptiveIconDrawable.getForeground());
            image = adaptiveIconDrawable.getBackground();
        }
        setBackGroundImage(image);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public Drawable toDrawable(Resources resources) {
        final BitmapDrawable backGroundBitmap = new BitmapDrawable(resources, getBackGroundBitmap());
        if (AppUtils.isAtLeastOreo) {
            if ((foregroundBytes != null) && (foregroundBytes.length > 0)) {
                final Drawable foreground = new BitmapDrawable(resources, getForegroundBitmap());
                return new AdaptiveIconDrawable(backGroundBitmap, foreground);
            }
        }
        return backGroundBitmap;
    }
}
