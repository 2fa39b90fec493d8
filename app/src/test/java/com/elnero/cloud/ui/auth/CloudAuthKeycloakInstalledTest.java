package com.elnero.cloud.ui.auth;

import static org.junit.Assert.*;

import org.junit.Test;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.common.util.KeycloakUriBuilder;

public class CloudAuthKeycloakInstalledTest {

    /** A login waiting for the browser ends when a new login URL replaces its listener. */
    @Test
    public void newLoginUrlEndsTheWaitingLogin() throws Exception {
        KeycloakDeployment deployment = new KeycloakDeployment() {
            @Override
            public KeycloakUriBuilder getAuthUrl() {
                return KeycloakUriBuilder.fromUri("http://localhost:1/auth");
            }
        };
        deployment.setResourceName("elnero");
        CloudAuthKeycloakInstalled keycloak = new CloudAuthKeycloakInstalled(deployment);
        keycloak.getLoginDesktopUrl(false);
        Exception[] failure = new Exception[1];
        Thread login = new Thread(() -> {
            try {
                keycloak.loginDesktop(false, false);
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        login.setDaemon(true);
        login.start();
        while (login.isAlive() && login.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        keycloak.getLoginDesktopUrl(false);
        login.join(5000);
        assertFalse(login.isAlive());
        assertNotNull(failure[0]);
    }
}
