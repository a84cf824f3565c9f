package com.landicorp.emv.comm.api;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the Landi communication SDK (see CommunicationManagerBase): the one
 * simulated card reader that every channel reaches. It answers reader commands (CLA FF) the way a
 * reader frames them: response data followed by the status word 9000. Version, capabilities,
 * battery, magnetic swipe and encrypted data status requests get sample data. It keeps the data
 * object lists (DOLs) it is configured with, and a chip test card (the swiped card's account) sits
 * in it: a transaction start is answered with the amount DOL, the transaction data with the online
 * DOL (the card asks to go online) and the completion with the response DOL (the card approves when
 * the host did). Each listed element gets the card's value in its full listed length, or bytes
 * 01, 02, ... where the card has none; variable-length binary data comes after a two-byte length.
 * Other FF commands get 9000 alone; anything else gets 6D00 (instruction not supported).
 */
public final class SimulatedReader {
    static final String LIB_VERSION = "simulated-1.0";
    static final String BLUETOOTH_ADDRESS = "00:11:22:33:44:55";
    static final String USB_NAME = "/dev/bus/usb/001/002";
    private static final String SERIAL = "SIM0000000000000001";
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final Map<Integer, byte[]> dols = new HashMap<Integer, byte[]>();
    private static final Map<Integer, byte[]> CARD = new HashMap<Integer, byte[]>();
    private static final Set<Integer> VARIABLE = new HashSet<Integer>(Arrays.asList(0x4F, 0x84, 0x9F06, 0x57, 0x9F10, 0xDF8223, 0xDF8225));
    private static final int CID = 0x9F27;

    static {
        CARD.put(0x84, hex("A0000000031010"));
        CARD.put(0x50, "VISA CREDIT".getBytes(StandardCharsets.US_ASCII));
        CARD.put(0x57, hex("4761739001010010D30122011000000000000F"));
        CARD.put(0x5F34, hex("01"));
        CARD.put(0x5F20, "TEST/CARD".getBytes(StandardCharsets.US_ASCII));
        CARD.put(0x82, hex("1800"));
        CARD.put(0x9F26, hex("8E19ED4BCF1C4D2A"));
        CARD.put(0x9F10, hex("06010A03A00000"));
        CARD.put(0x9F36, hex("0001"));
        CARD.put(0x9F37, hex("9F5A3B21"));
        CARD.put(0x95, hex("0000008000"));
        CARD.put(0x9F34, hex("1F0302"));
        CARD.put(0x9B, hex("E800"));
    }

    private SimulatedReader() {
    }

    static DeviceInfo device(CommunicationManagerBase.DeviceCommunicationChannel channel) {
        switch (channel) {
            case AUDIOJACK:
                return new DeviceInfo("AUDIOJACK", "AUDIOJACK", channel, 0);
            case BLUETOOTH:
                return new DeviceInfo("RP450c-SIMULATED", BLUETOOTH_ADDRESS, channel, -60);
            default:
                return new DeviceInfo(USB_NAME, "SIMULATED-USB-READER", CommunicationManagerBase.DeviceCommunicationChannel.USB, 0);
        }
    }

    /** The reader's answer to one command, or null when it gives none. */
    public static byte[] answer(byte[] command) {
        if (command == null || command.length < 2) {
            return null;
        }
        if (command[0] != (byte) 0xFF) {
            return new byte[]{0x6D, 0x00};
        }
        int ins = command[1] & 0xFF;
        int p1 = command.length > 2 ? command[2] & 0xFF : 0;
        if (ins == 0x00 && p1 == 0x01) {
            return withStatus(version());
        } else if (ins == 0x00 && p1 == 0x02) {
            return withStatus(capabilities());
        } else if (ins == 0x88 && p1 == 0x00) {
            return withStatus(new byte[]{90});
        } else if (ins == 0x03) {
            return withStatus(swipe());
        } else if (ins == 0x81 && p1 == 0x07 && command.length >= 6) {
            int length = ((command[4] & 0xFF) << 8) | (command[5] & 0xFF);
            dols.put(command[3] & 0xFF, Arrays.copyOfRange(command, 6, Math.min(command.length, 6 + length)));
        } else if (ins == 0x81 && p1 == 0x10) {
            return withStatus(dolValues(0, dols.get(0), 0x80));
        } else if (ins == 0x81 && p1 == 0x13) {
            return withStatus(dolValues(1, dols.get(1), 0x80));
        } else if (ins == 0x81 && p1 == 0x15) {
            // the card's final cryptogram: a TC when the host approved (result of online processing 01), else an AAC
            byte[] online = tlvValue(command, 0xDF39);
            return withStatus(dolValues(0, dols.get(2), online != null && online.length == 1 && online[0] == 1 ? 0x40 : 0x00));
        } else if (ins == 0x84) {
            return withStatus(ksn());
        }
        return OK.clone();
    }

    /**
     * The extended version answer: hardware type, firmware, kernel, file, hardware, bootloader and
     * configuration versions, then OS and four file versions, the Bluetooth name and the serial.
     */
    private static byte[] version() {
        StringBuilder text = new StringBuilder();
        text.append(pad("RP450c", 16)).append(pad("FW 1.0.0", 64)).append(pad("EMV L2 4.3", 64))
                .append(pad("FILE 1.0", 64)).append(pad("HW 1.0", 10)).append(pad("BOOT 1.0", 10))
                .append(pad("CFG 1.0", 10)).append(pad("OS 1.0", 64));
        for (int i = 0; i < 4; i++) {
            text.append(pad("", 64));
        }
        text.append(pad(BLUETOOTH_ADDRESS, 32)).append(SERIAL);
        return text.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A 13-byte capability header followed by the serial number. */
    private static byte[] capabilities() {
        byte[] header = {0x01, 0x60, 0x08, (byte) 0xC8, 0x00, 0x00, 0x01, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte[] serial = SERIAL.getBytes(StandardCharsets.US_ASCII);
        byte[] data = Arrays.copyOf(header, header.length + serial.length);
        System.arraycopy(serial, 0, data, header.length, serial.length);
        return data;
    }

    /**
     * A swiped test card: per track a 0, a two-byte length and the characters, track 1 as 6-bit
     * values from space, track 2 as digit values from '0' (field separator '=' is 0x0D).
     */
    private static byte[] swipe() {
        String track1 = "%B4761739001010010^TEST/CARD^2512101000000000000?";
        String track2 = ";4761739001010010=25121010000000000000?";
        byte[] data = new byte[6 + track1.length() + track2.length()];
        int n = 0;
        data[n++] = 0;
        data[n++] = 0;
        data[n++] = (byte) track1.length();
        for (char c : track1.toCharArray()) {
            data[n++] = (byte) (c - 32);
        }
        data[n++] = 0;
        data[n++] = 0;
        data[n++] = (byte) track2.length();
        for (char c : track2.toCharArray()) {
            data[n++] = (byte) (c - 48);
        }
        return data;
    }

    /** The response type, then a value for each tag / length pair of the DOL, in its order. */
    private static byte[] dolValues(int type, byte[] dol, int cid) {
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        values.write(type);
        int at = 0;
        while (dol != null && at < dol.length) {
            // a tag's first byte ending in 11111 is followed by bytes up to one without bit 8
            int tag = dol[at] & 0xFF;
            if ((dol[at++] & 0x1F) == 0x1F) {
                while (at < dol.length) {
                    tag = (tag << 8) | (dol[at] & 0xFF);
                    if ((dol[at++] & 0x80) == 0) {
                        break;
                    }
                }
            }
            int length = at < dol.length ? dol[at++] & 0xFF : 0;
            byte[] value = tag == CID ? new byte[]{(byte) cid} : CARD.get(tag);
            if (VARIABLE.contains(tag)) {
                value = value == null ? new byte[0] : value;
                values.write(value.length >> 8);
                values.write(value.length & 0xFF);
                values.write(value, 0, value.length);
            } else {
                for (int i = 0; i < length; i++) {
                    values.write(value == null ? i + 1 : i < value.length ? value[i] : 0);
                }
            }
        }
        return values.toByteArray();
    }

    /** The value of one tag in a command's TLV data (after its 6-byte header), or null. */
    private static byte[] tlvValue(byte[] command, int wanted) {
        int at = 6;
        while (at < command.length - 1) {
            int tag = command[at] & 0xFF;
            if ((command[at++] & 0x1F) == 0x1F) {
                while (at < command.length) {
                    tag = (tag << 8) | (command[at] & 0xFF);
                    if ((command[at++] & 0x80) == 0) {
                        break;
                    }
                }
            }
            int length = at < command.length ? command[at++] & 0xFF : 0;
            if (tag == wanted) {
                return Arrays.copyOfRange(command, at, Math.min(command.length, at + length));
            }
            at += length;
        }
        return null;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Encrypted data status of type 1: a 41-byte block holding the KSN, after a type and a 0. */
    private static byte[] ksn() {
        byte[] data = new byte[43];
        data[0] = 1;
        byte[] ksn = "FFFF9876543210E00001".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ksn, 0, data, 2, ksn.length);
        return data;
    }

    /**
     * Firmware download into the simulated reader: progress per 1 KiB of the file, then complete.
     * -6 when the device is not open, -4 when the file cannot be read.
     */
    public static void download(boolean open, String path, DownloadCallback callback) {
        if (!open) {
            callback.onDownloadError(-6);
            return;
        }
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || !file.canRead()) {
            callback.onDownloadError(-4);
            return;
        }
        int total = (int) file.length();
        for (int sent = 0; sent < total; sent += 1024) {
            callback.onDownloadProgress(sent, total);
        }
        callback.onDownloadProgress(total, total);
        callback.onDownloadComplete();
    }

    private static byte[] withStatus(byte[] data) {
        byte[] answer = Arrays.copyOf(data, data.length + 2);
        answer[data.length] = OK[0];
        answer[data.length + 1] = OK[1];
        return answer;
    }

    private static String pad(String text, int length) {
        StringBuilder builder = new StringBuilder(text);
        while (builder.length() < length) {
            builder.append(' ');
        }
        return builder.toString();
    }
}
