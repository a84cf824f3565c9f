/*
 * Creates Gson instances for two directions: the writer turns Date, SyncPriority, SyncOperation
 * and SyncEntityType values into JSON, and the reader turns them back. Each enum goes out as one
 * JSON primitive built from a single field and comes in as json.getAsInt() passed to that type's
 * fromCode, so sending and receiving sides must agree on those numbers. Dates go through
 * GsonHelper's own serializer and deserializer pair. Each call builds a new, separately configured
 * instance.
 */
package com.selbetia.pos.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.types.SyncPriority;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Builds Gson instances for two formats: forSerialization writes dates and enum types as codes,
 * forDeserialization reads them back from numeric codes.
 */
public class GsonFactory {
    public static Gson forSerialization() {
        GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapter(Date.class, new GsonHelper.DateSerializer());
        builder.registerTypeAdapter(SyncPriority.class, new CodeSerializer());
        builder.registerTypeAdapter(SyncOperation.class, new StatusSerializer());
        builder.registerTypeAdapter(SyncEntityType.class, new BinarySerializer());
        builder.disableHtmlEscaping();

        return builder.create();
    }

    /**
     * Expects numeric enum fields: getAsInt throws when a value is neither a number nor a numeric
     * string, such as an enum name.
     */
    public static Gson forDeserialization() {
        GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapter(Date.class, new GsonHelper.DateDeserializer());
        builder.registerTypeAdapter(SyncPriority.class, new CodeDeserializer());
        builder.registerTypeAdapter(SyncOperation.class, new LegacyStatusDeserializer());
        builder.registerTypeAdapter(SyncEntityType.class, new LegacyBinaryDeserializer());

        return builder.create();
    }

    private static class CodeSerializer implements JsonSerializer<SyncPriority> {
        @Override
        public JsonElement serialize(SyncPriority src, Type typeOfSrc, JsonSerializationContext context) {
            // SyncPriority is written as its priority, while the deserializer reads it through
            // fromCode; the two only round-trip if fromCode accepts priority values.
            return new JsonPrimitive(src.priority);
        }
    }

    private static class CodeDeserializer implements JsonDeserializer<SyncPriority> {
        @Override
        public SyncPriority deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return SyncPriority.fromCode(json.getAsInt());
        }
    }

    private static class StatusSerializer implements JsonSerializer<SyncOperation> {
        @Override
        public JsonElement serialize(SyncOperation src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes code, which LegacyStatusDeserializer passes to fromCode, so code and fromCode
            // must stay inverse for an operation to survive a round trip.
            return new JsonPrimitive(src.code);
        }
    }

    private static class LegacyStatusDeserializer implements JsonDeserializer<SyncOperation> {
        @Override
        public SyncOperation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return SyncOperation.fromCode(json.getAsInt());
        }
    }

    private static class BinarySerializer implements JsonSerializer<SyncEntityType> {
        @Override
        public JsonElement serialize(SyncEntityType src, Type typeOfSrc, JsonSerializationContext context) {
            // Same pairing as StatusSerializer: the code written here is what
            // LegacyBinaryDeserializer hands to fromCode.
            return new JsonPrimitive(src.code);
        }
    }

    private static class LegacyBinaryDeserializer implements JsonDeserializer<SyncEntityType> {
        @Override
        public SyncEntityType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return SyncEntityType.fromCode(json.getAsInt());
        }
    }
}
