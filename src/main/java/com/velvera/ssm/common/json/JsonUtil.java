/*
 * Thin helpers over Gson's JsonParser: isJson tests whether text parses to an object or an array,
 * and parse returns the parsed tree.
 */
package com.velvera.ssm.common.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public final class JsonUtil {

    private JsonUtil() {
    }

    /** Whether the text is one JSON object or array. */
    public static boolean isJson(String aText) {
        if (aText == null) {
            return false;
        }
        try {
            JsonElement e = JsonParser.parseString(aText);
            // Scalars such as "42" parse but still return false.
            return e.isJsonObject() || e.isJsonArray();
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * Throws JsonParseException on malformed text instead of returning false like isJson.
     */
    public static JsonElement parse(String aText) {
        return JsonParser.parseString(aText);
    }
}
