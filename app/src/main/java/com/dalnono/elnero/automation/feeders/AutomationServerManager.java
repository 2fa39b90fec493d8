package com.dalnono.elnero.automation.feeders;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Exceptions;

/**
 * Keeps the automation servers started from the command line, one per port, until shutdown.
 */
public class AutomationServerManager {
    private static AutomationServerManager _default;
    private final Map<Integer, AutomationServer> _servers = new HashMap<Integer, AutomationServer>();

    public static synchronized AutomationServerManager getDefault() {
        if (_default == null) {
            _default = new AutomationServerManager();
        }
        return _default;
    }

    public synchronized void startServer(int port) {
        // A port that is already serving is left alone, so repeated starts for one port do
        // nothing.
        if (!_servers.containsKey(port)) {
            AutomationServer server = new AutomationServer(port);
            try {
                server.start();
                // Recorded only after start succeeds, so a port that failed to open can be tried
                // again.
                _servers.put(port, server);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    public synchronized void stopAllServers() {
        for (AutomationServer server : _servers.values()) {
            try {
                server.stop();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        // Cleared even when some stops failed, so every port can be started anew.
        _servers.clear();
    }
}
