package com.dalnono.elnero.java.config.jre.windows;

import com.dalnono.elnero.java.config.jre.ExecutionResults;
import com.dalnono.elnero.java.config.jre.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Windows registry through the "reg query" command.
 */
public class WinRegistry {
    /**
     * The Windows API handle values; here they only choose the root name passed to reg.
     */
    public static final int HKEY_CURRENT_USER = 0x80000001;
    public static final int HKEY_LOCAL_MACHINE = 0x80000002;
    /** Registry view flags: 64-bit and 32-bit view. */
    public static final int KEY_WOW64_64KEY = 0x0100;
    public static final int KEY_WOW64_32KEY = 0x0200;

    private static final String EXPLORER_POLICIES = "Software\\Microsoft\\Windows\\CurrentVersion\\Policies\\Explorer";

    private WinRegistry() {
    }

    /**
     * @return the names of the sub keys of the key, or null if the key cannot be read
     */
    public static List<String> readStringSubKeys(int hkey, String key, int wow64) throws IOException {
        String path = root(hkey) + "\\" + key;
        String out = query(wow64, path);
        if (out == null) {
            return null;
        }
        List<String> subKeys = new ArrayList<>();
        // Each sub key is listed as a full path: under "HKEY_LOCAL_MACHINE\Software\X" the line
        // "HKEY_LOCAL_MACHINE\Software\X\1.8" gives "1.8". The key's own line and the value lines
        // lack the prefix and are skipped. Case is ignored.
        for (String line : out.split("\\R")) {
            if (line.regionMatches(true, 0, path + "\\", 0, path.length() + 1)) {
                subKeys.add(line.substring(path.length() + 1).trim());
            }
        }
        return subKeys;
    }

    /**
     * @return the text of the value, or null if it cannot be read
     */
    public static String readString(int hkey, String key, String value, int wow64) throws IOException {
        String out = query(wow64, root(hkey) + "\\" + key, "/v", value);
        if (out != null) {
            for (String line : out.split("\\R")) {
                // Value lines read "Name    REG_SZ    data". Splitting on two or more spaces or a
                // tab, into at most three fields, keeps single spaces in the name and data. Empty
                // data leaves two fields and gives null.
                String[] fields = line.trim().split("\\s{2,}|\\t", 3);
                if (fields.length == 3 && fields[0].equalsIgnoreCase(value) && fields[1].startsWith("REG_")) {
                    return fields[2];
                }
            }
        }
        return null;
    }

    /**
     * @return the Explorer "NoDrives" policy: a bit mask of the drives hidden from the user, bit 0
     * for A; 0 when not set
     */
    public static int noDrivesRegValue() {
        try {
            // The user's policy wins; the machine's is read only when the user has none.
            String value = readString(HKEY_CURRENT_USER, EXPLORER_POLICIES, "NoDrives", KEY_WOW64_64KEY);
            if (value == null) {
                value = readString(HKEY_LOCAL_MACHINE, EXPLORER_POLICIES, "NoDrives", KEY_WOW64_64KEY);
            }
            if (value != null) {
                // reg prints a DWORD as "0x" plus hex. Parsing as long and then narrowing keeps
                // all 32 bits, so "0x80000000" does not throw. "0x4" hides C.
                return value.startsWith("0x") ? (int) Long.parseLong(value.substring(2), 16) : Integer.parseInt(value);
            }
        } catch (IOException | NumberFormatException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static boolean isDriveHidden(char driveLetter, int noDrivesRegValue) {
        // 'c' gives bit 2, mask 1 << 2 = 4; letters outside A-Z are never hidden.
        int bit = Character.toUpperCase(driveLetter) - 'A';
        return bit >= 0 && bit < 26 && (noDrivesRegValue & (1 << bit)) != 0;
    }

    private static String root(int hkey) {
        // Any handle other than HKEY_CURRENT_USER reads HKEY_LOCAL_MACHINE.
        return hkey == HKEY_CURRENT_USER ? "HKEY_CURRENT_USER" : "HKEY_LOCAL_MACHINE";
    }

    private static String query(int wow64, String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add("reg");
        command.add("query");
        for (String arg : args) {
            command.add(arg);
        }
        // Only KEY_WOW64_32KEY selects the 32-bit view; any other flag, 0 included, gets the
        // 64-bit one.
        command.add(wow64 == KEY_WOW64_32KEY ? "/reg:32" : "/reg:64");
        ExecutionResults results = SystemUtils.executeCommand(true, command.toArray(new String[0]));
        String out = results.getStdOut();
        // Empty output becomes null, which callers read as "cannot be read".
        return out == null || out.isEmpty() ? null : out;
    }
}
