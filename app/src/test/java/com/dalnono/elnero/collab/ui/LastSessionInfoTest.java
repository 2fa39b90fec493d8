package com.dalnono.elnero.collab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dalnono.elnero.collab.session.CollaborationSessionInfo;

import java.nio.file.Files;

import org.junit.Test;
import org.openide.util.NbPreferences;

/** The last session settings keep the server password out of the preference store in plain text. */
public class LastSessionInfoTest {

    @Test
    public void passwordIsStoredEncryptedAndReadBack() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        CollaborationSessionInfo info = new CollaborationSessionInfo();
        info.setAlias("Ann");
        info.setPassword("s3cret");
        info.setRoomName("room1");
        info.setSecurityKey("key");
        info.setServer("localhost");
        info.setUsername("ann");
        LastSessionInfo.setLastInfo(info);

        assertNotEquals("s3cret", NbPreferences.forModule(ShareNewGraphAction.class).get("server.password", null));
        assertEquals("s3cret", LastSessionInfo.getLastInfo().getPassword());
    }
}
