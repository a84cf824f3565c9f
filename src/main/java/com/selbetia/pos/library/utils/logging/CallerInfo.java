/*
 * Builds a short "File.method()[line]" label for a frame higher up the call stack, for use in log
 * text. describeCaller moves the requested depth past its own frames. Three helpers then each take
 * a fresh stack trace and read the file name, method name and line number at that index. Each
 * helper is called directly from describeCaller, so the same index reaches the same frame in all
 * three traces. Missing parts are left out, and if none is found the result is null.
 */
package com.selbetia.pos.library.utils.logging;

public class CallerInfo {
    public static String describeCaller(int invocationStackDepth) {
        String result = "";

        // skip the frames of this class itself
        invocationStackDepth += 2;

        // In each helper's trace the helper is at index 0 and describeCaller at 1, so a requested
        // depth of 0 reaches describeCaller's direct caller.
        String callerClassName = getFileName2(invocationStackDepth);
        String callerMethodName = getMethodName2(invocationStackDepth);
        int callerLineNumber = getLineNumber2(invocationStackDepth);

        if (callerClassName != null) {
            // Keeps the file name up to its last dot, so "Foo.java" becomes "Foo".
            result += callerClassName.contains(".") ? callerClassName.substring(0, callerClassName.lastIndexOf('.')) : callerClassName;
        }

        if (callerMethodName != null) {
            if (result.length() > 0) {
                result += ".";
            }
            result += callerMethodName + "()";
        }

        // Frames with no line information report a negative number and are left out; e.g.
        // "Foo.java", "run" and 42 give "Foo.run()[42]".
        if (callerLineNumber > 0) {
            result += "[" + callerLineNumber + "]";
        }

        return result.isEmpty() ? null : result;
    }

    private static String getFileName2(int invocationStackDepth) {
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        if (stackTraceElements.length > invocationStackDepth) {
            StackTraceElement stackTraceElement = stackTraceElements[invocationStackDepth];
            String fileName = stackTraceElement.getFileName();
            if (fileName != null) {
                return fileName;
            }
        }
        return null;
    }

    private static String getMethodName2(int invocationStackDepth) {
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        if (stackTraceElements.length > invocationStackDepth) {
            StackTraceElement stackTraceElement = stackTraceElements[invocationStackDepth];
            String methodName = stackTraceElement.getMethodName();
            if (methodName != null) {
                return methodName;
            }
        }
        return null;
    }

    private static int getLineNumber2(int invocationStackDepth) {
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        if (stackTraceElements.length > invocationStackDepth) {
            StackTraceElement stackTraceElement = stackTraceElements[invocationStackDepth];
            return stackTraceElement.getLineNumber();
        }
        return -1;
    }
}
