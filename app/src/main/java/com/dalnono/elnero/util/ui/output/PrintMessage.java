/*
 * Prints an OutputMessage to a NetBeans output window one chunk at a time, after
 * FormatMessage.highlightUrls has reworked the chunk list. Chunks without a link listener print as
 * plain text in the given color. Chunks with a link listener print as hyperlinks in linkColor, and
 * a small adapter forwards the output window's events to that listener.
 */
package com.dalnono.elnero.util.ui.output;

import com.dalnono.elnero.util.output.FormatMessage;
import com.dalnono.elnero.util.output.MessageChunk;
import com.dalnono.elnero.util.output.MessageLinkListener;
import com.dalnono.elnero.util.output.OutputMessage;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

import org.openide.util.Exceptions;
import org.openide.windows.IOColorPrint;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputEvent;
import org.openide.windows.OutputListener;

public class PrintMessage {

    /**
     * The method is static synchronized, so calls through it hold the class lock and chunks from
     * two messages printed here cannot interleave.
     */
    public static synchronized void printMessage(OutputMessage message,
            Color color, InputOutput io, Color linkColor)
            throws java.io.IOException, NumberFormatException {
        List chunks = message.getChunks();
        // The highlighted list replaces the original. The list is raw, which is why the loop casts
        // it to List<MessageChunk>.
        chunks = FormatMessage.highlightUrls(chunks);
        try {
            for (MessageChunk chunk : (List<MessageChunk>) chunks) {
                MessageLinkListener linkListener = chunk.getLinkListener();
                if (linkListener == null) {
                    IOColorPrint.print(io, chunk.getText(), color);
                } else {
                    LinkOutputListener outputListener = new LinkOutputListener(linkListener);
                    // The false argument is the NetBeans important flag, so link chunks print as
                    // ordinary hyperlinks rather than important ones.
                    IOColorPrint.print(io, chunk.getText(), outputListener, false, linkColor);

                }
            }
        } catch (IOException ex) {
            // An IOException stops printing of any later chunks in this message. It is logged
            // through Exceptions.printStackTrace instead of reaching the caller.
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Adapts OutputListener callbacks one to one: selected goes to linkSelected, action to
     * linkAction and cleared to linkCleared. The OutputEvent is not passed on.
     */
    private static class LinkOutputListener implements OutputListener {

        private MessageLinkListener _listener;

        public LinkOutputListener(MessageLinkListener listener) {
            _listener = listener;
        }

        @Override
        public void outputLineSelected(OutputEvent ev) {
            _listener.linkSelected();
        }

        @Override
        public void outputLineAction(OutputEvent ev) {
            _listener.linkAction();
        }

        @Override
        public void outputLineCleared(OutputEvent ev) {
            _listener.linkCleared();
        }
    }
}
