package com.dalnono.elnero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.junit.Test;

/** Which licence and ElneroID failures the start-up history files as communication problems. */
public class StartupHistoryStoreTest {

    @Test
    public void communicationFailuresAreToldFromOtherFailures() {
        // A communication failure wrapped as the cause of another exception still counts, because
        // the whole cause chain is searched.
        assertTrue(StartupHistoryStore.isCommsIssue(new IllegalStateException("activation failed", new UnknownHostException("localhost"))));
        assertTrue(StartupHistoryStore.isCommsIssue(new SocketTimeoutException()));
        assertTrue(StartupHistoryStore.isCommsIssue(new IOException("read timeout")));
        // The certificate path message counts on any exception type, not only on an IOException.
        assertTrue(StartupHistoryStore.isCommsIssue(new RuntimeException("PKIX path building failed: x")));
        // "timeout" alone counts only on an IOException
        assertFalse(StartupHistoryStore.isCommsIssue(new IllegalArgumentException("bad timeout value")));
        // An IOException whose message names no network trouble is not a communication failure.
        assertFalse(StartupHistoryStore.isCommsIssue(new IOException("licence key rejected")));
        assertFalse(StartupHistoryStore.isCommsIssue(null));

        // a cause chain that loops back on itself ends the search
        Exception a = new Exception("a");
        Exception b = new Exception("b", a);
        // a was built without a cause, so initCause is allowed here; it closes the loop a → b → a.
        a.initCause(b);
        assertFalse(StartupHistoryStore.isCommsIssue(a));
        assertEquals("ACTIVATE_COMMS", StartupHistoryStore.commsEvent(StartupHistoryStore.EVENT_ACTIVATE));
    }
}
