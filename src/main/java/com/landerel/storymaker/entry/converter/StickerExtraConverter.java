/*
 * Turns a StickerExtra into JSON text for storage in a greenDAO column and back again through
 * Gson, keeping null as null.
 */
package com.landerel.storymaker.entry.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerel.storymaker.entry.StickerExtra;

import org.greenrobot.greendao.converter.PropertyConverter;

public class StickerExtraConverter implements PropertyConverter<StickerExtra, String> {

    @Override
    public StickerExtra convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        // A new Gson is made on each call, so the converter holds no state between reads and
        // writes.
        Gson gson = new Gson();
        StickerExtra entry=gson.fromJson( databaseValue,new TypeToken<StickerExtra>(){}.getType());
        return entry;
    }

    @Override
    public String convertToDatabaseValue(StickerExtra entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        Gson gson = new Gson();
        String json = gson.toJson( entityProperty);
        return json;
    }
}
