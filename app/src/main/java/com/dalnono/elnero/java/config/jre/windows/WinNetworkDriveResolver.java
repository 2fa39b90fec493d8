/*
 * Resolves a Windows drive letter to the remote name it is mapped to by calling WNetGetConnection
 * from the Mpr library through JNA; returns null when the call fails or throws.
 */
package com.dalnono.elnero.java.config.jre.windows;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.win32.W32APIOptions;

public class WinNetworkDriveResolver {

    public interface Mpr extends Library {
        /**
         * Unicode options bind the wide-character function, so strings and char arrays cross as
         * UTF-16.
         */
        Mpr INSTANCE = Native.load("Mpr", Mpr.class, W32APIOptions.UNICODE_OPTIONS);

        int WNetGetConnection(String lpLocalName, char[] lpRemoteName, int[] lpnLength);
    }

    /**
     * Expects a letter without colon, e.g. "Z" becomes "Z:"; the result is cut at the first NUL or
     * the returned length.
     */
    public static String getNetworkPath(String driveLetter) {
        char[] buffer = new char[1024];
        int[] bufferSize = new int[]{buffer.length};
        try {
            int result = Mpr.INSTANCE.WNetGetConnection(driveLetter + ":", buffer, bufferSize);
            if (result == 0) {
                int len = 0;
                while (len < bufferSize[0] && buffer[len] != 0) {
                    len++;
                }
                return new String(buffer, 0, len);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null; // not a network drive or error
    }
}
