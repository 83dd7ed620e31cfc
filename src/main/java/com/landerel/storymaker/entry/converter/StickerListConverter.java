/*
 * Keeps a list of StickerEntry as a single JSON array string in a greenDAO column, using Gson in
 * both directions; a null list and a null column map to each other.
 */
package com.landerel.storymaker.entry.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerel.storymaker.entry.StickerEntry;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class StickerListConverter implements PropertyConverter<List<StickerEntry>, String> {
    @Override
    public List<StickerEntry> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        Gson gson = new Gson();
        // The TypeToken carries the List<StickerEntry> type so Gson builds StickerEntry items; an
        // empty list round-trips as "[]".
        List<StickerEntry> entries=gson.fromJson( databaseValue,new TypeToken<List<StickerEntry>>(){}.getType());
        return entries;
    }

    @Override
    public String convertToDatabaseValue(List<StickerEntry> entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        Gson gson = new Gson();
        String json = gson.toJson( entityProperty);
        return json;
    }
}
