/*
 * Maps ProjectEntry to the PROJECT_ENTRY SQLite table through the hooks that greenDAO's
 * AbstractDao calls to write and read rows. createTable builds the table, bindValues copies an
 * entity into an insert or update statement, and the two readEntity overloads build or refill an
 * entity from a cursor. Properties, createTable, the bind indices and the cursor offsets all share
 * one column order, so a column change has to be made in all four.
 */
package com.landerel.storymaker.entry;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ProjectEntryDao extends AbstractDao<ProjectEntry, Long> {

    public static final String TABLENAME = "PROJECT_ENTRY";

    
    public static class Properties {
        /**
         * Each Property's ordinal is its column position. Statement bind indices are the ordinal
         * plus one, and cursor reads use offset plus the ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        public final static Property SaveTime = new Property(2, long.class, "saveTime", false, "SAVE_TIME");
        public final static Property TemplateId = new Property(3, String.class, "templateId", false, "TEMPLATE_ID");
        public final static Property Size = new Property(4, String.class, "size", false, "SIZE");
    }


    public ProjectEntryDao(DaoConfig config, EntrySession daoSession) {
        super(config, daoSession);
    }

    
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table succeeds instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PROJECT_ENTRY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URI\" TEXT," + // 1: uri
                "\"SAVE_TIME\" INTEGER NOT NULL ," + // 2: saveTime
                "\"TEMPLATE_ID\" TEXT," + // 3: templateId
                "\"SIZE\" TEXT);"); // 4: size
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProjectEntry entity) {
        // Null fields are skipped below, so the bindings must be cleared first. Without this, a
        // reused statement would keep the previous entity's value in that slot instead of binding
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When id is null its slot stays NULL, which lets the AUTOINCREMENT key choose the
            // next row id on insert.
            stmt.bindLong(1, id);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
        // saveTime is a primitive and its column is NOT NULL, so it is bound on every call.
        stmt.bindLong(3, entity.getSaveTime());
 
        String templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindString(4, templateId);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(5, size);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ProjectEntry entity) {
        // Repeats the DatabaseStatement overload for the plain SQLiteStatement path, and the two
        // must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
        stmt.bindLong(3, entity.getSaveTime());
 
        String templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindString(4, templateId);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(5, size);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row segment that starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    
    @Override
    public ProjectEntry readEntity(Cursor cursor, int offset) {
        // offset lets a row start partway through a cursor. For example, with offset 5 the uri is
        // read from column 6.
        ProjectEntry entity = new ProjectEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uri
            cursor.getLong(offset + 2), // saveTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // templateId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // size
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ProjectEntry entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the constructor
        // path. checked is left untouched.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSaveTime(cursor.getLong(offset + 2));
        entity.setTemplateId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSize(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ProjectEntry entity, long rowId) {
        // Writes the row id that SQLite assigned back into the entity, so later updates and
        // deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ProjectEntry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProjectEntry entity) {
        // Unlike getKey, this does not accept a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
