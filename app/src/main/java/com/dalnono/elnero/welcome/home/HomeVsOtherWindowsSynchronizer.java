/*
 * Swaps the auxiliary windows shown with graph editors against the home tab. It listens for
 * top-most changes from HomeAndGraphTopComponentRegistry. When the home tab or nothing becomes
 * top-most, it closes other windows except the palette and GraphCookie holders. When a graph
 * editor replaces a non-graph top-most, it reopens the remembered window IDs. While a graph editor
 * is top-most, a second listener on the window registry re-records the open windows whenever a
 * non-editor window opens or closes, skipping those this class opened itself. The list lives in
 * memory and in module preferences, and setEnabled suspends both listeners.
 */
package com.dalnono.elnero.welcome.home;

import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.util.StringUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class HomeVsOtherWindowsSynchronizer {
    private static final Logger LOGGER = Logger.getLogger(HomeVsOtherWindowsSynchronizer.class.getName());
    private static final String PREF_FIRST_GRAPH = "elnero.windows.firstGraph";
    private static final String PREF_GRAPH_WINDOWS = "elnero.windows.graphWindows";
    
    private static HomeVsOtherWindowsSynchronizer _instance;
    private final HomeAndGraphTopComponentRegistry _registry;
    /**
     * IDs of the windows to reopen with a graph. Null means not loaded yet, so openWindows reads
     * preferences first.
     */
    private List<String> _graphWindows;
    /**
     * IDs this class is opening, so WindowManagerListener does not record their events as user
     * changes. Each ID is removed at its first event.
     */
    private final Set<String> _opening = new HashSet<String>();
    /**
     * When false, both listeners ignore every event.
     */
    private boolean _enabled = true;
    
    public static synchronized HomeVsOtherWindowsSynchronizer instance(){
        if(_instance == null){
            _instance = new HomeVsOtherWindowsSynchronizer();
        }
        
        return _instance;
    }
    
    private HomeVsOtherWindowsSynchronizer(){
        _registry = new HomeAndGraphTopComponentRegistry();
        _registry.addPropertyChangeListener(new HomeAndGraphListener());
        WindowManager.getDefault().getRegistry().addPropertyChangeListener(new WindowManagerListener());
    }

    public void setEnabled(boolean enabled) {
        LOGGER.log(Level.FINEST, "Enabled: {0}", enabled);
        _enabled = enabled;
    }
    
    public void reset(){
        LOGGER.finest("Reset");
        // Clears the in-memory list and marks the next graph as the first, so the next openWindows
        // records the current windows instead of restoring stored ones. Flush writes the flag out
        // at once.
        _graphWindows = null;
        Preferences prefs = getPrefs();
        prefs.putBoolean(PREF_FIRST_GRAPH, true);
        try {
            prefs.flush();
        } catch (BackingStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public void requestLastGraphTabActive() {
        WindowManager windowManager = WindowManager.getDefault();
        TopComponent.Registry windowRegistry = windowManager.getRegistry();
        
        // Keyed by tab position, so the highest position wins. For example, with graphs at
        // positions 1 and 3, the one at 3 is activated; a repeated position keeps the later
        // component.
        TreeMap<Integer,String> tabs = new TreeMap<Integer,String>();

        // Read the tab positions from the open top components.
        for (TopComponent tc : windowRegistry.getOpened()) {
            if (HomeAndGraphTopComponentRegistry.isGraphEditor(tc)) {
                String tcID = windowManager.findTopComponentID(tc);
                int tabPosition = tc.getTabPosition();
                tabs.put(tabPosition, tcID);
            }
        }

        // Check if there are tabs to activate
        if (tabs.size() > 0) {
            // Get the ID of the top component with highest tab position
            String tcID = tabs.get(tabs.lastKey());
            // The ID is resolved again and rechecked as a graph editor before activation.
            if (tcID != null) {
                TopComponent tc = windowManager.findTopComponent(tcID);
                if (tc != null && HomeAndGraphTopComponentRegistry.isGraphEditor(tc)) {
                    tc.requestActive();
                }
            }
        }
    }
    
    private void closeWindows() {
        LOGGER.finest("Close Windows");
        WindowManager windowManager = WindowManager.getDefault();
        TopComponent.Registry windowRegistry = windowManager.getRegistry();
        for (TopComponent tc : windowRegistry.getOpened()) {
            String tcID = windowManager.findTopComponentID(tc);
            // Keeps the home tab, the palette and any window whose lookup holds a GraphCookie;
            // every other opened window is closed.
            if (!(tc instanceof HomeTopComponent) && !isPalette(tcID)) {
                GraphCookie cookie = tc.getLookup().lookup(GraphCookie.class);
                if (cookie == null) {
                    LOGGER.log(Level.FINEST, "Closing: {0}", tcID);
                    tc.close();
                }
            }
        }
    }
    
    private void openWindows() {
        LOGGER.finest("Open Windows");
        if(_graphWindows == null){
            Preferences prefs = getPrefs();
            String ids = prefs.get(PREF_GRAPH_WINDOWS, null);
            // On the first graph, or with no stored list, the currently open windows become the
            // list instead of restoring anything.
            if(prefs.getBoolean(PREF_FIRST_GRAPH, true) || ids == null){
                // First graph: remember the windows that are currently open
                // instead of restoring stored ones.
                LOGGER.finest("First Graph Opened");
                prefs.putBoolean(PREF_FIRST_GRAPH, false);
                
                saveGraphOpenWindows();
            }
            else{
                LOGGER.log(Level.FINEST, "Loaded Open Windows: {0}", ids);
                _graphWindows = StringUtilities.listFromString(ids);
            }
        }
        
        WindowManager windowManager = WindowManager.getDefault();
        // Only IDs the window manager still resolves are opened. Each ID is added to _opening
        // before open(), so WindowManagerListener skips its open event.
        for(String tcID : _graphWindows){
            TopComponent tc = windowManager.findTopComponent(tcID);
            if(tc != null){                
                _opening.add(tcID);
                LOGGER.log(Level.FINEST, "Opening: {0}", tcID);
                LOGGER.log(Level.FINEST, "Busy opening (1): {0}", _opening.toString());
                tc.open();
            }
        }
    }

    private void saveGraphOpenWindows() {
        LOGGER.finest("Save Windows");
        _graphWindows = new ArrayList<String>();
        WindowManager windowManager = WindowManager.getDefault();
        TopComponent.Registry windowRegistry = windowManager.getRegistry();
        for(TopComponent tc : windowRegistry.getOpened()){
            String tcID = windowManager.findTopComponentID(tc);
            // Home, graph editors and the palette are excluded, leaving the windows that accompany
            // graph editing.
            if(!isHomeOrGraphTC(tc) && !isPalette(tcID)){
                _graphWindows.add(tcID);
            }
        }
        String ids = StringUtilities.listToString(_graphWindows);
        LOGGER.log(Level.FINEST, "Saved Open Windows: {0}", ids);
        getPrefs().put(PREF_GRAPH_WINDOWS, ids);
    }

    private static boolean isPalette(String tcID){
        return "CommonPalette".equals(tcID);
    }
    
    /**
     * Takes Object because event values are untyped; a value that is not a TopComponent counts as
     * neither.
     */
    private boolean isHomeOrGraphTC(Object newValue) {
        return isHomeTC(newValue) || isGraphEditor(newValue);
    }

    private boolean isHomeTC(Object value) {
        return value instanceof HomeTopComponent;
    }

    private boolean isGraphEditor(Object value) {
        if(value instanceof TopComponent){
            TopComponent tc = (TopComponent) value;
            return HomeAndGraphTopComponentRegistry.isGraphEditor(tc);
        }
        return false;
    }
    
    private class WindowManagerListener implements PropertyChangeListener{
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if(!_enabled){
                return;
            }
            
            String propName = evt.getPropertyName();
            boolean opened = TopComponent.Registry.PROP_TC_OPENED.equals(propName);
            // Only open and close events are handled; other registry changes such as activation
            // are ignored.
            if (opened || TopComponent.Registry.PROP_TC_CLOSED.equals(propName)) {
                Object newValue = evt.getNewValue();
                boolean homeOrGraphTC = isHomeOrGraphTC(newValue);
                TopComponent topGraph = _registry.getTopmost();
                if (!homeOrGraphTC) {
                    LOGGER.log(Level.FINEST, "Non-Editor Top Window {0}", opened ? "Opened" : "Closed");
                    LOGGER.log(Level.FINEST, "   Window: {0}", newValue);
                    // Changes are recorded only while a graph editor is top-most, so windows
                    // opened or closed around the home tab leave the graph window list alone.
                    if (isGraphEditor(topGraph)) {
                        LOGGER.finest("   While Graph is top editor.");
                        
                        if(newValue instanceof TopComponent){
                            TopComponent tc = (TopComponent)newValue;
                            String tcID = WindowManager.getDefault().findTopComponentID(tc);
                            LOGGER.log(Level.FINEST, "Busy opening (2): {0}", _opening.toString());
                            // remove returns true for a window this class opened, which consumes
                            // its marker and skips this event; a later open or close of that
                            // window is recorded. Palette changes are never recorded.
                            if(!_opening.remove(tcID) && !isPalette(tcID)){
                                saveGraphOpenWindows();
                            }
                        }
                    }
                    else {
                        LOGGER.finest("   While Graph is NOT top editor. (do nothing)");
                    }
                }
            }
        }
    }
    
    private class HomeAndGraphListener implements PropertyChangeListener{
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if(!_enabled){
                return;
            }
            
            if(HomeAndGraphTopComponentRegistry.PROP_TOPMOST.equals(evt.getPropertyName())){
                Object oldValue = evt.getOldValue();
                Object newValue = evt.getNewValue();
                LOGGER.finest("Top Editor Changed");
                LOGGER.log(Level.FINEST, "   Old: {0}", oldValue);
                LOGGER.log(Level.FINEST, "   New: {0}", newValue);
                
                //no graph editor on top anymore, or home on top
                if (newValue == null || isHomeTC(newValue)) {
                    closeWindows();
                    if(newValue != null && newValue instanceof HomeTopComponent){
                        // Update the home top component later, after the
                        // other windows have been closed
                        final HomeTopComponent homeTC = (HomeTopComponent) newValue;
                        // Deferred so the home tab re-lays its panels and restores divider sizes
                        // after the closes have been processed.
                        SwingUtilities.invokeLater(() -> homeTC.update());
                    }
                } else if (!isGraphEditor(oldValue) && isGraphEditor(newValue)) {
                    openWindows();
                }
            }
        }
    }

    private Preferences getPrefs() {
        return NbPreferences.forModule(getClass());
    }
}
