package com.elnero.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.GraphID;
import com.elnero.cloud.ui.open.CloudGraphOptionProcessor;

import org.junit.Test;

/**
 * The cloud graph links the -c/--cloud option takes (a view link opens a read-only copy, an edit
 * link the graph itself, a version pins the copy), and how an open copy of a version is found again.
 */
public class CloudGraphVersionTest {

    @Test
    public void cloudLinkGivesTheGraphItsModeAndVersion() {
        GraphID id = GraphID.create();
        // An open link gives a read-only copy, and the versionId query parameter becomes its
        // version.
        CloudGraph view = CloudGraphOptionProcessor.getCloudGraph("elnero://cloud/open/" + id + "?versionId=0123456789abcdef");
        assertEquals(id, view.getCloudGraphId());
        // isEditable gives a Boolean, so it is compared as an object; a null would also fail here.
        assertEquals(Boolean.FALSE, view.isEditable());
        assertEquals("0123456789abcdef", view.getVersion());

        CloudGraph edit = CloudGraphOptionProcessor.getCloudGraph("elnero://cloud/edit/" + id);
        assertEquals(Boolean.TRUE, edit.isEditable());
        assertNull(edit.getVersion());

        // Any path segment after the id makes the link unreadable, and so does any scheme other
        // than elnero.
        assertNull(CloudGraphOptionProcessor.getCloudGraph("elnero://cloud/edit/" + id + "/attachments"));
        assertNull(CloudGraphOptionProcessor.getCloudGraph("https://cloud/open/" + id));
    }

    @Test
    public void openCopyIsFoundForItsOwnVersionOnly() {
        CloudGraphRegistry registry = new CloudGraphRegistry();
        GraphID cloudID = GraphID.create();
        GraphID copyID = GraphID.create();
        GraphID latestCopyID = GraphID.create();
        registry.addVersionOfCloudGraph(copyID, new CloudGraph(copyID, cloudID, "v1", "Harbour", false, null));
        // This is a second copy of the same cloud graph, registered with no version.
        registry.addVersionOfCloudGraph(latestCopyID, new CloudGraph(latestCopyID, cloudID, null, "Harbour", false, null));

        assertEquals(copyID, registry.getSameVersionOfCloudGraph(cloudID, "v1"));
        assertNull(registry.getSameVersionOfCloudGraph(cloudID, "v2"));
        // A null version matches nothing, not even the copy registered without a version.
        assertNull(registry.getSameVersionOfCloudGraph(cloudID, null));
        // only a copy of a known version can be saved back to the cloud
        assertTrue(registry.isVersionOfCloudGraphSupported(copyID));
        // A copy registered without a version cannot be saved back.
        assertFalse(registry.isVersionOfCloudGraphSupported(latestCopyID));
        assertFalse(registry.isEditable(copyID));
    }
}
