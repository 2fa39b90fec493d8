package com.dalnono.elnero.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.ChatRoomCookie;
import com.dalnono.elnero.chatapi.user.User;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.registry.DefaultEntityRegistry;
import com.dalnono.elnero.mtgx.MtgxDataObject;
import com.dalnono.elnero.ui.graph.GraphType;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.XMLFileSystem;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.UniFileLoader;
import org.openide.util.SharedClassObject;
import org.openide.windows.TopComponent;

/**
 * Who created and changed what in a shared graph: an entity made in a graph whose window
 * holds a chat room is stamped with the local user's alias as creator and editor, and that alias
 * is the user every later edit is stamped with.
 */
public class SharedGraphStampsTest {

    /** The graph files' loader, as the layer registers it. */
    public static class GraphLoader extends UniFileLoader {
        /**
         * Registered under the MtgxDataObject class name for the "mtgl" extension, which matches
         * the file created by the test.
         */
        public GraphLoader() {
            super(MtgxDataObject.class.getName());
            getExtensions().addExtension("mtgl");
        }

        @Override
        protected MultiDataObject createMultiObject(FileObject fo) throws IOException {
            return new MtgxDataObject(fo, this);
        }
    }

    @Test
    public void entitiesOfASharedGraphAreStampedWithTheLocalAlias() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        FileObject file = FileUtil.createMemoryFileSystem().getRoot().createData("case.mtgl");
        // findObject with true creates the loader when none exists yet. The recognizer passed in
        // does nothing.
        GraphDataObject gdo = (GraphDataObject) SharedClassObject.findObject(GraphLoader.class, true).findDataObject(file, fo -> { });
        GraphID graphID = GraphID.create();
        gdo.setGraphID(graphID);
        // The entity types come from the layer file on the test classpath, so "elnero.Person"
        // exists with its properties.
        EntityRegistry types = new DefaultEntityRegistry(new XMLFileSystem(getClass().getResource("/com/dalnono/elnero/layer.xml")).getRoot());
        EntityRegistry.associate(graphID, types);
        // The window is opened on the event thread and waited for, so the graph has an open window
        // before its type is read.
        SwingUtilities.invokeAndWait(() -> new TopComponent(gdo.getLookup()).open());
        // Before a chat room is added, the graph counts as an ordinary one.
        assertEquals(GraphType.NORMAL, GraphType.getType(gdo));

        // sharing the graph puts its chat room in the window's lookup
        User ann = new User("ann@localhost", "Ann");
        // The proxy answers getClientUser with Ann and every other call with null.
        ChatRoom room = (ChatRoom) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ChatRoom.class},
                (proxy, method, args) -> "getClientUser".equals(method.getName()) ? ann : null);
        gdo.addCookie(new ChatRoomCookie(room));
        // The cached NORMAL type is cleared so the graph's type is worked out again now that it
        // holds a chat room.
        GraphType.clearCache();

        // The stamps hold the user's alias "Ann", not the address "ann@localhost".
        ElneroEntity person = EntityFactory.forGraphID(graphID).createInstance("elnero.Person", false, true);
        assertEquals("Ann", person.getValue(person.getProperties().get(ModifiedHelper.PROP_USER_CREATED)));
        assertEquals("Ann", person.getValue(person.getProperties().get(ModifiedHelper.PROP_USER_MODIFIED)));
        assertEquals("Ann", GraphUser.getUser(graphID));
        assertEquals("shared", GraphType.getType(gdo));
        // a graph nobody shares gets no stamps
        GraphID other = GraphID.create();
        EntityRegistry.associate(other, types);
        ElneroEntity alone = EntityFactory.forGraphID(other).createInstance("elnero.Person", false, true);
        assertNull(alone.getProperties().get(ModifiedHelper.PROP_USER_CREATED));
    }
}
