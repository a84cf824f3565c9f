/*
 * Wraps a web service transfer object so that its status can be queried and so that it can cross
 * Android Parcel boundaries. Writing puts two strings into the parcel: the DTO's canonical class
 * name, then its JSON from toJson(false). Reading loads that class by name and rebuilds the object
 * with the Gson instance from GsonHelper. Every query method tolerates a missing DTO and answers
 * false, null or -1 instead of throwing. The error-detail getters look first at the DTO's own
 * fields and then at its nested error object.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.enums.HttpStatusCode;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

public class Response<T extends BaseDto> implements Parcelable {

    /**
     * Required by the Parcelable contract; it is raw-typed, so a Response read back through it
     * carries no compile-time DTO type, and the cast in the parcel constructor is unchecked.
     */
    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };
    /**
     * Null when the Response was constructed with null or when reading from a parcel failed; the
     * status methods check this before touching the DTO.
     */
    private T mResponseDto;

    public Response(T dto) {
        this.mResponseDto = dto;
    }

    /**
     * Reads the strings in the same order that writeToParcel writes them, class name then JSON, so
     * the two methods must change together.
     */
    public Response(Parcel in) {
        try {
            String className = in.readString();
            String json = in.readString();
            Class aClass = Class.forName(className);
            mResponseDto = (T) GsonHelper.createGson().fromJson(json, aClass);
        } catch (Exception e) {
            PosLogger.logException(e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null DTO writes two null strings, so reading back fails in the constructor and yields
        // an empty Response.
        if (mResponseDto != null) {
            dest.writeString(mResponseDto.getClass().getCanonicalName());
            dest.writeString(mResponseDto.toJson(false));   
        } else {
            dest.writeString(null);
            dest.writeString(null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public T getDto(){
        return mResponseDto;
    }

    /**
     * Counts only OK and Created as success; Accepted is reported separately by isAccepted, so a
     * 202 response returns false here.
     */
    public boolean isSuccessful(){
        return mResponseDto != null
                && mResponseDto.getHttpStatusCode() != null
                && (mResponseDto.getHttpStatusCode() == HttpStatusCode.OK
                || mResponseDto.getHttpStatusCode() == HttpStatusCode.Created);
    }

    public boolean isAccepted() {
        return mResponseDto != null
                && mResponseDto.getHttpStatusCode() != null
                && mResponseDto.getHttpStatusCode() == HttpStatusCode.Accepted;
    }

    /**
     * Needs both conditions at once: a Conflict status with any other exception code returns
     * false, and so does TransactionLocked with any other status.
     */
    public boolean isLocked() {
        return mResponseDto != null
                && mResponseDto.getHttpStatusCode() != null
                && mResponseDto.getHttpStatusCode() == HttpStatusCode.Conflict
                && mResponseDto.getExceptionCode() != null
                && mResponseDto.getExceptionCode() == ExceptionCode.TransactionLocked;
    }

    /**
     * Reads the DTO's own exception code directly, not the nested-error fallback used by
     * getExceptionCode below, so a code present only in the error object is not matched. The same
     * holds for the password, auth token and register checks.
     */
    public boolean isProviderTimeout() {
        return mResponseDto != null && mResponseDto.getExceptionCode() != null
                && mResponseDto.getExceptionCode() == ExceptionCode.ProviderTimeout;
    }

    public boolean isTooManyRequests() {
        return mResponseDto != null && mResponseDto.getHttpStatusCode() != null
                && mResponseDto.getHttpStatusCode() == HttpStatusCode.TooManyRequests;
    }

    public boolean isPasswordExpired() {
        return mResponseDto != null && mResponseDto.getExceptionCode() != null
                && mResponseDto.getExceptionCode() == ExceptionCode.UserPasswordExpired;
    }

    public boolean isUnauthorized() {
        return mResponseDto != null
                && mResponseDto.getHttpStatusCode() != null
                && mResponseDto.getHttpStatusCode() == HttpStatusCode.Unauthorized;
    }

    public boolean isInvalidAuthToken() {
        return mResponseDto != null && mResponseDto.getExceptionCode() != null
                && mResponseDto.getExceptionCode() == ExceptionCode.AuthenticationTokenFailed;
    }

    public boolean isInvalidRegister() {
        return  mResponseDto != null && mResponseDto.getExceptionCode() != null
                && (mResponseDto.getExceptionCode() == ExceptionCode.RegisterUnassigned
                || mResponseDto.getExceptionCode() == ExceptionCode.RegisterNotFound);
    }

    public boolean isNotFound() {
        return mResponseDto != null
                && mResponseDto.getHttpStatusCode() != null
                && mResponseDto.getHttpStatusCode() == HttpStatusCode.NotFound;
    }

    public boolean isNotModified() {
        return mResponseDto != null
                && mResponseDto.getHttpStatusCode() != null
                && mResponseDto.getHttpStatusCode() == HttpStatusCode.NotModified;
    }

    public boolean isDtoNull() {
        return mResponseDto == null;
    }

    /**
     * For example, a Created response gives true, while an Accepted response or a ProviderTimeout
     * gives false. A missing DTO also gives false, although isRetryable treats it as retryable. A
     * locked 409 both resets the process id and counts as retryable.
     */
    public boolean shouldResetProcessId() {
        return mResponseDto != null && !isAccepted() && !isProviderTimeout();
    }

    /**
     * Whether the request should be retried: when there is no response, or the response is
     * accepted, locked (409 transaction locked), a provider timeout, or 429 (too many requests).
     *
     * @return true if the request should be retried
     */
    public boolean isRetryable() {
        return mResponseDto == null || isAccepted() || isLocked() || isProviderTimeout() || isTooManyRequests();
    }

    public HttpStatusCode getHttpStatusCode() {
        return mResponseDto != null ? mResponseDto.getHttpStatusCode() : null;
    }

    /**
     * Prefers the DTO's own message and falls back to the nested error's message only when that is
     * null. It returns null when both are absent or when there is no DTO, and the four getters
     * that follow use the same order.
     */
    public String getMessage() {
        if(mResponseDto != null){
            if(mResponseDto.getMessage() != null){
                return mResponseDto.getMessage();
            }else if(mResponseDto.getError() != null) {
                return mResponseDto.getError().getMessage();
            }
        }
        return null;
    }

    public String getMessageDetails() {
        if(mResponseDto != null){
            if(mResponseDto.getMessageDetails() != null){
                return mResponseDto.getMessageDetails();
            }else if(mResponseDto.getError() != null) {
                return mResponseDto.getError().getMessageDetails();
            }
        }
        return null;
    }

    public ExceptionCode getExceptionCode() {
        if(mResponseDto != null){
            if(mResponseDto.getExceptionCode() != null){
                return mResponseDto.getExceptionCode();
            }else if(mResponseDto.getError() != null) {
                return mResponseDto.getError().getExceptionCode();
            }
        }
        return null;
    }

    public String getExceptionType() {
        if(mResponseDto != null){
            if(mResponseDto.getExceptionType() != null){
                return mResponseDto.getExceptionType();
            }else if(mResponseDto.getError() != null) {
                return mResponseDto.getError().getExceptionType();
            }
        }
        return null;
    }

    public String getExceptionTitle() {
        if(mResponseDto != null){
            if(mResponseDto.getExceptionTitle() != null){
                return mResponseDto.getExceptionTitle();
            }else if(mResponseDto.getError() != null) {
                return mResponseDto.getError().getExceptionTitle();
            }
        }
        return null;
    }

    /**
     * Unboxes the Boolean from whichever level sets it first; if neither the DTO nor its error
     * sets the flag, the result is false rather than null.
     */
    public boolean isInternalError() {
        if(mResponseDto != null){
            if(mResponseDto.isInternalError() != null){
                return mResponseDto.isInternalError();
            }else if(mResponseDto.getError() != null && mResponseDto.getError().isInternalError() != null) {
                return mResponseDto.getError().isInternalError();
            }
        }
        return false;
    }

    /**
     * Returns -1 when neither the DTO nor its error carries an id, so a stored id of -1 cannot be
     * told apart from a missing one.
     */
    public long getExceptionId() {
        if(mResponseDto != null){
            if(mResponseDto.getExceptionId() != null){
                return mResponseDto.getExceptionId();
            }else if(mResponseDto.getError() != null && mResponseDto.getError().getExceptionId() != null) {
                return mResponseDto.getError().getExceptionId();
            }
        }
        return -1;
    }
}
