/*
 * Builds a multi-view window for a graph data object from every ViewDescriptor found in the
 * default Lookup. createViews sorts the descriptors with GraphViewComparator, wraps the first in
 * MasterGraphViewDescription and the rest in GraphViewDescription, then passes the array to
 * MultiViewFactory. Each description holds the data object and its descriptor. When asked for an
 * element, it builds a control adapter from the descriptor using the graph ID, wraps it in a
 * master or slave GraphViewElement, and calls init with the descriptor before returning it.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.ui.graph.ViewControlAdapter;
import com.dalnono.elnero.ui.graph.ViewDescriptor;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.awt.Image;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import org.netbeans.core.spi.multiview.CloseOperationHandler;
import org.netbeans.core.spi.multiview.MultiViewDescription;
import org.netbeans.core.spi.multiview.MultiViewElement;
import org.netbeans.core.spi.multiview.MultiViewFactory;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.windows.CloneableTopComponent;
import org.openide.windows.TopComponent;

public class GraphViewFactory {
    /**
     * Same as the two-argument form with a null close handler.
     */
    public static CloneableTopComponent createViews(DataObject dobj) {
        return createViews(dobj, null);
    }
    
    /**
     * Returns null when no ViewDescriptor is registered. Descriptors are sorted by ascending
     * position. The first one becomes the master view and is also shown initially, and the rest
     * become slave views.
     */
    public static CloneableTopComponent createViews(DataObject dobj, CloseOperationHandler closeHandler) {
        Collection<? extends ViewDescriptor> descriptors = Lookup.getDefault().lookupAll(ViewDescriptor.class);
        // An empty lookup result returns null early, which guarantees that views[0] below exists.
        if(descriptors.size() > 0) {
            ViewDescriptor[] descArray = descriptors.toArray(new ViewDescriptor[descriptors.size()]);
            Arrays.sort(descArray, new GraphViewComparator());
            MultiViewDescription[] views = new MultiViewDescription[descArray.length];
            // Only index 0 gets the master description, so a single descriptor yields a window
            // with a master view and no slave views.
            views[0] = new MasterGraphViewDescription(dobj, descArray[0]);
            for(int i = 1; i < views.length; i++){
                views[i] = new GraphViewDescription(dobj, descArray[i]);
            }

            return MultiViewFactory.createCloneableMultiView(views, views[0], closeHandler);
        }
        return null;
    }

    /**
     * Adapts one ViewDescriptor to MultiViewDescription for a given data object. The display name
     * and preferred ID come from the descriptor, and the view uses no icon and the default help
     * context.
     */
    private static class GraphViewDescription implements MultiViewDescription, Serializable{
        private final ViewDescriptor _delegate;
        private final DataObject _dobj;
        private static final long serialVersionUID = 1L;

        public GraphViewDescription(DataObject dobj, ViewDescriptor delegate) {
            _delegate = delegate;
            _dobj = dobj;
        }

        public DataObject getDataObject() {
            return _dobj;
        }

        @Override
        public int getPersistenceType() {
            // These views are never saved with the window system.
            return TopComponent.PERSISTENCE_NEVER;
        }

        @Override
        public HelpCtx getHelpCtx() {
            return HelpCtx.DEFAULT_HELP;
        }

        @Override
        public String getDisplayName() {
            return _delegate.getDisplayName();
        }

        @Override
        public Image getIcon() {
            return null;
        }

        @Override
        public String preferredID() {
            // The descriptor's name, not its display name, identifies the view.
            return _delegate.getName();
        }

        @Override
        public MultiViewElement createElement() {
            // Each call creates a new element with a new control adapter.
            GraphViewElement v = new SlaveGraphViewElement(getDataObject(), createControlAdapter());
            initElement(v);
            return v;
        }

        protected ViewControlAdapter createControlAdapter() {
            // The data object must be a GraphDataObject, otherwise the cast throws
            // ClassCastException.
            return _delegate.createComponent(((GraphDataObject)_dobj).getGraphID());
        }

        /**
         * Both the slave and master createElement methods call this after constructing the
         * element, so the descriptor is applied the same way to every element.
         */
        protected void initElement(GraphViewElement v) {
            v.init(_delegate);
        }
    }

    /**
     * Differs from its parent only in building a MasterGraphViewElement. Adapter creation and init
     * are inherited unchanged.
     */
    private static class MasterGraphViewDescription extends GraphViewDescription{
        private static final long serialVersionUID = 1L;

        public MasterGraphViewDescription(DataObject dobj, ViewDescriptor delegate) {
            super(dobj, delegate);
        }

        @Override
        public MultiViewElement createElement() {
            GraphViewElement v = new MasterGraphViewElement(getDataObject(), createControlAdapter());
            initElement(v);
            return v;
        }
    }

    private static class GraphViewComparator implements Comparator<ViewDescriptor>{
        @Override
        public int compare(ViewDescriptor o1, ViewDescriptor o2) {
            // Ascending by position. Arrays.sort on objects is stable, so descriptors with equal
            // positions keep their lookup order.
            if(o1.getPosition() > o2.getPosition()){
                return 1;
            }
            else if(o1.getPosition() < o2.getPosition()){
                return -1;
            }
            return 0;
        }
    }
}
