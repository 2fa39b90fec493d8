package com.dalnono.elnero.transform.manager;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.dalnono.elnero.transform.descriptor.EntityConstraint;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.typing.DisplayDescriptorList;

import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.Node;

/**
 * The transform manager's list of all transforms follows the repositories while it shows, also after a
 * refresh. It needs a display (CI runs the tests under xvfb-run); a run without one skips this.
 */
public class TransformManagerTopComponentTest {

    @BeforeClass
    public static void repositoryFolders() throws Exception {
        if (System.getenv("DISPLAY") != null) {
            System.setProperty("java.awt.headless", "false");
        }
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // the local server lists the transforms of the Local repository
        FileUtil.createFolder(FileUtil.getConfigRoot(), "Elnero/TransformRepositories/Remote");
        FileObject tas = FileUtil.createData(FileUtil.getConfigRoot(), "Elnero/Servers/elnero.LocalTAS.tas");
        try (InputStream in = TransformManagerTopComponentTest.class.getResourceAsStream("/com/dalnono/elnero/transform/repository/elnero.LocalTAS.tas");
                OutputStream out = tas.getOutputStream()) {
            in.transferTo(out);
        }
    }

    @Test
    public void aTransformAddedAfterARefreshIsListed() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        TransformRepository local = TransformRepositoryRegistry.getDefault().getOrCreateRepository("Local");
        List<String> names = new ArrayList<>();
        // the window is built and used on the event thread, as in the transform manager's dialog
        SwingUtilities.invokeAndWait(() -> {
            TransformManagerTopComponent window = new TransformManagerTopComponent();
            // as when the window shows
            JFrame frame = new JFrame();
            frame.add(window);
            frame.pack();
            window.refresh();
            Node root = window.getExplorerManager().getRootContext();
            root.getChildren().getNodes(true);

            TransformDescriptor d = new TransformDescriptor("test.AddedLater", null, new DisplayDescriptorList(), ProtocolVersion.V2_0);
            d.setDisplayName("Added later");
            d.setInputConstraint(new EntityConstraint("elnero.Person"));
            local.put(d);

            for (Node node : root.getChildren().getNodes(true)) {
                TransformDefinition def = node.getLookup().lookup(TransformDefinition.class);
                names.add(def == null ? node.getName() : def.getName());
            }
            frame.dispose();
        });
        assertTrue(names.toString(), names.contains("test.AddedLater"));
    }
}
