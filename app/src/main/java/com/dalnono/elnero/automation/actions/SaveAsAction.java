/*
 * Saves the automation target's graph as a PANDORA file to a target file chosen by the
 * ExportAction base class, which asks getExtension for the suffix and then calls export. export
 * passes the target data object and its graph ID to saveGraph. saveGraph writes the graph to the
 * file and reports the saved name to the machine message handler.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.MachineMessageHandler;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import dalrarel.A.J.SA;

public class SaveAsAction extends ExportAction {
    public SaveAsAction() {
        super("saveAs");
    }

    @Override
    protected String getExtension(AutomationContext context, String exportFormat) {
        return GraphFileType.PANDORA.getExtension();
    }

    @Override
    protected void export(
            AutomationContext context,
            Payload payload,
            FileObject targetFile,
            SA graph)
            throws IOException {
        // The context target must be a GraphDataObject; any other target makes this cast throw
        // ClassCastException.
        GraphDataObject dobj = (GraphDataObject) context.getTarget();
        context.getLogger().info("Saving graph to %s", FileUtil.getFileDisplayName(targetFile));
        this.saveGraph(dobj, dobj.getGraphID(), targetFile);
    }

    private void saveGraph(GraphDataObject dob, GraphID graphID, FileObject to) throws IOException {
        OutputStream os = null;

        try {
            os = new BufferedOutputStream(to.getOutputStream());
            dob.saveGraph(graphID, os, null, null, GraphFileType.PANDORA);
            MachineMessageHandler.getDefault()
                    .info(dob, "Graph saved as %s", FileUtil.getFileDisplayName(to));
        } finally {
            // os stays null if getOutputStream throws, so the close is skipped; otherwise closing
            // the buffered stream also flushes its last bytes, even when saveGraph failed.
            if (os != null) {
                os.close();
            }
        }

    }
}
