package com.dalnono.elnero.seeds.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.option.TransformHubOptionProcessor;
import com.dalnono.elnero.seeds.api.serialize.HubSeedReader;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.netbeans.api.sendopts.CommandException;
import org.netbeans.api.sendopts.CommandLine;

/**
 * Which hub items may be installed: an item is granted the URLs the hub lists for it (none when it
 * is restricted); free modes get no test hub option and no internal items beyond local and own
 * domain servers.
 */
public class HubSeedRulesTest {

    @Test
    public void itemsAreGrantedTheirListedUrlUnlessRestricted() throws Exception {
        // Hub XML read inline: "open" lists a Url, "paid" has only a Restricted text and no Url.
        HubSeeds hub = new HubSeedReader().read("<Mtg><Seeds>"
                + "<Seed Name=\"open\" Pos=\"1\" Display=\"Open\"><Url>http://localhost:1/seed/open</Url></Seed>"
                + "<Seed Name=\"paid\" Pos=\"2\" Display=\"Paid\"><Restricted>Needs a plan</Restricted></Seed>"
                + "</Seeds></Mtg>");
        HubSeedDescriptor open = hub.getSeedForName("open");
        // The granted URLs of an item come from its Url elements.
        assertEquals("http://localhost:1/seed/open", open.getGrantedHubSeedUrls().get(0).getUrl());
        // A restricted item is granted no URLs at all.
        assertTrue(hub.getSeedForName("paid").getGrantedHubSeedUrls().isEmpty());

        HubSeedDescriptor json = new HubSeedDescriptor();
        json.setGrantedHubSeedUrls(Arrays.asList(new HubSeedUrl("http://localhost:1/a"), new HubSeedUrl("http://localhost:1/b")));
        // getHubSeedUrl gives the first granted URL; with an empty list it gives null instead of
        // throwing.
        assertEquals("http://localhost:1/a", json.getHubSeedUrl().getUrl());
        json.setGrantedHubSeedUrls(Collections.emptyList());
        assertNull(json.getHubSeedUrl());
    }

    @Test
    public void freeModesGetNoTestHubAndOnlyLocalInternalItems() throws Exception {
        // A user directory is set only when none is given, so a runner's own setting is kept.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // A free online mode counts as restricted, and so does an unknown mode.
        LicenseMode caseFile = LicenseMode.ofFreeOnline(System.currentTimeMillis(), false);
        assertTrue(caseFile.isRestricted());
        assertTrue(LicenseMode.ofUnknown(System.currentTimeMillis()).isRestricted());
        try {
            // Without a licence the --hub option must be refused with a CommandException.
            CommandLine.create(TransformHubOptionProcessor.class).process("--hub", "http://localhost:1/hub");
            fail("the test hub option was accepted without a licence");
        } catch (CommandException expected) {
        }
        // A free mode gets no internal hub item, yet may still use a localhost server, but not an
        // outside host.
        assertFalse(ElneroIdProductRestrictions.allowInternalHubItem(caseFile));
        assertTrue(ElneroIdProductRestrictions.internalUrlAllowed(caseFile, "http://localhost:8081/seed"));
        assertFalse(ElneroIdProductRestrictions.internalUrlAllowed(caseFile, "https://seeds.example.org/seed"));
    }
}
