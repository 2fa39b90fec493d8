package com.dalnono.elnero.automation.view.progress;

import java.awt.CardLayout;

import org.openide.windows.TopComponent;

/**
 * Machine progress window: one card per graph a machine runs on, named after the graph, and the
 * "no-machine" card while the topmost graph runs none.
 */
public final class RuntimeViewTopComponent extends TopComponent {
    /**
     * One card per graph, keyed by the graph's name, plus the "no-machine" card added in the
     * constructor.
     */
    private final CardLayout _cards = new CardLayout();

    public RuntimeViewTopComponent() {
        setName(Bundle.CTL_RuntimeViewTopComponent());
        setToolTipText(Bundle.HINT_RuntimeViewTopComponent());
        setLayout(_cards);
        add(new EmptyRuntimeView(), "no-machine");
    }

    /**
     * Brings the card added under viewName to the front; CardLayout keeps the current card when no
     * card has that name.
     */
    public void show(String viewName) {
        _cards.show(this, viewName);
    }

    @Override
    public int getPersistenceType() {
        // The window's state is stored and restored across sessions even while it is closed.
        return PERSISTENCE_ALWAYS;
    }

    @Override
    protected String preferredID() {
        return "RuntimeViewTopComponent";
    }
}
