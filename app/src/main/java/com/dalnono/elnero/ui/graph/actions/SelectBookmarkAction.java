/*
 * Selects a bookmark by a number taken from the digits of the action command, and does so on the
 * Swing event thread. The number is checked against the bookmark count.
 * BookmarkUtils.selectBookmarked is then called for the topmost graph editor, but only when no
 * slide window is active, a view is found, fewer than three view modes are not present and
 * BookmarkAction.doesTextComponentHaveFocus() is false.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.ui.graph.BookmarkUtils;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphSelectionContext;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.util.ui.slide.SlideWindow;
import com.dalnono.elnero.util.ui.slide.SlideWindowManager;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.openide.windows.TopComponent;

import dalrarel.A.J.$B;
import dalrarel.A.J.U;

/*
 * Selects the specified bookmark
 */
public class SelectBookmarkAction extends AbstractAction
{
    private final GraphSelectionContext selectionContext = GraphSelectionContext.instance();
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // MAX_VALUE fails the range check below. When parseInt throws, because no digits
                // remain or the number is too large for an int, the method therefore ends without
                // selecting.
                int indx = Integer.MAX_VALUE;
                String command = e.getActionCommand();
                if (command != null)
                {
                    try
                    {            
                        // Every non-digit is removed and the result is made zero-based: "Bookmark
                        // 3" becomes "3", which gives index 2.
                        command = command.replaceAll("[^\\d]", "");
                        indx = Integer.parseInt(command);
                        indx--;
                    }
                    catch (NumberFormatException e)
                    {
                    }

                    // Index -1, which comes from a command whose digits read 0, passes this check
                    // and is handed on.
                    if (indx < -1 || indx >= BookmarkFactory.getDefault().getBookmarkCount())
                        return;

                    SlideWindow slideWindow = SlideWindowManager.getDefault().getActive();
                    if (slideWindow == null)
                    {
                        TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
                        if (tc != null)
                        {
                            GraphID graphID = null;
                            U v = getGraph2DView(tc);
                            // When the editor's lookup gives no view, the view of the selection
                            // context's top graph is used and graphID is set to that graph;
                            // otherwise graphID stays null.
                            if (v == null) {
                                graphID = selectionContext.getTopGraphID();
                                $B view = GraphViewManager.getDefault().getViewGraph(graphID).ñ();
                                if (view instanceof U) {
                                    v = (U) view;
                                }
                            }

                            if (v != null && !isLabelEditorOpen(v))
                            {
                                if (!BookmarkAction.doesTextComponentHaveFocus())
                                    BookmarkUtils.selectBookmarked(tc, graphID, indx, false);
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
    
    private boolean isLabelEditorOpen(U g2dv) {
        // Example: a view with two view modes counts 2 and returns true, while three or more modes
        // return false.
        int cnt = 0;
        Iterator modes = g2dv.getViewModes();
        while (modes.hasNext()) {
            modes.next();
            cnt++;
        }
        //Fewer than three view modes means that label editing is active
        return !(cnt >= 3);
    }
    
    private U getGraph2DView(TopComponent tc)
    {
        if (tc != null)
        {
            // Returns the view control only when it is a U, and null in every other case.
            GraphViewCookie gvc = tc.getLookup().lookup(GraphViewCookie.class);            
            if (gvc != null)
            {
                JComponent comp = gvc.getGraphView().getViewControl();
                if (comp instanceof U)
                    return (U)comp;
            }
        }
        
        return null;
    }
}
