package com.dalnono.elnero.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.find.files.FindInFilesCallback;
import com.dalnono.elnero.find.files.FindInFilesExecutor;
import com.dalnono.elnero.find.files.FindInFilesInput;
import com.dalnono.elnero.find.files.FindInFilesResult;
import com.dalnono.elnero.find.files.impl.FindInputSerializer;
import com.dalnono.elnero.find.files.ui.FindInFilesTopComponent;
import com.dalnono.elnero.mtgx.GraphFileTest;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.Node;
import org.openide.util.NbPreferences;

/**
 * Text is found in a folder of saved graphs of each kind (GraphML archive, store
 * archive, encrypted archive), in sub-folders only when asked; an encrypted graph is searched
 * once the right password is given after a wrong one, and left out when skipped.
 */
public class FindInFilesTest {
    private static File dir;

    @BeforeClass
    public static void graphs() throws Exception {
        GraphFileTest.userDir();
        dir = Files.createTempDirectory("find").toFile();
        File sub = new File(dir, "sub");
        sub.mkdir();
        save("Ann Lee", new File(dir, "a.mtgx"), null);
        save("Bob Stone", new File(dir, "b.mtgl"), null);
        save("Annie Crypt", new File(dir, "locked.mtgl"), "s3cret");
        save("Ann Marsh", new File(sub, "c.mtgl"), null);
    }

    private static void save(String name, File file, String password) throws Exception {
        GraphID graphID = GraphFileTest.newGraph(name, "+27 21 555 0100");
        GraphFileTest.save(graphID, file, GraphFileType.forFile(file), password);
    }

    @Test
    public void findsTextInSavedGraphs() throws Exception {
        Search search = new Search(false, false);
        assertEquals("{a.mtgx=[Ann Lee], locked.mtgl=[Annie Crypt]}", search.run().toString());
        assertEquals(1, search.passwordRequests);
        assertEquals("{a.mtgx=[Ann Lee], c.mtgl=[Ann Marsh], locked.mtgl=[Annie Crypt]}", new Search(true, false).run().toString());
        assertEquals("{a.mtgx=[Ann Lee]}", new Search(false, true).run().toString());
    }

    /**
     * The Find in Files window closed while its search waits for a password: the search ends, and
     * the window opened again searches anew (the encrypted graph skipped this time).
     */
    @Test
    public void windowClosedDuringASearchSearchesAgainWhenOpened() throws Exception {
        NbPreferences.forModule(FindInFilesTopComponent.class).put("fifPath", dir.getPath());
        FindInputSerializer.save(new Search(false, false).input);
        FindInFilesTopComponent window = new FindInFilesTopComponent();
        SwingUtilities.invokeAndWait(() -> {
            window.addNotify();
            button(window, "Find").doClick();
        });
        waitForPasswordPrompt(window);
        SwingUtilities.invokeAndWait(() -> {
            window.removeNotify();
            window.addNotify();
            button(window, "Find").doClick();
        });
        waitForPasswordPrompt(window);
        // the new search runs on, whatever the closed window's search reported at its end
        assertTrue(button(window, "Stop").getParent().isVisible());
        SwingUtilities.invokeAndWait(() -> button(window, "Skip All").doClick());
        for (int i = 0; i < 600 && button(window, "Stop").getParent().isVisible(); i++) {
            Thread.sleep(100);
        }
        Node[] found = window.getExplorerManager().getRootContext().getChildren().getNodes(true);
        assertEquals(1, found.length);
        assertEquals("a.mtgx", found[0].getDisplayName());
    }

    private static void waitForPasswordPrompt(FindInFilesTopComponent window) throws Exception {
        for (int i = 0; i < 600 && !button(window, "Skip All").getParent().isVisible(); i++) {
            Thread.sleep(100);
        }
        assertTrue(button(window, "Skip All").getParent().isVisible());
    }

    private static JButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JButton && text.equals(((JButton) component).getText())) {
                return (JButton) component;
            }
            JButton button = component instanceof Container ? button((Container) component, text) : null;
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /** One search for "ann" in entity values, answering the password prompt with a wrong then the right password, or skipping it. */
    private static class Search implements FindInFilesCallback {
        private final FindInFilesInput input = new FindInFilesInput();
        private final boolean skip;
        private final CountDownLatch done = new CountDownLatch(1);
        private final Map<String, List<String>> found = new TreeMap<>();
        private String password = "guess";
        private int passwordRequests;

        Search(boolean recursive, boolean skip) {
            this.skip = skip;
            input.setFolder(FileUtil.toFileObject(dir));
            input.setRecursive(recursive);
            input.setText("ann");
            input.setSearchEntities(true);
            input.setSearchValue(true);
        }

        Map<String, List<String>> run() throws InterruptedException {
            FindInFilesExecutor.getDefault().find(input, this);
            assertTrue(done.await(60, TimeUnit.SECONDS));
            return found;
        }

        public void status(String status) {
        }

        public void progress(int count, int of) {
        }

        public void result(FindInFilesResult result) {
            List<String> names = new ArrayList<>();
            for (FindInFilesResult.Part part : result.getMatchedParts()) {
                ElneroEntity entity = (ElneroEntity) part.getPart();
                names.add((String) entity.getValue(entity.getProperties().get("person.fullname")));
            }
            found.put(result.getGraphName(), names);
        }

        public void done(boolean cancelled) {
            done.countDown();
        }

        /** The search waits on the monitor; answer as the password panel does, from another thread. */
        public void requestPassword(FileObject fileObject, Object monitor, boolean firstTry) {
            passwordRequests++;
            password = "s3cret";
            new Thread(() -> {
                synchronized (monitor) {
                    monitor.notify();
                }
            }).start();
        }

        public boolean isSkip() {
            return skip && passwordRequests > 0;
        }

        public boolean isSkipAll() {
            return false;
        }

        public String getPassword() {
            return password;
        }
    }
}
