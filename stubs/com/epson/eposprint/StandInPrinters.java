/*
 * Stand-in for the printers behind the Epson ePOS-Print and epsonio SDKs, which can't be had here: it is no
 * part of the SDK. A run or a test sets up the printers the app may find and open (by device type and name,
 * in code with add(), or at start with the system property epson.standin.printers="TYPE:NAME,..." where TYPE
 * is TCP, BLUETOOTH or USB), and reads back what was sent to each one: every job's commands (text, feeds,
 * cuts, drawer pulses ...) and its printed text. With the system property epson.standin.dir set, each job is
 * also appended as text to DIR/<name>.txt.
 */
package com.epson.eposprint;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInPrinters {
    /** Device types as Print.openPrinter takes them. */
    public static final int TCP = 0;
    public static final int BLUETOOTH = 1;
    public static final int USB = 2;

    private static final Map<String, Printer> printers = new LinkedHashMap<>();

    static {
        String preset = System.getProperty("epson.standin.printers");
        if (preset != null) {
            for (String entry : preset.split(",")) {
                int colon = entry.indexOf(':');
                if (colon > 0) {
                    String type = entry.substring(0, colon).trim().toUpperCase();
                    add("USB".equals(type) ? USB : "BLUETOOTH".equals(type) ? BLUETOOTH : TCP, entry.substring(colon + 1).trim());
                }
            }
        }
    }

    private StandInPrinters() {
    }

    /** Sets up a printer the app can find and open; an existing one of that name is returned as it is. */
    public static synchronized Printer add(int deviceType, String deviceName) {
        Printer printer = printers.get(deviceName);
        if (printer == null) {
            printer = new Printer(deviceType, deviceName);
            printers.put(deviceName, printer);
        }
        return printer;
    }

    public static synchronized Printer get(String deviceName) {
        return printers.get(deviceName);
    }

    public static synchronized List<Printer> ofType(int deviceType) {
        List<Printer> found = new ArrayList<>();
        for (Printer printer : printers.values()) {
            if (printer.deviceType == deviceType) {
                found.add(printer);
            }
        }
        return found;
    }

    public static synchronized void clear() {
        printers.clear();
    }

    /** One printer: what it was sent, job by job, and whether it is online. */
    public static final class Printer {
        public final int deviceType;
        public final String deviceName;
        private final List<List<String>> jobs = new ArrayList<>();
        private volatile boolean online = true;

        Printer(int deviceType, String deviceName) {
            this.deviceType = deviceType;
            this.deviceName = deviceName;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public boolean isOnline() {
            return online;
        }

        /** Each job's commands, e.g. "TEXT Total 1.00", "FEED 3", "CUT 1", "PULSE 0 0". */
        public synchronized List<List<String>> getJobs() {
            return Collections.unmodifiableList(new ArrayList<>(jobs));
        }

        /** The text of every job, a line break for each fed line. */
        public synchronized String getPrintedText() {
            StringBuilder text = new StringBuilder();
            for (List<String> job : jobs) {
                for (String command : job) {
                    if (command.startsWith("TEXT ")) {
                        text.append(command.substring(5));
                    } else if (command.startsWith("FEED ")) {
                        for (int i = Integer.parseInt(command.substring(5)); i > 0; i--) {
                            text.append('\n');
                        }
                    }
                }
            }
            return text.toString();
        }

        public synchronized int count(String commandName) {
            int count = 0;
            for (List<String> job : jobs) {
                for (String command : job) {
                    if (command.equals(commandName) || command.startsWith(commandName + " ")) {
                        count++;
                    }
                }
            }
            return count;
        }

        synchronized void print(List<String> commands) {
            if (commands.isEmpty()) {
                return;
            }
            jobs.add(new ArrayList<>(commands));
            String dir = System.getProperty("epson.standin.dir");
            if (dir != null) {
                File file = new File(dir, deviceName.replaceAll("[^A-Za-z0-9._-]", "_") + ".txt");
                try (FileWriter out = new FileWriter(file, true)) {
                    for (String command : commands) {
                        out.write(command + "\n");
                    }
                    out.write("--- end of job\n");
                } catch (IOException e) {
                    throw new IllegalStateException("Stand-in printer output not written to " + file, e);
                }
            }
        }
    }
}
