/*
 * Immutable pair of a day's label and its screen time.
 */
package hu.lorvaza.newsfeedlauncher.usage;

/**
 * Screen time of one day, in hours, with the day's label.
 */
public final class DailyUsage {
    public final String label;
    /**
     * Fractional hours, for example 1.5 for 90 minutes.
     */
    public final float hours;

    public DailyUsage(String label, float hours) {
        this.label = label;
        this.hours = hours;
    }
}
