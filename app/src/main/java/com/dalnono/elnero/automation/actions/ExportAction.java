/*
 * Exports the graph shown for the automation target to a file, with subclasses supplying the file
 * extension and the actual writing. start reads the path, suffixDate and dateFormat properties,
 * checks them, and calls perform. perform builds the target file name, optionally adding a
 * timestamp, and moves to a numbered variant if that name is taken. It then creates the file and
 * passes it, with the active view's graph, to export. Problems are reported through
 * MachineMessageHandler rather than thrown, and the callback is completed in every case.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.MachineMessageHandler;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.text.DateFormatter;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

import dalrarel.A.J.SA;

public abstract class ExportAction extends AbstractAction {
    
    public ExportAction(String name) {
        super(name);
    }
    
    protected abstract String getExtension(AutomationContext ctx, String path);
    
    protected abstract void export(AutomationContext ctx, Payload payload, FileObject fileObject, SA graph)
        throws IOException;

    /**
     * An IOException from file creation or export is reported with the action name and the
     * requested path. A ParseException from getSuffixedFile is reported as an invalid date format.
     * If no graph view is found, the file has already been created but export is not called.
     */
    protected void perform(AutomationContext ctx, Payload payload, String path, Boolean suffixDate, final String dateFormat) {
        File baseFile = new File(path);
        String selectedExtension = getExtension(ctx, path);
        try {
            File suffixedFile = getSuffixedFile(baseFile, selectedExtension, suffixDate, dateFormat);
            
            File fileToStore;
            // The unique-name search runs only when the suffixed name is already taken, so a
            // timestamped name normally keeps its exact form.
            if(suffixedFile.exists()){
                fileToStore = getUniqueFile(suffixedFile, selectedExtension);
            }
            else{
                fileToStore = suffixedFile;
            }
            GraphDataObject dob = (GraphDataObject)ctx.getTarget();

            try {
                FileObject fileObject = FileUtil.createData(fileToStore);

                GraphView graphView = getActiveGraphView(ctx);
                if (graphView != null) {
                    SA graph = graphView.getViewGraph();
                    export(ctx, payload, fileObject, graph);
                }
            } catch (IOException ex) {
                MachineMessageHandler.getDefault().error(ctx.getTarget(), "Error in %s: %s; %s", getName(), ex.getMessage(), 
                        baseFile.getPath());
            }
        } catch (ParseException ex) {
            MachineMessageHandler.getDefault().error(ctx.getTarget(), "Invalid date format: %s", dateFormat);
        }
    }

    @Override
    public void start(AutomationContext ctx, Payload payload, Action.Callback cb) {
        // The path is required. suffixDate defaults to true, and dateFormat defaults to a
        // millisecond-resolution pattern, so two exports a few milliseconds apart usually get
        // distinct names.
        String path = (String)getValueOrProperty("path");
        Boolean suffixDate = (Boolean)getProperty("suffixDate", true);
        String dateFormat = (String)getProperty("dateFormat", "yyyyMMdd-HHmmssSSS");
        try {
            if(checkNonNullPath(ctx.getTarget(), path) && checkIsGraphDataObject(ctx.getTarget())){
                perform(ctx, payload, path, suffixDate, dateFormat);
            }
        } finally {
            cb.completed(payload);
        }
    }
    
    private boolean checkNonNullPath(DataObject target, String path){
        if(path == null){
            MachineMessageHandler.getDefault().error(target, "Please specify a path for %s", getName());
            return false;
        }
        return true;
    }

    private boolean checkIsGraphDataObject(DataObject dataObject){
        if(!(dataObject instanceof GraphDataObject)){
            MachineMessageHandler.getDefault().error(dataObject, "Machine context is not a graph, cannot do %s.", getName());
            return false;
        }
        return true;
    }
    
    /**
     * Strips ext from the base name and appends the formatted current time directly, with no
     * separator. It then replaces every character other than letters, digits, underscore, space,
     * hyphen and dot with an underscore, re-adds ext, and keeps the original parent folder. For
     * example, "/out/graph.png" becomes "graph", then "graph" plus the timestamp plus ".png".
     */
    protected File getSuffixedFile(File baseFile, String ext, boolean suffixDate, String dateFormat) throws ParseException {
        String fileOnly = removeExt(baseFile.getName(), ext);
        if (suffixDate) {
            Date now = new Date();
            SimpleDateFormat simpleDateFormat;
            try {
                simpleDateFormat = new SimpleDateFormat(dateFormat);
            } catch (IllegalArgumentException ex) {
                throw new ParseException(dateFormat, 0);
            }
            DateFormatter dateFormatter = new DateFormatter(simpleDateFormat);
            fileOnly += dateFormatter.valueToString(now);
        }
        fileOnly = fileOnly.replaceAll("[^A-Za-z0-9_ \\-\\.]", "_");
        fileOnly+="."+ext;
        return new File(baseFile.getParentFile(), fileOnly);
    }

    /**
     * Matching is case-insensitive and only at the end of the name, so "Graph.PNG" with ext "png"
     * gives "Graph", while "png.txt" is left unchanged.
     */
    protected static String removeExt(String fileName, String ext) {
        return fileName.replaceFirst("(?i)\\."+ext+"$", "");
    }

    protected File getUniqueFile(File file, String ext) {
        return getUniqueFile(
                FileUtil.toFileObject(file.getParentFile()),
                removeExt(file.getName(), ext),
                ext);
    }

    /**
     * Tries "name.ext", then "name_1.ext", "name_2.ext" and so on, until the folder has no child
     * with that name. For example, if graph.png and graph_1.png exist, the result is graph_2.png.
     */
    protected static File getUniqueFile(FileObject folder, String filename, String ext) {
        String name = "";
        int cnt = 0;
        FileObject fileObject;
        do {
            name = cnt > 0 ? filename + "_" + cnt : filename;
            name += "." + ext;
            fileObject = folder.getFileObject(name);
            cnt++;
        } while (fileObject != null);
        return new File(FileUtil.toFile(folder), name);
    }
    
    /**
     * The view is looked up through the GraphViewCookie in the target's TopComponent lookup. A
     * missing component is reported, but a missing cookie returns null without a message.
     */
    private GraphView getActiveGraphView(AutomationContext ctx){
        TopComponent topComponent = ctx.getTopComponent();
        if(topComponent != null){
            GraphViewCookie cookie = topComponent.getLookup().lookup(GraphViewCookie.class);
            if(cookie != null){
                return cookie.getGraphView();
            }
        }
        else{
            MachineMessageHandler.getDefault().error(ctx.getTarget(), "Top component not found for machine.");
        }
        return null;
    }
}
