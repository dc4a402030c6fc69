/*
 * Declares a Parcelable pin-item request that has only native method signatures. Its static
 * initializer always throws NoClassDefFoundError, so initializing this class at run time fails.
 */
package android.content.pm;

import android.annotation.Nullable;
import android.os.Parcel;
import android.os.Parcelable;

public final class LauncherApps$PinItemRequest implements Parcelable {
    static {
        if (true) {
            throw new NoClassDefFoundError();
        }
    }

    public native int getRequestType();

    @Nullable
    public native ShortcutInfo getShortcutInfo();

    public native boolean isValid();

    public native boolean accept();

    public native int describeContents();

    public native void writeToParcel(Parcel dest, int flags);
}
