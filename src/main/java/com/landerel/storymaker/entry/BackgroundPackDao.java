/*
 * Maps BackgroundPack objects to rows of the BACKGROUND_PACK SQLite table for greenDAO's
 * AbstractDao, keyed by a Long id. createTable defines the eighteen columns and Properties gives
 * each column an ordinal. The bindValues pair writes an entity into a statement at ordinal plus
 * one, and the readEntity pair reads a cursor row back at offset plus ordinal. Every position is
 * hard-coded rather than looked up by name, so the column order in createTable, Properties,
 * bindValues and readEntity must stay identical. The background list and the extra object are
 * stored as TEXT through the two converter instances this DAO holds.
 */
package com.landerel.storymaker.entry;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.landerel.storymaker.entry.converter.BackgroundExtraConverter;
import com.landerel.storymaker.entry.converter.BackgroundListConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BACKGROUND_PACK".
*/
public class BackgroundPackDao extends AbstractDao<BackgroundPack, Long> {

    /**
     * The same table name is written out again inside createTable's SQL, so the two must be
     * changed together.
     */
    public static final String TABLENAME = "BACKGROUND_PACK";

    /**
     * Properties of entity BackgroundPack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal: it is the cursor offset used in readEntity and one
         * less than the bind index used in bindValues. The fourth argument marks the primary key,
         * and the last is the SQL column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackUniqueName = new Property(1, String.class, "packUniqueName", false, "PACK_UNIQUE_NAME");
        public final static Property PackLabel = new Property(2, String.class, "packLabel", false, "PACK_LABEL");
        public final static Property PackUrl = new Property(3, String.class, "packUrl", false, "PACK_URL");
        public final static Property PackCoverUrl = new Property(4, String.class, "packCoverUrl", false, "PACK_COVER_URL");
        public final static Property PackDesc = new Property(5, String.class, "packDesc", false, "PACK_DESC");
        public final static Property PackBannerUrl = new Property(6, String.class, "packBannerUrl", false, "PACK_BANNER_URL");
        /**
         * Boolean and numeric properties use primitive types to match their NOT NULL INTEGER
         * columns, so bindValues always binds them and never skips them as null.
         */
        public final static Property PackPremium = new Property(7, boolean.class, "packPremium", false, "PACK_PREMIUM");
        public final static Property PackCreateTime = new Property(8, String.class, "packCreateTime", false, "PACK_CREATE_TIME");
        public final static Property PackUpdateTime = new Property(9, String.class, "packUpdateTime", false, "PACK_UPDATE_TIME");
        public final static Property PackInvalidate = new Property(10, String.class, "packInvalidate", false, "PACK_INVALIDATE");
        public final static Property PackDownloaded = new Property(11, boolean.class, "packDownloaded", false, "PACK_DOWNLOADED");
        /**
         * Declared as String because the column holds the converter's serialized text, while the
         * entity itself holds a List of BackgroundEntry.
         */
        public final static Property BackgroundList = new Property(12, String.class, "backgroundList", false, "BACKGROUND_LIST");
        public final static Property NewPack = new Property(13, boolean.class, "newPack", false, "NEW_PACK");
        public final static Property FirstShowTime = new Property(14, long.class, "firstShowTime", false, "FIRST_SHOW_TIME");
        public final static Property Downloading = new Property(15, boolean.class, "downloading", false, "DOWNLOADING");
        public final static Property Progress = new Property(16, int.class, "progress", false, "PROGRESS");
        public final static Property BackgroundExtra = new Property(17, String.class, "backgroundExtra", false, "BACKGROUND_EXTRA");
    }

    /**
     * There is one converter of each kind per DAO instance, and it is used both when binding and
     * when reading. Text written by convertToDatabaseValue is therefore read back by the same
     * converter's convertToEntityProperty.
     */
    private final BackgroundListConverter backgroundListConverter = new BackgroundListConverter();
    private final BackgroundExtraConverter backgroundExtraConverter = new BackgroundExtraConverter();

    public BackgroundPackDao(DaoConfig config, EntrySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the clause is added to both the table and the index, so
        // running this against a schema that already has them does nothing. When it is false, a
        // second call fails because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BACKGROUND_PACK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PACK_UNIQUE_NAME\" TEXT," + // 1: packUniqueName
                "\"PACK_LABEL\" TEXT," + // 2: packLabel
                "\"PACK_URL\" TEXT," + // 3: packUrl
                "\"PACK_COVER_URL\" TEXT," + // 4: packCoverUrl
                "\"PACK_DESC\" TEXT," + // 5: packDesc
                "\"PACK_BANNER_URL\" TEXT," + // 6: packBannerUrl
                "\"PACK_PREMIUM\" INTEGER NOT NULL ," + // 7: packPremium
                "\"PACK_CREATE_TIME\" TEXT," + // 8: packCreateTime
                "\"PACK_UPDATE_TIME\" TEXT," + // 9: packUpdateTime
                "\"PACK_INVALIDATE\" TEXT," + // 10: packInvalidate
                "\"PACK_DOWNLOADED\" INTEGER NOT NULL ," + // 11: packDownloaded
                "\"BACKGROUND_LIST\" TEXT," + // 12: backgroundList
                "\"NEW_PACK\" INTEGER NOT NULL ," + // 13: newPack
                "\"FIRST_SHOW_TIME\" INTEGER NOT NULL ," + // 14: firstShowTime
                "\"DOWNLOADING\" INTEGER NOT NULL ," + // 15: downloading
                "\"PROGRESS\" INTEGER NOT NULL ," + // 16: progress
                "\"BACKGROUND_EXTRA\" TEXT);"); // 17: backgroundExtra
        // The unique index makes SQLite reject a plain insert of a second row with the same
        // PACK_UNIQUE_NAME, so a duplicate pack name fails instead of adding a row. SQLite still
        // allows several rows whose name is NULL.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_BACKGROUND_PACK_PACK_UNIQUE_NAME_DESC ON \"BACKGROUND_PACK\"" +
                " (\"PACK_UNIQUE_NAME\" DESC);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BackgroundPack entity) {
        // The statement is reused between calls, so old values are cleared first. Any field
        // skipped below because it is null is then bound as SQL NULL rather than keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so on insert SQLite's AUTOINCREMENT assigns the
        // key, which updateKeyAfterInsert then copies back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packUniqueName = entity.getPackUniqueName();
        if (packUniqueName != null) {
            stmt.bindString(2, packUniqueName);
        }
 
        String packLabel = entity.getPackLabel();
        if (packLabel != null) {
            stmt.bindString(3, packLabel);
        }
 
        String packUrl = entity.getPackUrl();
        if (packUrl != null) {
            stmt.bindString(4, packUrl);
        }
 
        String packCoverUrl = entity.getPackCoverUrl();
        if (packCoverUrl != null) {
            stmt.bindString(5, packCoverUrl);
        }
 
        String packDesc = entity.getPackDesc();
        if (packDesc != null) {
            stmt.bindString(6, packDesc);
        }
 
        String packBannerUrl = entity.getPackBannerUrl();
        if (packBannerUrl != null) {
            stmt.bindString(7, packBannerUrl);
        }
        // Booleans are stored as 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(8, entity.getPackPremium() ? 1L: 0L);
 
        String packCreateTime = entity.getPackCreateTime();
        if (packCreateTime != null) {
            stmt.bindString(9, packCreateTime);
        }
 
        String packUpdateTime = entity.getPackUpdateTime();
        if (packUpdateTime != null) {
            stmt.bindString(10, packUpdateTime);
        }
 
        String packInvalidate = entity.getPackInvalidate();
        if (packInvalidate != null) {
            stmt.bindString(11, packInvalidate);
        }
        stmt.bindLong(12, entity.getPackDownloaded() ? 1L: 0L);
 
        List<BackgroundEntry> backgroundList = entity.getBackgroundList();
        if (backgroundList != null) {
            // Only a non-null list is converted. A null list stays SQL NULL and comes back from
            // readEntity as null, not as an empty list.
            stmt.bindString(13, backgroundListConverter.convertToDatabaseValue(backgroundList));
        }
        stmt.bindLong(14, entity.getNewPack() ? 1L: 0L);
        // Each bind index is the Properties ordinal plus one: firstShowTime has ordinal 14 and
        // binds at 15, and progress has ordinal 16 and binds at 17.
        stmt.bindLong(15, entity.getFirstShowTime());
        stmt.bindLong(16, entity.getDownloading() ? 1L: 0L);
        stmt.bindLong(17, entity.getProgress());
 
        BackgroundExtra backgroundExtra = entity.getBackgroundExtra();
        if (backgroundExtra != null) {
            // Index 18 is the last parameter, matching the eighteenth column, BACKGROUND_EXTRA,
            // which has ordinal 17.
            stmt.bindString(18, backgroundExtraConverter.convertToDatabaseValue(backgroundExtra));
        }
    }

    /**
     * This overload makes the same bindings as the DatabaseStatement overload, but for Android's
     * SQLiteStatement, so any column change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BackgroundPack entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packUniqueName = entity.getPackUniqueName();
        if (packUniqueName != null) {
            stmt.bindString(2, packUniqueName);
        }
 
        String packLabel = entity.getPackLabel();
        if (packLabel != null) {
            stmt.bindString(3, packLabel);
        }
 
        String packUrl = entity.getPackUrl();
        if (packUrl != null) {
            stmt.bindString(4, packUrl);
        }
 
        String packCoverUrl = entity.getPackCoverUrl();
        if (packCoverUrl != null) {
            stmt.bindString(5, packCoverUrl);
        }
 
        String packDesc = entity.getPackDesc();
        if (packDesc != null) {
            stmt.bindString(6, packDesc);
        }
 
        String packBannerUrl = entity.getPackBannerUrl();
        if (packBannerUrl != null) {
            stmt.bindString(7, packBannerUrl);
        }
        stmt.bindLong(8, entity.getPackPremium() ? 1L: 0L);
 
        String packCreateTime = entity.getPackCreateTime();
        if (packCreateTime != null) {
            stmt.bindString(9, packCreateTime);
        }
 
        String packUpdateTime = entity.getPackUpdateTime();
        if (packUpdateTime != null) {
            stmt.bindString(10, packUpdateTime);
        }
 
        String packInvalidate = entity.getPackInvalidate();
        if (packInvalidate != null) {
            stmt.bindString(11, packInvalidate);
        }
        stmt.bindLong(12, entity.getPackDownloaded() ? 1L: 0L);
 
        List<BackgroundEntry> backgroundList = entity.getBackgroundList();
        if (backgroundList != null) {
            stmt.bindString(13, backgroundListConverter.convertToDatabaseValue(backgroundList));
        }
        stmt.bindLong(14, entity.getNewPack() ? 1L: 0L);
        stmt.bindLong(15, entity.getFirstShowTime());
        stmt.bindLong(16, entity.getDownloading() ? 1L: 0L);
        stmt.bindLong(17, entity.getProgress());
 
        BackgroundExtra backgroundExtra = entity.getBackgroundExtra();
        if (backgroundExtra != null) {
            stmt.bindString(18, backgroundExtraConverter.convertToDatabaseValue(backgroundExtra));
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is the row's first column, read at offset + 0, and a NULL there yields a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BackgroundPack readEntity(Cursor cursor, int offset) {
        // The offset lets this entity be read from the middle of a wider row; for example, with
        // offset 5, packLabel (ordinal 2) is read from cursor column 7. The values are passed to
        // the constructor in ordinal order, so the BackgroundPack constructor's parameters must
        // follow the same order.
        BackgroundPack entity = new BackgroundPack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packUniqueName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packLabel
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // packUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // packCoverUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // packDesc
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // packBannerUrl
            cursor.getShort(offset + 7) != 0, // packPremium
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // packCreateTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // packUpdateTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // packInvalidate
            cursor.getShort(offset + 11) != 0, // packDownloaded
            cursor.isNull(offset + 12) ? null : backgroundListConverter.convertToEntityProperty(cursor.getString(offset + 12)), // backgroundList
            cursor.getShort(offset + 13) != 0, // newPack
            cursor.getLong(offset + 14), // firstShowTime
            cursor.getShort(offset + 15) != 0, // downloading
            cursor.getInt(offset + 16), // progress
            cursor.isNull(offset + 17) ? null : backgroundExtraConverter.convertToEntityProperty(cursor.getString(offset + 17)) // backgroundExtra
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BackgroundPack entity, int offset) {
        // This fills an existing object instead of creating one, and it assigns every mapped
        // property from the row, nulls included, so none of those properties keep the object's
        // earlier values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackUniqueName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPackUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPackCoverUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPackDesc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPackBannerUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPackPremium(cursor.getShort(offset + 7) != 0);
        entity.setPackCreateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPackUpdateTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPackInvalidate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPackDownloaded(cursor.getShort(offset + 11) != 0);
        entity.setBackgroundList(cursor.isNull(offset + 12) ? null : backgroundListConverter.convertToEntityProperty(cursor.getString(offset + 12)));
        entity.setNewPack(cursor.getShort(offset + 13) != 0);
        entity.setFirstShowTime(cursor.getLong(offset + 14));
        entity.setDownloading(cursor.getShort(offset + 15) != 0);
        entity.setProgress(cursor.getInt(offset + 16));
        entity.setBackgroundExtra(cursor.isNull(offset + 17) ? null : backgroundExtraConverter.convertToEntityProperty(cursor.getString(offset + 17)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BackgroundPack entity, long rowId) {
        // The SQLite row id is copied into the entity so that later updates and deletes keyed by
        // getKey find the inserted row. The row id equals _id because _id is declared INTEGER
        // PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BackgroundPack entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(BackgroundPack entity) {
        // This becomes true once an id is set, whether by the caller or by updateKeyAfterInsert
        // after an insert.
        return entity.getId() != null;
    }
    
}
