/*
 * Opens an already built graph as a new editor document by reusing NewGraphAction. A caller first
 * stores the graph and a name with setGraph, then calls performAction. The overridden
 * getDataObject puts the stored graph into the new data object's GraphCookie, renames its primary
 * file and marks it modified. After the parent action, a task queued on the Swing event thread
 * lays out the activated view and tags its title.
 */
package com.dalnono.elnero.graph.table.io.actions;

import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.actions.NewGraphAction;
import com.dalnono.elnero.ui.graph.view2d.layout.ElneroLayouter;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.windows.TopComponent;

import dalrarel.A.A.D;
import dalrarel.A.I.BA;
import dalrarel.A.I.S;

/**
 * Action for opening an imported graph as a new Elnero Graph.
 */
public class TabularGraphOpenAction extends NewGraphAction
{
    private D _graph = null;
    private String _name = null;

    public void setGraph(D graph, String name)
    {
        _graph = graph;
        _name = name;
    }

    @Override
    public void performAction()
    {
        if(_graph == null)
        {
            // Calling performAction without a prior setGraph fails here, before any document is
            // created.
            throw new IllegalStateException("Graph not set.");
        }

        super.performAction();

        // Run later
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                RelayoutNewGraph();
                graphModifiedHack();
            }
        });

        // The fields are cleared only after super.performAction returns, so a getDataObject call
        // made during it still sees them; the queued task does not read them.
        _graph = null;
        _name = null;
    }

    @Override
    protected DataObject getDataObject() throws DataObjectNotFoundException, IOException
    {
        DataObject dob = super.getDataObject();

        GraphCookie gc = (GraphCookie) dob.getCookie(GraphCookie.class);
        gc.setGraph(_graph);

        // The extension is kept: with _name "people", a primary file with extension ext becomes
        // people.ext.
        renameDataObject(dob);

        dob.setModified(true);

        return dob;
    }

    private void renameDataObject(DataObject dob) throws IOException
    {
        FileObject file = dob.getPrimaryFile();
        FileLock lock = file.lock();
        try
        {
            dob.getPrimaryFile().rename(lock, _name, dob.getPrimaryFile().getExt());
        }
        finally
        {
            // The lock is released in finally, so a failed rename, whose IOException propagates
            // out of getDataObject, does not leave the file locked.
            lock.releaseLock();
        }
    }

    private void RelayoutNewGraph()
    {
        BA layoutCoordinator = new BA((byte) 7);
        layoutCoordinator.doLayout(getTopGraph2DView(), new ElneroLayouter());
    }

    private S getTopGraph2DView()
    {
        S graph2D = null;

        TopComponent activated = TopComponent.getRegistry().getActivated();
        if (activated != null)
        {
            GraphViewCookie gvc = (GraphViewCookie) activated.getLookup().lookup(GraphViewCookie.class);
            if (gvc != null)
            {
                JComponent component = gvc.getGraphView().getViewControl();
                // Returns null when nothing is activated, when the component has no
                // GraphViewCookie, or when its view control is not an S.
                if (component instanceof S)
                {
                    graph2D = (S) component;
                }
            }
        }
        return graph2D;
    }

    private void graphModifiedHack()
    {
        TopComponent activated = TopComponent.getRegistry().getActivated();
        if (activated != null)
        {
            String name = activated.getDisplayName();
            // Each call appends another marker: "people" becomes "people *".
            activated.setDisplayName(name + " *");
        }
    }
}
