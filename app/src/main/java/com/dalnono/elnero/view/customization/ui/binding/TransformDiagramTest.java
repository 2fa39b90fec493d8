/*
 * Reads a semicolon-delimited CSV file that the user picks, groups its rows into commands, each
 * with transforms and their outputs, and draws them into the top view graph as linked entities.
 * actionPerformed runs createTransformDiagram, which gets the lines from getCsvLines, parses them
 * with parseCsvFile, and then has addToGraph write everything inside one batched update of the
 * graph's data store writer. For each transform, addToGraph creates a hashtag block, an input
 * entity linked into that block, a red link from the previous block of the same command, and
 * output entities linked out of the block. The input and output links of a transform share one
 * randomly picked palette color. The nested ApiCommand, ApiTransform and TransformOutput classes
 * only hold parsed rows; the only state shared across calls is the static look-and-feel values.
 */
package com.dalnono.elnero.view.customization.ui.binding;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.ui.graph.actions.TopGraphAction;
import com.dalnono.elnero.util.SlownessDetector;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;

import dalrarel.A.J.SA;

public class TransformDiagramTest extends TopGraphAction{
    /**
     * Read once when the class loads. COLOR_COUNT bounds the random palette index, and the palette
     * colors are later looked up in these same defaults by key.
     */
    private static final UIDefaults LAF = UIManager.getLookAndFeelDefaults();  
    /**
     * UIDefaults.getInt returns 0 when the key is missing or its value is not an Integer. In that
     * case every transform gets palette index 0.
     */
    private static final int COLOR_COUNT = LAF.getInt("graph-view-type-colors");
    /**
     * The label is never shown. It only supplies the default label font, whose metrics are used to
     * wrap transform descriptions in createApiCallBlock.
     */
    private static final JLabel LABEL = new JLabel();
    private static final FontMetrics FM = LABEL.getFontMetrics(LABEL.getFont());
    
