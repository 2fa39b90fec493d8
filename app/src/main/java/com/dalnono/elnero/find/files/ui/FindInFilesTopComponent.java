/*
 * Hosts the find-in-files window: a Search tab with the settings form, a Results tab showing
 * matches as an outline tree, and password and progress strips below. The settings panel's search
 * event starts a search through the default FindInFilesExecutor. Its FindCallback moves each
 * report onto the Swing event thread before touching the panels or the results list. A password
 * request shows the prompt, and the answer goes back through the skip, skip-all and password
 * fields plus a notify on the monitor the search passed in. Panels and listeners are built in
 * addNotify and dropped in removeNotify, so each opening starts fresh.
 */
package com.dalnono.elnero.find.files.ui;

import com.dalnono.elnero.find.files.FindInFilesCallback;
import com.dalnono.elnero.find.files.FindInFilesExecutor;
import com.dalnono.elnero.find.files.FindInFilesInput;
import com.dalnono.elnero.find.files.FindInFilesResult;
import com.dalnono.elnero.find.files.nodes.FoundRootNode;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.netbeans.swing.outline.Outline;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.OutlineView;
import org.openide.filesystems.FileObject;
import org.openide.nodes.Node;
import org.openide.util.Utilities;
import org.openide.windows.RetainLocation;
import org.openide.windows.TopComponent;

@TopComponent.Description(
        preferredID = "FindInFilesTopComponent",
        iconBase = "",
        persistenceType = TopComponent.PERSISTENCE_NEVER
)
@RetainLocation("output")
public final class FindInFilesTopComponent extends TopComponent implements ExplorerManager.Provider {

    private FindSettingsController _settingsController;
    private FindListener _findListener;
    private StopListener _stopListener;
    private ProgressPanel _progressPanel;
    private FindSettingsPanel _settingsPanel;
    private PasswordPromptPanel _passwordPanel;
    private OutlineView _outline;
    /**
     * Token returned by the executor for the running search and passed back to cancel it. It is
     * non-null only between a search start and its done report or the window's removal, which is
     * how a second search request is refused while one runs.
     */
    private Object _findHandle;
    private final ExplorerManager _explorer;
    private FoundRootNode _rootNode;
    /**
     * List shown under _rootNode. A new one is made in addNotify and it is nulled in removeNotify,
     * so a search's reports can tell by identity whether the window still holds the list they
     * belong to.
     */
    private List<FindInFilesResult> _results;
    private JTabbedPane _tabbedPane;
    private PasswordListener _passwordListener;
    /**
     * Lock object handed over by the search with a password request. It is non-null while a prompt
     * awaits an answer and is cleared once a panel button answers it.
     */
    private Object _passwordMonitor;
    /**
     * Answers read through the callback's isSkip and isSkipAll. They are set on the event thread
     * by the password panel or Stop, and the callback may read them from another thread.
     */
    private boolean _skip;
    private boolean _skipAll;
    /**
     * Last password entered in the prompt, kept for later requests; it is empty until the first
     * OK.
     */
    private String _password = "";

    /**
     * Only the layout, title and lookup are set here, and the panels come later in addNotify. The
     * lookup made from the explorer manager and action map exposes the nodes selected in the
     * results tree through this component.
     */
    public FindInFilesTopComponent() {
        initComponents();
        setName(Bundle.CTL_FindInFilesTopComponent());
        setToolTipText(Bundle.HINT_FindInFilesTopComponent());

        _explorer = new ExplorerManager();
        associateLookup(ExplorerUtils.createLookup(_explorer, getActionMap()));
    }

    /**
     * A running search is stopped as the Stop button stops it and let go, so the window can search
     * again once it is opened again. Teardown then runs in reverse of addNotify: listeners are
     * detached first, so no panel event can reach fields that are about to be nulled.
     */
    @Override
    public void removeNotify() {
        // StopListener is still attached at this point, so this event reaches it before the detach
        // steps below.
        _progressPanel.firePropertyChange("cancelProgress", false, true);
        // Cleared directly because the cancelled search's done report is dropped once _results is
        // nulled below.
        _findHandle = null;
        _settingsPanel.removePropertyChangeListener(_findListener);
        _progressPanel.removePropertyChangeListener(_stopListener);
        _passwordPanel.removePropertyChangeListener(_passwordListener);

        super.removeNotify();

        // From here on the component tree, results list and explorer root are released; addNotify
        // rebuilds all of them.
        removeAll();
        _settingsController = null;
        _settingsPanel = null;
        _findListener = null;
        _progressPanel = null;
        _stopListener = null;
        _passwordPanel = null;
        _passwordListener = null;
        _outline = null;
        _tabbedPane.removeAll();
        _tabbedPane = null;
        _rootNode.removeNotify();
        _rootNode.update();
        // With the list nulled, FindCallback.runInEDT no longer finds its own list and skips every
        // late report.
        _results = null;
        _rootNode = null;
        // An empty root leaves the explorer manager holding no node from the closed search.
        _explorer.setRootContext(Node.EMPTY);
    }

