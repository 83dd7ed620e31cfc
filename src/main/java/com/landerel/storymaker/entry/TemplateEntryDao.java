/*
 * Maps TemplateEntry objects to rows of the TEMPLATE_ENTRY SQLite table for greenDAO's
 * AbstractDao, keyed by the Long id held in the _id column. createTable builds the schema. The two
 * bindValues overloads write an entity into a statement's 24 parameters, and readKey and the two
 * readEntity methods turn a cursor row back into an entity, so the Properties order, the schema,
 * the binding indexes and the cursor offsets must all line up. The keyword list, TemplateExtra and
 * TemplateResEntry values pass through the three converter fields as TEXT in both directions.
 */
package com.landerel.storymaker.entry;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.landerel.storymaker.entry.converter.StringListConverter;
import com.landerel.storymaker.entry.converter.TemplateExtraConverter;
import com.landerel.storymaker.entry.converter.TemplateResEntryConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Each column's position is fixed: Properties ordinal n is cursor column offset + n and statement
 * parameter n + 1, because SQLite binding indexes start at 1; for example CATEGORY is ordinal 23,
 * cursor offset + 23 and parameter 24.
 */
public class TemplateEntryDao extends AbstractDao<TemplateEntry, Long> {

    /**
     * Same name the CREATE TABLE statement in createTable uses; changing one without the other
     * would point queries at a table that does not exist.
     */
    public static final String TABLENAME = "TEMPLATE_ENTRY";

    /**
     * Properties of entity TemplateEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key (fourth argument true), and it alone maps
         * to the lower-case _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Identify = new Property(1, String.class, "identify", false, "IDENTIFY");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(3, String.class, "desc", false, "DESC");
        public final static Property Size = new Property(4, String.class, "size", false, "SIZE");
        /**
         * Premium, Downloaded, Downloading, Progress, NewTemplate, FirstShowTime and Collect are
         * primitives, matching the NOT NULL columns in createTable; they are always bound and read
         * back without a null check.
         */
        public final static Property Premium = new Property(5, boolean.class, "premium", false, "PREMIUM");
        public final static Property BannerUrl = new Property(6, String.class, "bannerUrl", false, "BANNER_URL");
        public final static Property CoverUrl = new Property(7, String.class, "coverUrl", false, "COVER_URL");
        public final static Property ResPackUrl = new Property(8, String.class, "resPackUrl", false, "RES_PACK_URL");
        public final static Property ResPackSize = new Property(9, String.class, "resPackSize", false, "RES_PACK_SIZE");
        public final static Property Tab = new Property(10, String.class, "tab", false, "TAB");
        /**
         * Keywords, Extra and TemplateResEntry are declared as String because the column holds the
         * converter's text, not the List or object the entity exposes.
         */
        public final static Property Keywords = new Property(11, String.class, "keywords", false, "KEYWORDS");
        public final static Property CreateTime = new Property(12, String.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(13, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property InvalidTime = new Property(14, String.class, "invalidTime", false, "INVALID_TIME");
        public final static Property Downloaded = new Property(15, boolean.class, "downloaded", false, "DOWNLOADED");
        public final static Property Downloading = new Property(16, boolean.class, "downloading", false, "DOWNLOADING");
        public final static Property Progress = new Property(17, int.class, "progress", false, "PROGRESS");
        public final static Property Extra = new Property(18, String.class, "extra", false, "EXTRA");
        public final static Property TemplateResEntry = new Property(19, String.class, "templateResEntry", false, "TEMPLATE_RES_ENTRY");
        public final static Property NewTemplate = new Property(20, boolean.class, "newTemplate", false, "NEW_TEMPLATE");
        public final static Property FirstShowTime = new Property(21, long.class, "firstShowTime", false, "FIRST_SHOW_TIME");
        public final static Property Collect = new Property(22, boolean.class, "collect", false, "COLLECT");
        public final static Property Category = new Property(23, String.class, "category", false, "CATEGORY");
    }

    /**
     * Kept for the DAO's lifetime and used both ways: bindValues turns entity values into TEXT and
     * readEntity turns that TEXT back, so rows already stored depend on the converters' text
     * formats staying readable.
     */
    private final StringListConverter keywordsConverter = new StringListConverter();
    private final TemplateExtraConverter extraConverter = new TemplateExtraConverter();
    private final TemplateResEntryConverter templateResEntryConverter = new TemplateResEntryConverter();

    /**
     * Both arguments go straight to AbstractDao; this class keeps no state beyond the converters.
     */
    public TemplateEntryDao(DaoConfig config, EntrySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is already there; with
        // false, a second call fails because the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFY is UNIQUE, so a plain insert of an identify already stored fails with a
        // constraint error, while many rows may still leave it NULL, since SQLite lets NULLs
        // repeat in a UNIQUE column. AUTOINCREMENT means a row inserted with a NULL id gets a new
        // row id that is not reused after deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMPLATE_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"IDENTIFY\" TEXT UNIQUE ," + // 1: identify
                "\"NAME\" TEXT," + // 2: name
                "\"DESC\" TEXT," + // 3: desc
                "\"SIZE\" TEXT," + // 4: size
                "\"PREMIUM\" INTEGER NOT NULL ," + // 5: premium
                "\"BANNER_URL\" TEXT," + // 6: bannerUrl
                "\"COVER_URL\" TEXT," + // 7: coverUrl
                "\"RES_PACK_URL\" TEXT," + // 8: resPackUrl
                "\"RES_PACK_SIZE\" TEXT," + // 9: resPackSize
                "\"TAB\" TEXT," + // 10: tab
                "\"KEYWORDS\" TEXT," + // 11: keywords
                "\"CREATE_TIME\" TEXT," + // 12: createTime
                "\"UPDATE_TIME\" TEXT," + // 13: updateTime
                "\"INVALID_TIME\" TEXT," + // 14: invalidTime
                "\"DOWNLOADED\" INTEGER NOT NULL ," + // 15: downloaded
                "\"DOWNLOADING\" INTEGER NOT NULL ," + // 16: downloading
                "\"PROGRESS\" INTEGER NOT NULL ," + // 17: progress
                "\"EXTRA\" TEXT," + // 18: extra
                "\"TEMPLATE_RES_ENTRY\" TEXT," + // 19: templateResEntry
                "\"NEW_TEMPLATE\" INTEGER NOT NULL ," + // 20: newTemplate
                "\"FIRST_SHOW_TIME\" INTEGER NOT NULL ," + // 21: firstShowTime
                "\"COLLECT\" INTEGER NOT NULL ," + // 22: collect
                "\"CATEGORY\" TEXT);"); // 23: category
    }

