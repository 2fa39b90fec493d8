/*
 * Holds one machine's enabled and favorite flags together with the archive file name that links
 * them to the matching machine entry. The descriptor constructor copies the flags when it runs, so
 * later changes to the machine do not show here.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.automation.MachineDescriptor;

public class MachineAttributesWrapper {

    private boolean _enabled;
    private boolean _favorite;
    private String _fileName;

    public MachineAttributesWrapper(String fileName) {
        this._fileName = fileName;
    }

    public MachineAttributesWrapper(String fileName, MachineDescriptor machine) {
        this(fileName);
        _enabled = machine.isEnabled();
        _favorite = machine.isFavorite();
    }

    public MachineAttributesWrapper(String fileName, boolean enabled, boolean favorite) {
        this(fileName);
        _enabled = enabled;
        _favorite = favorite;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public boolean isFavorite() {
        return _favorite;
    }

    public String getFileName() {
        return _fileName;
    }

}
