/*
 * Builds a fresh Gson on each call. Its serializers write the three audit enums as their key
 * field, and dates go through the shared date serializer.
 */
package com.selbetia.pos.audits.logging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.constants.enums.AuditLevel;
import com.selbetia.pos.audits.constants.enums.AuditSource;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson for audit records: the audit enums are written as their numeric keys and dates in the
 * web service format.
 */
public class AuditGsonFactory {

    public static Gson createGson() {
        // Null values never reach these serializers, and since serializeNulls is not set, null
        // fields are left out of the JSON. Only serializers are registered, so reading JSON back
        // does not use them.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonHelper.DateSerializer())
                .registerTypeAdapter(AuditEvent.class, new JsonSerializer<AuditEvent>() {
                    @Override
                    public JsonElement serialize(AuditEvent src, Type typeOfSrc, JsonSerializationContext context) {
                        return new JsonPrimitive(src.key);
                    }
                })
                .registerTypeAdapter(AuditLevel.class, new JsonSerializer<AuditLevel>() {
                    @Override
                    public JsonElement serialize(AuditLevel src, Type typeOfSrc, JsonSerializationContext context) {
                        return new JsonPrimitive(src.key);
                    }
                })
                .registerTypeAdapter(AuditSource.class, new JsonSerializer<AuditSource>() {
                    @Override
                    public JsonElement serialize(AuditSource src, Type typeOfSrc, JsonSerializationContext context) {
                        return new JsonPrimitive(src.key);
                    }
                })
                .disableHtmlEscaping()
                .create();
    }
}
