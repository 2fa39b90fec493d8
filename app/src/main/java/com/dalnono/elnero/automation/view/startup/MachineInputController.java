/*
 * Fills the wizard step where the user supplies inputs for the machine chosen earlier.
 * readSettings reads the "selectedMachine" property and asks MachineInputProvider which entity
 * types that machine accepts. It builds one fresh entity per type, swaps in any entities already
 * held in "selectedTarget" that have the same type name, writes the array back to "selectedTarget"
 * and shows a form editor for it. storeSettings does nothing, so "selectedTarget" is written only
 * during readSettings.
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.automation.view.MachineInputProvider;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptors;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.typing.editing.ComponentFactories;
import com.dalnono.elnero.typing.editing.ComponentFactory;
import com.dalnono.elnero.util.ui.VFlowLayout;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;

class MachineInputController extends ValidatingController<MachineInputControl>{
    
    @Override
    protected MachineInputControl createComponent() {
        return new MachineInputControl();
    }

    protected void readSettings(WizardDescriptor descriptor) {
        try {
            String description;
            MachineDescriptor machine = (MachineDescriptor) descriptor.getProperty("selectedMachine");
            MachineInput input = MachineInputProvider.getDefault().getInputDescriptor(machine);

            // A machine with no supported types takes no input, so the target is cleared to null
            // and the editor is removed.
            if (input.getSupportedEntityTypes().length == 0) {
                description = "Click \"Finish\" to run the \"" + machine.getDisplayName() + "\" machine.";
                descriptor.putProperty("selectedTarget", null);
                component().setEditor(null);
            } else {
                ElneroEntity[] entities = generateEntities(input);
                Object property = descriptor.getProperty("selectedTarget");
                if (property instanceof ElneroEntity[]) {
                    ElneroEntity[] mes = (ElneroEntity[]) property;
                    if (mes.length > 0) {
                        // Each fresh entity is replaced by the first stored entity with the same
                        // type name, which keeps entities from an earlier visit. For example,
                        // fresh [A, B] with stored [B'] becomes [A, B']. Stored entities whose
                        // type is no longer supported are dropped.
                        for (int i = 0; i < entities.length; i++) {
                            for (ElneroEntity me : mes) {
                                if (entities[i].getTypeName().equals(me.getTypeName())) {
                                    entities[i] = me;
                                    break;
                                }
                            }
                        }
                    }
                }
                // The editor is built on the same array that goes into the descriptor.
                descriptor.putProperty("selectedTarget", entities);
                component().setEditor(createEditor(entities));
                if (entities == null || entities.length <= 0) {
                    description = "No required inputs were found. Please proceed.";
                } else {
                    description = String.format("The %s machine requires the following inputs:", machine.getDisplayName());
                }
            }
            component().setDescription(description);
        } catch (TypeInstantiationException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    protected void storeSettings(WizardDescriptor wizardDescriptor) {
    }

    /**
     * Stacks one form editor per entity. An entity gets an editor only when its value property, as
     * InheritanceHelper resolves it, is a DisplayDescriptor, so other entities are silently left
     * out of the panel.
     */
    private Component createEditor(ElneroEntity[] entities) {
        JPanel panel = new JPanel(new VFlowLayout(5));
        
        ComponentFactory factory = ComponentFactories.form();
        
        EntityRegistry registry = EntityRegistry.getDefault();
        for (ElneroEntity entity : entities) {
            ElneroEntitySpec spec = registry.get(entity.getTypeName());
            PropertyDescriptor valueProperty = InheritanceHelper.getValueProperty(registry, entity, true);
            if(valueProperty instanceof DisplayDescriptor){
                DisplayDescriptor displayDescriptor = (DisplayDescriptor) valueProperty;

                Component c = factory.createEditingComponent(entity, DisplayDescriptors.singleton(displayDescriptor), null);
                panel.add(c);
            }
        }
        
        return panel;
    }

    /**
     * Creates one new entity for each supported type name, in the order the input lists them. A
     * single creation failure aborts the whole step.
     */
    private ElneroEntity[] generateEntities(MachineInput input) throws TypeInstantiationException {
        ArrayList<ElneroEntity> list = new ArrayList(input.getSupportedEntityTypes().length);
       
        for (String type : input.getSupportedEntityTypes()) {
            list.add(EntityFactory.getDefault().createInstance(type, false, true));
        }
        
        return list.toArray(new ElneroEntity[list.size()]);
    }
}
