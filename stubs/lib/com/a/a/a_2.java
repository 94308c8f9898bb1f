package com.a.a;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** Stand-in under the name the app calls: a JSON parser, handing on to Gson. */
public class a_2 {
    private static final Gson GSON = new Gson();

    /** Parses the text into the type, or null where it is not JSON of that type. */
    public static Object b(String text, Class type) {
        try {
            return GSON.fromJson(text, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
