/*
 * The default TransformManager: every open variant builds a modal dialog with three tabs, for
 * transforms, transform servers and transform sets. The tab with a preselection is brought to the
 * front. A tab listener refreshes the transforms or sets tab when the user leaves the servers tab
 * for it. DialogDisplayer.notify blocks until the dialog closes, and only then are the settings of
 * all three tabs saved. Transform creation is passed on to NewLocalTransformAction.
 */
package com.dalnono.elnero.transform.manager;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.manager.api.TransformManager;
import com.dalnono.elnero.transform.manager.localv2.NewLocalTransformAction;
import com.dalnono.elnero.transform.manager.sets.TransformSetManagerTopComponent;
import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.ServiceProvider;

/**
 * Registered in the global lookup as a TransformManager service at position 0.
 */
@ServiceProvider(service = TransformManager.class, position = 0)
public class TransformManagerController extends TransformManager {
    
    @Override
    public void open() {
        open(null, null, null);
    }
    
    /**
     * At most one of the three names is expected; each null means no preselection on that tab.
     */
    private void open(String selectTransform, String selectTas, String selectSet) {
        final TransformManagerTopComponent transforms = new TransformManagerTopComponent(selectTransform);
        final TasManagerTopComponent tases = new TasManagerTopComponent(selectTas);
        final TransformSetManagerTopComponent sets = new TransformSetManagerTopComponent(selectSet);
        // Among the tabs, only the sets tab is sized here, at 900 by 700.
        sets.setPreferredSize(new Dimension(900, 700));
        
        final JTabbedPane pane = new JTabbedPane();
        pane.add("All Transforms", transforms);
        pane.add("Transform Servers", tases);
        pane.add("Transform Sets", sets);
        // Precedence is transform, then server, then set; with all three null the first tab stays
        // selected.
        if(selectTransform != null) {
            pane.setSelectedComponent(transforms);
        } else if(selectTas != null) {
            pane.setSelectedComponent(tases);
        } else if(selectSet != null) {
            pane.setSelectedComponent(sets);
        }
        // Added after the preselection, so choosing the starting tab does not trigger a refresh.
        pane.addChangeListener(new ChangeListener() {
            
            // Starts at the transforms tab, whichever tab was preselected.
            private Component _lastComponent = transforms;

            @Override
            public void stateChanged(ChangeEvent e) {
                Component newComponent = pane.getSelectedComponent();
                // Only leaving the servers tab triggers a refresh; moving between the transforms
                // and sets tabs does not.
                if(_lastComponent == tases) {
                    if(newComponent == transforms) {
                        transforms.refresh();
                    } else if(newComponent == sets) {
                            sets.refresh();
                    }
                }
                _lastComponent = newComponent;
            }
        });

        JButton closeButton = new JButton("Close");
        final JPanel outerPanel = new PanelWithMatteBorderAllSides(new BorderLayout());
        outerPanel.add(pane);
        // A modal descriptor whose only option, and default value, is the Close button; with no
        // button listener, pressing Close just dismisses the dialog.
        DialogDescriptor dd = new DialogDescriptor(
                outerPanel,
                "Transform Manager",
                true,
                new JButton[]{closeButton},
                closeButton,
                DialogDescriptor.DEFAULT_ALIGN,
                HelpCtx.DEFAULT_HELP,
                null
        );
        
        // Because the descriptor is modal, this returns only after the dialog is closed, so the
        // saves below see the user's final edits.
        DialogDisplayer.getDefault().notify(dd);
        
        transforms.saveTransformSettings();
        tases.saveTasSettings();
        
        sets.saveTransformSets();
    }

    @Override
    public void openTransform(String transform) {
        open(transform, null, null);
    }
    
    @Override
    public void openSet(String set) {
        open(null, null, set);
    }
    
    @Override
    public void openTas(String tas) {
        open(null, tas, null);
    }
    
    /**
     * Importing has no separate flow here; it opens the manager with no preselection.
     */
    @Override
    public void importTransforms() {
        open();
    }
    
    /**
     * The type is the entity type name passed through from NewTransformAction.
     */
    @Override
    public TransformDefinition createTransform(String type) {
        return SystemAction.get(NewLocalTransformAction.class).newTransform(type);
    }
    
    @Override
    public TransformDefinition createTransform() {
        return SystemAction.get(NewLocalTransformAction.class).newTransform();
    }
}
