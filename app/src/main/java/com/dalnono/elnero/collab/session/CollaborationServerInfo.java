/*
 * Mutable holder for four strings describing a collaboration server; each value is stored and
 * returned as given through a getter and setter pair, with no validation or derived state.
 */
package com.dalnono.elnero.collab.session;

public class CollaborationServerInfo {
    /**
     * Each field starts null and stays so until its setter runs, so callers of any getter must
     * allow for null.
     */
    private String _conferenceService;
    private String _serverName;
    private String _serverVersion;
    private String _osVersion;

    public String getConferenceService() {
        return _conferenceService;
    }

    public void setConferenceService(String conferenceService) {
        _conferenceService = conferenceService;
    }

    public String getServerName() {
        return _serverName;
    }

    public void setServerName(String serverName) {
        _serverName = serverName;
    }

    public String getServerVersion() {
        return _serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        _serverVersion = serverVersion;
    }

    public String getOsVersion() {
        return _osVersion;
    }

    public void setOsVersion(String osVersion) {
        _osVersion = osVersion;
    }
}
