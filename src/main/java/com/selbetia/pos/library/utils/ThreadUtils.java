package com.selbetia.pos.library.utils;

/**
 * Static helpers only.
 */
public final class ThreadUtils
{
    /**
     * Returns a description with the following info:
     * <ul>
     * <li>The ID of the calling thread</li>
     * <li>The name of the calling thread</li>
     * <li>The current state of the calling thread</li>
     * </ul>
     */
    public static String getCurrentThreadInfo()
    {
        // Describes whichever thread calls it, e.g. "Id=1 / Name=main / State=RUNNABLE".
        Thread currentThread = Thread.currentThread();
        StringBuffer sb = new StringBuffer();
        sb.append("Id=");
        sb.append(currentThread.getId());
        sb.append(" / Name=");
        sb.append(currentThread.getName());
        sb.append(" / State=");
        sb.append(currentThread.getState());

        return sb.toString();
    }
}