    @Override
    public void addNotify() {
        // Everything is built new on each add, matching removeNotify. The settings panel comes
        // from the controller, which fills it from the saved search settings.
        _settingsController = new FindSettingsController();
        _settingsPanel = _settingsController.getComponent();
        _findListener = new FindListener();
        _settingsPanel.addPropertyChangeListener(_findListener);

        _progressPanel = new ProgressPanel();
        // The progress and password strips both stay hidden until a search or a password request
        // shows them.
        _progressPanel.setVisible(false);
        _stopListener = new StopListener();
        _progressPanel.addPropertyChangeListener(_stopListener);

        _passwordPanel = new PasswordPromptPanel();
        _passwordPanel.setVisible(false);
        _passwordListener = new PasswordListener();
        _passwordPanel.addPropertyChangeListener(_passwordListener);

        _outline = new OutlineView("");
        // Hiding the root makes each result a top-level row.
        _outline.getOutline().setRootVisible(false);
        // Arguments come in pairs of node property name and column header, giving five columns
        // beside the tree column.
        _outline.setPropertyColumns(
                "elnero.fixed.find.match", "Match Info",
                "elnero.fixed.graph.author", "Author",
                "elnero.fixed.graph.created", "Date Created",
                "elnero.fixed.graph.modified", "Date Modified",
                "elnero.fixed.graph.location", "Location"
        );
        disableCopyAndPaste(_outline.getOutline());

        JPanel searchPanel = new JPanel(new BorderLayout());
        searchPanel.add(_settingsPanel);

        _tabbedPane = new JTabbedPane();
        _tabbedPane.addTab("Search", searchPanel);

        // The password strip sits directly under the tabs and the progress strip under that. Both
        // are placed in BorderLayout.SOUTH of nested panels, so they take only their preferred
        // height.
        JPanel innerPanel = new JPanel(new BorderLayout());
        innerPanel.add(_tabbedPane);
        innerPanel.add(_passwordPanel, BorderLayout.SOUTH);

        JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.add(innerPanel);
        outerPanel.add(_progressPanel, BorderLayout.SOUTH);

        add(outerPanel);

        //initialize a list of our result objects
        _results = new ArrayList<>();
        _rootNode = new FoundRootNode(_results);

        //pass the list of result objects into the actual root node
        _explorer.setRootContext(_rootNode);

        super.addNotify();
    }

    /**
     * Debug helper that prints each key stroke of the map with its bound action name to standard
     * output. When the map or its key array is null, only the two frame lines are printed.
     */
    private static void showInputMap(InputMap inputMap) {
        System.out.println("---- Keys ------");
        if (inputMap != null) {
            KeyStroke[] allKeys = inputMap.allKeys();
            if (allKeys != null) {
                for (KeyStroke key : allKeys) {
                    System.out.println(key + "->" + inputMap.get(key));
                }
            }
        }
        System.out.println("--------------");
    }

    /**
     * Binding the copy shortcut to the name none overrides the table's inherited copy binding in
     * both the focused and ancestor-of-focused maps. By Swing convention no action is registered
     * under that name, so the key does nothing in the outline.
     */
    private void disableCopyAndPaste(Outline outline) {
        //copy action is mapped to meta on Mac OS X and to ctrl elsewhere
        int mask = Utilities.isMac() ? InputEvent.META_MASK : InputEvent.CTRL_DOWN_MASK;
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, mask);

