package com.dalnono.elnero.runviews;

import com.dalnono.elnero.runviews.list.RootRunProviderTreeListItem;
import com.dalnono.elnero.util.ui.treelist.TreeListPanel;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * The run view: the transforms and machines that can run on the selected entities, with the
 * running ones under their items.
 */
public final class RunTopComponent extends TopComponent {
    /**
     * The window system stores and finds this component under this id, so it must stay the same as
     * the one preferredID returns.
     */
    private static final String PREFERRED_ID = "RunTopComponent";
    private static RunTopComponent _instance;

    public RunTopComponent() {
        setName(Bundle.CTL_RunTopComponent());
        setToolTipText(Bundle.HINT_RunTopComponent());
        setLayout(new BorderLayout());
        add(new JScrollPane(new TreeListPanel(new RootRunProviderTreeListItem("run-view"))), BorderLayout.CENTER);
    }

    /**
     * The window system's instance, or the one made here when the window system has none.
     */
    public static synchronized RunTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win instanceof RunTopComponent) {
            return (RunTopComponent) win;
        }
        // Used only when the window system has no RunTopComponent under PREFERRED_ID; the instance
        // is kept for later calls.
        if (_instance == null) {
            _instance = new RunTopComponent();
        }
        return _instance;
    }

    @Override
    public int getPersistenceType() {
        // The window system always saves and restores this window.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }
}
