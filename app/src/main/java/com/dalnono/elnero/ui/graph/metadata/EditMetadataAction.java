/*
 * Shows the current graph's metadata in an edit dialog and writes back only the author. The cookie
 * supplies the graph ID and the default GraphMetadataManager supplies the metadata object. Its
 * values go into the descriptor as properties, which MetadataController loads into the panel. On
 * OK, the edited author is read back from the same descriptor.
 */
package com.dalnono.elnero.ui.graph.metadata;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.metadata.GraphMetadata;
import com.dalnono.elnero.graph.metadata.GraphMetadataManager;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.util.ui.actions.ActionSupplemental;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.DialogDisplayer;
import org.openide.util.Utilities;

@ActionSupplemental(
        key = "description",
        value = "View or edit the metadata for the current graph"
)
public final class EditMetadataAction implements ActionListener {

    private GraphCookie _cookie;

    public EditMetadataAction(GraphCookie cookie) {
        _cookie = cookie;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        GraphID graphID = _cookie.getGraphID();
        GraphMetadata metadata = GraphMetadataManager.getDefault().get(graphID);

        MetadataController controller = new MetadataController();
        EditDialogDescriptor dd = new EditDialogDescriptor("Graph Metadata", controller);
        // The old author is kept so it can be compared with the edited value after the dialog
        // closes.
        String authorOld = metadata.getAuthor();
        dd.putProperty("author", authorOld);
        dd.putProperty("created", metadata.getCreated());
        dd.putProperty("modified", metadata.getModified());
        if (DialogDisplayer.getDefault().notify(dd) == EditDialogDescriptor.OK_OPTION) {
            String authorNew = (String) dd.getProperty("author");
            // compareObjects treats two nulls as equal, so an unchanged author, including a null
            // one, neither updates the metadata nor marks the graph modified.
            if (!Utilities.compareObjects(authorOld, authorNew)) {
                metadata.setAuthor(authorNew);
                // Only a GraphDataObject cookie can be flagged as modified; with other cookies the
                // new author is set but nothing is marked dirty.
                if (_cookie instanceof GraphDataObject) {
                    ((GraphDataObject) _cookie).setModified(true);
                }
            }
        }
    }
}
