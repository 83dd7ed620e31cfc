/*
 * Opens the template entry database and, on upgrade, applies schema changes step by step from the
 * stored version.
 */
package com.landerel.storymaker.resource;

import android.content.Context;

import com.landerel.storymaker.entry.EntryDaoMaster;
import com.landerel.storymaker.entry.TemplateEntryDao;

import org.greenrobot.greendao.database.Database;

public class TemplateDatabaseHelper extends EntryDaoMaster.EntryDevOpenHelper {
    public TemplateDatabaseHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Each step raises v by one so an older database runs every later step in order: version 1
        // gains the Category text column, and version 2 needs no schema change.
        if (newVersion > oldVersion) {
            int v = oldVersion;
            if (v == 1) {
                db.execSQL("alter table TEMPLATE_ENTRY ADD COLUMN " + TemplateEntryDao.Properties.Category.columnName + " TEXT;");
                v++;
            }
            if (v == 2) {
                v++;
            }
        }
    }
}
