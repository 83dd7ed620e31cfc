/*
 * Stores a list of BackgroundEntry as one JSON array string via Gson for a greenDAO column, and
 * parses it back on load; null passes through as null in both directions.
 */
package com.landerel.storymaker.entry.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerel.storymaker.entry.BackgroundEntry;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class BackgroundListConverter implements PropertyConverter<List<BackgroundEntry>, String> {
    @Override
    public List<BackgroundEntry> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the element type, so items come back as BackgroundEntry
        // objects rather than generic maps.
        List<BackgroundEntry> entries=gson.fromJson( databaseValue,new TypeToken<List<BackgroundEntry>>(){}.getType());
        return entries;
    }

    @Override
    public String convertToDatabaseValue(List<BackgroundEntry> entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        Gson gson = new Gson();
        String json = gson.toJson( entityProperty);
        return json;
    }
}
