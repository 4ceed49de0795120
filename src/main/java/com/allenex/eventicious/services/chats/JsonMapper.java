/*
 * Adapts one Gson instance to the chat client's JsonConverter, so all the client's JSON goes
 * through Gson's default reflective mapping.
 */
package com.allenex.eventicious.services.chats;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import rocketchat.JsonConverter;

/**
 * Reads and writes the chat client's JSON with Gson.
 */
final class JsonMapper implements JsonConverter {

    private final Gson gson = new Gson();

    @Override
    public String toJson(Object value) {
        return gson.toJson(value);
    }

    @Override
    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
