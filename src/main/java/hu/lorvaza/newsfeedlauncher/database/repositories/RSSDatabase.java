/*
 * Abstract Room database type giving package-private access to two DAOs, FeedDao and EntryDao,
 * over one database.
 */
package hu.lorvaza.newsfeedlauncher.database.repositories;

import androidx.room.RoomDatabase;

import hu.lorvaza.newsfeedlauncher.persistence.dao.EntryDao;
import hu.lorvaza.newsfeedlauncher.persistence.dao.FeedDao;

public abstract class RSSDatabase extends RoomDatabase {
    abstract FeedDao feedDao();

    abstract EntryDao entryDao();
}
