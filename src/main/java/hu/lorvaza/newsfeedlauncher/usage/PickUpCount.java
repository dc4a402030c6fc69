/*
 * Immutable pair of a period's label and the number of pick-ups counted in it.
 */
package hu.lorvaza.newsfeedlauncher.usage;

/**
 * Number of phone pick-ups in one period (a day or an hour), with the period's label.
 */
public final class PickUpCount {
    public final String label;
    public final int count;

    public PickUpCount(String label, int count) {
        this.label = label;
        this.count = count;
    }
}
