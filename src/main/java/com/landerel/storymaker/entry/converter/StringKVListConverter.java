/*
 * Stores a list of StringKVEntry as JSON array text in a greenDAO column through Gson and rebuilds
 * the list when an entity loads; null stays null.
 */
package com.landerel.storymaker.entry.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerel.storymaker.entry.StringKVEntry;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class StringKVListConverter implements PropertyConverter<List<StringKVEntry>, String> {
    @Override
    public List<StringKVEntry> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        Gson gson = new Gson();
        // Without the TypeToken, Gson would not know the element type and would fill the list with
        // maps instead of StringKVEntry objects.
        List<StringKVEntry> entries=gson.fromJson( databaseValue,new TypeToken<List<StringKVEntry>>(){}.getType());
        return entries;
    }

    @Override
    public String convertToDatabaseValue(List<StringKVEntry> entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        Gson gson = new Gson();
        String json = gson.toJson( entityProperty);
        return json;
    }
}
