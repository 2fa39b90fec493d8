/*
 * Turns the answers gathered by the local transform wizard into a registered transform.
 * putTransform builds a TransformDescriptor from the wizard properties with four fixed properties
 * (command, parameters, working directory, debug) and stores it in the chosen repository. It then
 * fills the stored definition's settings from the wizard and, when a set was picked, adds the
 * transform to that set. The property descriptors are static and shared by every transform created
 * here.
 */
package com.dalnono.elnero.transform.manager.localv2;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.transform.descriptor.EntityConstraint;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.transform.descriptor.TransformSettings;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;

import org.openide.WizardDescriptor;

class LocalTransformFactory {
    private static TransformPropertyDescriptor COMMAND;
    private static TransformPropertyDescriptor PARAMS;
    private static TransformPropertyDescriptor WORKING_DIR;
    private static TransformPropertyDescriptor DEBUG;
    
    static {
        // The descriptors are built once when the class loads. COMMAND is the only one marked
        // non-nullable, and WORKING_DIR defaults to the JVM's user.dir.
        DEBUG = new TransformPropertyDescriptor(Boolean.TYPE,  "transform.local.debug", "Show debug info");
        DEBUG.setDescription("When this is set, the transform's text output will be printed to the output window");
        
        COMMAND = new TransformPropertyDescriptor(String.class, "transform.local.command", "Command line");
        COMMAND.setDescription("The command to execute for this transform");
        COMMAND.setNullable(false);
        
        PARAMS = new TransformPropertyDescriptor(String.class, "transform.local.parameters", "Command parameters");
        PARAMS.setDescription("The parameters to pass to the transform command");
        
        WORKING_DIR = new TransformPropertyDescriptor(String.class, "transform.local.working-directory", "Working directory");
        WORKING_DIR.setDescription("The working directory used when invoking the executable");
        WORKING_DIR.setDefaultValue(System.getProperty("user.dir"));
    }
    
    private TransformDescriptor createTransform(WizardDescriptor bag) {
        // The wizard's ID property becomes the transform name, the property list comes from
        // createProperties, and the protocol is fixed at V2_0.
        TransformDescriptor transform = new TransformDescriptor((String) bag.getProperty("ID"), null, createProperties(), ProtocolVersion.V2_0);
        transform.setDisplayName((String) bag.getProperty("DisplayName"));
        transform.setAuthor((String)bag.getProperty("Author"));
        transform.setDescription((String) bag.getProperty("Description"));
        
        // InputEntity must be non-null here, because its type name is read without a check to form
        // the input constraint.
        ElneroEntitySpec entity = (ElneroEntitySpec) bag.getProperty("InputEntity");
        transform.setInputConstraint(new EntityConstraint(entity.getTypeName()));
        
        return transform;
    }
    
    public TransformDefinition putTransform(WizardDescriptor descriptor) {
        TransformDescriptor transform = createTransform(descriptor);

        TransformRepository repo = (TransformRepository)descriptor.getProperty("TransformRepository");
        TransformSet set = (TransformSet)descriptor.getProperty("SelectedSet");
        // Default sets are assigned only when the wizard chose a set.
        if(set != null){
            transform.setDefaultSets(new String[]{set.getName()});
        }
        repo.put(transform);
        // The definition is fetched back from the repository after put, and it is this object, not
        // the descriptor built above, whose settings get filled and saved.
        TransformDefinition definition = repo.get(transform.getName());
        
        updateProperties(definition, descriptor);
        
        // Settings are saved after updateProperties so that the command, parameters and directory
        // reach the repository.
        repo.updateSettings(definition);
        
        // The name is added to the set only after the repository holds the transform, and the set
        // is then saved through the set repository.
        if(set != null){
            set.addTransform(transform.getName());
            TransformSetRepository.getDefault().put(set);
        }
        return definition;
    }

    private void updateProperties(TransformSettings settings, WizardDescriptor bag) {
        String commandLine = trim((String) bag.getProperty("Command"));
        String parameters = trim((String) bag.getProperty("Parameters"));
        String workingDir = trim((String) bag.getProperty("WorkingDirectory"));
        
        // Blank wizard fields are stored as null through trim, and debug is set to true for every
        // transform created here.
        settings.setValue(COMMAND, commandLine);
        settings.setValue(PARAMS, parameters);
        settings.setValue(WORKING_DIR, workingDir);
        settings.setValue(DEBUG, true);
    }

    /**
     * Returns null for null or whitespace-only input, otherwise the trimmed text; for example "
     * run.sh " gives "run.sh" and "   " gives null.
     */
    private static String trim(String s) {
        if(s == null){
            return null;
        }
        s = s.trim();
        if(s.isEmpty()){
            return null;
        }
        return s;
    }
    
    private DisplayDescriptorCollection createProperties() {
        DisplayDescriptorCollection descriptors = new DisplayDescriptorList();

        descriptors.add(COMMAND);
        descriptors.add(PARAMS);
        descriptors.add(WORKING_DIR);
        descriptors.add(DEBUG);
        
        return descriptors;
    }
}
