package com.dalnono.elnero.entity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalnono.elnero.core.ElneroLink;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Links made by type name, as a graph file's reader makes them when the file gives no id. */
public class LinkFactoryTest {

    @BeforeClass
    public static void userDir() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    /** A type the registry does not know still gives a link with a fresh id, as a known type does. */
    @Test
    public void linkOfAnUnknownTypeGetsAnId() {
        ElneroLink link = LinkFactory.getDefault().createInstance("test.UnknownLink", false);
        assertEquals("test.UnknownLink", link.getTypeName());
        assertNotNull(link.getID());
    }
}
