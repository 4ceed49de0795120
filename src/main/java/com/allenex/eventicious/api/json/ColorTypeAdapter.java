/*
 * Gson adapter that writes a Color as the JSON string from its toString and reads a JSON primitive
 * back through Color.parse.
 */
package com.allenex.eventicious.api.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.allenex.eventicious.Color;

import java.lang.reflect.Type;

/**
 * JsonDeserializer is implemented raw, so deserialize returns Object; parseColor gives the typed
 * result.
 */
public final class ColorTypeAdapter implements JsonDeserializer, JsonSerializer<Color> {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return parseColor(json, type, context);
    }

    @Override
    public JsonElement serialize(Color src, Type typeOfSrc, JsonSerializationContext context) {
        // A null src returns null instead of a JSON element.
        return src != null ? new JsonPrimitive(src.toString()) : null;
    }

    public Color parseColor(JsonElement json, Type type, JsonDeserializationContext context) {
        // JSON that is null or not a primitive yields null rather than an error.
        return json != null && json.isJsonPrimitive() ? Color.parse(json.getAsJsonPrimitive().getAsString()) : null;
    }
}
