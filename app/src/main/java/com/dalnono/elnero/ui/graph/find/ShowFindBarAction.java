/*
 * Opens and runs a FindBar for one graph view. The bar is created lazily, shown in the view's
 * "south" side bar, and its type combo is filled with "All" followed by the sorted entity specs
 * present in the graph. Checkbox states are restored from module preferences. Find gathers the
 * options into a ListMap and hands them to the SearchProvider. Close hides the bar, saves the
 * preferences, unregisters the graph listener and drops the bar, so the next show builds a fresh
 * one. While the bar exists, a graph listener rebuilds the type list when nodes change, waiting
 * until any bracketed batch of changes has ended.
 */
package com.dalnono.elnero.ui.graph.find;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.ui.graph.ViewControlAdapter;
import com.dalnono.elnero.ui.graph.util.GraphUtils;
import com.dalnono.elnero.util.ListMap;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.openide.util.NbPreferences;

import dalrarel.A.A.C;
import dalrarel.A.A.__;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.x;

public class ShowFindBarAction extends AbstractAction {

    /**
     * These keys name the entries of the map passed to search, and except for PROP_ENTITY_TYPE
     * they are also the preference keys.
     */
    public static final String PROP_ENTITY_TYPE = "type";
    public static final String PROP_DISPLAY_INFO = "displayInfo";
    public static final String PROP_NOTES = "notes";
    public static final String PROP_ALL_PROPS = "allProperties";
    public static final String PROP_BOOKMARK = "bookmark";
    public static final String PROP_ZOOM_TO_RESULT = "zoomToResult";
    public static final String PROP_FIND_ENTITIES = "findEntities";

    private final ViewControlAdapter _control;
    /**
     * Null before the first show and again after close; getFindBar recreates it on demand.
     */
    private FindBar _findBar;
    private final SearchProvider _cb;
    private final GraphEntityTypesListener _typeListener = new GraphEntityTypesListener();

    public ShowFindBarAction(final ViewControlAdapter control, SearchProvider cb) {
        this._control = control;
        this._cb = cb;
    }

    /**
     * Shows the bar first so that _findBar exists, then puts the typed character in the field,
     * replacing any previous text.
     */
    public void fireAndInitialise(char c) {
        actionPerformed(null);
        _findBar.setText(String.valueOf(c));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // getFindBar must run before loadPreferences, because loadPreferences reads _findBar
        // directly and would fail on null.
        FindBar fb = getFindBar();
        updateTypes();
        loadPreferences();

        _control.getViewCallback().showSideBar(fb, "south");
        fb.flash();
    }

    private void updateTypes() {
        FindBar fb = getFindBar();
        // The current choice is remembered before setOptions resets the selection to the first
        // item.
        Object selectedOption = fb.getSelectedOption();

        GraphID graphID = _control.getGraphID();
        EntityRegistry registry = EntityRegistry.forGraphID(graphID);
        Set<String> typesInGraph = GraphUtils.getTypeNames(graphID, registry);
        List<ElneroEntitySpec> sortedSpecs = GraphUtils.getSortedSpecs(registry, typesInGraph);

        // Slot 0 holds "All" and the specs fill slots 1 onward through the pre-increment; three
        // specs give four options.
        Object[] options = new Object[sortedSpecs.size() + 1];
        options[0] = "All";
        int i = 0;
        for (ElneroEntitySpec specInGraph : sortedSpecs) {
            options[++i] = specInGraph;
        }
        fb.setOptions(options);

        // The old choice is restored only if it still appears in the new list; otherwise "All",
        // selected by setOptions, remains.
        for (Object option : options) {
            if (option.equals(selectedOption)) {
                fb.setSelectedOption(selectedOption);
                break;
            }
        }
    }

    /**
     * Creation and listener registration happen together, so each bar gets exactly one listener
     * registration, which CloseAction removes.
     */
    private synchronized FindBar getFindBar() {
        if (_findBar == null) {
            _findBar = new FindBar(new FindAction(), new CloseAction());

            GraphID graphID = _control.getGraphID();
            SA viewGraph = GraphViewManager.getDefault().getViewGraph(graphID);
            viewGraph.A(_typeListener);
        }

        return _findBar;
    }

