/*
 * Holds an app's main color plus a palette mapping int keys to colors, and flattens both into a
 * Parcel as plain ints. writeToParcel and the Parcel constructor must agree on the layout: main
 * color, entry count, then key and value pairs. equals compares the palettes entry by entry, and
 * hashCode uses only the main color.
 */
package hu.lorvaza.newsfeedlauncher.appColors;

import android.util.SparseIntArray;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import android.os.Parcel;
import android.os.Parcelable;

public final class AppGradientColors implements Parcelable {
    public int mainColor;
    public SparseIntArray colorPalette;

    public AppGradientColors(int mainColor, @NonNull SparseIntArray dynamicColors) {
        this.mainColor = mainColor;
        this.colorPalette = dynamicColors;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest) {
        // For mainColor 0xff112233 and palette {3 → 0xff0000ff}, the ints written are 0xff112233,
        // 1, 3, 0xff0000ff.
        dest.writeInt(mainColor);

        final SparseIntArray colors = this.colorPalette;
        final int count = colors.size();

        dest.writeInt(count);

        for (int i = 0; i < count; i++) {
            dest.writeInt(colors.keyAt(i));
            dest.writeInt(colors.valueAt(i));
        }
    }

    @NonNull
    private static SparseIntArray readColorPalette(@NonNull Parcel parcel) {
        SparseIntArray array = new SparseIntArray();
        final int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the key is read before its value,
            // matching the write order. A size of zero yields an empty palette.
            array.put(parcel.readInt(), parcel.readInt());
        }

        return array;
    }

    @Keep
    public AppGradientColors(@NonNull Parcel parcel) {
        // mainColor is read before readColorPalette runs, which matches the order that
        // writeToParcel writes them.
        this(parcel.readInt(), readColorPalette(parcel));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppGradientColors)) {
            return false;
        }
        final AppGradientColors that = (AppGradientColors) o;
        return mainColor == that.mainColor && samePalette(colorPalette, that.colorPalette);
    }

    /**
     * SparseIntArray keeps its keys sorted ascending, so comparing by index is enough to show that
     * both palettes hold the same key-to-color pairs.
     */
    private static boolean samePalette(@NonNull SparseIntArray a, @NonNull SparseIntArray b) {
        final int count = a.size();
        if (count != b.size()) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (a.keyAt(i) != b.keyAt(i) || a.valueAt(i) != b.valueAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Equal objects always share mainColor, so this stays consistent with equals even though
        // the palette is ignored. Objects that differ only in their palette fall into the same
        // bucket.
        return mainColor;
    }

    @NonNull
    public SparseIntArray getColorPalette() {
        return colorPalette;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // Integer.toHexString has no leading zeros and shows negative ints as eight digits, for
        // example 0xff112233 prints as "#ff112233".
        s.append("AppGradientColors(mainColor=#").append(Integer.toHexString(mainColor)).append(", colorPalette=[");

        final SparseIntArray colors = this.colorPalette;
        final int count = colors.size();

        for (int i = 0; i < count; i++) {
            if (i != 0) {
                s.append(", ");
            }
            s.append(Integer.toHexString(colors.keyAt(i))).append(" => #").append(Integer.toHexString(colors.valueAt(i)));
        }

        s.append("])");
        return s.toString();
    }
}
