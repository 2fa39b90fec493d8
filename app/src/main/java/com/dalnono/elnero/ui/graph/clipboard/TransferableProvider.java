/*
 * Builds clipboard transferables for a graph, with one nested provider per format. The graph-data
 * provider offers the custom graph flavor; its payload is a short fixed byte string and does not
 * depend on the graph ID. The GraphML and JSON providers convert the current selection to text at
 * once and show its approximate size in the status bar. They then return a string-flavored
 * transferable that holds that text. Both return null when conversion throws IOException, so
 * callers must handle a missing transferable.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.openide.awt.StatusDisplayer;
import org.openide.util.datatransfer.ExTransferable;

public interface TransferableProvider {
    /**
     * Returns a single-flavor transferable for the given graph; the text-based implementations
     * return null on conversion failure.
     */
    ExTransferable.Single get(GraphID graphID);

    public static class GraphDataTransferableProvider implements TransferableProvider {
        @Override
        public ExTransferable.Single get(GraphID graphID) {
            return new ExTransferable.Single(GraphDataFlavor.FLAVOR) {
                @Override
                protected Object getData() throws IOException, UnsupportedFlavorException {
                    // A new stream is built on each request, so every reader starts at the first
                    // byte.
                    return new ByteArrayInputStream("1.3".getBytes(StandardCharsets.UTF_8));
                }
            };
        }
    }

    public static class GraphMLTransferableProvider implements TransferableProvider {
        @Override
        public ExTransferable.Single get(GraphID graphID) {
            try {
                GraphML graphML = GraphMLConverter.convertSelection(graphID, true);
                // The text is captured when the copy is made, so a later paste gets the selection
                // as it was at copy time, not as it is at paste time.
                final String text = graphML.getText();
                String memSize = StringUtilities.getApproximateMemSize(text);
                // The status message is shown before the transferable is returned to the caller.
                StatusDisplayer.getDefault().setStatusText("GraphML copied to Clipboard (" + memSize + ")");
                return new ExTransferable.Single(DataFlavor.stringFlavor) {

                    @Override
                    protected Object getData() throws IOException, UnsupportedFlavorException {
                        return text;
                    }
                };
            } catch (IOException ex) {
                // Returns null rather than throwing, and no status message is shown on this path.
                return null;
            }
        }
    }

    public static class GraphJSONTransferableProvider implements TransferableProvider {
        @Override
        public ExTransferable.Single get(GraphID graphID) {
            try {
                GraphJSON graphJSON = GraphJSONConverter.convertSelection(graphID, true);
                // Same flow as the GraphML provider: convert the selection once, report its size,
                // then serve the captured string.
                final String text = graphJSON.getText();
                String memSize = StringUtilities.getApproximateMemSize(text);
                StatusDisplayer.getDefault().setStatusText("Graph JSON copied to Clipboard (" + memSize + ")");
                return new ExTransferable.Single(DataFlavor.stringFlavor) {

                    @Override
                    protected Object getData() throws IOException, UnsupportedFlavorException {
                        return text;
                    }
                };
            } catch (IOException ex) {
                return null;
            }
        }
    }

}
