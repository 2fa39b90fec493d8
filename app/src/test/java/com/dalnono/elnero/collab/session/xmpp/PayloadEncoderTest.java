package com.dalnono.elnero.collab.session.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;

import org.junit.Test;

/**
 * Room packets are readable only with the session key and the same format version, and a packet
 * received a second time is refused as a replay.
 */
public class PayloadEncoderTest {

    @Test
    public void peerWithKeyReadsOnceOthersCannot() throws Exception {
        // Both ends use the same key and format version 1.
        PayloadEncoder ann = new PayloadEncoder.Stream("case key".toCharArray(), true, 1, 0);
        PayloadEncoder bob = new PayloadEncoder.Stream("case key".toCharArray(), true, 1, 0);
        String xml = "<mtg><chat>hello &amp; welcome</chat></mtg>";
        String packet = ann.encode(xml);
        assertNotEquals(xml, packet);
        assertEquals(xml, bob.decode(packet));
        // A second, new packet still decodes, so refusal applies to a repeated packet, not to the
        // decoder after its first use.
        assertEquals("<mtg/>", bob.decode(ann.encode("<mtg/>")));

        try {
            // The exact packet already decoded once by Bob is refused as a replay.
            bob.decode(packet);
            fail("replayed packet accepted");
        } catch (ReplayDetectedException expected) {
        }
        try {
            // Fresh decoders are used here, so the replay check cannot be what rejects the packet.
            // A wrong key gives a security exception.
            new PayloadEncoder.Stream("other key".toCharArray(), true, 1, 0).decode(packet);
            fail("packet read without the key");
        } catch (GeneralSecurityException expected) {
        }
        try {
            // The right key with version 2 is refused with its own exception, apart from key
            // errors.
            new PayloadEncoder.Stream("case key".toCharArray(), true, 2, 0).decode(packet);
            fail("packet of another version read");
        } catch (WrongVersionException expected) {
        }
    }
}
