/*
 * Clones the selected machine into the default repository under a new unique name. The copy takes
 * the original's author, enabled flag, MIME type and description, and is always writable. When the
 * data is a string, its first machine(...) header is rewritten from the copy's descriptor, so the
 * script text matches the new name.
 */
package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;

import java.io.IOException;

import org.openide.nodes.Node;
import org.openide.util.Exceptions;

public final class CloneMachineAction extends MachineNodeAction {
    public CloneMachineAction() {
        super("CTL_CloneMachineAction");
    }
    
    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/automation/resources/Clone.png";
    }

    @Override
    protected void performAction(Node[] nodes) {
        MachineDescriptor machine = getMachine(nodes);
        if(machine != null){
            try{
                String name = getUniqueName(machine.getName());
                // A trailing " (Copy)" is replaced, otherwise one is appended, so "Pump" and "Pump
                // (Copy)" both become "Pump (Copy)" and suffixes never stack.
                String displayName = machine.getDisplayName().replaceFirst("(\\s\\(Copy\\))?$", " (Copy)");
                String description = machine.getDescription();
                MachineDescriptor newMachine = new MachineDescriptor(name, displayName, description);
                newMachine.setAuthor(machine.getAuthor());
                newMachine.setEnabled(machine.isEnabled());
                newMachine.setMimeType(machine.getMimeType());
                newMachine.setReadOnly(false);
                
                Object data = machine.getData();
                if(data instanceof String){
                    String dataStr = (String)data;
                    // The pattern matches a case-insensitive "machine(" header whose arguments may
                    // hold quoted strings containing ')'. quoteReplacement keeps any '$' or '\' in
                    // the new values from being read as group references.
                    data = dataStr.replaceFirst(
                            "(?i)machine\\s*\\(([^\\)\"]*\"[^\"]*\"[^\\)\"]*)*\\)", 
                            java.util.regex.Matcher.quoteReplacement(createHeader(newMachine))
                    );
                }
                newMachine.setData(data);

                MachineRepository.getDefault().add(newMachine);
            }catch(IOException ex){
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    private String getUniqueName(String name) throws IOException{
        MachineRepository repo = MachineRepository.getDefault();
        String newName;
        // Numbers are appended from 1 until the repository has no such name: "pump" becomes
        // "pump1", or "pump2" if "pump1" exists. The bare name is never reused.
        for(int i = 1; repo.exists(newName = (name + i)); i++);
        
        return newName;
    }
    
    private String createHeader(MachineDescriptor machine){
        StringBuilder sb = new StringBuilder("machine");
        sb.append("(\"");
        sb.append(machine.getName());
        sb.append("\",\n    displayName:\"");
        sb.append(machine.getDisplayName());
        sb.append("\",\n    author:\"");
        sb.append(machine.getAuthor());
        sb.append("\",\n    description:\"");
        sb.append(machine.getDescription());
        sb.append("\")");
        return sb.toString();
    }
}
