/*
 * Maps StickerPack objects to rows of the STICKER_PACK SQLite table, supplying the hooks
 * greenDAO's AbstractDao calls during inserts, updates and queries. Properties fixes each field's
 * ordinal. That ordinal is both the cursor column read at offset plus ordinal and, plus one, the
 * statement parameter it is bound to. createTable builds the table and a unique index on the pack
 * name. The two bindValues methods write an entity into a prepared statement, the readEntity
 * methods rebuild one from a cursor row, and the two converters turn the sticker list and extra
 * object to and from text on both paths.
 */
package com.landerel.storymaker.entry;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.landerel.storymaker.entry.converter.StickerExtraConverter;
import com.landerel.storymaker.entry.converter.StickerListConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "STICKER_PACK".
*/
public class StickerPackDao extends AbstractDao<StickerPack, Long> {

    public static final String TABLENAME = "STICKER_PACK";

    /**
     * Properties of entity StickerPack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column "_id"; the true flag marks it as the primary key that
         * getKey, readKey and updateKeyAfterInsert work with.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackUniqueName = new Property(1, String.class, "packUniqueName", false, "PACK_UNIQUE_NAME");
        public final static Property PackLabel = new Property(2, String.class, "packLabel", false, "PACK_LABEL");
        public final static Property PackUrl = new Property(3, String.class, "packUrl", false, "PACK_URL");
        public final static Property PackCoverUrl = new Property(4, String.class, "packCoverUrl", false, "PACK_COVER_URL");
        public final static Property PackDesc = new Property(5, String.class, "packDesc", false, "PACK_DESC");
        public final static Property PackBannerUrl = new Property(6, String.class, "packBannerUrl", false, "PACK_BANNER_URL");
        /**
         * Boolean properties are stored as INTEGER 1 or 0; the bind methods write that, and the
         * readers treat any nonzero value as true.
         */
        public final static Property PackPremium = new Property(7, boolean.class, "packPremium", false, "PACK_PREMIUM");
        public final static Property PackCreateTime = new Property(8, String.class, "packCreateTime", false, "PACK_CREATE_TIME");
        public final static Property PackUpdateTime = new Property(9, String.class, "packUpdateTime", false, "PACK_UPDATE_TIME");
        public final static Property PackInvalidate = new Property(10, String.class, "packInvalidate", false, "PACK_INVALIDATE");
        public final static Property PackDownloaded = new Property(11, boolean.class, "packDownloaded", false, "PACK_DOWNLOADED");
        /**
         * Typed String because the column holds the converter's text form of the
         * List<StickerEntry>, not the list itself; StickerExtra below works the same way.
         */
        public final static Property StickerList = new Property(12, String.class, "stickerList", false, "STICKER_LIST");
        public final static Property NewPack = new Property(13, boolean.class, "newPack", false, "NEW_PACK");
        public final static Property FirstShowTime = new Property(14, long.class, "firstShowTime", false, "FIRST_SHOW_TIME");
        public final static Property Downloading = new Property(15, boolean.class, "downloading", false, "DOWNLOADING");
        public final static Property Progress = new Property(16, int.class, "progress", false, "PROGRESS");
        public final static Property StickerExtra = new Property(17, String.class, "stickerExtra", false, "STICKER_EXTRA");
    }

    /**
     * One converter of each kind per DAO, used on every write and read of the STICKER_LIST and
     * STICKER_EXTRA columns, so both directions share one text form.
     */
    private final StickerListConverter stickerListConverter = new StickerListConverter();
    private final StickerExtraConverter stickerExtraConverter = new StickerExtraConverter();

    public StickerPackDao(DaoConfig config, EntrySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix goes into both the table and the index statements, so with ifNotExists true a
        // repeated call leaves existing objects alone, while false makes it fail if they already
        // exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns follow the Properties ordinals: nullable object fields become plain TEXT,
        // primitives are NOT NULL, and the unique index created next rejects a second row with the
        // same non-null PACK_UNIQUE_NAME.
        db.execSQL("CREATE TABLE " + constraint + "\"STICKER_PACK\" (" + //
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
                "\"STICKER_LIST\" TEXT," + // 12: stickerList
                "\"NEW_PACK\" INTEGER NOT NULL ," + // 13: newPack
                "\"FIRST_SHOW_TIME\" INTEGER NOT NULL ," + // 14: firstShowTime
                "\"DOWNLOADING\" INTEGER NOT NULL ," + // 15: downloading
                "\"PROGRESS\" INTEGER NOT NULL ," + // 16: progress
                "\"STICKER_EXTRA\" TEXT);"); // 17: stickerExtra
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_STICKER_PACK_PACK_UNIQUE_NAME_DESC" +
                " ON \"STICKER_PACK\"" +
                " (\"PACK_UNIQUE_NAME\" DESC);");
    }

    /**
     * Fills the 18 parameters of a prepared insert or update, parameter n holding Properties
     * ordinal n-1; it must stay in step with the SQLiteStatement overload below, since the base
     * class may use either.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, StickerPack entity) {
        // Clearing first makes every null field that is skipped below bind as SQL NULL, rather
        // than keep a value left from the entity this reused statement was last bound with.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so the AUTOINCREMENT key gets a fresh rowid, which
        // updateKeyAfterInsert then writes back to the entity.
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
        // Example: packPremium true binds 1 at parameter 8, and readEntity turns that back into
        // true because 1 != 0.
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
 
        List<StickerEntry> stickerList = entity.getStickerList();
        if (stickerList != null) {
            // Only a non-null list is converted; a null list leaves STICKER_LIST as NULL, which
            // readEntity maps back to null without calling the converter.
            stmt.bindString(13, stickerListConverter.convertToDatabaseValue(stickerList));
        }
        stmt.bindLong(14, entity.getNewPack() ? 1L: 0L);
        // Primitive fields are bound every time because their columns are NOT NULL; firstShowTime
        // and progress go in unchanged.
        stmt.bindLong(15, entity.getFirstShowTime());
        stmt.bindLong(16, entity.getDownloading() ? 1L: 0L);
        stmt.bindLong(17, entity.getProgress());
 
        StickerExtra stickerExtra = entity.getStickerExtra();
        if (stickerExtra != null) {
            stmt.bindString(18, stickerExtraConverter.convertToDatabaseValue(stickerExtra));
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, done on the raw Android statement; any
     * column change has to be made in both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StickerPack entity) {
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
 
        List<StickerEntry> stickerList = entity.getStickerList();
        if (stickerList != null) {
            stmt.bindString(13, stickerListConverter.convertToDatabaseValue(stickerList));
        }
        stmt.bindLong(14, entity.getNewPack() ? 1L: 0L);
        stmt.bindLong(15, entity.getFirstShowTime());
        stmt.bindLong(16, entity.getDownloading() ? 1L: 0L);
        stmt.bindLong(17, entity.getProgress());
 
        StickerExtra stickerExtra = entity.getStickerExtra();
        if (stickerExtra != null) {
            stmt.bindString(18, stickerExtraConverter.convertToDatabaseValue(stickerExtra));
        }
    }

    @Override
    public Long getKey(StickerPack entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StickerPack entity) {
        // An entity without an id counts as not yet stored; the entity itself must be non-null
        // here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the base class update stored rows and refresh existing instances of this
        // entity type.
        return true;
    }
    
    /**
     * Builds a new StickerPack from the row, with this entity's first column at offset. For
     * example, with offset 3, progress comes from column 19 and stickerExtra from column 20.
     * Nullable columns are checked with isNull first, while NOT NULL columns are read directly.
     */
    @Override
    public StickerPack readEntity(Cursor cursor, int offset) {
        StickerPack entity = new StickerPack( //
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
            cursor.isNull(offset + 12) ? null : stickerListConverter.convertToEntityProperty(cursor.getString(offset + 12)), // stickerList
            cursor.getShort(offset + 13) != 0, // newPack
            cursor.getLong(offset + 14), // firstShowTime
            cursor.getShort(offset + 15) != 0, // downloading
            cursor.getInt(offset + 16), // progress
            cursor.isNull(offset + 17) ? null : stickerExtraConverter.convertToEntityProperty(cursor.getString(offset + 17)) // stickerExtra
        );
        return entity;
    }
     
    /**
     * Overwrites each field of an existing instance from the row, in the same column order as the
     * constructor-based variant above, so the two must change together.
     */
    @Override
    public void readEntity(Cursor cursor, StickerPack entity, int offset) {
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
        entity.setStickerList(cursor.isNull(offset + 12) ? null : stickerListConverter.convertToEntityProperty(cursor.getString(offset + 12)));
        entity.setNewPack(cursor.getShort(offset + 13) != 0);
        entity.setFirstShowTime(cursor.getLong(offset + 14));
        entity.setDownloading(cursor.getShort(offset + 15) != 0);
        entity.setProgress(cursor.getInt(offset + 16));
        entity.setStickerExtra(cursor.isNull(offset + 17) ? null : stickerExtraConverter.convertToEntityProperty(cursor.getString(offset + 17)));
     }
    
    /**
     * Receives the rowid SQLite assigned on insert; storing it on the entity lets later updates
     * and deletes address that row.
     */
    @Override
    protected final Long updateKeyAfterInsert(StickerPack entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Reads only the _id column at offset, giving null when it is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
