/*
 * Static helpers for creating, editing and deleting machines in a MachineRepository. newMachine
 * runs a two-step wizard, builds a descriptor from the wizard's properties, fills its data from a
 * named template, adds it to the repository and opens it in the editor. Editing shows a modal
 * dialog in which only a Save whose compiled text passes getNextError records a result. Only then
 * are the descriptor's fields copied from the compilation and written back. I/O failures are
 * logged, not thrown.
 */
package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.automation.CompilationException;
import com.dalnono.elnero.automation.MachineCompilation;
import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.automation.impl.FileSystemMachineRepository;
import com.dalnono.elnero.automation.view.editor.MachineEditorControl;
import com.dalnono.elnero.typing.TypeNameValidator;
import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;
import com.dalnono.elnero.util.ui.dialog.ArrayWizardIterator;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;

public class MachineActions {
    private MachineActions() {
    }
    
    public static void delete(MachineDescriptor machine){
        try {
            MachineRepository.getDefault().remove(machine);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    public static MachineDescriptor newMachine(){
        List<WizardDescriptor.Panel> panels = new ArrayList<>();
        MachineTemplateController type = new MachineTemplateController();
        type.setName("Choose type");
        type.setDescription("Select the type of the new machine.");
        
        MachineDetailsController details = new MachineDetailsController();
        details.setName("Configure details");
        details.setDescription("Specify the fields for the new machine.");
        details.setImage(ImageUtilities.loadImage("com/dalnono/elnero/automation/resources/RobotAdd.png".replace(".png", "48.png")));
        
        // The details panel is added before the type panel, so the wizard shows details first even
        // though the type controller is built first.
        panels.add(details);
        panels.add(type);
        
        WizardDescriptor.Panel[] panelArray = panels.toArray(new WizardDescriptor.Panel[panels.size()]);
        WizardUtilities.updatePanels(panelArray);

        WizardDescriptor wizardDescriptor = new WizardDescriptor(new ArrayWizardIterator(panelArray));
        wizardDescriptor.setTitle("New Machine");
        
        wizardDescriptor.putProperty("WizardPanel_helpDisplayed", false);
        
        // Both values are read back from the descriptor after Finish, so applyTemplate and the
        // repository write use whatever the wizard holds then.
        wizardDescriptor.putProperty("repository", MachineRepository.getDefault());
        wizardDescriptor.putProperty("template", "macro-template");
        
        wizardDescriptor.setTitleFormat(new MessageFormat("New Machine - {0} ({1})"));
        Dialog dialog = DialogDisplayer.getDefault().createDialog(wizardDescriptor);
        dialog.setVisible(true);
        dialog.toFront();
        // Any close other than Finish counts as cancelled, and the method then returns null, as it
        // also does after an I/O error.
        boolean cancelled = wizardDescriptor.getValue() != WizardDescriptor.FINISH_OPTION;
        if (!cancelled) {
            try{
                MachineRepository repository = (MachineRepository)wizardDescriptor.getProperty("repository");
                MachineDescriptor machine = new MachineDescriptor(
                        (String)wizardDescriptor.getProperty("id"), 
                        (String)wizardDescriptor.getProperty("displayName"),
                        (String)wizardDescriptor.getProperty("description")
                        );
                machine.setAuthor((String)wizardDescriptor.getProperty("author"));
                machine.setEnabled(true);
                machine.setData(applyTemplate((String)wizardDescriptor.getProperty("template"), machine));
                repository.add(machine);
                // The editor's return value is ignored, so the new machine is returned even if its
                // first edit is cancelled.
                editMachine(machine);
                return machine;
            }catch(IOException ex){
                Exceptions.printStackTrace(ex);
            }
        }
        
        return null;
    }
    
    public static boolean editMachine(String machineName){
        return editMachine(MachineRepository.getDefault(), machineName);
    }
    
    /**
     * A lookup failure is logged and treated like a missing machine, so the method returns false
     * without opening the editor.
     */
    public static boolean editMachine(MachineRepository repository, String machineName){
        MachineDescriptor machine = null;
        try {
            machine = repository.get(machineName);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        if(machine != null)
            return editMachine(machine);
        else
            return machine != null ? editMachine(machine) : false;
    }

    /**
     * Returns true only when Save produced an accepted compilation and the repository write
     * succeeded; Cancel or an I/O error gives false.
     */
    private static boolean editMachine(MachineDescriptor machine) {
                
        MachineEditorControl control = new MachineEditorControl();
        control.setText((String)machine.getData());
        control.setReadOnly(machine.isReadOnly());
        // A one-element array lets the button lambda hand the accepted compilation back to this
        // method once the modal dialog closes.
        final Object[] result = new Object[1];
        
        final JButton okButton = new JButton("Save");
        String title = String.format("Machine Editor - %s", machine.getDisplayName());
        final Object[] buttons;
        final Object defaultOption;
        // Read-only machines get only a Cancel button and no Save listener, so nothing can be
        // written back.
        if(machine.isReadOnly()){
            title += " (Read-only)";
            buttons = new Object[] { DialogDescriptor.CANCEL_OPTION };
            defaultOption = DialogDescriptor.CANCEL_OPTION;
        } else {
            buttons = new Object[] { okButton, DialogDescriptor.CANCEL_OPTION };
            defaultOption = okButton;
        }
        
        JPanel outerPanel = new PanelWithMatteBorderAllSides(new BorderLayout());
        outerPanel.add(control);
        
        DialogDescriptor dd = new DialogDescriptor(outerPanel, title, true, buttons, defaultOption, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, new EmptyActionListener());
        final Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        
        if(!machine.isReadOnly()){
            ActionListener listener = (e) -> {
                if(e.getSource() == okButton){
                    try {
                        // The editor text is compiled and accepted only if getNextError finds no
                        // problem; a validation error is shown in its own dialog, and a
                        // CompilationException leaves the result unset.
                        MachineCompilation newCompilation = control.compileMachine();
                        String error = getNextError(machine, newCompilation);
                        if(error == null){
                            result[0] = newCompilation;
                            dialog.setVisible(false);
                        }else {
                            showError(error);
                        }
                    } catch (CompilationException ex) {
                    }
                }
            };

            dd.setButtonListener(listener);
        }
        
        // The dialog is modal, so this returns only after it closes, with result[0] holding the
        // accepted compilation or null.
        dialog.setVisible(true);
        
        MachineCompilation compilation = (MachineCompilation)result[0];
        if(compilation != null){
            try {
                machine.setData(control.getText());
                machine.setAuthor(compilation.getAuthor());
                machine.setDescription(compilation.getDescription());
                machine.setDisplayName(compilation.getDisplayName());
                
                String oldName = machine.getName();
                String newName = compilation.getName();
                MachineRepository repo = MachineRepository.getDefault();
                // A rename removes the entry under the old name before setting and adding the new
                // one, so no entry is left under the old name; an unchanged name is a plain
                // update.
                if(oldName.equals(newName)){
                    repo.update(machine);
                }else{
                    repo.remove(machine);
                    machine.setName(newName);
                    repo.add(machine);
                }
                
                return true;
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
                return false;
            }
        }else{
            return false;
        }
    }
    
    private static class EmptyActionListener implements ActionListener{
        @Override
        public void actionPerformed( ActionEvent e ){
        }
    }
    
    private static void showError(String message){
        NotifyDescriptor nd = new NotifyDescriptor(message, "Machine Error", NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.ERROR_MESSAGE, new Object[]{NotifyDescriptor.OK_OPTION}, NotifyDescriptor.OK_OPTION);
        DialogDisplayer.getDefault().notify(nd);
    }
    
    /**
     * Checks run in order and the first failure wins: a missing or empty name, a name
     * TypeNameValidator rejects, and, only if the name differs from the current one, a name
     * already taken. Keeping "pump" for machine "pump" passes even though it exists.
     */
    private static String getNextError(MachineDescriptor descriptor, MachineCompilation compilation){
        if(compilation.getName() == null || compilation.getName().isEmpty())
            return "Machine must have a unique name";
        if(TypeNameValidator.checkName(compilation.getName()) != null)
            return String.format("'%s' is not a valid machine name", compilation.getName());
        if(!compilation.getName().equals(descriptor.getName())){
            try{
                if(!MachineRepository.getDefault().exists(compilation.getName()))
                    return null;
                else
                    return String.format("The name '%s' is already in use by another machine.", compilation.getName());
            }catch(IOException ex){
                // A repository error becomes a message, so Save is refused rather than the
                // exception escaping.
                return "An error occurred when accessing the repository: " + ex.getMessage();
            }
        }
        return null;
    }
    
    /**
     * Templates come from a separate FileSystemMachineRepository named MachineTemplates; an
     * unknown template name gives empty data.
     */
    private static String applyTemplate(String name, MachineDescriptor machine) throws IOException{
        MachineRepository templates;
        templates = new FileSystemMachineRepository("MachineTemplates");
        MachineDescriptor template = templates.get(name);
        
        if(template == null)
            return "";
        
        String text = (String)template.getData();
        // Each $key is replaced by the descriptor value: "by $author" with author "x" becomes "by
        // x".
        text = replace(text, "author", machine.getAuthor());
        text = replace(text, "name", machine.getName());
        text = replace(text, "displayName", machine.getDisplayName());
        return replace(text, "description", machine.getDescription());
    }
    
    private static String replace(String text, String name, String value){
        // A null value becomes an empty string, so the placeholder vanishes instead of turning
        // into "null".
        if(value == null)
            value = "";
        return text.replace("$" + name, value);
    }
}
