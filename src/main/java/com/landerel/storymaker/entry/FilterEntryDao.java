/*
 * Maps FilterEntry objects to rows of the FILTER_ENTRY SQLite table for greenDAO's AbstractDao,
 * which calls these hooks when it inserts, loads or updates. Properties fixes each field's ordinal
 * and column name, and createTable builds the columns in that same order. The two bindValues
 * overloads write an entity into a statement at index ordinal plus one, and the two readEntity
 * forms read cursor column offset plus ordinal back. The extra object passes through one shared
 * FilterExtraConverter in both directions, and booleans are stored as 1 or 0. All of these rely on
 * one column order, so adding or moving a field means changing Properties, createTable, both
 * bindValues and both readEntity together.
 */
package com.landerel.storymaker.entry;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.landerel.storymaker.entry.converter.FilterExtraConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "FILTER_ENTRY".
 */
public class FilterEntryDao extends AbstractDao<FilterEntry, Long> {

    /**
     * Table name, matching the quoted name used in the CREATE TABLE and index statements below.
     */
    public static final String TABLENAME = "FILTER_ENTRY";

    /**
     * Properties of entity FilterEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and maps to SQLite's "_id". Each ordinal equals the cursor
         * column read in readEntity and is one less than the bind index, e.g. FilterPremium has
         * ordinal 6, is bound at 7 and is read at offset + 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FilterUniqueName = new Property(1, String.class, "filterUniqueName", false, "FILTER_UNIQUE_NAME");
        public final static Property FilterLabel = new Property(2, String.class, "filterLabel", false, "FILTER_LABEL");
        public final static Property FilterUrl = new Property(3, String.class, "filterUrl", false, "FILTER_URL");
        public final static Property FilterCommand = new Property(4, String.class, "filterCommand", false, "FILTER_COMMAND");
        public final static Property FilterCoverUrl = new Property(5, String.class, "filterCoverUrl", false, "FILTER_COVER_URL");
        /**
         * Primitive boolean and long properties map to NOT NULL INTEGER columns, so they are
         * always bound and never read as null.
         */
        public final static Property FilterPremium = new Property(6, boolean.class, "filterPremium", false, "FILTER_PREMIUM");
        public final static Property FilterCreateTime = new Property(7, String.class, "filterCreateTime", false, "FILTER_CREATE_TIME");
        public final static Property FilterUpdateTime = new Property(8, String.class, "filterUpdateTime", false, "FILTER_UPDATE_TIME");
        public final static Property Filter_invalidate = new Property(9, String.class, "filter_invalidate", false, "FILTER_INVALIDATE");
        public final static Property FilterCategory = new Property(10, String.class, "filterCategory", false, "FILTER_CATEGORY");
        public final static Property Downloaded = new Property(11, boolean.class, "downloaded", false, "DOWNLOADED");
        public final static Property FirstShowTime = new Property(12, long.class, "firstShowTime", false, "FIRST_SHOW_TIME");
        /**
         * Typed String because the column holds the text produced by FilterExtraConverter, not the
         * FilterExtra object itself.
         */
        public final static Property Extra = new Property(13, String.class, "extra", false, "EXTRA");
        public final static Property Downloading = new Property(14, boolean.class, "downloading", false, "DOWNLOADING");
        public final static Property DlProgress = new Property(15, boolean.class, "dlProgress", false, "DL_PROGRESS");
    }

    /**
     * One converter per DAO, used by both bindValues overloads and both readEntity forms to turn
     * FilterExtra into column text and back.
     */
    private final FilterExtraConverter filterExtraConverter = new FilterExtraConverter();

    public FilterEntryDao(DaoConfig config, EntrySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists guards both the table and the index statement, so with true an existing
        // schema is left as is instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must follow the Properties ordinals, since binding and reading go by
        // position, not by name. Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, an insert with
        // _id left NULL gets a new rowid from SQLite. The unique index makes a second row with the
        // same FILTER_UNIQUE_NAME fail with a constraint error, while SQLite does not count NULL
        // names as duplicates.
        db.execSQL("CREATE TABLE " + constraint + "\"FILTER_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILTER_UNIQUE_NAME\" TEXT," + // 1: filterUniqueName
                "\"FILTER_LABEL\" TEXT," + // 2: filterLabel
                "\"FILTER_URL\" TEXT," + // 3: filterUrl
                "\"FILTER_COMMAND\" TEXT," + // 4: filterCommand
                "\"FILTER_COVER_URL\" TEXT," + // 5: filterCoverUrl
                "\"FILTER_PREMIUM\" INTEGER NOT NULL ," + // 6: filterPremium
                "\"FILTER_CREATE_TIME\" TEXT," + // 7: filterCreateTime
                "\"FILTER_UPDATE_TIME\" TEXT," + // 8: filterUpdateTime
                "\"FILTER_INVALIDATE\" TEXT," + // 9: filter_invalidate
                "\"FILTER_CATEGORY\" TEXT," + // 10: filterCategory
                "\"DOWNLOADED\" INTEGER NOT NULL ," + // 11: downloaded
                "\"FIRST_SHOW_TIME\" INTEGER NOT NULL ," + // 12: firstShowTime
                "\"EXTRA\" TEXT," + // 13: extra
                "\"DOWNLOADING\" INTEGER NOT NULL ," + // 14: downloading
                "\"DL_PROGRESS\" INTEGER NOT NULL );"); // 15: dlProgress
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FILTER_ENTRY_FILTER_UNIQUE_NAME_DESC ON \"FILTER_ENTRY\"" +
                " (\"FILTER_UNIQUE_NAME\" DESC);");
    }

    /**
     * Fills a reusable greenDAO statement from the entity; positions are 1-based, so ordinal n
     * goes to index n + 1. Nullable fields are bound only when non-null, primitives always.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FilterEntry entity) {
        // The statement is reused across entities, so without clearing, a null field would keep
        // the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so an insert lets SQLite choose the rowid, which
        // updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String filterUniqueName = entity.getFilterUniqueName();
        if (filterUniqueName != null) {
            stmt.bindString(2, filterUniqueName);
        }
 
        String filterLabel = entity.getFilterLabel();
        if (filterLabel != null) {
            stmt.bindString(3, filterLabel);
        }
 
        String filterUrl = entity.getFilterUrl();
        if (filterUrl != null) {
            stmt.bindString(4, filterUrl);
        }
 
        String filterCommand = entity.getFilterCommand();
        if (filterCommand != null) {
            stmt.bindString(5, filterCommand);
        }
 
        String filterCoverUrl = entity.getFilterCoverUrl();
        if (filterCoverUrl != null) {
            stmt.bindString(6, filterCoverUrl);
        }
        // Booleans are stored as 1 or 0: a premium filter binds 1 at index 7, and readEntity turns
        // getShort(offset + 6) == 1 back into true.
        stmt.bindLong(7, entity.getFilterPremium() ? 1L: 0L);
 
        String filterCreateTime = entity.getFilterCreateTime();
        if (filterCreateTime != null) {
            stmt.bindString(8, filterCreateTime);
        }
 
        String filterUpdateTime = entity.getFilterUpdateTime();
        if (filterUpdateTime != null) {
            stmt.bindString(9, filterUpdateTime);
        }
 
        String filter_invalidate = entity.getFilter_invalidate();
        if (filter_invalidate != null) {
            stmt.bindString(10, filter_invalidate);
        }
 
        String filterCategory = entity.getFilterCategory();
        if (filterCategory != null) {
            stmt.bindString(11, filterCategory);
        }
        stmt.bindLong(12, entity.getDownloaded() ? 1L: 0L);
        // firstShowTime is a primitive long, so it is bound even when 0 and the NOT NULL column
        // always gets a value.
        stmt.bindLong(13, entity.getFirstShowTime());
 
        FilterExtra extra = entity.getExtra();
        // A null extra leaves index 14 NULL; otherwise the converter's string is stored, and
        // readEntity calls the converter back only for non-NULL text.
        if (extra != null) {
            stmt.bindString(14, filterExtraConverter.convertToDatabaseValue(extra));
        }
        stmt.bindLong(15, entity.getDownloading() ? 1L: 0L);
        stmt.bindLong(16, entity.getDlProgress() ? 1L: 0L);
    }

    /**
     * Same binding as the DatabaseStatement overload but for a raw Android SQLiteStatement; the
     * two must stay identical or rows written through one path would read back differently.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FilterEntry entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String filterUniqueName = entity.getFilterUniqueName();
        if (filterUniqueName != null) {
            stmt.bindString(2, filterUniqueName);
        }
 
        String filterLabel = entity.getFilterLabel();
        if (filterLabel != null) {
            stmt.bindString(3, filterLabel);
        }
 
        String filterUrl = entity.getFilterUrl();
        if (filterUrl != null) {
            stmt.bindString(4, filterUrl);
        }
 
        String filterCommand = entity.getFilterCommand();
        if (filterCommand != null) {
            stmt.bindString(5, filterCommand);
        }
 
        String filterCoverUrl = entity.getFilterCoverUrl();
        if (filterCoverUrl != null) {
            stmt.bindString(6, filterCoverUrl);
        }
        stmt.bindLong(7, entity.getFilterPremium() ? 1L: 0L);
 
        String filterCreateTime = entity.getFilterCreateTime();
        if (filterCreateTime != null) {
            stmt.bindString(8, filterCreateTime);
        }
 
        String filterUpdateTime = entity.getFilterUpdateTime();
        if (filterUpdateTime != null) {
            stmt.bindString(9, filterUpdateTime);
        }
 
        String filter_invalidate = entity.getFilter_invalidate();
        if (filter_invalidate != null) {
            stmt.bindString(10, filter_invalidate);
        }
 
        String filterCategory = entity.getFilterCategory();
        if (filterCategory != null) {
            stmt.bindString(11, filterCategory);
        }
        stmt.bindLong(12, entity.getDownloaded() ? 1L: 0L);
        stmt.bindLong(13, entity.getFirstShowTime());
 
        FilterExtra extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(14, filterExtraConverter.convertToDatabaseValue(extra));
        }
        stmt.bindLong(15, entity.getDownloading() ? 1L: 0L);
        stmt.bindLong(16, entity.getDlProgress() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the primary key from the first column of this entity's block, giving null for a
        // NULL _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FilterEntry readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so they can follow other
        // columns in a joined query; with offset 0, FIRST_SHOW_TIME is column 12. Text and extra
        // columns check isNull first, while boolean columns only compare getShort with 0, which is
        // enough because those columns are NOT NULL.
        FilterEntry entity = new FilterEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filterUniqueName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filterLabel
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // filterUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // filterCommand
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // filterCoverUrl
            cursor.getShort(offset + 6) != 0, // filterPremium
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // filterCreateTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // filterUpdateTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // filter_invalidate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // filterCategory
            cursor.getShort(offset + 11) != 0, // downloaded
            cursor.getLong(offset + 12), // firstShowTime
            cursor.isNull(offset + 13) ? null : filterExtraConverter.convertToEntityProperty(cursor.getString(offset + 13)), // extra
            cursor.getShort(offset + 14) != 0, // downloading
            cursor.getShort(offset + 15) != 0 // dlProgress
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FilterEntry entity, int offset) {
        // Overwrites every field of an existing entity in place, with the same column layout as
        // the constructor form, including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilterUniqueName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilterLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilterUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFilterCommand(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFilterCoverUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFilterPremium(cursor.getShort(offset + 6) != 0);
        entity.setFilterCreateTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFilterUpdateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFilter_invalidate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFilterCategory(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDownloaded(cursor.getShort(offset + 11) != 0);
        entity.setFirstShowTime(cursor.getLong(offset + 12));
        entity.setExtra(cursor.isNull(offset + 13) ? null : filterExtraConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setDownloading(cursor.getShort(offset + 14) != 0);
        entity.setDlProgress(cursor.getShort(offset + 15) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FilterEntry entity, long rowId) {
        // Runs after an insert: SQLite's new rowid becomes the entity's id so later update and
        // delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FilterEntry entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(FilterEntry entity) {
        // A null id counts as having no key, as for an entity not yet inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type can be updated in place.
        return true;
    }
    
}
