/*
 * Builds the NetBeans property sheet rows for transform, transform set and server nodes. Two
 * static builders fill a Sheet. One adds the transform inputs from the definition, leaving out any
 * input that a hub seed also supplies. The other adds one set per hub seed, whose values are
 * backed by that seed's global settings. The static factories return read-only column properties
 * bound to Node.EMPTY. Each property class reads what it shows from getLookup() each time getValue
 * runs, so the node behind it must carry the matching TransformDefinition, StatusItem or
 * TransformServerInfo.
 */
package com.dalnono.elnero.transform.manager.nodes;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.transform.descriptor.Constraint;
import com.dalnono.elnero.transform.descriptor.StatusItem;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.propertygrid.PropertySheetFactory;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.outline.NodePropertySupport;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;

/**
 * Builders for the property sheet rows of transform, transform set and server nodes.
 */
public class TransformProperties {
    /**
     * A single blank icon shared by every property class here, each of which sets it as its
     * "nameIcon" hint.
     */
    private static final ImageIcon EMPTY_ICON = new ImageIcon();
    /**
     * Holds only static members, so it is never instantiated.
     */
    private TransformProperties(){}
    
    /**
     * Transform inputs that are also supplied by a hub seed are left out here, so each property
     * shows once, under its hub settings set instead.
     */
    public static void addTransformInputs(Sheet sheet, TransformDefinition def){
        // Fetched once before the loop and used only to test names. Any definition property whose
        // name appears here is skipped below.
        DisplayDescriptorCollection hubProps = HubSeedSettings.getDefault().getGlobalTransformProperties(def);
        
        // All non-hub inputs of the definition go into the one set keyed "inputs".
        Sheet.Set inputs = PropertySheetFactory.getSet(sheet, "inputs", "Transform Inputs", "Transform inputs are user parameters that are sent to the transform and control its behaviour.");
        for(DisplayDescriptor dd : def.getProperties()){
            // Every property of a definition is assumed to be a TransformPropertyDescriptor; any
            // other type fails this cast.
            TransformPropertyDescriptor tpd = (TransformPropertyDescriptor)dd;
            try {
                // The test is by name only. For example, a definition property named "x" is
                // skipped whenever the hub collection holds any entry named "x".
                if(!hubProps.contains(dd.getName())){
                    // The definition itself is passed as the data source, so the proxy reads and
                    // writes the input on the definition.
                    PropertySheetFactory.getDefault().addProperty(sheet, new TransformPropertyProxy(tpd, def), def, null, inputs);
                }
            } catch (UnsupportedEditorException ex) {
                // An input with no usable editor is logged and skipped, and the loop goes on with
                // the next property, so the sheet can end up with only some of the inputs.
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    /**
     * Adds one sheet set per hub seed of the transform, whose values are read and written through
     * that seed's global settings rather than the definition.
     */
    public static void addHubSettings(Sheet sheet, TransformDefinition def){
        HubSeedSettings settings = HubSeedSettings.getDefault();
        
        // An empty list adds no hub sets at all.
        List<HubSeedDescriptor> hubSeeds = HubSeedRegistry.getDefault().getHubSeeds(def);
        for(HubSeedDescriptor hubSeed : hubSeeds){
            // The first granted URL, when there is one, names the set; otherwise the seed name
            // does. Seeds sharing a URL would therefore share one set.
            HubSeedUrl url = hubSeed.getGrantedHubSeedUrls().isEmpty() ? null : hubSeed.getGrantedHubSeedUrls().get(0);
            String setName = url != null ? url.getUrl() : hubSeed.getName();
            String setDisplayName = hubSeed.getDisplayName() + " (Elnero Data Hub Settings)";
            String setDescription = "Global Transform Inputs that come from the Elnero Data Hub.";
            Sheet.Set inputs = PropertySheetFactory.getSet(sheet, setName, setDisplayName, setDescription);
            DisplayDescriptorCollection props = settings.getGlobalTransformProperties(hubSeed, def, false);
            for(DisplayDescriptor dd : props){
                TransformPropertyDescriptor tpd = (TransformPropertyDescriptor)dd;
                try {
                    // Fetched inside the loop but always for the same seed, so every property of
                    // one seed shares the seed's settings as its data source.
                    DataSource dataSource = settings.getGlobalTransformSettings(hubSeed);
                    // The proxy also carries the seed, which ties the row to that seed rather than
                    // to the definition alone.
                    PropertySheetFactory.getDefault().addProperty(sheet, new HubTransformPropertyProxy(tpd, def, hubSeed), dataSource, null, inputs);
                } catch (UnsupportedEditorException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    
    /**
     * These factories bind to Node.EMPTY, which gives table column templates that carry the name
     * and type but no node data.
     */
    public static Node.Property description(){
        return new Description(Node.EMPTY);
    }
    
    public static Node.Property location(){
        return new Location(Node.EMPTY);
    }
    
    public static Node.Property defaultSet(){
        return new DefaultSets(Node.EMPTY);
    }
    
    public static Node.Property status(){
        return new Status(Node.EMPTY);
    }
    
    public static Node.Property inputConstraint(){
        return new InputConstraint(Node.EMPTY);
    }
    
    public static Node.Property output(){
        return new Output(Node.EMPTY);
    }
    
    public static Node.Property hubItems(){
        return new HubItems(Node.EMPTY);
    }
    
    /**
     * Shows the input constraint as one display string. It is public, unlike the other property
     * classes here.
     */
    public static class InputConstraint extends NodePropertySupport.ReadOnly<String>{
        public InputConstraint(Node node){
            super(node, "elnero.transform.inputContraint", String.class, "Input", "The entities and properties on which this transform can be run");
            // Every property here turns off its custom editor and sets the blank name icon, so its
            // cell shows only the computed text.
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("nameIcon", EMPTY_ICON);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Needs a TransformDefinition in the lookup and a non-null input constraint; neither
            // is checked here.
            TransformDefinition def = getLookup().lookup(TransformDefinition.class);
            Constraint input = def.getInputConstraint();
            // The constraint's display value is resolved as an entity type name, so a registered
            // type shows as "Display [type]".
            return getEntityDisplayName(input.getDisplay());
        }
    }
    
    /**
     * Lists the output entity types of the definition as one comma-separated string.
     */
    static class Output extends NodePropertySupport.ReadOnly<String>{
        public Output(Node node){
            super(node, "elnero.transform.output", String.class, "Output", "Types of entities returned by this transform");
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("nameIcon", EMPTY_ICON);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            TransformDefinition def = getLookup().lookup(TransformDefinition.class);
            StringBuilder builder = new StringBuilder();
            
            // An empty set of outputs means no restriction and is shown as "Any".
            Set<String> output = def.getOutputEntities();
            if(output.isEmpty()){
                builder.append("Any");
            }
            else{
                int i = 0;
                // a single entry may hold several comma separated types
                if(output.size() == 1){
                    String value = output.iterator().next();
                    if(value.contains(",")){
                        // Only a lone entry is split. The result is a HashSet, so the types may
                        // not come out in the order they were written, and duplicates in the entry
                        // collapse to one.
                        output = new HashSet(Arrays.asList(value.split(",")));
                    }
                }
                for(String e: output){
                    // Trimming handles a space after a comma. For example, "a, b" splits into "a"
                    // and " b", which resolve as "a" and "b".
                    builder.append(getEntityDisplayName(e.trim()));
                    // The separator goes between items only: three types give "x, y, z".
                    if(i < output.size() - 1){
                        builder.append(", ");
                    }
                    i++;
                }
            }
            return builder.toString();
        }

    }
    /**
     * A known type shows as "Display [type]"; an unknown type shows its raw name.
     */
    private static String getEntityDisplayName(String typeName){
        // Looks the type name up in the entity registry; a null result means the type is not
        // registered.
        ElneroEntitySpec spec = EntityRegistry.getDefault().get(typeName);
        if(spec == null){
            return typeName;
        }
        else{
            return spec.getDisplayName() + " [" + typeName + "]";
        }
    }
    
    /**
     * Shows where the transform runs, worked out from its repository name.
     */
    static class Location extends NodePropertySupport.ReadOnly<String> {
        public Location(Node node){
            super(node, "elnero.transform.location", String.class, "Location", "The TAS or local machine on which this transform is executed");
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("nameIcon", EMPTY_ICON);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            TransformDefinition def = getLookup().lookup(TransformDefinition.class);
            // Remote transforms list the servers that host them; a local transform shows its
            // repository name.
            if ("Remote".equals(def.getRepositoryName())) {
                StringBuffer buffer = new StringBuffer();

                // Every server found for the transform's name adds its display name followed by ",
                // ".
                for (TransformServerInfo server : TransformServerRegistry.getDefault().findServers(def.getName(), false)) {
                    buffer.append(server.getDisplayName());
                    buffer.append(", ");
                }
                if (buffer.length() > 1) {
                    return buffer.substring(0, buffer.length() - 2);
                }
                else{
                    return "<none>";
                }
            } else {
                return def.getRepositoryName();
            }
        }
    }
    
    /**
     * Shows the definition's default sets as a comma list and, through setValue, writes an edited
     * list back.
     */
    static class DefaultSets extends NodePropertySupport.ReadOnly<String> {

        public DefaultSets(Node node) {
            super(node, "elnero.transformcategory", String.class, "Default set", "The default set of the transform");
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("nameIcon", EMPTY_ICON);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            TransformDefinition def = getLookup().lookup(TransformDefinition.class);
            String[] categories = def.getDefaultSets();

            String value = StringUtilities.toCommaList(categories);
            if (value.isEmpty()) {
                return "<none>";
            } else {
                return value;
            }
        }
        
        /**
         * Splits the comma list and stores it on the definition, the reverse of getValue.
         */
        @Override
        public void setValue(String value) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            String[] values = StringUtilities.fromCommaList(value);
            // Needs a TransformDefinition in the lookup. The split array replaces the definition's
            // default sets as a whole.
            TransformDefinition def = getLookup().lookup(TransformDefinition.class);
            def.setDefaultSets(values);
        }
    }
    
    /**
     * Shows the description of the transform and sends edits to the node's StatusItem.
     */
    static class Description extends NodePropertySupport.ReadOnly<String>{
        public Description(Node node){
            super(node, "description", String.class, "Description", "Description");
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("nameIcon", EMPTY_ICON);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // This is the only getter here that allows the definition to be missing from the
            // lookup.
            TransformDefinition transform = getLookup().lookup(TransformDefinition.class);
            // No definition or no description both give an empty string, not null.
            String description = "";
            if(transform != null){
                String desc = transform.getDescription();
                if(desc != null){
                    return desc;
                }
            }
            
            return description;
        }
        
        @Override
        public void setValue(String value) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // The edit goes to the StatusItem in the lookup, which need not be the
            // TransformDefinition that getValue reads.
            getLookup().lookup(StatusItem.class).setDescription(value);
        }
    }
    
    /**
     * Shows the status of the StatusItem in the lookup as text.
     */
    static class Status extends NodePropertySupport.ReadOnly<String>{
        public Status(Node node){
            super(node, "status", String.class, "Status", "Indicates whether this component is fully functional.");
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("nameIcon", EMPTY_ICON);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Needs a StatusItem with a non-null status in the lookup. The text shown is whatever
            // the status's toString returns.
            return getLookup().lookup(StatusItem.class).getStatus().toString();
        }
    }
    
    /**
     * Lists, for a server node, the display names of the hub seeds linked to that server.
     */
    static class HubItems extends NodePropertySupport.ReadOnly<String>{
        public HubItems(Node node){
            super(node, "elnero.tas.hubitems", String.class, "Elnero Data Hub Item", "The Elnero Data Hub items this TAS is associated with");
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("nameIcon", EMPTY_ICON);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Reads the server rather than a transform definition, so this column is meant for
            // server nodes.
            TransformServerInfo server = getLookup().lookup(TransformServerInfo.class);
            StringBuilder sb = new StringBuilder();
            for(HubSeedDescriptor hubSeed : HubSeedRegistry.getDefault().getHubSeeds(server)){
                sb.append(hubSeed.getDisplayName());
                sb.append(", ");
            }
            if(sb.length() > 1){
                return sb.substring(0, sb.length() - 2);
            } else {
                return "<none>";
            }
        }
    }
}
