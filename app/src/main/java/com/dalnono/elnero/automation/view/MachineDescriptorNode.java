package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.util.ui.outline.NodePropertySupport;

import java.awt.Image;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.Action;

import org.openide.actions.DeleteAction;
import org.openide.explorer.view.CheckableNode;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Tree node for one machine descriptor. Its checkbox shows and toggles whether the machine is
 * enabled, and its property sheet shows status, author, description and read-only flag.
 */
public class MachineDescriptorNode extends AbstractNode implements CheckableNode {
        
    public MachineDescriptorNode(MachineDescriptor item) {
        this(item, new InstanceContent());
    }
    
    /**
     * The same InstanceContent backs the node's lookup. Adding the descriptor to it here is what
     * lets every getter and property below find the descriptor by lookup.
     */
    protected MachineDescriptorNode(MachineDescriptor item, InstanceContent content) {
        super(Children.LEAF, new AbstractLookup(content));
        
        // The descriptor must be added before any getter runs, or the lookup returns null and the
        // display name, icon and checkbox would all fail.
        content.add(item);
        content.add(this);
    }
    
    @Override
    public String getDisplayName() {
        MachineDescriptor item = getDescriptor();
        return item.getDisplayName();
    }
    
    @Override
    public String getShortDescription() {
        MachineDescriptor item = getDescriptor();
        return item.getDescription();
    }
    
    private MachineDescriptor getDescriptor() {
        return getLookup().lookup(MachineDescriptor.class);
    }
    
    @Override
    public Action getPreferredAction() {
        // Only the first action registered under this path is used on double-click. When none is
        // registered there is no preferred action.
        List<? extends Action> actions = Utilities.actionsForPath("Elnero/ContextActions/MachineDescriptor");
        if(actions != null && actions.size() > 0){
            return actions.get(0);
        }
        return null;
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public boolean isCheckEnabled() {
        return true;
    }
    
    @Override
    public Boolean isSelected() {
        MachineDescriptor item = getLookup().lookup(MachineDescriptor.class);
        return item.isEnabled();
    }

    /**
     * Nothing happens when the value is unchanged, so a repeated click causes no repository write
     * and no event.
     */
    @Override
    public void setSelected(Boolean enabled) {
        // Unboxed from isEnabled(), so this is never null. A null argument counts as a change and
        // is passed on to setEnabled.
        Boolean oldSelected = isSelected();
        if(!oldSelected.equals(enabled)){
            MachineDescriptor machineDescriptor = getLookup().lookup(MachineDescriptor.class);
            machineDescriptor.setEnabled(enabled);
            try {
                // A failed save is only logged. The in-memory descriptor stays changed and the
                // event still fires, so the UI can show a state that was not stored.
                MachineRepository.getDefault().update(machineDescriptor);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            // The name matches the Status property, so a property sheet showing it refreshes.
            firePropertyChange("status", oldSelected, enabled);

            // Runs after the save and the event, so subclasses see the repository already updated.
            onEnabledChange(enabled);
        }
    }
    
    @Override
    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = Sheet.createPropertiesSet();
        set.put(new Status(this));
        set.put(new Author(this));
        set.put(new Description(this));
        set.put(new Readonly(this));
        sheet.put(set);
        return sheet;
    }
    
    /**
     * Hook for subclasses, called only when the enabled state actually changed.
     */
    protected void onEnabledChange(boolean enabled) {
    }

    @Override
    public Image getIcon(int i) {
        // The icon follows the enabled flag, so it stays in step with the checkbox.
        boolean isEnabled = isSelected();
        if (isEnabled) {
            return ImageUtilities.loadImage("com/dalnono/elnero/automation/resources/Robot.png");
        } 
        
        return ImageUtilities.loadImage("com/dalnono/elnero/automation/resources/Robot_disabled.png");
    }
    
    @Override
    public Image getOpenedIcon(int i) {
        return getIcon(i);
    }   
    
    @Override
    public boolean canDestroy() {
        return true;
    }
    
    @Override
    public void destroy() throws IOException {  
        // Removes the machine through MachineActions first, then lets the node remove itself from
        // its parent. If the delete throws, the node stays.
        MachineActions.delete(getLookup().lookup(MachineDescriptor.class));
        super.destroy();
    }

    @Override
    public Action[] getActions(boolean context) {
        return new SystemAction[] {
            SystemAction.get(DeleteAction.class),
        };        
    }
    
    private static class Description extends NodePropertySupport.ReadOnly<String> {
        public Description(Node node) {
            super(node, "description", String.class, "Description", "Description of this machine");
            setValue("suppressCustomEditor", Boolean.TRUE); //NOI18N
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            MachineDescriptor descriptor = getLookup().lookup(MachineDescriptor.class);
            String desc = descriptor.getDescription();
            if(desc == null)
                return "<none>";
            else
                return desc;            
        }
    }
    
    private static class Author extends NodePropertySupport.ReadOnly<String> {
        public Author(Node node) {
            super(node, "author", String.class, "Author", "Author who created the machine");
            setValue("suppressCustomEditor", Boolean.TRUE); //NOI18N
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            MachineDescriptor descriptor = getLookup().lookup(MachineDescriptor.class);
            String desc = descriptor.getAuthor();
            if(desc == null)
                return "<none>";
            else
                return desc;            
        }
    }
    
    static class Status extends NodePropertySupport.ReadOnly<String> {
        public Status(Node node) {
            super(node, "status", String.class, "Status", "Indicates whether this machine is active.");   //NOI18N
            setValue("suppressCustomEditor", Boolean.TRUE); //NOI18N
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            MachineDescriptor descriptor = getLookup().lookup(MachineDescriptor.class);
            if(descriptor.isEnabled())
                return "Enabled";
            else
                return "Disabled";
        }
    }    
    
    static class Readonly extends NodePropertySupport.ReadOnly<Boolean> {
        public Readonly(Node node) {
            super(node, "readonly", Boolean.class, "Read-only", "Indicates whether this machine can be edited."); //NOI18N
        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException {
            MachineDescriptor descriptor = getLookup().lookup(MachineDescriptor.class);
            return descriptor.isReadOnly();
        }
    }      

}
