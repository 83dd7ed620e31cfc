/*
 * Maps LanStringsEntry objects to rows of LAN_STRINGS_ENTRY for greenDAO's AbstractDao: an id, a
 * language code and the whole key–value list stored as one TEXT value. The list passes through a
 * shared StringKVListConverter when bound into statements and when read from cursors. The column
 * order fixed in Properties is the one that createTable, both bindValues overloads and both
 * readEntity forms rely on, so all of them must change together.
 */
package com.landerel.storymaker.entry;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.landerel.storymaker.entry.converter.StringKVListConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LAN_STRINGS_ENTRY".
 */
public class LanStringsEntryDao extends AbstractDao<LanStringsEntry, Long> {

    public static final String TABLENAME = "LAN_STRINGS_ENTRY";

    /**
     * Properties of entity LanStringsEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Lan = new Property(1, String.class, "lan", false, "LAN");
        /**
         * Typed String because the column holds the converter's text form of the list, not the
         * list itself.
         */
        public final static Property StringKVEntryList = new Property(2, String.class, "stringKVEntryList", false, "STRING_KVENTRY_LIST");
    }

    /**
     * Shared by both bind overloads and both read forms.
     */
    private final StringKVListConverter stringKVListConverter = new StringKVListConverter();

    public LanStringsEntryDao(DaoConfig config, EntrySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists applies to both the table and the unique index on LAN. The index uses
        // SQLite's default case-sensitive collation, so "en" and "EN" can both be stored even
        // though LanStringsEntry.equals treats them as equal, while a second row with exactly the
        // same lan fails the insert.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LAN_STRINGS_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LAN\" TEXT," + // 1: lan
                "\"STRING_KVENTRY_LIST\" TEXT);"); // 2: stringKVEntryList
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_LAN_STRINGS_ENTRY_LAN_DESC ON \"LAN_STRINGS_ENTRY\"" +
                " (\"LAN\" DESC);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LanStringsEntry entity) {
        // The statement is reused, so without clearing, a null lan or list would keep the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL so SQLite assigns the rowid, which updateKeyAfterInsert
            // copies back.
            stmt.bindLong(1, id);
        }
 
        String lan = entity.getLan();
        if (lan != null) {
            stmt.bindString(2, lan);
        }
 
        List<StringKVEntry> stringKVEntryList = entity.getStringKVEntryList();
        // A null list is stored as NULL, and readEntity returns it as null rather than an empty
        // list, so callers of getStringKVEntryList must handle null for such rows.
        if (stringKVEntryList != null) {
            stmt.bindString(3, stringKVListConverter.convertToDatabaseValue(stringKVEntryList));
        }
    }

    /**
     * Must bind exactly as the DatabaseStatement overload does, for raw Android statements.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LanStringsEntry entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String lan = entity.getLan();
        if (lan != null) {
            stmt.bindString(2, lan);
        }
 
        List<StringKVEntry> stringKVEntryList = entity.getStringKVEntryList();
        if (stringKVEntryList != null) {
            stmt.bindString(3, stringKVListConverter.convertToDatabaseValue(stringKVEntryList));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LanStringsEntry readEntity(Cursor cursor, int offset) {
        // Columns start at offset, so with offset 0, lan is column 1 and the list text is column
        // 2; the converter runs only on non-NULL text.
        LanStringsEntry entity = new LanStringsEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // lan
            cursor.isNull(offset + 2) ? null : stringKVListConverter.convertToEntityProperty(cursor.getString(offset + 2)) // stringKVEntryList
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LanStringsEntry entity, int offset) {
        // Refills an existing entity in place with the same layout, including replacing its list
        // with the converted one or null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLan(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStringKVEntryList(cursor.isNull(offset + 2) ? null : stringKVListConverter.convertToEntityProperty(cursor.getString(offset + 2)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LanStringsEntry entity, long rowId) {
        // Stores SQLite's new rowid in the entity so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LanStringsEntry entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(LanStringsEntry entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