    /**
     * Fills parameters 1 to 24 in column order on greenDAO's DatabaseStatement; the
     * SQLiteStatement overload below repeats the same steps, and the two must be changed together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TemplateEntry entity) {
        // Clearing first makes a skipped bind mean NULL: a statement is reused across entities,
        // and without this a null field would keep the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite picks the row id; for example id
        // null, name "A" and premium true binds nothing at 1, "A" at 3 and 1 at 6.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String identify = entity.getIdentify();
        if (identify != null) {
            stmt.bindString(2, identify);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(5, size);
        }
        // Booleans are stored as 1 or 0; readEntity treats any non-zero value as true.
        stmt.bindLong(6, entity.getPremium() ? 1L: 0L);
 
        String bannerUrl = entity.getBannerUrl();
        if (bannerUrl != null) {
            stmt.bindString(7, bannerUrl);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(8, coverUrl);
        }
 
        String resPackUrl = entity.getResPackUrl();
        if (resPackUrl != null) {
            stmt.bindString(9, resPackUrl);
        }
 
        String resPackSize = entity.getResPackSize();
        if (resPackSize != null) {
            stmt.bindString(10, resPackSize);
        }
 
        String tab = entity.getTab();
        if (tab != null) {
            stmt.bindString(11, tab);
        }
 
        List<String> keywords = entity.getKeywords();
        // Only a non-null list reaches the converter; a null list leaves KEYWORDS NULL, and
        // readEntity then returns null without calling the converter.
        if (keywords != null) {
            stmt.bindString(12, keywordsConverter.convertToDatabaseValue(keywords));
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(13, createTime);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(14, updateTime);
        }
 
        String invalidTime = entity.getInvalidTime();
        if (invalidTime != null) {
            stmt.bindString(15, invalidTime);
        }
        stmt.bindLong(16, entity.getDownloaded() ? 1L: 0L);
        stmt.bindLong(17, entity.getDownloading() ? 1L: 0L);
        // The int progress widens to long for bindLong and is read back with getInt.
        stmt.bindLong(18, entity.getProgress());
 
        TemplateExtra extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(19, extraConverter.convertToDatabaseValue(extra));
        }
 
        TemplateResEntry templateResEntry = entity.getTemplateResEntry();
        if (templateResEntry != null) {
            stmt.bindString(20, templateResEntryConverter.convertToDatabaseValue(templateResEntry));
        }
        stmt.bindLong(21, entity.getNewTemplate() ? 1L: 0L);
        // firstShowTime is a primitive long, so an unset value is stored as 0, never NULL.
        stmt.bindLong(22, entity.getFirstShowTime());
        stmt.bindLong(23, entity.getCollect() ? 1L: 0L);
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(24, category);
        }
    }

    /**
     * Same binding written against the platform's SQLiteStatement; indexes and null handling must
     * stay identical so both paths store the same row.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TemplateEntry entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String identify = entity.getIdentify();
        if (identify != null) {
            stmt.bindString(2, identify);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(5, size);
        }
        stmt.bindLong(6, entity.getPremium() ? 1L: 0L);
 
        String bannerUrl = entity.getBannerUrl();
        if (bannerUrl != null) {
            stmt.bindString(7, bannerUrl);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(8, coverUrl);
        }
 
        String resPackUrl = entity.getResPackUrl();
        if (resPackUrl != null) {
            stmt.bindString(9, resPackUrl);
        }
 
        String resPackSize = entity.getResPackSize();
        if (resPackSize != null) {
            stmt.bindString(10, resPackSize);
        }
 
        String tab = entity.getTab();
        if (tab != null) {
            stmt.bindString(11, tab);
        }
 
        List<String> keywords = entity.getKeywords();
        if (keywords != null) {
            stmt.bindString(12, keywordsConverter.convertToDatabaseValue(keywords));
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(13, createTime);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(14, updateTime);
        }
 
        String invalidTime = entity.getInvalidTime();
        if (invalidTime != null) {
            stmt.bindString(15, invalidTime);
        }
        stmt.bindLong(16, entity.getDownloaded() ? 1L: 0L);
        stmt.bindLong(17, entity.getDownloading() ? 1L: 0L);
        stmt.bindLong(18, entity.getProgress());
 
        TemplateExtra extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(19, extraConverter.convertToDatabaseValue(extra));
        }
 
        TemplateResEntry templateResEntry = entity.getTemplateResEntry();
        if (templateResEntry != null) {
            stmt.bindString(20, templateResEntryConverter.convertToDatabaseValue(templateResEntry));
        }
        stmt.bindLong(21, entity.getNewTemplate() ? 1L: 0L);
        stmt.bindLong(22, entity.getFirstShowTime());
        stmt.bindLong(23, entity.getCollect() ? 1L: 0L);
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(24, category);
        }
    }

    /**
     * offset is the cursor index of the _id column, so the key can be read from a row whose entity
     * columns do not start at 0; a NULL _id gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TemplateEntry readEntity(Cursor cursor, int offset) {
        // Arguments are positional and must follow the TemplateEntry constructor's parameter
        // order, with column offset + n feeding argument n. Nullable columns check isNull first so
        // NULL becomes null, and only non-null text reaches a converter; primitive columns are
        // read directly, relying on their NOT NULL schema.
        TemplateEntry entity = new TemplateEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // identify
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // desc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // size
            cursor.getShort(offset + 5) != 0, // premium
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bannerUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // coverUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // resPackUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // resPackSize
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // tab
            cursor.isNull(offset + 11) ? null : keywordsConverter.convertToEntityProperty(cursor.getString(offset + 11)), // keywords
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // createTime
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // updateTime
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // invalidTime
            cursor.getShort(offset + 15) != 0, // downloaded
            cursor.getShort(offset + 16) != 0, // downloading
            cursor.getInt(offset + 17), // progress
            cursor.isNull(offset + 18) ? null : extraConverter.convertToEntityProperty(cursor.getString(offset + 18)), // extra
            cursor.isNull(offset + 19) ? null : templateResEntryConverter.convertToEntityProperty(cursor.getString(offset + 19)), // templateResEntry
            cursor.getShort(offset + 20) != 0, // newTemplate
            cursor.getLong(offset + 21), // firstShowTime
            cursor.getShort(offset + 22) != 0, // collect
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // category
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TemplateEntry entity, int offset) {
        // Overwrites every field of the given entity, setting fields back to null where the column
        // is NULL, so an existing instance can be reloaded in place with nothing left from its
        // earlier state.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdentify(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSize(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPremium(cursor.getShort(offset + 5) != 0);
        entity.setBannerUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCoverUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setResPackUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setResPackSize(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTab(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setKeywords(cursor.isNull(offset + 11) ? null : keywordsConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setCreateTime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUpdateTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setInvalidTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDownloaded(cursor.getShort(offset + 15) != 0);
        entity.setDownloading(cursor.getShort(offset + 16) != 0);
        entity.setProgress(cursor.getInt(offset + 17));
        entity.setExtra(cursor.isNull(offset + 18) ? null : extraConverter.convertToEntityProperty(cursor.getString(offset + 18)));
        entity.setTemplateResEntry(cursor.isNull(offset + 19) ? null : templateResEntryConverter.convertToEntityProperty(cursor.getString(offset + 19)));
        entity.setNewTemplate(cursor.getShort(offset + 20) != 0);
        entity.setFirstShowTime(cursor.getLong(offset + 21));
        entity.setCollect(cursor.getShort(offset + 22) != 0);
        entity.setCategory(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TemplateEntry entity, long rowId) {
        // Writes the row id SQLite assigned back onto the entity, so later updates and getKey find
        // the row; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TemplateEntry entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(TemplateEntry entity) {
        // Unlike getKey, this dereferences entity, so it must not be null; an entity whose id is
        // null counts as having no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on TemplateEntry rows.
        return true;
    }
    
}