    @Override
    public String getName() {
        return "TransformDiagramTest";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected void actionPerformed(TopComponent tc) {
        SlownessDetector.setEnabled(false);
        try {
            createTransformDiagram();
        } catch (TypeInstantiationException | GraphStoreException | FileNotFoundException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private void createTransformDiagram() throws TypeInstantiationException, GraphStoreException, FileNotFoundException {
        // This list is empty when the dialog is cancelled or the file is missing. In that case no
        // commands are parsed, but the batched update below still runs and adds nothing.
        ArrayList<String> lines = getCsvLines();
        List<ApiCommand> commands = parseCsvFile(lines);
        SA viewGraph = getTopViewGraph();
        // The graph ID ties the view graph to its store, its entity and link factories, and every
        // GraphStoreWriter call made below.
        GraphID graphID = GraphViewManager.getDefault().getGraphID(viewGraph);
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphDataStoreWriter writer = graphStore.getGraphDataStore().getDataStoreWriter();
        // Every entity and link below is added between beginUpdate and endUpdate so the store
        // takes the whole diagram as one batch. endUpdate still runs if an exception escapes
        // addToGraph.
        writer.beginUpdate();
        viewGraph.Ì();
        try {
            EntityFactory entityFactory = EntityFactory.forGraphID(graphID);
            addToGraph(commands, entityFactory, graphID);

            System.out.println("Commiting...");
        } finally {
            viewGraph.D(false);
            writer.endUpdate();
            viewGraph.ÿ();
        }
        
        System.out.println("Done");
    }
    
    private void addToGraph(List<ApiCommand> commands, EntityFactory entityFactory, GraphID graphID) throws TypeInstantiationException {
        // Numbering starts at 1 and runs across all commands, not per command. For example,
        // commands with 2 and 3 transforms get labels Tx 1 to Tx 5.
        int transformCount = 1;
        // Carries over between commands. It is null only before the first block exists.
        EntityID prevApiEntityId = null;
        for(ApiCommand loop : commands) {
            List<ApiTransform> transforms = loop.getTransforms();
            String auguryIndex = loop.getAuguryIndex();
            System.out.println(auguryIndex);
            // Resets for every command, so connectApiCallBlocks skips the first transform of each
            // command. Red links therefore chain blocks only within one command.
            int index = 0;
            for(ApiTransform tx : transforms) {
                // The block is created first because both the input link and the output links need
                // its ID.
                EntityID apiEntityId = createApiCallBlock(entityFactory, graphID, auguryIndex, tx, transformCount);

                // Math.random() is in [0,1), so the cast truncates to 0 through COLOR_COUNT-1. For
                // example, with COLOR_COUNT 8 a random value of 0.93 gives 7.44, which becomes 7.
                Color color = getColorInDefaultPalette((int)(Math.random()*COLOR_COUNT));
                String function = createInputEntityAndLink(entityFactory, tx, graphID, color, transformCount, apiEntityId);
                
                connectApiCallBlocks(index, prevApiEntityId, apiEntityId, graphID);

                createOutputEntitiesAndLinks(tx, graphID, color, function, transformCount, entityFactory, apiEntityId);
                transformCount++;
                prevApiEntityId = apiEntityId;
                index++;
            }
        }
    }

    /**
     * Builds an entity of the row's input type, gives it a text label, adds it to the graph, and
     * links it into the transform block. The method returns the transform's function string.
     */
    private String createInputEntityAndLink(EntityFactory entityFactory, ApiTransform tx, GraphID graphID, Color color, int transformCount, EntityID apiEntityId) throws TypeInstantiationException {
        String type = tx.getInputEntityType();
        ElneroEntity input = entityFactory.createInstance(type, false, false);
        // The text is the type, a blank line, and then, if any exist, an "Additional inputs:"
        // heading followed by one input per line. For example, inputs "a,b" give the type, a blank
        // line, the heading, a blank line, then "a" and "b".
        StringBuilder sb = new StringBuilder();
        sb.append(tx.getInputEntityType());
        sb.append(StringUtilities.newLine());
        sb.append(StringUtilities.newLine());
        // The parser stores null when column 5 is blank, and in that case the section is omitted.
        if(tx.getAdditionalInputs()!= null) {
            sb.append("Additional inputs: ");
            sb.append(StringUtilities.newLine());
            sb.append(StringUtilities.newLine());
            for(String additionalInput: tx.getAdditionalInputs()) {
                sb.append(additionalInput);
                sb.append(StringUtilities.newLine());
            }
        }
        setEntityValue(graphID, input, sb, type);
        // The entity is added before the link is built, because the link refers to its ID.
        GraphStoreWriter.addEntity(graphID, input);
        //link for input nodes
        EntityID source = input.getID();
        ElneroLink firstLink = LinkFactory.forGraphID(graphID).createInstance("elnero.link.manual-link", true);
        firstLink.setShowLabel(1);
        firstLink.setColor(color);
        String function = tx.getElneroFunction();
        // Source is the input entity and target is the block, so the link points into the
        // transform.
        LinkEntityIDs firstLinkIds = new LinkEntityIDs(source, apiEntityId);
        // A failed link is swallowed, apart from printing an empty line, so the remaining entities
        // and links are still created.
        try {
            GraphStoreWriter.addLink(graphID, firstLink, firstLinkIds);
        } catch (Exception ex) {
            //ignore
            System.out.println("");
        }
        return function;
    }

    /**
     * Tries to put the text into the entity's inherited value property. If that throws, it falls
     * back to a separate "custom.value" property. elnero.URL entities always get the fallback as
     * well, even when the first attempt succeeded.
     */
    private void setEntityValue(GraphID graphID, ElneroEntity input, StringBuilder sb, String type) {
        try {
            InheritanceHelper.setValue(EntityRegistry.forGraphID(graphID), input, sb.toString());
        } catch (Exception ex) {
            setEntityValue(input, sb);
        }
        if("elnero.URL".equals(type)) {
            setEntityValue(input, sb);
        }
    }

    /**
     * Adds a String property named "custom.value" with display name "Temp". It makes that property
     * both the value property and the display expression, then stores the text in it, so the
     * entity shows the text even when the inherited value cannot be set.
     */
    private void setEntityValue(ElneroEntity entity, StringBuilder sb) {
        DisplayDescriptor dd = new DisplayDescriptor(String.class, "custom.value", "Temp");
        entity.addProperty(dd);
        entity.setValueProperty(dd);
        entity.setDisplayValueExpression(dd.getName());
        entity.setValue(dd, sb.toString());
    }

    /**
     * Creates a elnero.hashtag entity that stands for one transform. Its text is the command
     * index, "Tx n: function" (or "<No function>" when blank), the transform name, and the
     * description wrapped to the label font.
     */
    private EntityID createApiCallBlock(EntityFactory entityFactory, GraphID graphID, String auguryIndex, ApiTransform tx, int transformCount) throws TypeInstantiationException {

        String function = tx.getElneroFunction();
        StringBuilder sb = new StringBuilder();
        sb.append(auguryIndex);
        sb.append(StringUtilities.newLine());
        sb.append(StringUtilities.newLine());
        // A blank or null function is shown as "<No function>". For example, transform 3 with
        // function "f" reads "Tx 3: f".
        sb.append("Tx " + transformCount + ": " + (StringUtilities.isNullOrEmpty(function) ? "<No function>" : function));
        sb.append(StringUtilities.newLine());
        sb.append(tx.getTransformName());
        sb.append(StringUtilities.newLine());
        sb.append(StringUtilities.newLine());
        StringBuilder wrappedSB = new StringBuilder();
        // The description is wrapped into a separate builder using the shared label font metrics
        // and line separator, and then appended.
        StringUtilities.wrapTextInStringBuilder(wrappedSB, tx.getTransformDescription(),FM, new Insets(0, 0, 0, 0), StringUtilities.newLine(),150, 200);
        sb.append(wrappedSB.toString());
        //create API node
        ElneroEntity apiEntity = entityFactory.createInstance("elnero.hashtag" , true, false);
        // The value is set directly, without the custom.value fallback that setEntityValue gives
        // input and output entities.
        InheritanceHelper.setValue(EntityRegistry.forGraphID(graphID), apiEntity, sb.toString());
        GraphStoreWriter.addEntity(graphID, apiEntity);
        return apiEntity.getID();
    }

    /**
     * For each output row of the transform, this creates one entity with a descriptive text and
     * one link that goes from the block to that entity, the reverse direction of the input link.
     */
    private void createOutputEntitiesAndLinks(ApiTransform tx, GraphID graphID, Color color, String function, int transformCount, EntityFactory entityFactory, EntityID apiEntityId) throws TypeInstantiationException {
        List<TransformOutput> transformOutputs = tx.getOutputs();
        for(TransformOutput txOut: transformOutputs) {
            
            ElneroLink secondLink = LinkFactory.forGraphID(graphID).createInstance("elnero.link.manual-link", true);
            secondLink.setShowLabel(1);
            secondLink.setColor(color);
            String type = txOut.getOutputEntity();
            ElneroEntity output = entityFactory.createInstance(type , false, false);
            // The text is the type, a blank line, "Property: x", "Display: y", a blank line, and
            // then the "Other Properties:" section.
            StringBuilder sb = new StringBuilder();
            sb.append(txOut.getOutputEntity());
            sb.append(StringUtilities.newLine());
            sb.append(StringUtilities.newLine());
            sb.append("Property: ");
            sb.append(txOut.getValueProperty());
            sb.append(StringUtilities.newLine());
            sb.append("Display: ");
            sb.append(txOut.getDisplayName());
            sb.append(StringUtilities.newLine());
            sb.append(StringUtilities.newLine());
            // The parser always passes a list here, so when no extra columns are filled the
            // heading is still written, with nothing after it.
            if(txOut.getExtraProperties() != null) {
                sb.append("Other Properties: ");
                sb.append(StringUtilities.newLine());
                sb.append(StringUtilities.newLine());
                for(String props: txOut.getExtraProperties()) {
                    sb.append(props);
                    sb.append(StringUtilities.newLine());
                }
            }
            setEntityValue(graphID, output, sb, type);
            GraphStoreWriter.addEntity(graphID, output);
            EntityID target = output.getID();
            LinkEntityIDs secondLinkIds = new LinkEntityIDs(apiEntityId, target);
            try {
                GraphStoreWriter.addLink(graphID, secondLink, secondLinkIds);
            } catch (Exception ex) {
                //ignore
                System.out.println("");
            }
        }
    }

    /**
     * Draws a red link from the previous block to the current one, but only for the second and
     * later transforms of a command. No label display is set on this link, unlike the input and
     * output links.
     */
    private void connectApiCallBlocks(int index, EntityID prevApiEntityId, EntityID apiEntityId, GraphID graphID) {
        if(index > 0 && prevApiEntityId != null) {
            LinkEntityIDs interLinkId = new LinkEntityIDs(prevApiEntityId, apiEntityId);
            ElneroLink interLink = LinkFactory.forGraphID(graphID).createInstance("elnero.link.manual-link", true);
            interLink.setColor(Color.RED);
            try {
                GraphStoreWriter.addLink(graphID, interLink, interLinkId);
            } catch (Exception ex) {
                //ignore
                System.out.println("");
            }
        }
    }

    private List<ApiCommand> parseCsvFile(ArrayList<String> lines) {
        List<ApiCommand> commands = new ArrayList<>();
        int i = 0;
        ApiCommand command = null;
        ApiTransform transform = null;
        for(String line: lines) {
            // The first line is treated as a header and skipped.
            if(i == 0) {
                i++;
                continue;
            }
            // String.split drops trailing empty fields, so a row whose last columns are blank can
            // end up with fewer than 12 fields. Such a row fails the length check below and is
            // skipped.
            String[] cols = line.split(";");

            //Columns: 0 API command, 2 function, 4 input entity type, 5 additional inputs (comma delimited),
            //7 transform name, 8 transform description, 9 output entity type, 10 output value property,
            //11 output display name, 12 onwards extra output properties (one per column)
            
            if(cols !=null && cols.length >= 12) {

                // A non-empty column 0 starts a new command and stores the previous one. Rows with
                // an empty column 0 add to the current command.
                if(!StringUtilities.isNullOrEmpty(cols[0])) {
                    if(command != null) {
                        commands.add(command);
                    }
                    command = new ApiCommand(cols[0]);
                }

                //potential transform
                String inputEntityType = cols[4];
                // A non-empty column 4 starts a new transform. Otherwise the row only adds another
                // output to the transform from an earlier row.
                if(!StringUtilities.isNullOrEmpty(inputEntityType)) {
                    String prevElneroFunction = cols[2];
                    String prevInputEntity = inputEntityType;
                    String[] prevAdditionalInputs = !StringUtilities.isNullOrEmpty(cols[5]) ? cols[5].split(","): null;
                    String prevTransformName = cols[7];
                    String prevTransformDescription = cols[8];
                    transform = new ApiTransform(prevElneroFunction, prevInputEntity, prevAdditionalInputs, prevTransformName, prevTransformDescription);

                } 

                //transform output
                List<String> extraProperties = new ArrayList<>();
                // Extra output properties start at column 12, and blank cells are dropped.
                for(int j = 12; j < cols.length; j++) {
                    if(!StringUtilities.isNullOrEmpty(cols[j])) {
                        extraProperties.add(cols[j]);
                    }
                }
                TransformOutput output = new TransformOutput(cols[9], cols[10], cols[11], extraProperties);
                transform.addTransform(output);
                // The transform is added to its command only on the row that created it. Outputs
                // from later rows still show up because they are appended to the same object,
                // which the command already holds. For example, a row with input "Phrase" and
                // output A followed by a row with an empty column 4 and output B gives one
                // transform with outputs A and B.
                if(!StringUtilities.isNullOrEmpty(inputEntityType)) {
                    command.addTransform(transform);
                }
            }
        }
        // The last command is added only here, because inside the loop a command is stored only
        // when the next one starts.
        if(command != null && !commands.contains(command)) {
            commands.add(command);
        }
        return commands;
    }

    private ArrayList<String> getCsvLines() throws FileNotFoundException {
        ArrayList<String> lines = new ArrayList<>();
        // Null when the dialog is cancelled, which yields an empty list.
        File file = showFileDialog();
        if(file != null && file.exists()) {
            InputStream fis = new FileInputStream(file);
            BufferedReader in
               = new BufferedReader(new InputStreamReader(fis));
            String line;
            try {
                while( (line=in.readLine()) != null) {
                  lines.add(line); 
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        return lines;
    }
    
    private static File showFileDialog() {
        // The builder is keyed on this class, which the NetBeans builder uses to remember the last
        // directory chosen.
        final FileChooserBuilder builder = new FileChooserBuilder(TransformDiagramTest.class);
        //select the CSV file
        builder.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Only the last three characters are compared, ignoring case. For example,
                // "data.CSV" passes, and so does a name ending in "csv" with no dot.
                if(f != null && f.isFile() && f.getName().length() >= 3 && "csv".equals(f.getName().substring(f.getName().length()-3).toLowerCase())) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public String getDescription() {
                return "CSV file with ; delimiter";
            }
        });
        builder.setApproveText("Import CSV file");
        builder.setFilesOnly(true);
        builder.setTitle("Select CSV file (with ; delimiter) to add");
        // Returns the chosen file, or null if the user cancels.
        return builder.showOpenDialog();
    }
    
    /**
     * Builds the key by appending the position, for example 5 gives "graph-view-type-color5".
     * UIDefaults.getColor returns null if that key holds no Color.
     */
    private Color getColorInDefaultPalette(int position) {
        return LAF.getColor(String.format("graph-view-type-color%s", position));
    }

    /**
     * Holds the column 0 text of the row that started the command, and its transforms in file
     * order.
     */
    private class ApiCommand {
        private final String auguryIndex;
        private final List<ApiTransform> transforms;
        
        public ApiCommand(String auguryIndex) {
            this.auguryIndex = auguryIndex;
            this.transforms = new ArrayList<>();
        }

        public void addTransform(ApiTransform transform) {
            transforms.add(transform);
        }
        
        public String getAuguryIndex() {
            return auguryIndex;
        }

        public List<ApiTransform> getTransforms() {
            return transforms;
        }
    }

    /**
     * Holds columns 2, 4, 5, 7 and 8 of the row that started the transform. Its outputs list keeps
     * growing after the transform has been added to its command.
     */
    private class ApiTransform {
        private final String elneroFunction;
        private final String inputEntityType;
        private final String[] additionalInputs;
        private final String transformName;
        private final String transformDescription;
        
        private final List<TransformOutput> outputs = new ArrayList<>();

        public ApiTransform(String elneroFunction, String inputEntityType, String[] additionalInputs, String transformName, String transformDescription) {
            this.elneroFunction = elneroFunction;
            this.inputEntityType = inputEntityType;
            this.additionalInputs = additionalInputs;
            this.transformName = transformName;
            this.transformDescription = transformDescription;
        }

        public String getElneroFunction() {
            return elneroFunction;
        }

        public String getInputEntityType() {
            return inputEntityType;
        }

        public String[] getAdditionalInputs() {
            return additionalInputs;
        }

        public String getTransformName() {
            return transformName;
        }

        public String getTransformDescription() {
            return transformDescription;
        }
        
        public void addTransform(TransformOutput output) {
            outputs.add(output);
        }

        public List<TransformOutput> getOutputs() {
            return outputs;
        }
        
    }
    
    /**
     * Holds columns 9, 10 and 11 of one row, plus its non-blank cells from column 12 onward.
     */
    private class TransformOutput {
        private final String outputEntity;
        private final String valueProperty;
        private final String displayName;
        
        private final List<String> extraProperties;

        public TransformOutput(String outputEntity, String valueProperty, String displayName, List<String> extraProperties) {
            this.outputEntity = outputEntity;
            this.valueProperty = valueProperty;
            this.displayName = displayName;
            this.extraProperties = extraProperties;
        }

        public String getOutputEntity() {
            return outputEntity;
        }

        public String getValueProperty() {
            return valueProperty;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getExtraProperties() {
            return extraProperties;
        }
    }
}
