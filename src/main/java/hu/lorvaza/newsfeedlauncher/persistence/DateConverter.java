/*
 * Lets Room keep Date fields as a nullable Long column and read them back. Null passes through in
 * both directions, and a round trip keeps millisecond precision.
 */
package hu.lorvaza.newsfeedlauncher.persistence;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Stores a Date as its milliseconds since the epoch (RSS_FEED_ENTRY.DATE_UPDATED).
 */
public class DateConverter {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