    private class FindAction extends AbstractAction {

        public FindAction() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (_findBar != null) {
                ElneroEntitySpec spec = null;
                Object option = _findBar.getSelectedOption();
                // Choosing "All", which is a String, leaves spec null in the map.
                if (option instanceof ElneroEntitySpec) {
                    spec = (ElneroEntitySpec) option;
                }

                // Saving on each search keeps the chosen options even if the bar is never closed.
                savePreferences();

                ListMap props = new ListMap();
                props.put(PROP_ENTITY_TYPE, spec);
                props.put(PROP_DISPLAY_INFO, _findBar.isIncludeDisplayInfo());
                props.put(PROP_NOTES, _findBar.isIncludeNotes());
                props.put(PROP_ALL_PROPS, _findBar.isIncludeFields());
                props.put(PROP_BOOKMARK, _findBar.isBookmarkResults());
                props.put(PROP_ZOOM_TO_RESULT, _findBar.isZoomToResult());
                props.put(PROP_FIND_ENTITIES, _findBar.isFindEntities());

                _cb.search(_findBar.getSearchText(), props);
            }
        }
    }

    private class CloseAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            _control.getViewCallback().hideSideBar("south");
            savePreferences();

            GraphID graphID = _control.getGraphID();
            SA viewGraph = GraphViewManager.getDefault().getViewGraph(graphID);
            // Removes the listener added in getFindBar. Clearing _findBar afterwards makes the
            // next show build a new bar and register the listener again.
            viewGraph.B(_typeListener);
            _findBar = null;

            // Focus returns to the graph view: the first child component of the expected type
            // receives it.
            JComponent c = _control.getViewControl();
            if (c instanceof U) {
                for (Component component : c.getComponents()) {
                    if (component instanceof x) {
                        component.requestFocus();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Default values: all search options are off, while zoom-to-result and entity search are on.
     */
    private void loadPreferences() {
        Preferences prefs = NbPreferences.forModule(FindBar.class);
        _findBar.setIncludeDisplayInfo(prefs.getBoolean(PROP_DISPLAY_INFO, false));
        _findBar.setIncludeNotes(prefs.getBoolean(PROP_NOTES, false));
        _findBar.setIncludeFields(prefs.getBoolean(PROP_ALL_PROPS, false));
        _findBar.setBookmarkResults(prefs.getBoolean(PROP_BOOKMARK, false));
        _findBar.setZoomToResult(prefs.getBoolean(PROP_ZOOM_TO_RESULT, true));
        _findBar.setFindEntities(prefs.getBoolean(PROP_FIND_ENTITIES, true));
    }

    private void savePreferences() {
        Preferences prefs = NbPreferences.forModule(FindBar.class);
        prefs.putBoolean(PROP_DISPLAY_INFO, _findBar.isIncludeDisplayInfo());
        prefs.putBoolean(PROP_NOTES, _findBar.isIncludeNotes());
        prefs.putBoolean(PROP_ALL_PROPS, _findBar.isIncludeFields());
        prefs.putBoolean(PROP_BOOKMARK, _findBar.isBookmarkResults());
        prefs.putBoolean(PROP_ZOOM_TO_RESULT, _findBar.isZoomToResult());
        prefs.putBoolean(PROP_FIND_ENTITIES, _findBar.isFindEntities());
    }

    private class GraphEntityTypesListener implements __ {

        /**
         * _block counts the change batches currently open, and _update records that the node set
         * changed while the refresh was held back.
         */
        private int _block = 0;
        private boolean _update = false;

        // Event types 12/13 bracket a block of changes; 0 and 3 change the set of nodes
        public void onGraphEvent(C ge) {
            if (12 == ge.C()) {
                ++_block;
            } else if (13 == ge.C()) {
                --_block;
                update();
            } else if (0 == ge.C() || 3 == ge.C()) {
                _update = true;
                update();
            }
        }

        /**
         * Rebuilds the type list only when no batch is open and a change is pending, then clears
         * the pending flag.
         */
        private void update() {
            if (_block == 0 && _update) {
                updateTypes();
                _update = false;
            }
        }
    }
}
