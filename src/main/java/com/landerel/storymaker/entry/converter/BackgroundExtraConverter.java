/*
 * greenDAO property converter that stores a BackgroundExtra as a JSON text column using Gson and
 * rebuilds it on read; a null value maps to a null column and back.
 */
package com.landerel.storymaker.entry.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerel.storymaker.entry.BackgroundExtra;

import org.greenrobot.greendao.converter.PropertyConverter;

public class BackgroundExtraConverter implements PropertyConverter<BackgroundExtra, String> {
    @Override
    public BackgroundExtra convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        Gson gson = new Gson();
        // Gson matches JSON keys to field names, so renaming a BackgroundExtra field leaves that
        // field at its default when old rows are read.
        BackgroundExtra entry=gson.fromJson( databaseValue,new TypeToken<BackgroundExtra>(){}.getType());
        return entry;
    }

    @Override
    public String convertToDatabaseValue(BackgroundExtra entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        Gson gson = new Gson();
        String json = gson.toJson( entityProperty);
        return json;
    }
}
