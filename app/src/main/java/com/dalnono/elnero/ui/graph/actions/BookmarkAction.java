/*
 * Assigns a bookmark to the current selection of the topmost graph, taking the bookmark number
 * from the digits in the action command. The work runs on the Swing event thread: directly if the
 * call is already on that thread, and queued with invokeLater otherwise. It is skipped while a
 * text component has keyboard focus.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.ui.graph.BookmarkUtils;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphViewCookie;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.openide.windows.TopComponent;

import dalrarel.A.A.D;
import dalrarel.A.J.SA;

public class BookmarkAction extends AbstractAction {
    public void actionPerformed(final ActionEvent e) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Stays at Integer.MAX_VALUE when the command has no digits to parse, which fails
                // the range check below, so nothing happens.
                int bookmark = Integer.MAX_VALUE;
                String actionCommand = e.getActionCommand();
                if(actionCommand != null) {
                    try {
                        // Removes every non-digit, so a command like "Bookmark 3" becomes "3"; a
                        // command with no digits becomes an empty string, whose parse failure is
                        // caught and ignored.
                        actionCommand = actionCommand.replaceAll("[^\\d]", "");
                        bookmark = Integer.parseInt(actionCommand);
                        // Turns the one-based digit into a zero-based index; a digit of 0 gives
                        // -1, which the range check still accepts.
                        bookmark--;
                    } catch(NumberFormatException ex) {
                    }

                    // Accepts -1 up to the bookmark count minus one; with 5 bookmarks, the digits
                    // 0 to 5 pass and 6 or higher are ignored.
                    if (bookmark >= -1 && bookmark < BookmarkFactory.getDefault().getBookmarkCount()) {
                        SA graph = getTopGraph();
                        if (graph != null) {
                            GraphID graphID = GraphIDProvider.forGraph(graph);
                            if (!doesTextComponentHaveFocus()) {
                                BookmarkUtils.setBookmarkForSelection(graphID, bookmark);
                            }
                        }
                    }
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Public, so other code can call it too; instanceof already rejects null, so the explicit null
     * check does not change the result.
     */
    public static boolean doesTextComponentHaveFocus() {
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component focusOwner = manager.getFocusOwner();
        return focusOwner != null && focusOwner instanceof JTextComponent;
    }

    /**
     * Returns null unless the topmost editor exposes a GraphViewCookie whose view graph is an SA.
     */
    private SA getTopGraph() {
        TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
        SA graph2D = null;
        if(tc != null){
            GraphViewCookie cookie = tc.getLookup().lookup(GraphViewCookie.class);
            if(cookie != null){
                D graph = cookie.getGraphView().getViewGraph();
                if(graph instanceof SA){
                    graph2D = (SA) graph;
                }
            }
        }
        return graph2D;
    }
}
