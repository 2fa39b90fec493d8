/*
 * Opens a modal dialog to rename a mapping or change its description, then writes the result to
 * the default MappingRegistry. Callers pass the mapping to performAction(TabularGraph), which
 * stores it in a field and runs performAction(). That method moves onto the Swing event thread
 * before performImpl builds the dialog. The stored mapping is shared state, so it must be set
 * before performImpl runs.
 */
package com.dalnono.elnero.graph.table.ui.manager;

import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

public class ShowEditMappingAction extends CallableSystemAction {

    /**
     * Set by performAction(TabularGraph) and read by performImpl and both updateMapping overloads.
     */
    TabularGraph _mappingToEdit;

    public ShowEditMappingAction() {
    }

    @Override
    public boolean asynchronous() {
        return false;
    }

    public void performAction(TabularGraph mapping) {
        _mappingToEdit = mapping;
        performAction();
    }

    @Override
    public void performAction() {
        // Dialog work must happen on the event thread; from any other thread, invokeAndWait blocks
        // until the dialog has closed and the update is done.
        if (SwingUtilities.isEventDispatchThread()) {
            performImpl();
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        performImpl();
                    }
                });
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            } catch (InvocationTargetException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    public void performImpl() {
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");

        EditMappingForm emf = new EditMappingForm(okButton);
        emf.setMappingName(_mappingToEdit.getName());
        emf.setMappingDescription(_mappingToEdit.getDescription());

        // Modal, so notify returns only once a button is pressed or the dialog is closed; Cancel
        // is the initially selected option.
        DialogDescriptor dd = new DialogDescriptor(emf, "Edit Mapping", true, new JButton[]{okButton, cancelButton}, cancelButton, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
        Object notify = DialogDisplayer.getDefault().notify(dd);

        // Only OK with a valid name changes anything. A name change also saves the description,
        // while a description-only change keeps the name.
        if (notify.equals(okButton)) {
            if (emf.isNewNameValid()) {
                if (emf.nameHasChanged()) {
                    updateMapping(emf.getMappingName(), emf.getMappingDescription());
                } else if (emf.descriptionHasChanged()) {
                    updateMapping(emf.getMappingDescription());
                }
            }
        }
    }

    @Override
    public String getName() {
        return "Edit mapping...";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    private void updateMapping(String newDescription) {
        _mappingToEdit.setDescription(newDescription);
        MappingRegistry.getDefault().put(_mappingToEdit);
    }

    /**
     * The old entry is removed before renaming because removal is by name; after setName it could
     * no longer be found under its old name.
     */
    private void updateMapping(String newName, String newDescription) {
        MappingRegistry registry = MappingRegistry.getDefault();
        registry.remove(_mappingToEdit.getName());
        _mappingToEdit.setName(newName);
        _mappingToEdit.setDescription(newDescription);
        registry.put(_mappingToEdit);
    }
}
