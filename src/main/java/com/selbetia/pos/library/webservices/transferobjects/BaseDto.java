/*
 * Gives the transfer objects that extend it shared error fields and JSON conversion through Gson.
 * toJson builds a Gson from GsonHelper and writes the object. The fromJson overloads parse into a
 * new instance of the requested class, log any exception through PosLogger and then return this
 * instance. When isConflictResponse is set, parsing first unwraps the top-level Response member
 * through ConflictResponseDeserializer.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.enums.HttpStatusCode;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.Map;

public class BaseDto
{
    /**
     * The key of the wrapper member that ConflictResponseDeserializer unwraps, as in {"Response":
     * {...}}.
     */
    private static final String CONFLICT_RESPONSE_OBJECT_NAME = "Response";

    private HttpStatusCode mHttpStatusCode;

    private Map<String, String> mHttpHeaders;

    private String mLogEvent;

    @SerializedName("Message")
    private String mMessage;

    @SerializedName("MessageDetails")
    private String mMessageDetails;

    @SerializedName("ExceptionCode")
    private ExceptionCode mExceptionCode;

    @SerializedName("ExceptionType")
    private String mExceptionType;

    @SerializedName("ExceptionTitle")
    private String mExceptionTitle;

    /**
     * A boxed Boolean, so an absent key leaves null; isInternalError() returns it as is, and
     * unboxing it without a null check throws.
     */
    @SerializedName("IsInternalError")
    private Boolean mIsInternalError;

    @SerializedName("ExceptionId")
    private Long mExceptionId;

    /**
     * The JSON StatusCode key maps here, not to mHttpStatusCode.
     */
    @SerializedName("StatusCode")
    private HttpStatusCode mConflictHttpStatusCode;

    /**
     * The nested error is parsed as a plain BaseDto, so it carries only the base fields, whatever
     * the outer class is.
     */
    @SerializedName("Error")
    private BaseDto mError;

    @SerializedName("Object")
    private String mObject;

    public HttpStatusCode getHttpStatusCode()
    {
        return mHttpStatusCode;
    }

    public void setHttpStatusCode(HttpStatusCode httpStatusCode)
    {
        this.mHttpStatusCode = httpStatusCode;
    }

    public Map<String, String> getHttpHeaders()
    {
        return mHttpHeaders;
    }

    public void setHttpHeaders(Map<String, String> httpHeaders)
    {
        this.mHttpHeaders = httpHeaders;
    }

    public String getLogEvent()
    {
        return mLogEvent;
    }

    public void setLogEvent(String logEvent)
    {
        this.mLogEvent = logEvent;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public void setMessage(String message)
    {
        this.mMessage = message;
    }

    public String getMessageDetails()
    {
        return mMessageDetails;
    }

    public void setMessageDetails(String messageDetails)
    {
        this.mMessageDetails = messageDetails;
    }

    public ExceptionCode getExceptionCode()
    {
        return mExceptionCode;
    }

    public void setExceptionCode(ExceptionCode exceptionCode)
    {
        this.mExceptionCode = exceptionCode;
    }

    public String getExceptionType()
    {
        return mExceptionType;
    }

    public void setExceptionType(String exceptionType)
    {
        this.mExceptionType = exceptionType;
    }

    public String getExceptionTitle()
    {
        return mExceptionTitle;
    }

    public void setExceptionTitle(String exceptionTitle)
    {
        this.mExceptionTitle = exceptionTitle;
    }

    public Boolean isInternalError()
    {
        return mIsInternalError;
    }

    public void setIsInternalError(Boolean isInternalError)
    {
        this.mIsInternalError = isInternalError;
    }

    public Long getExceptionId()
    {
        return mExceptionId;
    }

    public void setExceptionId(Long exceptionId)
    {
        this.mExceptionId = exceptionId;
    }

    public HttpStatusCode getConflictHttpStatusCode()
    {
        return mConflictHttpStatusCode;
    }

    public void setConflictHttpStatusCode(HttpStatusCode conflictHttpStatusCode)
    {
        this.mConflictHttpStatusCode = conflictHttpStatusCode;
    }

    public BaseDto getError()
    {
        return mError;
    }

    public void setError(BaseDto mError)
    {
        this.mError = mError;
    }

    public String getObject()
    {
        return mObject;
    }

    public void setObject(String object)
    {
        this.mObject = object;
    }

    public String toJson()
    {
        return toJson(true);
    }

    /**
     * Builds a new Gson from GsonHelper on each call and writes the runtime object, including
     * subclass fields; excludeNonSerializedFields is only passed on to GsonHelper.
     */
    public String toJson(boolean excludeNonSerializedFields)
    {
        Gson gson = GsonHelper.createGsonWithExclusion(excludeNonSerializedFields);
        return gson.toJson(this);
    }

    /**
     * Parses into a new object of this instance's runtime class; this is not filled in, so callers
     * must use the return value, which is this only when parsing throws.
     */
    public BaseDto fromJson(String json)
    {
        BaseDto ret = this;
        try
        {
            ret = fromJson(json, this.getClass(), false);
        }
        catch (Exception e)
        {
            PosLogger.logException(e);
        }
        return ret;
    }

    /**
     * The fallback casts this to clazz, which requires this to already be an instance of clazz.
     */
    public <T extends BaseDto> T fromJson(String json, Class<T> clazz)
    {
        T ret;
        try
        {
            ret = fromJson(json, clazz, false);
        }
        catch (Exception e)
        {
            PosLogger.logException(e);
            ret = clazz.cast(this);
        }
        return ret;
    }

    /**
     * Builds its Gson on each call. For a conflict response, a plain GsonBuilder carries only the
     * custom deserializer for clazz; otherwise GsonHelper's Gson parses the text directly. On any
     * exception it logs the error and returns this cast to clazz.
     */
    public <T extends BaseDto> T fromJson(String json, Class<T> clazz, boolean isConflictResponse)
    {
        T ret;
        try
        {
            if (isConflictResponse)
            {
                // Build new GSON
                GsonBuilder gsonBuilder = new GsonBuilder();

                // Register a custom deserializer for response object
                gsonBuilder.registerTypeAdapter(clazz, new ConflictResponseDeserializer<T>());
                Gson gson = gsonBuilder.create();

                // Create DTO from json using custom deserializer
                ret = gson.fromJson(json, clazz);
            }
            else
            {
                Gson gson = GsonHelper.createGson();
                ret = gson.fromJson(json, clazz);
            }
        }
        catch (Exception e)
        {
            PosLogger.logException(e);
            ret = clazz.cast(this);
        }

        return ret;
    }

    public class ConflictResponseDeserializer<T> implements JsonDeserializer<T>
    {
        @Override
        public T deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException
        {
            // Given {"Response": {"Message": "x"}}, content is the inner object, which parses into
            // the requested type. A top level that is not an object throws here, and a missing
            // Response member gives a null element.
            JsonElement content = jsonElement.getAsJsonObject().get(CONFLICT_RESPONSE_OBJECT_NAME);

            // A separate Gson parses the content rather than the context, because the context
            // would route the same type back into this deserializer.
            Gson gson = GsonHelper.createGson();
            return gson.fromJson(content, type);
        }
    }
}
