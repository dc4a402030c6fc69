/*
 * Loads drawable resources through AppCompatResources and checks the result against an expected
 * class. A mismatch throws a ClassCastException whose message begins with the resource id.
 */
package hu.lorvaza.newsfeedlauncher.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads drawables of an expected type.
 */
public final class DrawableLoader {

    private DrawableLoader() {
    }

    /**
     * Loads the drawable resource, of whatever type it is.
     */
    public static Drawable load(Context context, @DrawableRes int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /**
     * Loads the drawable resource and returns it as the given type; throws if it is of another type.
     */
    public static <T> T load(Context context, Class<T> type, @DrawableRes int resId) {
        // The resource id is passed as what, so the exception message starts with the numeric id.
        return requireInstance(AppCompatResources.getDrawable(context, resId), type, resId);
    }

    /**
     * Returns the value as the given type; throws ClassCastException, naming what, if it is of
     * another type or null.
     */
    public static <T> T requireInstance(Object value, Class<T> type, Object what) {
        // isInstance is false for null, so a drawable that failed to load also throws here instead
        // of being returned as null.
        if (!type.isInstance(value)) {
            // With what null the prefix is dropped, leaving "<value> is not a <class name>".
            throw new ClassCastException((what != null ? what + ": " : "") + value + " is not a " + type.getName());
        }
        return type.cast(value);
    }
}
