/*
 * Holds the drive letters hidden by the registry value, and a map from those hidden letters that
 * are network-mapped to their network paths, as built by WinDriveUtils.getDriveInfo.
 */
package com.dalnono.elnero.java.config.ui;

import java.util.List;
import java.util.Map;

public class WinDriveInfo {
    private Map<String, String> mappedHiddenDrives;
    private List<String> hiddenDrives;

    public WinDriveInfo(Map<String, String> mappedHiddenDrives, List<String> hiddenDrives) {
        this.mappedHiddenDrives = mappedHiddenDrives;
        this.hiddenDrives = hiddenDrives;
    }

    public Map<String, String> getMappedHiddenDrives() {
        return mappedHiddenDrives;
    }

    public List<String> getHiddenDrives() {
        return hiddenDrives;
    }
}
