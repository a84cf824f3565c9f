/*
 * Wraps the point-of-sale back end's REST endpoints as static methods. Each method builds a URL
 * from the selected Server plus an API version segment, attaches headers, sends the request
 * through HttpClientUtils and turns the reply into a transfer object. The server and any extra
 * headers are static state, set through setServer and setExtraHeaders and shared by every later
 * call, so setServer has to come before any request. Most replies go through parseResponse, which
 * copies the HTTP status, headers and log text onto the object and re-parses conflict replies;
 * many list endpoints call fromJson directly instead. Every method that sends a request catches
 * all exceptions, logs them unless a logging flag is false, and returns null, so null means the
 * request or parsing failed.
 */
package com.selbetia.pos.library.webservices;

import android.text.TextUtils;

import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.utils.HttpClientUtils;
import com.selbetia.pos.library.utils.HttpClientUtils.HttpResult;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.expand.ExpandAccountDeviceParams;
import com.selbetia.pos.library.webservices.expand.ExpandAccountParams;
import com.selbetia.pos.library.webservices.expand.ExpandAgencyTemplateParams;
import com.selbetia.pos.library.webservices.expand.ExpandRoleParams;
import com.selbetia.pos.library.webservices.expand.ExpandTransactionParams;
import com.selbetia.pos.library.webservices.expand.ExpandUserParams;
import com.selbetia.pos.library.webservices.expand.ExpandUsersParams;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.query.CursorPagination;
import com.selbetia.pos.library.webservices.query.TransactionQuery;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.enums.FileUploadType;
import com.selbetia.pos.library.webservices.enums.HttpStatusCode;
import com.selbetia.pos.library.webservices.enums.ProviderType;
import com.selbetia.pos.library.webservices.transferobjects.AccountLocationResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.AccountResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.AliveDto;
import com.selbetia.pos.library.webservices.transferobjects.AuthTokenRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.AuthTokenResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.library.webservices.transferobjects.BatchCloseDto;
import com.selbetia.pos.library.webservices.transferobjects.BatchDto;
import com.selbetia.pos.library.webservices.transferobjects.CategoryListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ConstantsDto;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.CustomTransactionFieldsDto;
import com.selbetia.pos.library.webservices.transferobjects.DiscountProductAssnListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.DiscountResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ForgotPasswordRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.pos.library.webservices.transferobjects.GiftResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.GiftSwipedReplaceRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.GiftSwipedRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.IdentifierListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.LegacyLoyaltyProgramResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyProgramDto;
import com.selbetia.pos.library.webservices.transferobjects.ManualItemTaxListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.MessageListDto;
import com.selbetia.pos.library.webservices.transferobjects.ModifierListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ModifierSetAllAssnResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ModifierSetListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagProductAssnListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.PortalReportConfigDto;
import com.selbetia.pos.library.webservices.transferobjects.PortalReportConfigListDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductModifierSetAssnListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductTaxListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.PromotionListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.PromotionProductAssnListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProviderConfigDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareListDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterKeyRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterUpdateRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.RoleListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.SalesEventListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.SalesEventPromotionAssnListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.StationListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.TermsOfServiceAcceptanceRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionGroupDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionListDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionReceiptRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.UserListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.UserPinDto;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.UserUpdatePasswordNotAuthedRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.VersionResponseDto;

import cz.msebera.android.httpclient.client.utils.DateUtils;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.InputStreamEntity;

import java.io.File;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state: every member is static, so one selected server and one extra-header map
 * apply to all requests made in the process.
 */
public class ApiClient {

    /**
     * Read by every request method through getUrl inside its try block. While it is null, each of
     * those methods hits a NullPointerException, logs it and returns null rather than throwing. It
     * is protected, so subclasses and classes in this package can read or replace it directly.
     */
    protected static Server currentServer;
    /**
     * Optional map merged into every header set built by buildHeadersFull; null means no extra
     * headers. The caller's map reference is stored as is, so entries the caller changes later
     * show up in the requests built after that.
     */
    private static Map<String, String> extraHeaders;
    /**
     * Tag passed with every logged exception; it is the fully qualified class name.
     */
    private static final String LOG_TAG = ApiClient.class.getName();

    /**
     * Selects the target for all later requests. It must be called before any request method; a
     * switch affects only URLs built after it.
     */
    public static void setServer(Server server) {
        currentServer = server;
    }

    public static Server getServer() {
        return currentServer;
    }

    /**
     * Passing null turns the extra headers off again, because buildHeadersFull skips the merge
     * when the field is null.
     */
    public static void setExtraHeaders(Map<String, String> extraHeaders) {
        ApiClient.extraHeaders = extraHeaders;
    }

    /**
     * Plain header set: the JSON content headers, the API version, any extra headers and the token
     * when it is non-null. It never adds a process id or override headers. Passing null gives the
     * unauthenticated set used by the alive, token, reset-password and version calls.
     */
    protected static Map<String, String> buildHeaders(String authToken) {
        return buildHeadersWithOverride(authToken, false);
    }

    /**
     * Same as buildHeaders, but lets the caller ask for the override headers. They still appear
     * only when authToken is non-null, so updatePasswordNotAuthed, which passes null with override
     * true, gets none.
     */
    protected static Map<String, String> buildHeadersWithOverride(String authToken, boolean override) {
        return buildHeadersFull(authToken, (String) null, override);
    }

    /**
     * Starts a fresh HashMap on every call, so a caller such as uploadFile may change the result
     * without affecting other requests. Order matters: the defaults go in first and extraHeaders
     * next, so an extra entry can replace Content-Type, Accept or Api-Version. The token and the
     * process id go in last, so they win over an extra header of the same name.
     */
    protected static Map<String, String> buildHeadersFull(String authToken, String processId, boolean override) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", ContentType.APPLICATION_JSON.toString());
        headers.put("Accept", ContentType.APPLICATION_JSON.toString());
        // The API version header is always the string 6, whichever path version (v1, v2 or v3) the
        // URL itself uses.
        headers.put("Api-Version", String.valueOf(6));

        if (extraHeaders != null) {
            headers.putAll(extraHeaders);
        }
        // A null token leaves the header out entirely instead of sending an empty value.
        if (authToken != null) {
            headers.put("Authorization-Token", authToken);
        }
        // A null processId leaves this header out; only closeBatch, uploadTransactionGroup, the
        // gateway calls and the gift card activate, deactivate, reload and unload calls pass one.
        if (processId != null) {
            headers.put("ProcessId", processId);
        }

