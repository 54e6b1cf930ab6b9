/*
 * Gives subclasses JSON round-tripping through Gson: serialize writes this object's fields, create
 * builds the requested subclass from JSON.
 */
package io.caldelia.Model;

import com.google.gson.Gson;

public class BaseModel {

    public String serialize() {

        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static <T extends BaseModel> T create(String json, Class<T> clazz) {

        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }
}
