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
import com.selbetia.pos.api.model.types.BinaryType;
import com.selbetia.pos.api.model.types.CodeType;
import com.selbetia.pos.api.model.types.StatusType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Builds Gson instances for two formats: createGson writes dates and enum types as codes,
 * createLegacyGson reads them back from numeric codes.
 */
public class GsonFactory {
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();

        // Each registration replaces Gson's default handling for exactly that class, so subclasses
        // of these types are not covered.
        builder.registerTypeAdapter(Date.class, new GsonHelper.DateSerializer());
        builder.registerTypeAdapter(CodeType.class, new CodeSerializer());
        builder.registerTypeAdapter(StatusType.class, new StatusSerializer());
        builder.registerTypeAdapter(BinaryType.class, new BinarySerializer());
        // Without this, characters such as angle brackets and ampersands in strings would be
        // written as unicode escapes.
        builder.disableHtmlEscaping();

        return builder.create();
    }

    /**
     * This instance only has deserializers registered, so serializing these types with it falls
     * back to Gson's default behaviour.
     */
    public static Gson createLegacyGson() {
        GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapter(Date.class, new GsonHelper.DateDeserializer());
        builder.registerTypeAdapter(CodeType.class, new CodeDeserializer());
        builder.registerTypeAdapter(StatusType.class, new LegacyStatusDeserializer());
        builder.registerTypeAdapter(BinaryType.class, new LegacyBinaryDeserializer());

        return builder.create();
    }

    private static class CodeSerializer implements JsonSerializer<CodeType> {
        @Override
        public JsonElement serialize(CodeType src, Type typeOfSrc, JsonSerializationContext context) {
            // CodeType is written as its priority, while the deserializer reads it through
            // fromCode; the two only round-trip if fromCode accepts priority values.
            return new JsonPrimitive(src.priority);
        }
    }

    private static class CodeDeserializer implements JsonDeserializer<CodeType> {
        @Override
        public CodeType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsInt throws if the element is not a number, which fails the whole parse.
            return CodeType.fromCode(json.getAsInt());
        }
    }

    private static class StatusSerializer implements JsonSerializer<StatusType> {
        @Override
        public JsonElement serialize(StatusType src, Type typeOfSrc, JsonSerializationContext context) {
            // Written as the integer code, the same value the matching deserializer passes to
            // fromCode.
            return new JsonPrimitive(src.code);
        }
    }

    private static class LegacyStatusDeserializer implements JsonDeserializer<StatusType> {
        @Override
        public StatusType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The result is whatever fromCode returns for an unknown code; this adapter adds no
            // check of its own.
            return StatusType.fromCode(json.getAsInt());
        }
    }

    private static class BinarySerializer implements JsonSerializer<BinaryType> {
        @Override
        public JsonElement serialize(BinaryType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.code);
        }
    }

    private static class LegacyBinaryDeserializer implements JsonDeserializer<BinaryType> {
        @Override
        public BinaryType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return BinaryType.fromCode(json.getAsInt());
        }
    }
}
