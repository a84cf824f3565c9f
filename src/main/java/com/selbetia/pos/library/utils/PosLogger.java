/*
 * Static logging front end that sends each message to iM3Logger at a priority chosen from its
 * java.util.logging Level, and also copies it to FileHelper.logToFile2. The enabled flag gates
 * every entry point except logAlways, and the default tag and divider flag are static state shared
 * by all callers. Tags are cut to the text after their last dot before use. Helpers build
 * "Invoked" lines from CallerInfo, format HTTP request and response text, and dump object fields
 * by reflection, tracking the objects on the current path per thread to stop cycles.
 */
package com.selbetia.pos.library.utils;

import android.text.TextUtils;

import com.selbetia.pos.library.utils.logging.CallerInfo;
import com.selbetia.toolkit.utils.iM3Logger;

import org.apache.commons.lang3.ClassUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class PosLogger {
    /**
     * Default tag for logConfig, logException and logThrowable; setTag replaces it, and it is
     * shortened only when a message is written.
     */
    private static String tag = "im3pos";
    /**
     * Starts false, so nothing is logged until setEnabled(true) is called.
     */
    private static boolean enabled;
    /**
     * Separate from iM3Logger's own dividers; when true, log and logThrowableWithTag write a
     * 50-dash line before each message.
     */
    private static boolean useDividers = false;
    /**
     * Identity-based so objects whose equals() match are not confused; per thread so concurrent
     * dumps do not see each other's paths.
     */
    private static final ThreadLocal<Set<Object>> dumpPath = new ThreadLocal<Set<Object>>() {
        @Override
        protected Set<Object> initialValue() {
            return Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        }
    };

    /**
     * Besides the local flag, each call forces iM3Logger's dividers off and long-line wrapping on.
     */
    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
        iM3Logger.setEnabled(isEnabled);
        iM3Logger.setUseDividers(false);
        iM3Logger.setWrapLongLines(true);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setTag(String tag) {
        PosLogger.tag = tag;
        iM3Logger.setDefaultTag(tag);
    }

    public static void setUseDividers(boolean useDividers) {
        PosLogger.useDividers = useDividers;
    }

    public static void logConfig(CharSequence msg) {
        logConfigWithTag(tag, msg);
    }

    public static void logConfigWithTag(String tag, CharSequence msg) {
        log(Level.CONFIG, tag, msg);
    }

    /**
     * Produces "<caller> :: Invoked", or just "Invoked" when CallerInfo returns null for depth 1.
     */
    public static void logInvoked(Level level, String customTag) {
        if (!enabled) return;
        String callerDescription = "";

        String callerDesc = CallerInfo.describeCaller(1);
        if (callerDesc != null) {
            callerDescription += callerDesc;
        }

        if (callerDescription.length() > 0) {
            callerDescription += " :: ";
        }
        callerDescription += "Invoked";

        log(level, customTag, callerDescription);
    }

    /**
     * Example: arguments ("a", 5) give "<caller> :: Invoked with (\"a\", 5)"; Strings are quoted,
     * other values go through StringBuilder.append, so null prints as null, and a null or empty
     * array omits the parenthesised part.
     */
    public static void logInvokedWith(Level level, String customTag, Object... arguments) {
        if (!enabled) return;
        StringBuilder callerDescription = new StringBuilder();

        String callerDesc = CallerInfo.describeCaller(1);
        if (callerDesc != null) {
            callerDescription.append(callerDesc);
        }

        if (callerDescription.length() > 0) {
            callerDescription.append(" :: ");
        }
        callerDescription.append("Invoked");

        if (arguments != null && arguments.length > 0) {
            callerDescription.append(" with (");
            for (int i = 0; i < arguments.length; i++) {
                if (i > 0 && i < arguments.length) {
                    callerDescription.append(", ");
                }
                Object arg = arguments[i];
                if (arg instanceof String) {
                    callerDescription.append("\"").append(arg).append("\"");
                } else {
                    callerDescription.append(arg);
                }
            }
            callerDescription.append(")");
        }

        log(level, customTag, callerDescription.toString());
    }

    public static void logNested(Level level, String customTag, CharSequence msg) {
        if (!enabled) return;
        String chainString = "";

        // Caller two frames up, then the direct caller, joined as "outer -> inner"
        String directCallerDesc = CallerInfo.describeCaller(2);
        if (directCallerDesc != null) {
            chainString += directCallerDesc;
        }

        String currentCallerDesc = CallerInfo.describeCaller(1);
        if (currentCallerDesc != null) {
            if (chainString.length() > 0) {
                chainString += " -> ";
            }
            chainString += currentCallerDesc;
        }

        // When neither caller description is found, the message is logged alone with no separator;
        // a null msg is appended as "null".
        if (chainString.length() > 0) {
            chainString += " :: ";
        }
        chainString += msg;

        log(level, customTag, chainString);
    }

    /**
     * A null msg is logged as the text "null"; the divider, when enabled, goes out before the
     * message under the same short tag.
     */
    public static void log(Level level, String customTag, CharSequence msg) {
        if (!enabled) return;
        String shortTag = shortClassName(customTag);
        logDivider(shortTag);
        if (msg != null) {
            dispatchRecord(shortTag, new LogRecord(level, msg.toString()));
            FileHelper.logToFile2(shortTag,msg.toString());
        } else {
            dispatchRecord(shortTag, new LogRecord(level, "null"));
            FileHelper.logToFile2(shortTag,"null"  );
        }
    }

    /**
     * Like log, but written even while logging is disabled.
     */
    public static void logAlways(Level level, String customTag, CharSequence msg) {
        // Skips the enabled check and the divider; String.valueOf turns a null msg into "null".
        String shortTag = shortClassName(customTag);
        String text = String.valueOf(msg);
        dispatchRecord(shortTag, new LogRecord(level, text));
        FileHelper.logToFile2(shortTag, text);
    }

    /**
     * Maps by threshold on Level.intValue(): 1000 and up (SEVERE) to e, 900 (WARNING) to w, 800
     * (INFO) to i, 700 (CONFIG) to d, anything lower such as FINE to v. A custom level of 850
     * falls between WARNING and INFO and so goes to i.
     */
    private static void dispatchRecord(String tag, LogRecord record) {
        String msg = record.getMessage();
        if (msg == null) msg = "null";
        int recordLevel = record.getLevel().intValue();
        if (recordLevel >= Level.SEVERE.intValue()) {
            iM3Logger.e(tag, msg);
        } else if (recordLevel >= Level.WARNING.intValue()) {
            iM3Logger.w(tag, msg);
        } else if (recordLevel >= Level.INFO.intValue()) {
            iM3Logger.i(tag, msg);
        } else if (recordLevel >= Level.CONFIG.intValue()) {
            iM3Logger.d(tag, msg);
        } else {
            iM3Logger.v(tag, msg);
        }
    }

    public static void logException(Exception exception) {
        logThrowableWithTag(tag, exception);
    }

    public static void logThrowable(Throwable throwable) {
        logThrowableWithTag(tag, throwable);
    }

    /**
     * printStackTrace writes the full trace, including causes, into the string, which is always
     * logged at error priority whatever the throwable is.
     */
    public static void logThrowableWithTag(String tag, Throwable throwable) {
        if (!enabled) return;
        String shortTag = shortClassName(tag);

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        String stackTrace = sw.toString();

        logDivider(shortTag);

        iM3Logger.e(shortTag, stackTrace);
        FileHelper.logToFile2(shortTag,stackTrace    );
    }

    /**
     * The request-only variants pass status 0 and no response data, so the formatted text has no
     * response section and, without an exception, no "[Reference]" prefix.
     */
    public static void logRequest(String customTag, String descriptor, String url, String userAgent, Map<String, String> headers) {
        logExchange(customTag, descriptor, url, userAgent, headers, null, null, 0, null, null);
    }

    public static void logRequestWithException(String customTag, String descriptor, String url, String userAgent, Map<String, String> headers, Exception exception) {
        logExchange(customTag, descriptor, url, userAgent, headers, null, null, 0, null, exception);
    }

    public static void logRequestWithBody(String customTag, String descriptor, String url, String userAgent, Map<String, String> headers, String requestBody) {
        logExchange(customTag, descriptor, url, userAgent, headers, requestBody, null, 0, null, null);
    }

    public static void logRequestWithBodyException(String customTag, String descriptor, String url, String userAgent, Map<String, String> headers, String requestBody, Exception exception) {
        logExchange(customTag, descriptor, url, userAgent, headers, requestBody, null, 0, null, exception);
    }

    /**
     * Written at debug priority without a divider, even when useDividers is set.
     */
    private static void logExchange(String customTag, String descriptor, String url, String userAgent, Map<String, String> headers, String bodyContents, Map<String, String> responseHeaders, int statusCode, String responseBody, Exception exception) {
        if (!enabled) return;
        String shortTag = shortClassName(customTag);
        String headerInfo = formatExchangeFull(descriptor, url, userAgent, headers, bodyContents, responseHeaders, statusCode, responseBody, exception);

        iM3Logger.d(shortTag, headerInfo);
        FileHelper.logToFile2(shortTag,headerInfo    );
    }

    public static String formatExchange(String descriptor, String url, String userAgent, Map<String, String> requestHeaders, Map<String, String> responseHeaders, int statusCode, String responseBody) {
        return formatExchangeFull(descriptor, url, userAgent, requestHeaders, null, responseHeaders, statusCode, responseBody, null);
    }

    public static String formatExchangeWithBody(String descriptor, String url, String userAgent, Map<String, String> requestHeaders, String requestBody, Map<String, String> responseHeaders, int statusCode, String responseBody) {
        return formatExchangeFull(descriptor, url, userAgent, requestHeaders, requestBody, responseHeaders, statusCode, responseBody, null);
    }

    /**
     * Builds one multi-line string: request line, optional user agent, request headers, request
     * body, then a divider-separated response section and exception trace. Header lines follow the
     * maps' keySet iteration order.
     */
    public static String formatExchangeFull(String descriptor, String url, String userAgent, Map<String, String> requestHeaders, String requestBody, Map<String, String> responseHeaders, int statusCode, String responseBody, Exception exception) {
        String divider = makeDividerLine();

        StringBuilder headerInfo = new StringBuilder();
        // A status of zero or below counts as no response; the prefix marks text that has a
        // response or an exception.
        if (statusCode > 0 || exception != null) {
            headerInfo.append("[Reference] ");
        }
        headerInfo.append(descriptor).append(" Request URL: ").append(url);

        // The separate user agent line is skipped when the request headers already hold a value
        // under exactly the key "User-Agent" as the map's get sees it.
        if (!TextUtils.isEmpty(userAgent) && (requestHeaders == null || requestHeaders.get("User-Agent") == null)) {
            headerInfo.append("\n").append("User Agent: ").append(userAgent);
        }
        if (requestHeaders != null && requestHeaders.size() > 0) {
            headerInfo.append("\n");
            // With a response present the headers are labelled as the full set; on the
            // request-only path they are labelled as additional ones.
            if (statusCode > 0) {
                headerInfo.append("Request Headers (full):");
            } else {
                headerInfo.append("Request Headers (additional):");
            }
            for (String headerName : requestHeaders.keySet()) {
                headerInfo.append("\n").append("   ").append(headerName).append(" : ").append(requestHeaders.get(headerName));
            }
        }
        if (!TextUtils.isEmpty(requestBody)) {
            headerInfo.append("\n").append("Request Body: ").append(requestBody);
        }
        // Example: descriptor "GET", status 200, no response headers or body gives "[Reference]
        // GET Request URL: <url>", a dash line, then "Response Status: 200".
        if (statusCode > 0) {
            headerInfo.append("\n").append(divider);
            if (responseHeaders != null && responseHeaders.size() > 0) {
                headerInfo.append("\n").append("Response Headers:");
                for (String headerName : responseHeaders.keySet()) {
                    headerInfo.append("\n").append("   ").append(headerName).append(" : ").append(responseHeaders.get(headerName));
                }
            }
            headerInfo.append("\n").append("Response Status: ").append(statusCode);
            if (!TextUtils.isEmpty(responseBody)) {
                headerInfo.append("\n").append("Response Body: ").append(responseBody);
            }
        }
        // An exception trace comes after any response section, behind its own divider.
        if (exception != null) {
            headerInfo.append("\n").append(divider);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            exception.printStackTrace(pw);
            headerInfo.append("\n").append("Exception: ").append(sw.toString());
        }

        return headerInfo.toString();
    }

    /**
     * Shallow form: nested objects are printed through their toString rather than expanded.
     */
    public static void logObject(String customTag, String heading, Object object, boolean printAllFields) {
        logObjectDeep(customTag, heading, object, printAllFields, false);
    }

    /**
     * The whole dump becomes one CONFIG record, which dispatchRecord sends at debug priority; a
     * non-null heading is followed by a space.
     */
    public static void logObjectDeep(String customTag, String heading, Object object, boolean printAllFields, boolean deepEach) {
        if (!enabled) return;

        StringBuilder contents = new StringBuilder();
        if (heading != null) {
            contents.append(heading).append(" ");
        }

        contents = appendObjectFields(contents, customTag, object, printAllFields, deepEach, "");

        logConfigWithTag(customTag, contents.toString());
    }

    // Dumps the object's non-final fields via reflection; non-primitive values are expanded recursively when deepEach is set
    private static StringBuilder appendObjectFields(StringBuilder contents, String customTag, Object object, boolean printAllFields, boolean deepEach, String spacesPrepend) {
        if (object == null) {
            contents.append(spacesPrepend).append("[null]");
        } else {
            contents.append(spacesPrepend).append(object.getClass().getSimpleName()).append(":");
            // The object is added before its fields are read and removed in finally, so the set
            // holds only the chain of ancestors. Example: A.b points to B and B.a back to A;
            // dumping A prints B's a as "[back reference]", while an object reached twice from
            // separate branches is expanded both times.
            dumpPath.get().add(object);
            try {
                // getDeclaredFields covers only this class, not inherited fields, and includes
                // static fields; only final ones are skipped below.
                Field[] objectFields = object.getClass().getDeclaredFields();
                for (Field field : objectFields) {
                    if (Modifier.isFinal(field.getModifiers())) {
                        continue;
                    }
                    // Needed so private fields can be read by field.get.
                    field.setAccessible(true);
                    Object value = field.get(object);

                    boolean isString = (field.getType() == String.class);
                    boolean isEmptyString = (isString && value != null && TextUtils.isEmpty((CharSequence) value));
                    // With printAllFields false, fields holding null or an empty String are left
                    // out entirely.
                    if (value == null || isEmptyString) {
                        if (!printAllFields) continue;
                    }

                    contents.append("\n   ").append(spacesPrepend).append(field.getName()).append(": ");
                    if (value == null) {
                        contents.append("[null]");
                    } else if (isEmptyString) {
                        contents.append("\"\"");
                    } else if (isString) {
                        contents.append("\"").append(value).append("\"");
                    } else if (ClassUtils.isPrimitiveOrWrapper(value.getClass()) || !deepEach) {
                        contents.append(value);
                    } else if (dumpPath.get().contains(value)) {
                        contents.append("[back reference]");
                    } else {
                        contents.append("{\n");
                        // Objects already being dumped on the current path are printed as a back
                        // reference instead of being expanded again.
                        contents = appendObjectFields(contents, customTag, value, printAllFields, true, spacesPrepend + "   ");
                        contents.append("\n").append(spacesPrepend).append("   ").append("}");
                    }
                }
            } catch (IllegalAccessException exception) {
                // The remaining fields of this object are skipped, but the text built so far is
                // still returned and logged.
                logThrowableWithTag(customTag, exception);
            } finally {
                dumpPath.get().remove(object);
            }
        }
        return contents;
    }

    private static String shortClassName(String customTag) {
        // Example: "com.example.Foo" becomes "Foo"; with no dot lastIndexOf gives -1, so the whole
        // string is kept, and null stays null.
        return (customTag == null ? null : customTag.substring(customTag.lastIndexOf('.') + 1));
    }

    private static void logDivider(String customTag) {
        if(useDividers) {
            String divider = makeDividerLine();
            iM3Logger.d(customTag, divider);
            FileHelper.logToFile2(customTag, divider);
        }
    }

    private static String makeDividerLine() {
        // Fifty dashes, shared by the divider line and the sections of formatExchangeFull.
        char[] dashes = new char[50];
        Arrays.fill(dashes, '-');
        return new String(dashes);
    }
}
