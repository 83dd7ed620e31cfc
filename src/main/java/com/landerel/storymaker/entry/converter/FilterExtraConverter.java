/*
 * Serializes a FilterExtra to a JSON string for its greenDAO column and parses it back with Gson;
 * a null entity and a null column map to each other.
 */
package com.landerel.storymaker.entry.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerel.storymaker.entry.FilterExtra;

import org.greenrobot.greendao.converter.PropertyConverter;

public class FilterExtraConverter implements PropertyConverter<FilterExtra, String> {
    @Override
    public FilterExtra convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        Gson gson = new Gson();
        // Text that is not valid JSON makes Gson throw JsonSyntaxException, which is not caught
        // here.
        FilterExtra entry=gson.fromJson( databaseValue,new TypeToken<FilterExtra>(){}.getType());
        return entry;
    }

    @Override
    public String convertToDatabaseValue(FilterExtra entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        Gson gson = new Gson();
        String json = gson.toJson( entityProperty);
        return json;
    }
}