        outline.getInputMap(JTable.WHEN_FOCUSED).put(keyStroke, "none");
        outline.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "none");
    }

    public ExplorerManager getExplorerManager() {
        return _explorer;
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    /**
     * Empty because setup and teardown happen in addNotify and removeNotify.
     */
    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }

    /**
     * Only a version marker is written, and readProperties restores nothing.
     */
    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(java.util.Properties p) {
    }

    /**
     * Resetting _skipAll keeps a skip-all answered in the last search from skipping every password
     * request in this one. Clearing the list and updating the root empties the Results tab.
     */
    private void onFindStart() {
        _skipAll = false;
        _settingsController.setEnabled(false);

        _progressPanel.setStatus("Initializing");
        _progressPanel.setIntermediate(true);
        _progressPanel.start();
        _progressPanel.setVisible(true);

        _results.clear();
        _rootNode.update();

        // Only the Search tab exists before the first search, so the Results tab is added once and
        // from then on index 1 is the Results tab.
        if (_tabbedPane.getTabCount() < 2) {
            JPanel resultsPanel = new JPanel(new BorderLayout());
            resultsPanel.add(_outline);
            _tabbedPane.addTab("Results", resultsPanel);
        }
        _tabbedPane.setSelectedIndex(1);
    }

    /**
     * Puts the window back in its idle state whether the search finished or was cancelled, and
     * hides any open password prompt. Clearing _findHandle lets the next search start.
     */
    private void onFindStop() {
        _settingsController.setEnabled(true);
        _progressPanel.setVisible(false);
        _passwordPanel.setVisible(false);
        _findHandle = null;
    }

    private class FindListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A search starts only when the settings are valid and no search is running.
            // getSettings returns null for a bad folder, and a second click during a search is
            // ignored.
            if ("findInFilesSearch".equals(evt.getPropertyName())) {
                FindInFilesInput input = _settingsController.getSettings();
                if (input != null) {
                    FindInFilesExecutor executor = FindInFilesExecutor.getDefault();
                    if (_findHandle == null) {
                        // onFindStart comes before find, so the list is empty and the Results tab
                        // shown before the first report can arrive.
                        onFindStart();

                        _findHandle = executor.find(input, new FindCallback());
                    }
                }
            }
        }
    }

    private class StopListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Stop cancels the search. If a password request is pending, it also sets skip-all and
            // notifies the monitor, so the request is answered as skip-all.
            if ("cancelProgress".equals(evt.getPropertyName())) {
                FindInFilesExecutor executor = FindInFilesExecutor.getDefault();
                if (_findHandle != null) {
                    executor.cancel(_findHandle);
                }

                if (_passwordMonitor != null) {
                    _skipAll = true;
                    synchronized (_passwordMonitor) {
                        _passwordMonitor.notify();
                    }
                }
            }
        }
    }

    private class FindCallback implements FindInFilesCallback {

        /**
         * The results list of the window the search was started in. Closing the window drops the
         * list, and the search's later reports then change nothing.
         */
        private final List<FindInFilesResult> _searchResults = _results;

        @Override
        public void status(final String message) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    _progressPanel.setStatus(message);
                }
            };
            runInEDT(runnable);
        }

        @Override
        public void progress(final int progress, final int total) {
            // Each progress report clears a Skip answer, so Skip applies only until the search
            // reports progress again. This write happens on the calling thread, not in the queued
            // runnable.
            _skip = false;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    _progressPanel.setIntermediate(false);
                    _progressPanel.setProgress(progress, total);
                }
            };
            runInEDT(runnable);
        }

        @Override
        public void result(final FindInFilesResult results) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Added on the event thread, and then the root node is updated to show the new
                    // entry.
                    _results.add(results);
                    _rootNode.update();
                }
            };
            runInEDT(runnable);
        }

        @Override
        public void done(boolean cancelled) {
            // The cancelled flag is not consulted because both outcomes restore the same idle
            // state.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    onFindStop();
                }
            };
            runInEDT(runnable);
        }

        @Override
        public void requestPassword(FileObject fileObject, final Object monitor, final boolean firstTry) {

            // Stored on the calling thread before the prompt is shown, so PasswordListener and
            // StopListener find the monitor as soon as the panel can be clicked.
            _passwordMonitor = monitor;

            runInEDT(new Runnable() {
                @Override
                public void run() {
                    // When firstTry is false, a warning dialog is shown before the prompt
                    // reappears.
                    if (!firstTry) {
                        final NotifyDescriptor nd = new NotifyDescriptor.Message("Wrong password entered.");
                        nd.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
                        nd.setTitle("Wrong password");
                        DialogDisplayer.getDefault().notify(nd);
                    }

                    _passwordPanel.setVisible(true);
                }
            });

        }

        @Override
        public boolean isSkip() {
            return _skip;
        }

        @Override
        public boolean isSkipAll() {
            return _skipAll;
        }

        @Override
        public String getPassword() {
            return _password;
        }

        /**
         * Wraps each report so it runs only while the window still holds the list this search
         * started with. For example, if a search starts and the window is closed and reopened,
         * _results is a new list, the identity test fails, and the old search's result is dropped.
         * On the event thread the report runs at once; otherwise it is queued with invokeLater.
         */
        private void runInEDT(final Runnable runnable) {
            Runnable report = new Runnable() {
                @Override
                public void run() {
                    if (_results == _searchResults) {
                        runnable.run();
                    }
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                report.run();
            } else {
                SwingUtilities.invokeLater(report);
            }
        }
    }

    /**
     * Answers a pending password request from the prompt's three buttons. Each answer records its
     * value, hides the panel, notifies the monitor and clears it, so further button events are
     * ignored until the next request. Any other property name changes nothing.
     */
    private class PasswordListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (_passwordMonitor != null) {
                synchronized (_passwordMonitor) {
                    if ("okButton".equals(evt.getPropertyName())) {
                        // Stored inside the monitor's lock, before notify is called.
                        _password = _passwordPanel.getPassword();
                        _passwordPanel.setVisible(false);
                        _passwordMonitor.notify();
                        _passwordMonitor = null;
                    } else if ("skipButton".equals(evt.getPropertyName())) {
                        _skip = true;
                        _passwordPanel.setVisible(false);
                        _passwordMonitor.notify();
                        _passwordMonitor = null;
                    } else if ("skipAllButton".equals(evt.getPropertyName())) {
                        _skipAll = true;
                        _passwordPanel.setVisible(false);
                        _passwordMonitor.notify();
                        _passwordMonitor = null;
                    }
                }
            }
        }
    }
}
