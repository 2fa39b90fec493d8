/*
 * Shows an IconManagerForm for the given icon inside a bordered panel in a modal dialog whose only
 * option is Close, then returns whatever the form reports as selected once the dialog is
 * dismissed.
 */
package com.dalnono.elnero.customicons.manage;

import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.util.ui.IconManager;
import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;

import java.awt.BorderLayout;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;

public class DefaultIconManager extends IconManager {
    @Override
    public Optional<RegistryIcon> show(RegistryIcon icon) {
        JButton closeBtn = new JButton("Close");
        IconManagerForm manager = new IconManagerForm(icon);
        JPanel outer = new PanelWithMatteBorderAllSides(new BorderLayout());
        outer.add(manager);
        // Modal is true, so notify blocks until the dialog closes, and getSelectedIcon then reads
        // the final selection.
        DialogDescriptor dd = new DialogDescriptor(
                outer,
                "Icon Manager",
                true,
                new Object[]{closeBtn},
                closeBtn,
                0,
                HelpCtx.DEFAULT_HELP, null);
        DialogDisplayer.getDefault().notify(dd);
        return manager.getSelectedIcon();
    }
}
