/*
 * Wraps one com.google.gson.Gson instance and forwards toJson and fromJson to it, so callers
 * depend only on this package's type.
 */
package com.google.gsonyoda;

/**
 * The relocated Gson entry point: toJson and fromJson are handed to the served Gson library.
 */
public final class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
