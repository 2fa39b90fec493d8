/*
 * Builds and registers a transform that runs a local command, using the values a wizard collected
 * in its properties. `putTransform` is the entry point: `createTransform` makes a descriptor that
 * declares the command, parameters, working-directory and debug properties. The descriptor is
 * stored in the transform repository and read back as a definition. The definition is then filled
 * with the trimmed wizard values and saved. When the wizard has a selected set, the transform is
 * also added to that set, which is stored again.
 */
package com.dalnono.elnero.transform.manager.localv2;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.transform.descriptor.EntityConstraint;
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

class LocalTransformFactory
{
    /**
     * Static initialisers run in source order, so `DEBUG` already exists when the static block
     * below sets its description.
     */
    private static TransformPropertyDescriptor DEBUG = new TransformPropertyDescriptor(boolean.class, "transform.local.debug", "Show debug info");
    private static TransformPropertyDescriptor COMMAND;
    private static TransformPropertyDescriptor PARAMS;
    private static TransformPropertyDescriptor WORKING_DIR;
    
    static
    {
        DEBUG.setDescription("When this is set, the transform's text output will be printed to the output window");
        
        COMMAND = new TransformPropertyDescriptor(String.class, "transform.local.command", "Command line");
        COMMAND.setDescription("The command to execute for this transform");
        COMMAND.setNullable(false);

        PARAMS = new TransformPropertyDescriptor(String.class, "transform.local.parameters", "Command parameters");
        PARAMS.setDescription("The parameters to pass to the transform command");
        
        WORKING_DIR = new TransformPropertyDescriptor(String.class, "transform.local.working-directory", "Working directory");
        WORKING_DIR.setDescription("The working directory used when invoking the executable");
        // The default is the JVM's `user.dir`, read once when this class is loaded.
        WORKING_DIR.setDefaultValue(System.getProperty("user.dir"));
    }
    
    /**
     * Reads the `ID`, `DisplayName`, `Author`, `Description` and `InputEntity` wizard properties;
     * `InputEntity` must be set, because a null value makes `input.getTypeName()` throw a
     * `NullPointerException`.
     */
    private TransformDescriptor createTransform(WizardDescriptor settings)
    {
        TransformDescriptor transform = new TransformDescriptor(
                "com.dalnono.elnero.transform.protocol.v2api.LocalTransformAdapterV2", 
                (String)settings.getProperty("ID"), 
                null, 
                createProperties());
        transform.setDisplayName((String)settings.getProperty("DisplayName"));
        transform.setAuthor((String)settings.getProperty("Author"));
        transform.setDescription((String)settings.getProperty("Description"));
        ElneroEntitySpec input = (ElneroEntitySpec)settings.getProperty("InputEntity");
        transform.setInputConstraint(new EntityConstraint(input.getTypeName()));
        return transform;
    }

    public TransformDefinition putTransform(WizardDescriptor settings)
    {
        TransformDescriptor transform = createTransform(settings);
        TransformRepository trans = (TransformRepository)settings.getProperty("TransformRepository");
        TransformSet selected = (TransformSet) settings.getProperty("SelectedSet");
        // A transform with no selected set gets no default sets.
        if (selected != null) {
            transform.setDefaultSets(new String[] {selected.getName()});
        }
        // The descriptor is stored first, and then the stored definition is fetched by name, so
        // that the property values below are written to the repository's own object before
        // `updateSettings` saves them.
        trans.put(transform);
        TransformDefinition trDef = trans.get(transform.getName());
        updateProperties(trDef, settings);
        trans.updateSettings(trDef);
        // The set is changed only after the transform exists in the repository, and it is put back
        // into the default set repository so that the new member is kept.
        if (selected != null) {
            selected.addTransform(transform.getName());
            TransformSetRepository.getDefault().put(selected);
        }
        return trDef;
    }

    private void updateProperties(TransformSettings tds, WizardDescriptor settings)
    {
        // Blank or whitespace-only entries become null, so an empty command field is stored as no
        // value rather than as an empty string.
        String cmd = trim((String) settings.getProperty("Command"));
        String params = trim((String) settings.getProperty("Parameters"));
        String dir = trim((String) settings.getProperty("WorkingDirectory"));
        tds.setValue(COMMAND, cmd);
        tds.setValue(PARAMS, params);
        tds.setValue(WORKING_DIR, dir);
        // Debug output is switched on for every transform created here, whatever the wizard holds.
        tds.setValue(DEBUG, true);
    }
    
    /**
     * Returns null for null or blank input and otherwise the trimmed text; for example `"  ls  "`
     * gives `"ls"` and `"   "` gives null.
     */
    private static String trim(String s){
        if(s==null){
            return s;
        }
        s = s.trim();
        if(s.isEmpty()){
            return null;
        }
        return s;
    }

    /**
     * Declares the same four descriptors that `updateProperties` later sets values for.
     */
    private DisplayDescriptorCollection createProperties()
    {
        DisplayDescriptorCollection tdc = new DisplayDescriptorList();
        tdc.add(COMMAND);
        tdc.add(PARAMS);
        tdc.add(WORKING_DIR);
        tdc.add(DEBUG);
        return tdc;
    }
}
