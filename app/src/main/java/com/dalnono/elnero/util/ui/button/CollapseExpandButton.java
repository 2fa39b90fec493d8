package com.dalnono.elnero.util.ui.button;

import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.openide.util.NbPreferences;

/**
 * Shows or hides a panel; whether it is expanded is stored under the given preference name
 * (expanded by default).
 */
public class CollapseExpandButton extends JButton {

    private final JComponent _panel;
    private final String _prefName;

    public CollapseExpandButton(JComponent panel, String prefName) {
        _panel = panel;
        _prefName = prefName;
        setExpanded(prefs().getBoolean(prefName, true));
        addActionListener(e -> {
            boolean expanded = !_panel.isVisible();
            setExpanded(expanded);
            prefs().putBoolean(_prefName, expanded);
        });
    }

    private Preferences prefs() {
        return NbPreferences.forModule(CollapseExpandButton.class);
    }

    private void setExpanded(boolean expanded) {
        _panel.setVisible(expanded);
        setSelected(expanded);
        if (_panel.getParent() != null) {
            _panel.getParent().revalidate();
        }
    }
}