        // Override headers need both the flag and a non-null token. Each of the two is then added
        // only when its AppState value is above zero: a value of 0 leaves that header out, while a
        // value of 30 is sent as the text 30.
        if (override && authToken != null) {
            if (AppState.getTimeoutSeconds() > 0) {
                headers.put("UserIdOverride", String.valueOf(AppState.getTimeoutSeconds()));
            }
            if (AppState.getRetryCount() > 0) {
                headers.put("RegisterIdOverride", String.valueOf(AppState.getRetryCount()));
            }
        }

        return headers;
    }

    /**
     * Turns a raw HttpResult into an instance of clazz that carries the status mapped by
     * HttpStatusCode.fromKey, the response headers and the log text. newInstance needs an
     * accessible no-argument constructor on clazz. A body that is missing, blank, the word null,
     * or does not start with { or [ gives that fresh, otherwise empty instance. For example, a 204
     * reply with an empty body returns a new object whose status is fromKey(204) and whose data
     * fields are unset.
     */
    protected static <T extends BaseDto> T parseResponse(HttpResult httpResult, Class<T> clazz) {
        int statusCode = httpResult.getStatusCode();
        String body = httpResult.getBody();
        Map<String, String> headers = httpResult.getHeaders();
        String logEvent = httpResult.getLog();

        T object;
        try {
            object = clazz.newInstance();
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            BaseDto dto = new BaseDto();
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
            return clazz.cast(dto);
        }
        // JSON is recognised only by its first non-space character. A plain-text error page or a
        // bare number falls into this branch, and its text is not stored on the object.
        if (!isJsonObject(body) && !isJsonArray(body)) {

            object.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            object.setHttpHeaders(headers);
            object.setLogEvent(logEvent);

        } else {
            // Normal parse with the conflict flag off. fromJson returns a new object, which is why
            // the HTTP details are set after this call instead of on the instance made above.
            object = object.fromJson(body, clazz, false);
            object.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            object.setHttpHeaders(headers);
            object.setLogEvent(logEvent);

            // Conflicts (HTTP 409), other than a locked transaction, are re-parsed in their conflict format
            if (object.getHttpStatusCode() == HttpStatusCode.Conflict
                    && object.getExceptionCode() != ExceptionCode.TransactionLocked) {
                // The conflict status is read from the first parse before re-parsing, because the
                // second fromJson returns a new object that replaces this one. The status set on
                // that new object is this saved value, not the raw 409.
                HttpStatusCode conflictHttpStatusCode = object.getConflictHttpStatusCode();
                object = object.fromJson(body, clazz, true);
                object.setHttpStatusCode(conflictHttpStatusCode);
            }
        }
        return object;
    }

    /**
     * Leading spaces or newlines before the brace still count, because the body is trimmed first;
     * the empty-body check runs first so trim never sees null.
     */
    private static boolean isJsonObject(String body) {
        return !isEmptyBody(body) && body.trim().startsWith("{");
    }

    /**
     * Same test as isJsonObject, for a top-level array such as a bare list reply.
     */
    private static boolean isJsonArray(String body) {
        return !isEmptyBody(body) && body.trim().startsWith("[");
    }

    /**
     * TextUtils.isEmpty is true for null or zero length. The literal null is matched
     * case-insensitively after trimming, so a body of NULL surrounded by spaces also counts as
     * empty.
     */
    private static boolean isEmptyBody(String body) {
        return TextUtils.isEmpty(body) || body.trim().equalsIgnoreCase("null");
    }

    /**
     * Unauthenticated health check. The reply may be a bare JSON date, which becomes
     * serverCurrentDateTime with the status and headers already set. Anything that makes that
     * parse throw, including a null body at trim, falls back to parseResponse. A failure outside
     * the inner block, such as a null currentServer or a failed request, gives null.
     */
    public static AliveDto checkAlive() {
        AliveDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/alive", buildHeaders(null));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            try {
                dto = new AliveDto();
                dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
                dto.setHttpHeaders(headers);
                dto.setServerCurrentDateTime(GsonHelper.createGson().fromJson(body.trim(), Date.class));
            } catch (Exception ex) {
                // The body is not a bare date, so parse it as a regular response
                dto = parseResponse(httpResult, AliveDto.class);
            }
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * Logs in without a token. With trigger2FA the request goes to the /byaccount variant of the
     * same endpoint. Any expand parameters are appended after that suffix, so the query string
     * ends the URL. A null dto throws at toJson, and the method returns null.
     */
    public static AuthTokenResponseDto createAuthToken(AuthTokenRequestDto dto, ExpandUserParams expandUserParams, boolean trigger2FA) {
        try {
            // For example, trigger2FA true and no expand parameters give the v1 URL followed by
            // /authtokens/byaccount; with trigger2FA false the suffix is just /authtokens.
            String path = currentServer.getUrl("v1") + "/authtokens" + (trigger2FA ? "/byaccount" : "") + (expandUserParams != null ? expandUserParams.toQueryString() : "");
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeaders(null), jsonRequest);
            return parseResponse(httpResult, AuthTokenResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return null;
    }

    /**
     * The existing token is used twice: as the last path segment and as the Authorization-Token
     * header. The new request data travels as the JSON body of a PUT.
     */
    public static AuthTokenResponseDto updateAuthToken(String authToken, AuthTokenRequestDto dto, ExpandUserParams expandUserParams) {
        try {
            String path = currentServer.getUrl("v1") + "/authtokens/" + authToken + (expandUserParams != null ? expandUserParams.toQueryString() : "");
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.put(path, buildHeaders(authToken), jsonRequest);
            return parseResponse(httpResult, AuthTokenResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return null;
    }

    /**
     * Read-only lookup through parseResponse, so an empty or non-JSON reply still returns an
     * object that carries the status instead of null.
     */
    public static AccountResponseDto getAccounts(String authToken, ExpandAccountDeviceParams expandParams) {
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/accounts" + (expandParams != null ? expandParams.toQueryString() : ""), buildHeaders(authToken));
            return parseResponse(httpResult, AccountResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return null;
    }

    /**
     * Both ids are written as decimal text in the path. For example, account 12 and location 7
     * give /accounts/12/locations/7, followed by any expand query.
     */
    public static AccountLocationResponseDto getAccountLocation(String authToken, int accountId, int accountLocationId, ExpandAccountParams expandParams) {
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/accounts/" + String.valueOf(accountId) + "/locations/" + String.valueOf(accountLocationId) + (expandParams != null ? expandParams.toQueryString() : ""), buildHeaders(authToken));
            return parseResponse(httpResult, AccountLocationResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return null;
    }

    /**
     * Unlike most calls, this one passes the whole relative path, starting with the version
     * segment v2, to getUrl as one string. The base URL must therefore end in a slash, as the
     * preset servers do. The provider's key goes in the type query parameter.
     */
    public static ProviderConfigDto getProviderConfig(String authToken, int accountLocationId, ProviderType providerType) {
        ProviderConfigDto dto = null;
        try {
            // For location 42 this is v2/locations/42/provider?type= followed by the provider key.
            final String path = "v2" + "/locations/" + accountLocationId + "/provider?type=" + providerType.key;
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl(path), buildHeaders(authToken));
            dto = parseResponse(httpResult, ProviderConfigDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return dto;
    }

    /**
     * Parses with fromJson directly instead of parseResponse. There is no empty-body check, no
     * conflict re-parse and no log event. If the body cannot be parsed, or parsing yields null so
     * that the next setter throws, the exception is caught and the method returns null.
     */
    public static RegisterListResponseDto getRegisters(String authToken, int accountLocationId, String deviceIdentifier, int deviceType, ExpandAgencyTemplateParams expandParams) {
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/registers/list" +
                    "?accountLocationId=" + accountLocationId + "&deviceIdentifier=" + deviceIdentifier + "&deviceType=" + deviceType + (expandParams != null ? expandParams.toQueryString() : ""),
                    buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            RegisterListResponseDto dto = new RegisterListResponseDto();
            // fromJson returns a new object typed as the base class, hence the cast; the empty
            // instance above only serves to call it.
            dto = (RegisterListResponseDto) dto.fromJson(body);

            // Status and headers are copied after parsing because the parsed object replaces the
            // one created above.
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);

            return dto;
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return null;
    }

    /**
     * Single register by id through parseResponse, with any expand parameters appended straight
     * after the id segment.
     */
    public static RegisterResponseDto getRegister(String authToken, int accountLocationRegisterId, ExpandAgencyTemplateParams expandParams) {
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/registers/" + accountLocationRegisterId + (expandParams != null ? expandParams.toQueryString() : ""), buildHeaders(authToken));
            return parseResponse(httpResult, RegisterResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return null;
    }

    /**
     * Uses the v3 API and the singular /register/ segment, unlike the v1 /registers/ calls around
     * it. The key request is sent as a JSON POST body.
     */
    public static RegisterResponseDto postRegisterKey(String authToken, int accountLocationRegisterId, RegisterKeyRequestDto dto) {
        RegisterResponseDto responseDto = null;
        try {
            String path = currentServer.getUrl("v3") + "/register/" + accountLocationRegisterId + "/key";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeaders(authToken), jsonRequest);
            responseDto = parseResponse(httpResult, RegisterResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return responseDto;
    }

    /**
     * PUT of the update request to the same v1 path that getRegister reads from, parsed through
     * parseResponse.
     */
    public static RegisterResponseDto updateRegister(String authToken, int accountLocationRegisterId, RegisterUpdateRequestDto dto) {
        RegisterResponseDto responseDto = null;
        try {
            String path = currentServer.getUrl("v1") + "/registers/" + accountLocationRegisterId;
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.put(path, buildHeaders(authToken), jsonRequest);
            responseDto = parseResponse(httpResult, RegisterResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return responseDto;
    }

    /**
     * Uses the same direct-fromJson pattern as getRegisters. dto is reset to null in the catch, so
     * an object created before the failure is never returned.
     */
    public static RegisterHardwareListDto getRegisterHardware(String authToken, int accountLocationRegisterId) {
        RegisterHardwareListDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/registers/" + accountLocationRegisterId + "/hardware", buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new RegisterHardwareListDto();
            dto = (RegisterHardwareListDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * Sends the same list type that getRegisterHardware returns, as a PUT to the same path. Only a
     * status object comes back, not the stored list.
     */
    public static StatusResponseDto updateRegisterHardware(String authToken, int accountLocationRegisterId, RegisterHardwareListDto dto) {
        StatusResponseDto responseDto = null;
        try {
            String path = currentServer.getUrl("v1") + "/registers/" + accountLocationRegisterId + "/hardware";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.put(path, buildHeaders(authToken), jsonRequest);
            responseDto = parseResponse(httpResult, StatusResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return responseDto;
    }

    /**
     * POST with the caller's token; the acceptance request is sent as JSON, and the result is only
     * a status.
     */
    public static StatusResponseDto acceptTermsOfService(String authToken, TermsOfServiceAcceptanceRequestDto dto) {
        StatusResponseDto responseDto = null;
        try {
            String path = currentServer.getUrl("v1") + "/users/termsofservice";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeaders(authToken), jsonRequest);
            responseDto = parseResponse(httpResult, StatusResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return responseDto;
    }

    /**
     * User list fetched with the direct fromJson pattern; any expand-role query follows /users,
     * and any error gives null.
     */
    public static UserListResponseDto getUsers(String authToken, ExpandRoleParams expandRoleParams) {
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/users" + (expandRoleParams != null ? expandRoleParams.toQueryString() : ""), buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            UserListResponseDto dto = new UserListResponseDto();
            dto = (UserListResponseDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
            return dto;
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return null;
    }

    /**
     * Changes a password without a session. No token is sent, so although override is requested,
     * buildHeadersFull adds no override headers.
     */
    public static UserResponseDto updatePasswordNotAuthed(UserUpdatePasswordNotAuthedRequestDto dto) {
        UserResponseDto responseDto = null;
        try {
            String path = currentServer.getUrl("v1") + "/users/password";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.put(path, buildHeadersWithOverride(null, true), jsonRequest);
            responseDto = parseResponse(httpResult, UserResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return responseDto;
    }

    /**
     * Unauthenticated PUT; the outcome comes back only as a status object.
     */
    public static StatusResponseDto resetPassword(ForgotPasswordRequestDto dto) {
        StatusResponseDto responseDto = null;
        try {
            String path = currentServer.getUrl("v1") + "/users/resetpassword";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.put(path, buildHeaders(null), jsonRequest);
            responseDto = parseResponse(httpResult, StatusResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return responseDto;
    }

    /**
     * Role list fetched with the direct fromJson pattern; any exception, including a parse
     * failure, gives null after logging.
     */
    public static RoleListResponseDto getRoles(String authToken, int accountId) {
        RoleListResponseDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/roles?accountLocationId=" + accountId, buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new RoleListResponseDto();
            dto = (RoleListResponseDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * PUT with override headers. The target user is chosen by the id in the path, and the PIN data
     * travels in the JSON body.
     */
    public static StatusResponseDto updateUserPin(String authToken, UserPinDto userPinDto, int userId) {
        StatusResponseDto responseDto = null;
        try {
            String path = currentServer.getUrl("v1") + "/users/" + userId + "/pin";
            String jsonRequest = userPinDto.toJson();
            HttpResult httpResult = HttpClientUtils.put(path, buildHeadersWithOverride(authToken, true), jsonRequest);
            responseDto = parseResponse(httpResult, StatusResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return responseDto;
    }

    /**
     * The includeInactive=true query is fixed, so inactive categories are requested along with
     * active ones.
     */
    public static CategoryListResponseDto getCategories(String authToken) {
        CategoryListResponseDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/categories?includeInactive=true", buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new CategoryListResponseDto();
            dto = (CategoryListResponseDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * Paged product fetch through parseResponse. The query always ends with
     * allowPartialQuantity=true, whether or not a pagination filter is given.
     */
    public static ProductListResponseDto getProducts(String authToken, CursorPagination paginationFilter) {
        try {
            StringBuilder path = new StringBuilder();
            path.append(currentServer.getUrl("v1")).append("/products/products-paged");
            // The & appended after the filter means the filter's string must already open the
            // query with a question mark; without a filter, the code opens it itself. For example,
            // no filter gives /products/products-paged?allowPartialQuantity=true.
            if (paginationFilter != null) {
                path.append(paginationFilter.toQueryString());
                path.append("&");
            } else {
                path.append("?");
            }
            path.append("allowPartialQuantity=true");
            HttpResult httpResult = HttpClientUtils.get(path.toString(), buildHeaders(authToken));
            return parseResponse(httpResult, ProductListResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return null;
    }

    /**
     * Order entry tags fetched with the direct fromJson pattern and no query string; errors give
     * null.
     */
    public static OrderEntryTagListResponseDto getOrderEntryTags(String authToken) {
        OrderEntryTagListResponseDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/orderentrytag", buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new OrderEntryTagListResponseDto();
            dto = (OrderEntryTagListResponseDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * Paged association list. Without a filter the path has no query string. The local dto stays
     * null and is returned only after an exception, because success returns parseResponse
     * directly.
     */
    public static OrderEntryTagProductAssnListResponseDto getOrderEntryTagProductAssns(String authToken, CursorPagination paginationFilter) {
        OrderEntryTagProductAssnListResponseDto dto = null;
        try {
            StringBuilder path = new StringBuilder();
            path.append(currentServer.getUrl("v1")).append("/orderentrytagproductassn").append("/all").append("/productassn");
            if (paginationFilter != null) {
                path.append(paginationFilter.toQueryString());
            }
            HttpResult httpResult = HttpClientUtils.get(path.toString(), buildHeaders(authToken));
            return parseResponse(httpResult, OrderEntryTagProductAssnListResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return dto;
    }

    /**
     * Product tax links fetched page by page, like the other cursor-paginated calls. The filter
     * string is appended as is, and the local dto is returned only on failure.
     */
    public static ProductTaxListResponseDto getProductTaxes(String authToken, CursorPagination paginationFilter) {
        ProductTaxListResponseDto dto = null;
        try {
            StringBuilder path = new StringBuilder();
            path.append(currentServer.getUrl("v1")).append("/products/all/taxes-paged");
            if (paginationFilter != null) {
                path.append(paginationFilter.toQueryString());
            }
            HttpResult httpResult = HttpClientUtils.get(path.toString(), buildHeaders(authToken));
            return parseResponse(httpResult, ProductTaxListResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return dto;
    }

    /**
     * v3 manual-item tax list parsed with the direct fromJson pattern, so the reply gets no
     * conflict handling or log event.
     */
    public static ManualItemTaxListResponseDto getManualItemTaxes(String authToken) {
        ManualItemTaxListResponseDto dto = null;
        try {
            StringBuilder path = new StringBuilder();
            path.append(currentServer.getUrl("v3")).append("/tax/manualitem");
            HttpResult httpResult = HttpClientUtils.get(path.toString(), buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new ManualItemTaxListResponseDto();
            dto = (ManualItemTaxListResponseDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * requireGroups carries includeConfigurations as true or false. It is joined with & after the
     * expand string, or opens the query with a question mark when there is none, so the expand
     * string must begin its own query. For example, no expand parameters and false give
     * /discounts?requireGroups=false.
     */
    public static DiscountResponseDto getDiscounts(String authToken, boolean includeConfigurations, ExpandUsersParams expandParams) {
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/discounts" +
                            (expandParams != null ? expandParams.toQueryString() + "&requireGroups=" + includeConfigurations : "?requireGroups=" + includeConfigurations),
                    buildHeaders(authToken));
            return parseResponse(httpResult, DiscountResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return null;
    }

    /**
     * Discount-to-product links, paged by the optional cursor filter and parsed through
     * parseResponse.
     */
    public static DiscountProductAssnListResponseDto getDiscountProductAssns(String authToken, CursorPagination paginationFilter) {
        DiscountProductAssnListResponseDto dto = null;
        try {
            StringBuilder path = new StringBuilder();
            path.append(currentServer.getUrl("v1")).append("/discounts").append("/productassn");
            if (paginationFilter != null) {
                path.append(paginationFilter.toQueryString());
            }
            HttpResult httpResult = HttpClientUtils.get(path.toString(), buildHeaders(authToken));
            return parseResponse(httpResult, DiscountProductAssnListResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return dto;
    }

    /**
     * Promotion list fetched with the direct fromJson pattern; errors give null.
     */
    public static PromotionListResponseDto getPromotions(String authToken) {
        PromotionListResponseDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/salespromotions", buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new PromotionListResponseDto();
            dto = (PromotionListResponseDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * Promotion-to-product links, paged like the discount links but under /salespromotions.
     */
    public static PromotionProductAssnListResponseDto getPromotionProductAssns(String authToken, CursorPagination paginationFilter) {
        PromotionProductAssnListResponseDto dto = null;
        try {
            StringBuilder path = new StringBuilder();
            path.append(currentServer.getUrl("v1")).append("/salespromotions").append("/productassn");
            if (paginationFilter != null) {
                path.append(paginationFilter.toQueryString());
            }
            HttpResult httpResult = HttpClientUtils.get(path.toString(), buildHeaders(authToken));
            return parseResponse(httpResult, PromotionProductAssnListResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return dto;
    }

    /**
     * Sales events fetched with the direct fromJson pattern from /salesevents.
     */
    public static SalesEventListResponseDto getSalesEvents(String authToken) {
        SalesEventListResponseDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/salesevents", buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new SalesEventListResponseDto();
            dto = (SalesEventListResponseDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * Links between events and promotions live under /salespromotions/eventassn, not under
     * /salesevents.
     */
    public static SalesEventPromotionAssnListResponseDto getSalesEventPromotionAssns(String authToken, CursorPagination paginationFilter) {
        SalesEventPromotionAssnListResponseDto dto = null;
        try {
            StringBuilder path = new StringBuilder();
            path.append(currentServer.getUrl("v1")).append("/salespromotions").append("/eventassn");
            if (paginationFilter != null) {
                path.append(paginationFilter.toQueryString());
            }
            HttpResult httpResult = HttpClientUtils.get(path.toString(), buildHeaders(authToken));
            return parseResponse(httpResult, SalesEventPromotionAssnListResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return dto;
    }

    /**
     * Modifier list via direct fromJson; dto is reset to null in the catch.
     */
    public static ModifierListResponseDto getModifiers(String authToken) {
        ModifierListResponseDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/modifiers", buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new ModifierListResponseDto();
            dto = (ModifierListResponseDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * Modifier set list via direct fromJson, from a path separate from the association data below.
     */
    public static ModifierSetListResponseDto getModifierSets(String authToken) {
        ModifierSetListResponseDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/modifiersets", buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new ModifierSetListResponseDto();
            dto = (ModifierSetListResponseDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * All modifier-set associations in one unpaged request, parsed through parseResponse.
     */
    public static ModifierSetAllAssnResponseDto getModifierSetAllAssns(String authToken) {
        ModifierSetAllAssnResponseDto dto = null;
        try {
            String path = currentServer.getUrl("v1") + "/modifiersets/associations";
            HttpResult httpResult = HttpClientUtils.get(path, buildHeaders(authToken));
            dto = parseResponse(httpResult, ModifierSetAllAssnResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return dto;
    }

    /**
     * isFake only picks between the fakemodifiersetassn and modifiersetassn endpoints. The
     * pagination filter and the parsing are the same for both.
     */
    public static ProductModifierSetAssnListResponseDto getProductModifierSetAssns(String authToken, CursorPagination paginationFilter, boolean isFake) {
        try {
            StringBuilder path = new StringBuilder();
            if (isFake) {
                path.append(currentServer.getUrl("v1")).append("/products/fakemodifiersetassn");
            } else {
                path.append(currentServer.getUrl("v1")).append("/products/modifiersetassn");
            }
            if (paginationFilter != null) {
                path.append(paginationFilter.toQueryString());
            }
            HttpResult httpResult = HttpClientUtils.get(path.toString(), buildHeaders(authToken));
            return parseResponse(httpResult, ProductModifierSetAssnListResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return null;
    }

    /**
     * Both ids go into the path as decimal text, so account 3 and location 9 give
     * /accounts/3/locations/9/stations.
     */
    public static StationListResponseDto getStations(String authToken, int accountId, int accountLocationId) {
        StationListResponseDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/accounts/" + String.valueOf(accountId) + "/locations/" + String.valueOf(accountLocationId) + "/stations", buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new StationListResponseDto();
            dto = (StationListResponseDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * Message list fetched with the direct fromJson pattern; errors give null.
     */
    public static MessageListDto getMessages(String authToken) {
        MessageListDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/messages", buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new MessageListDto();
            dto = (MessageListDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * Custom tenders fetched with the direct fromJson pattern from the v1 API.
     */
    public static CustomTenderListResponseDto getCustomTenders(String authToken) {
        CustomTenderListResponseDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/customtenders", buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new CustomTenderListResponseDto();
            dto = (CustomTenderListResponseDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * Custom transaction field definitions come from the v3 API but are still parsed with the
     * direct fromJson pattern.
     */
    public static CustomTransactionFieldsDto getCustomTransactionFields(String authToken) {
        CustomTransactionFieldsDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v3") + "/customfield/account", buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new CustomTransactionFieldsDto();
            dto = (CustomTransactionFieldsDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * POST with both the process id and override headers; a null processId simply leaves that
     * header out.
     */
    public static BatchDto closeBatch(String authToken, BatchCloseDto batchCloseDto, String processId) {
        BatchDto dto = null;
        try {
            String path = currentServer.getUrl("v3") + "/batch/close";
            String jsonRequest = batchCloseDto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersFull(authToken, processId, true), jsonRequest);
            dto = parseResponse(httpResult, BatchDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return dto;
    }

    /**
     * Sends the same BatchCloseDto shape as closeBatch, but by PUT, with no process id header, and
     * only a status comes back.
     */
    public static StatusResponseDto mailXReport(String authToken, BatchCloseDto dto) {
        StatusResponseDto status = null;
        try {
            String path = currentServer.getUrl("v3") + "/batch/mail-xreport";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.put(path, buildHeadersWithOverride(authToken, true), jsonRequest);
            status = parseResponse(httpResult, StatusResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return status;
    }

    /**
     * Same as mailXReport except for the mail-zreport path.
     */
    public static StatusResponseDto mailZReport(String authToken, BatchCloseDto dto) {
        StatusResponseDto status = null;
        try {
            String path = currentServer.getUrl("v3") + "/batch/mail-zreport";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.put(path, buildHeadersWithOverride(authToken, true), jsonRequest);
            status = parseResponse(httpResult, StatusResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return status;
    }

    /**
     * No request is made and authToken is not used. The try only guards building six fixed
     * entries, which are returned with status OK and no headers.
     */
    public static PortalReportConfigListDto getPortalReportConfigs(String authToken) {
        // The report configurations are built locally rather than requested from the server

        PortalReportConfigListDto dto = null;
        try {
            dto = new PortalReportConfigListDto();
            dto.setHttpStatusCode(HttpStatusCode.OK);
            dto.setData(new ArrayList<PortalReportConfigDto>());

            PortalReportConfigDto configDto = null;

            // Entries are added in an order that differs from their ordinal values (3, 0, 1, 2, 5,
            // 4), so list position and ordinal do not match. Code that needs ordinal order must
            // sort on the ordinal.
            configDto = new PortalReportConfigDto();
            configDto.setOrdinal(3);
            configDto.setName("Merchant Settlement");
            configDto.setColor(0x71BDDE);
            configDto.setGlyph("e905");
            dto.getData().add(configDto);

            configDto = new PortalReportConfigDto();
            configDto.setOrdinal(0);
            configDto.setName("Sales Summary");
            configDto.setColor(0x71BDDE);
            configDto.setGlyph("e906");
            dto.getData().add(configDto);

            configDto = new PortalReportConfigDto();
            configDto.setOrdinal(1);
            configDto.setName("Profit Margin");
            configDto.setColor(0xD99950);
            configDto.setGlyph("e904");
            dto.getData().add(configDto);

            configDto = new PortalReportConfigDto();
            configDto.setOrdinal(2);
            configDto.setName("Prior Period Comparison");
            configDto.setColor(0xA993DB);
            configDto.setGlyph("e903");
            dto.getData().add(configDto);

            configDto = new PortalReportConfigDto();
            configDto.setOrdinal(5);
            configDto.setName("Sales Trend");
            configDto.setColor(0xA993DB);
            configDto.setGlyph("e905");
            dto.getData().add(configDto);

            configDto = new PortalReportConfigDto();
            configDto.setOrdinal(4);
            configDto.setName("Calendar");
            configDto.setColor(0xD99950);
            configDto.setGlyph("e900");
            dto.getData().add(configDto);

        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * Passes 0 and the logging flag to HttpClientUtils.get. With logging false, a caught exception
     * is also kept out of the log, so a failure shows only as a null return.
     */
    public static TransactionListDto getTransactions(String authToken, TransactionQuery transactionQueryFilter, boolean logging) {
        TransactionListDto dto = null;
        try {
            StringBuilder path = new StringBuilder();
            path.append(currentServer.getUrl("v3")).append("/transaction");
            if (transactionQueryFilter != null) {
                path.append(transactionQueryFilter.toQueryString());
            }
            // Override headers are requested here, so the AppState values reach the transaction
            // query when a token is present.
            HttpResult httpResult = HttpClientUtils.get(path.toString(), buildHeadersWithOverride(authToken, true), 0, logging);
            dto = parseResponse(httpResult, TransactionListDto.class);
        } catch (Exception ex) {
            if (logging) {
                PosLogger.logThrowableWithTag(LOG_TAG, ex);
            }
        }
        return dto;
    }

    /**
     * Passes -1 as the id, so fetchTransaction always takes the by-number branch.
     */
    public static TransactionDto getTransaction(String authToken, long transactionNumber, boolean logging) {
        return fetchTransaction(authToken, transactionNumber, -1, logging);
    }

    /**
     * Looks a transaction up by id only when transactionId is positive; zero or any negative value
     * falls back to the number. For example, number 1234 with id -1 gives
     * /transaction/1234/getbynumber under v3.
     */
    private static TransactionDto fetchTransaction(String authToken, long transactionNumber, long transactionId, boolean logging) {
        try {
            StringBuilder path = new StringBuilder();
            path.append(currentServer.getUrl("v3")).append("/transaction/");
            if (transactionId > 0) {
                path.append(transactionId).append("/getbyid");
            } else {
                path.append(transactionNumber).append("/getbynumber");
            }
            HttpResult httpResult = HttpClientUtils.get(path.toString(), buildHeadersWithOverride(authToken, true), 0, logging);
            return parseResponse(httpResult, TransactionDto.class);
        } catch (Exception ex) {
            if (logging) {
                PosLogger.logThrowableWithTag(LOG_TAG, ex);
            }
        }
        return null;
    }

    /**
     * PUT of the whole group, with the process id and override headers. heartbeatDue and logging
     * go straight to HttpClientUtils.put, and logging also controls whether a caught exception is
     * logged.
     */
    public static TransactionGroupDto uploadTransactionGroup(String authToken, String processId, TransactionGroupDto dto, int heartbeatDue, boolean logging) {
        TransactionGroupDto transactionGroupDto = null;
        try {
            String path = currentServer.getUrl("v3") + "/transactiongroup/upload";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.put(path, buildHeadersFull(authToken, processId, true), jsonRequest, heartbeatDue, logging);
            transactionGroupDto = parseResponse(httpResult, TransactionGroupDto.class);
        } catch (Exception ex) {
            if (logging) {
                PosLogger.logThrowableWithTag(LOG_TAG, ex);
            }
        }
        return transactionGroupDto;
    }

    /**
     * Although it fetches a receipt, this is a PUT carrying the request DTO as JSON. The reply is
     * parsed as a full TransactionDto, with any expand query after /receipt.
     */
    public static TransactionDto getTransactionReceipt(String authToken, TransactionReceiptRequestDto transactionReceiptRequestDto, long transactionId, ExpandTransactionParams expandTransactionParams) {
        try {
            String path = currentServer.getUrl("v1") + "/transactions/" + transactionId + "/receipt" + (expandTransactionParams != null ? expandTransactionParams.toQueryString() : "");
            String jsonRequest = transactionReceiptRequestDto.toJson();
            HttpResult httpResult = HttpClientUtils.put(path, buildHeadersWithOverride(authToken, true), jsonRequest);
            return parseResponse(httpResult, TransactionDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return null;
    }

    /**
     * The gateway calls share one shape: a JSON POST to a v3 /gateway/ path with the process id
     * and override headers, parsed into GatewayDto. An HTTP error reply still yields a GatewayDto
     * with that status; null means an exception was caught.
     */
    public static GatewayDto gatewaySale(String authToken, String processId, GatewayDto dto) {
        GatewayDto gatewayDto = null;
        try {
            String path = currentServer.getUrl("v3") + "/gateway/sale";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersFull(authToken, processId, true), jsonRequest);
            gatewayDto = parseResponse(httpResult, GatewayDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return gatewayDto;
    }

    /**
     * Same request shape as gatewaySale, sent to the auth path.
     */
    public static GatewayDto gatewayAuth(String authToken, String processId, GatewayDto dto) {
        GatewayDto gatewayDto = null;
        try {
            String path = currentServer.getUrl("v3") + "/gateway/auth";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersFull(authToken, processId, true), jsonRequest);
            gatewayDto = parseResponse(httpResult, GatewayDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return gatewayDto;
    }

    /**
     * Same request shape as gatewaySale, sent to the capture path; the GatewayDto passed in is
     * serialised whole as the body.
     */
    public static GatewayDto gatewayCapture(String authToken, String processId, GatewayDto dto) {
        GatewayDto gatewayDto = null;
        try {
            String path = currentServer.getUrl("v3") + "/gateway/capture";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersFull(authToken, processId, true), jsonRequest);
            gatewayDto = parseResponse(httpResult, GatewayDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return gatewayDto;
    }

    /**
     * Same request shape as gatewaySale, sent to the void path.
     */
    public static GatewayDto gatewayVoid(String authToken, String processId, GatewayDto dto) {
        GatewayDto gatewayDto = null;
        try {
            String path = currentServer.getUrl("v3") + "/gateway/void";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersFull(authToken, processId, true), jsonRequest);
            gatewayDto = parseResponse(httpResult, GatewayDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return gatewayDto;
    }

    /**
     * Same request shape as gatewaySale, sent to the refund path.
     */
    public static GatewayDto gatewayRefund(String authToken, String processId, GatewayDto dto) {
        GatewayDto gatewayDto = null;
        try {
            String path = currentServer.getUrl("v3") + "/gateway/refund";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersFull(authToken, processId, true), jsonRequest);
            gatewayDto = parseResponse(httpResult, GatewayDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return gatewayDto;
    }

    /**
     * GET with the card number as the last path segment. It has no body and no process id, but it
     * does request override headers.
     */
    public static GatewayDto getGiftCardBalance(String authToken, String cardNumber) {
        GatewayDto dto = null;
        try {
            String path = currentServer.getUrl("v3") + "/gateway/giftcard-balance/" + cardNumber;
            HttpResult httpResult = HttpClientUtils.get(path, buildHeadersWithOverride(authToken, true));
            dto = parseResponse(httpResult, GatewayDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return dto;
    }

    /**
     * Gift card activation uses the same POST shape and headers as the gateway payment calls.
     */
    public static GatewayDto giftCardActivate(String authToken, String processId, GatewayDto dto) {
        GatewayDto gatewayDto = null;
        try {
            String path = currentServer.getUrl("v3") + "/gateway/giftcard-activate";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersFull(authToken, processId, true), jsonRequest);
            gatewayDto = parseResponse(httpResult, GatewayDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return gatewayDto;
    }

    /**
     * Deactivation mirrors giftCardActivate, with its own path.
     */
    public static GatewayDto giftCardDeactivate(String authToken, String processId, GatewayDto dto) {
        GatewayDto gatewayDto = null;
        try {
            String path = currentServer.getUrl("v3") + "/gateway/giftcard-deactivate";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersFull(authToken, processId, true), jsonRequest);
            gatewayDto = parseResponse(httpResult, GatewayDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return gatewayDto;
    }

    /**
     * Reload mirrors giftCardActivate, with its own path.
     */
    public static GatewayDto giftCardReload(String authToken, String processId, GatewayDto dto) {
        GatewayDto gatewayDto = null;
        try {
            String path = currentServer.getUrl("v3") + "/gateway/giftcard-reload";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersFull(authToken, processId, true), jsonRequest);
            gatewayDto = parseResponse(httpResult, GatewayDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return gatewayDto;
    }

    /**
     * Unload mirrors giftCardActivate, with its own path.
     */
    public static GatewayDto giftCardUnload(String authToken, String processId, GatewayDto dto) {
        GatewayDto gatewayDto = null;
        try {
            String path = currentServer.getUrl("v3") + "/gateway/giftcard-unload";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersFull(authToken, processId, true), jsonRequest);
            gatewayDto = parseResponse(httpResult, GatewayDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return gatewayDto;
    }

    /**
     * Unlike the other gateway gift card operations, this one sends no process id header, only the
     * override headers.
     */
    public static GatewayDto giftCardReplace(String authToken, GatewayDto dto) {
        GatewayDto gatewayDto = null;
        try {
            String path = currentServer.getUrl("v3") + "/gateway/giftcard-replace";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersWithOverride(authToken, true), jsonRequest);
            gatewayDto = parseResponse(httpResult, GatewayDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return gatewayDto;
    }

    /**
     * Unauthenticated. It sends the agency id, the running build's version code from AppState and
     * the device type key as query parameters.
     */
    public static VersionResponseDto getLatestVersion(int agencyId, DeviceType deviceType) {
        VersionResponseDto dto = null;
        try {
            String path = currentServer.getUrl("v1") + "/version/latest?agencyId=" + String.valueOf(agencyId) + "&currentBuildVersion=" + String.valueOf(AppState.getAppVersionCode()) + "&type=" + deviceType.key;
            HttpResult httpResult = HttpClientUtils.get(path, buildHeaders(null));
            dto = parseResponse(httpResult, VersionResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return dto;
    }

    /**
     * Takes a full URL rather than a server path, and sends only its own header map, without the
     * JSON, API-version, extra or token headers. Unless force is set, it sends If-Modified-Since
     * with the local file's last-modified time. File.lastModified returns 0 for a missing file, so
     * the header then carries the Unix epoch.
     */
    public static StatusResponseDto downloadFile(String url, String destinationFilePath, boolean force) {
        StatusResponseDto statusResponseDto = null;
        try {
            Map<String, String> headers = new HashMap<String, String>();
            if (!force) {
                File localFile = new File(destinationFilePath);
                long localFileModified = localFile.lastModified();
                // DateUtils.formatDate renders the time in GMT, which matches the literal GMT in
                // the pattern.
                headers.put("If-Modified-Since", DateUtils.formatDate(new Date(localFileModified), "EEE, dd MMM yyyy HH:mm:ss 'GMT'"));
            }
            // getToFile writes the file. The reply is then wrapped by parseResponse so the caller
            // gets its status, such as a 304 reply.
            HttpResult httpResult = HttpClientUtils.getToFile(url, headers, destinationFilePath, 1000 * 60);
            statusResponseDto = parseResponse(httpResult, StatusResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return statusResponseDto;
    }

    /**
     * Streams a file body through postStream, with the metadata in the query string. description
     * and md5Hash are URL-encoded as UTF-8; for example, a description of Daily log becomes
     * Daily+log. A null description or hash makes URLEncoder throw, which is caught and gives
     * null.
     */
    public static StatusResponseDto uploadFile(String authToken, FileUploadType fileUploadType, String description, String md5Hash, boolean compressed, InputStreamEntity entity, boolean logging) {
        StatusResponseDto dto = null;
        try {
            String path = currentServer.getUrl("v3") + "/file/upload" + "?fileUploadType=" + String.valueOf(fileUploadType.key) + "&description=" + URLEncoder.encode(description, "UTF-8") + "&hash=" + URLEncoder.encode(md5Hash, "UTF-8") + "&compressed=" + String.valueOf(compressed);
            Map<String, String> headers = buildHeadersWithOverride(authToken, true);
            // Replaces the JSON Content-Type set by buildHeadersFull. This touches only this
            // request, because each call gets its own map.
            headers.put("Content-Type", "application/octet-stream");
            HttpResult httpResult = HttpClientUtils.postStream(path, headers, entity, -1, logging);
            dto = parseResponse(httpResult, StatusResponseDto.class);
        } catch (Exception ex) {
            if (logging) {
                PosLogger.logThrowableWithTag(LOG_TAG, ex);
            }
        }
        return dto;
    }

    /**
     * Older loyalty program, from the v1 location path, with its own response type.
     */
    public static LegacyLoyaltyProgramResponseDto getLegacyLoyaltyProgram(String authToken) {
        LegacyLoyaltyProgramResponseDto dto = null;
        try {
            String path = currentServer.getUrl("v1") + "/loyalty/location/program";
            HttpResult httpResult = HttpClientUtils.get(path, buildHeaders(authToken));
            dto = parseResponse(httpResult, LegacyLoyaltyProgramResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return dto;
    }

    /**
     * Current loyalty program, from the v3 path, parsed through parseResponse.
     */
    public static LoyaltyProgramDto getLoyaltyProgram(String authToken) {
        LoyaltyProgramDto dto = null;
        try {
            String path = currentServer.getUrl("v3") + "/loyalty/program";
            HttpResult httpResult = HttpClientUtils.get(path, buildHeaders(authToken));
            dto = parseResponse(httpResult, LoyaltyProgramDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return dto;
    }

    /**
     * The value endpoint may answer with a bare decimal number. That number is read into amount,
     * with status and headers already set. For example, a body of 12.50 followed by a newline is
     * trimmed and parsed as 12.50, while a JSON object makes BigDecimal throw
     * NumberFormatException.
     */
    public static GiftResponseDto getGiftSwipedValue(String authToken, GiftSwipedRequestDto dto) {
        GiftResponseDto giftResponseDto = null;
        try {
            String path = currentServer.getUrl("v1") + "/gift/swiped/value";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersWithOverride(authToken, true), jsonRequest);
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();

            try {
                giftResponseDto = new GiftResponseDto();
                giftResponseDto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
                giftResponseDto.setHttpHeaders(headers);
                giftResponseDto.setAmount(new BigDecimal(body.trim()));
            } catch (Exception ex) {
                // The body is not a bare amount, so parse it as a regular response
                giftResponseDto = parseResponse(httpResult, GiftResponseDto.class);
            }
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            giftResponseDto = null;
        }
        return giftResponseDto;
    }

    /**
     * POST with override headers; the swiped card data travels as JSON, and only a status returns.
     */
    public static StatusResponseDto deactivateGiftSwiped(String authToken, GiftSwipedRequestDto dto) {
        StatusResponseDto statusResponseDto = null;
        try {
            String path = currentServer.getUrl("v1") + "/gift/swiped/deactivate";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersWithOverride(authToken, true), jsonRequest);
            statusResponseDto = parseResponse(httpResult, StatusResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return statusResponseDto;
    }

    /**
     * Sends the replace request, which has its own request type, to the swiped gift replace path;
     * only a status returns.
     */
    public static StatusResponseDto replaceGiftSwiped(String authToken, GiftSwipedReplaceRequestDto dto) {
        StatusResponseDto statusResponseDto = null;
        try {
            String path = currentServer.getUrl("v1") + "/gift/swiped/replace";
            String jsonRequest = dto.toJson();
            HttpResult httpResult = HttpClientUtils.post(path, buildHeadersWithOverride(authToken, true), jsonRequest);
            statusResponseDto = parseResponse(httpResult, StatusResponseDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return statusResponseDto;
    }

    /**
     * Both ints go into the accounts path as decimal text; the reply is parsed with the direct
     * fromJson pattern.
     */
    public static IdentifierListResponseDto getIdentifiers(String authToken, int agencyId, int accountId) {
        IdentifierListResponseDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v1") + "/accounts/" + String.valueOf(agencyId) + "/locations/" + String.valueOf(accountId) + "/identifiers", buildHeaders(authToken));
            int statusCode = httpResult.getStatusCode();
            Map<String, String> headers = httpResult.getHeaders();
            String body = httpResult.getBody();
            dto = new IdentifierListResponseDto();
            dto = (IdentifierListResponseDto) dto.fromJson(body);
            dto.setHttpStatusCode(HttpStatusCode.fromKey(statusCode));
            dto.setHttpHeaders(headers);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
            dto = null;
        }
        return dto;
    }

    /**
     * Constants come from the v3 API through parseResponse, so an empty body still yields an
     * object with the status.
     */
    public static ConstantsDto getConstants(String authToken) {
        ConstantsDto dto = null;
        try {
            HttpResult httpResult = HttpClientUtils.get(currentServer.getUrl("v3") + "/constant", buildHeaders(authToken));
            dto = parseResponse(httpResult, ConstantsDto.class);
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(LOG_TAG, ex);
        }
        return dto;
    }

    /**
     * Each preset joins its server text and path part once, in the constructor. Custom keeps a
     * null base and reads the shared static customBaseUrl on every call.
     */
    public static enum Server {

        Production("https://api.pos.example", "/api/"),        // Production URL
        UAT("https://uatapi.pos.example", "/api/"),            // UAT URL
        Demo("https://demoapi.pos.example", "/api/"),          // Demo URL
        Test("https://testapi.pos.example", "/api/"),          // Test URL
        Dev("https://devapi.pos.example", "/api/"),            // Dev URL
        CustomPreset("http://10.48.68.105:45457", "/api/"),

        Custom;                                                // Allow App to dynamically set the custom URL

        /**
         * Static, so one custom URL is shared by the whole process, and a change applies from the
         * next getUrl call. It must end with a slash, as the preset bases do, because getUrl
         * appends the version with no separator.
         */
        private static String customBaseUrl;
        /**
         * Fixed for every preset constant; null only for Custom, and that null is what makes the
         * getters switch to customBaseUrl.
         */
        private final String baseUrl;

        private Server() {
            baseUrl = null;
        }

        private Server(String baseUrlServer, String baseUrlPath) {
            baseUrl = new StringBuilder().append(baseUrlServer).append(baseUrlPath).toString();
        }

        /**
         * Returns the preset base, or the current customBaseUrl for Custom, which may still be
         * null if it was never set.
         */
        public String getBaseUrl() {
            return (baseUrl == null ? customBaseUrl : baseUrl);
        }

        /**
         * Appends the version text directly. For a preset ending in /api/, getUrl with v3 gives
         * that base followed by v3. If Custom is selected before setCustomBaseUrl, string
         * concatenation yields the text null followed by the version, and the request then fails.
         */
        public String getUrl(String apiVersion) {
            return (baseUrl == null ? customBaseUrl + apiVersion : baseUrl + apiVersion);
        }

        /**
         * Affects only the Custom constant, because the presets keep their own non-null base.
         */
        public static void setCustomBaseUrl(String url) {
            customBaseUrl = url;
        }
    }
}
