/*
 * Exports the active graph as an image, using the lower-cased extension of the configured path to
 * choose the image type. perform first checks that extension against the keys of
 * Graph2DExporter.getFileTypes, and only then hands control to ExportAction's shared naming and
 * file creation. export then writes the file through Graph2DExporter and logs the result.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.MachineMessageHandler;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.ui.graph.view2d.Graph2DExporter;
import com.dalnono.elnero.util.FileUtilities;

import java.io.IOException;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import dalrarel.A.J.SA;

public class ExportImageAction extends ExportAction {
    
    public ExportImageAction() {
        super("exportImage");
    }
    
    @Override
    protected String getExtension(AutomationContext ctx, String path) {        
        return FileUtilities.getFileExtension(path).toLowerCase();
    }

    @Override
    protected void perform(AutomationContext ctx, Payload payload,
                           String path, final Boolean suffixDate, final String dateFormat) {        
        // An unsupported type stops the action before any file is created; the callback is still
        // completed by start.
        if(checkSupportedType(ctx, path)){
            super.perform(ctx, payload, path, suffixDate, dateFormat);
        }        
    }    
    
    @Override
    protected void export(AutomationContext ctx, Payload payload, FileObject fileObject, SA graph)
        throws IOException {
        String fileName = FileUtil.getFileDisplayName(fileObject);
        boolean createTransparentImage = false;
        // Only PNG output is asked to be transparent; the check uses the display name, so it
        // covers any letter case of the suffix.
        if ( fileName.toLowerCase().endsWith( ".png" ) ) {
            createTransparentImage = true;
        }
        Graph2DExporter.exportToFile( FileUtil.toFile( fileObject ), graph,
            createTransparentImage,1024, true, null, null );
        ctx.getLogger().info("Graph exported to %s", FileUtil.getFileDisplayName(fileObject));
    }
    
    private boolean checkSupportedType(AutomationContext ctx, String path){
        final String ext = getExtension(ctx, path);
        // The error message lists this key set, so the user sees exactly the extensions the
        // exporter accepts.
        Set set = Graph2DExporter.getFileTypes().keySet();
        boolean supportedType = set.contains(ext);
        if(!supportedType){
            MachineMessageHandler.getDefault().error(ctx.getTarget(), 
                    "Image type \"%s\" is not supported in %s. Supported types are %s", ext, getName(), set);
            return false;
        }
        return true;
    }
}
