/*
 * Sets up the greenDAO schema for six entity DAOs: createAllTables builds their tables, and
 * EntryOpenHelper calls it when a database file is first created. The constructor registers the
 * same six DAO classes, so sessions can be opened over one Database. A DAO listed in one place
 * must also be listed in the other, because EntrySession looks up each DAO's config by its class.
 */
package com.landerel.storymaker.entry;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class EntryDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the open helper and the master; raising it makes the platform open helper run
     * its upgrade path on databases created with a lower number.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        com.landerel.storymaker.entry.BackgroundPackDao.createTable(db, ifNotExists);
        com.landerel.storymaker.entry.FilterEntryDao.createTable(db, ifNotExists);
        com.landerel.storymaker.entry.LanStringsEntryDao.createTable(db, ifNotExists);
        com.landerel.storymaker.entry.ProjectEntryDao.createTable(db, ifNotExists);
        com.landerel.storymaker.entry.StickerPackDao.createTable(db, ifNotExists);
        com.landerel.storymaker.entry.TemplateEntryDao.createTable(db, ifNotExists);
    }

    public static abstract class EntryOpenHelper extends DatabaseOpenHelper {
        public EntryOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // onCreate runs only for a database that has no tables yet, so no existence check is
            // asked for.
            createAllTables(db, false);
        }
    }

    public static class EntryDevOpenHelper extends EntryOpenHelper {
        public EntryDevOpenHelper(Context context, String name) {
            super(context, name);
        }
    }

    public EntryDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a DaoConfig in daoConfigMap, keyed by DAO class; EntrySession
        // reads exactly these keys.
        registerDaoClass(com.landerel.storymaker.entry.BackgroundPackDao.class);
        registerDaoClass(com.landerel.storymaker.entry.FilterEntryDao.class);
        registerDaoClass(com.landerel.storymaker.entry.LanStringsEntryDao.class);
        registerDaoClass(com.landerel.storymaker.entry.ProjectEntryDao.class);
        registerDaoClass(com.landerel.storymaker.entry.StickerPackDao.class);
        registerDaoClass(com.landerel.storymaker.entry.TemplateEntryDao.class);
    }

    @Override
    public EntrySession newSession() {
        // Session scope caches loaded entities per session, so loading the same key twice returns
        // the same object.
        return new EntrySession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public EntrySession newSession(IdentityScopeType type) {
        return new EntrySession(db, type, daoConfigMap);
    }

}
