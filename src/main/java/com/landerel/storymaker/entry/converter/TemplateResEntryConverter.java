/*
 * Stores a whole TemplateResEntry, nested lists included, as one JSON string in a greenDAO column
 * through Gson, and parses it back on load; null maps to null.
 */
package com.landerel.storymaker.entry.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerel.storymaker.entry.TemplateResEntry;

import org.greenrobot.greendao.converter.PropertyConverter;

public class TemplateResEntryConverter implements PropertyConverter<TemplateResEntry, String> {
    @Override
    public TemplateResEntry convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        Gson gson = new Gson();
        // Gson fills the private fields directly, skipping the Parcel and copy constructors; list
        // fields absent from the JSON stay null.
        TemplateResEntry entry=gson.fromJson( databaseValue,new TypeToken<TemplateResEntry>(){}.getType());
        return entry;
    }

    @Override
    public String convertToDatabaseValue(TemplateResEntry entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        Gson gson = new Gson();
        String json = gson.toJson( entityProperty);
        return json;
    }
}
