/*
 * Holds the help URLs of a seed, both optional and read from XML or JSON.
 */
package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.util.StringUtilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Help information for the Seed.
 */
@Root(name = "Help", strict = false)
public class HubSeedHelp {
    @Element(name = "TransformUrl", required = false)
    @SerializedName("TransformUrl")
    private String _transformUrl;

    @Element(name = "MachineUrl", required = false)
    @SerializedName("MachineUrl")
    private String _machineUrl;

    public String getTransformUrl() {
        // Values are stored as read and trimmed on each get; a missing URL stays null rather than
        // becoming empty.
        return _transformUrl == null ? null : StringUtilities.trim(_transformUrl);
    }

    public String getMachineUrl() {
        return _machineUrl == null ? null : StringUtilities.trim(_machineUrl);
    }

    public void setMachineUrl(String value) {
        this._machineUrl = value;
    }

    public void setTransformUrl(String value) {
        this._transformUrl = value;
    }
}
