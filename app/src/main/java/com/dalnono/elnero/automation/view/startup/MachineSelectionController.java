/*
 * Drives the wizard step where the user picks one machine. readSettings takes the "machines"
 * collection from the wizard and turns each machine into a list item labelled with its name, its
 * description and a bracketed note of the entity types it accepts. It also reselects any machine
 * already held in "selectedMachine", and storeSettings writes the chosen machine back.
 * getFirstError keeps the step invalid while nothing is selected.
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.automation.view.MachineInputProvider;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.util.ui.CheckListItem;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.WizardDescriptor;

class MachineSelectionController extends ValidatingController<MachineSelectionControl>{
    @Override
    protected MachineSelectionControl createComponent() {
        MachineSelectionControl ctrl = new MachineSelectionControl();
        // Registers the base class's listener on the list so that it hears each selection change.
        ctrl.addChangeListener(changeListener());
        return ctrl;
    }

    @Override
    protected String getFirstError(MachineSelectionControl component) {
        CheckListItem item = component.getSelectedItem();

        if (item == null) {
            return "Please select a machine to run.";
        }
        return null;
    }
    
    protected void readSettings(WizardDescriptor descriptor) {
        Collection<MachineDescriptor> machines = (Collection<MachineDescriptor>) descriptor.getProperty("machines");
        component().setItems(getItems(machines));

        Object property = descriptor.getProperty("selectedMachine");
        if(property instanceof MachineDescriptor){
            MachineDescriptor md = (MachineDescriptor) property;
            CheckListItem cli = getItem(MachineInputProvider.getDefault(), EntityRegistry.getDefault(), md);
            component().setSelectedItem(cli);
        }
    }

    protected void storeSettings(WizardDescriptor descriptor) {
        // When nothing is selected, the property keeps its previous value rather than being
        // cleared.
        CheckListItem item = component().getSelectedItem();
        if (item != null){
            descriptor.putProperty("selectedMachine", item.getUserObject());
        }
    }
    
    private CheckListItem[] getItems(Collection<MachineDescriptor> machines){
        List<CheckListItem> items = new ArrayList(machines.size());
        
        MachineInputProvider provider = MachineInputProvider.getDefault();
        EntityRegistry registry = EntityRegistry.getDefault();
        for (MachineDescriptor machine : machines) {
            items.add(getItem(provider, registry, machine));
        }
        
        return items.toArray(new CheckListItem[items.size()]);
    }

    /**
     * The item carries the MachineDescriptor as its user object, which storeSettings later writes
     * to the wizard.
     */
    private CheckListItem getItem(MachineInputProvider provider, EntityRegistry registry, MachineDescriptor machine) {
        CheckListItem item = new CheckListItem(machine.getDisplayName(), machine.getDescription(), machine);
        
        MachineInput input = provider.getInputDescriptor(machine);
        input.getSupportedEntityTypes();

        item.setNote("[" + getEntityNames(registry, input.getSupportedEntityTypes(), 1) + "]");
        return item;
    }

    /**
     * Joins the display names of types that have a registered spec, stopping after max names, and
     * returns "Multiple types" when fewer names were counted than types were given. With max 1,
     * [A] gives "A", [A, B] stops after A and gives "Multiple types", and an empty array gives "".
     * The final substring removes the trailing ", ".
     */
    private String getEntityNames(EntityRegistry registry, String[] types, int max) {
        int count = 0;
        StringBuilder value = new StringBuilder();
        
        for (String type : types) {
            ElneroEntitySpec spec = registry.get(type);
            
            if(spec != null){
                value.append(spec.getDisplayName()).append(", ");
                count++;
            }
            
            if(count >= max){
                break;
            }
        }
        
        if(types.length > count){
            return "Multiple types";
        }
        
        if(value.length() >= 2){
            return value.substring(0, value.length() - 2);
        }
        else{
            return "";
        }
    }
}
