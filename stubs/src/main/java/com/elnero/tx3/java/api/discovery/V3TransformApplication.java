// Stand-in for the transform server API library (v3 JSON protocol): one transform application named by a seed.
package com.elnero.tx3.java.api.discovery;

public class V3TransformApplication {
    private String name;
    private String url;
    private String v3Url;
    private String version;
    private String disclaimer;
    private boolean requireApiKey;
    private boolean overwriteConfig;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getV3Url() {
        return v3Url;
    }

    public String getVersion() {
        return version;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public boolean isRequireApiKey() {
        return requireApiKey;
    }

    public boolean isOverwriteConfig() {
        return overwriteConfig;
    }
}
