/*
 * Converts a TemplateExtra to JSON text for its greenDAO column and back using Gson; a null
 * property is stored as null, and a null column loads as null.
 */
package com.landerel.storymaker.entry.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerel.storymaker.entry.TemplateExtra;

import org.greenrobot.greendao.converter.PropertyConverter;

public class TemplateExtraConverter implements PropertyConverter<TemplateExtra, String> {
    @Override
    public TemplateExtra convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        Gson gson = new Gson();
        TemplateExtra entry=gson.fromJson( databaseValue,new TypeToken<TemplateExtra>(){}.getType());
        return entry;
    }

    @Override
    public String convertToDatabaseValue(TemplateExtra entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        Gson gson = new Gson();
        // The field names of TemplateExtra become the JSON keys, so the stored text changes shape
        // when those fields are renamed.
        String json = gson.toJson( entityProperty);
        return json;
    }
}
