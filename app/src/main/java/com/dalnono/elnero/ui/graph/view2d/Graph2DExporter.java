/*
 * Renders a graph into an image file by temporarily installing a separate export view on the graph
 * and restoring the original view afterwards. exportToFile picks an output handler from the file
 * extension. exportGraphToImageFileFormat swaps views, configures clipping and width, checks size
 * limits, and writes the image either directly or in tiles. When an HTML file is requested it also
 * builds a deep-zoom tile pyramid and a viewer page. Progress runs from 0 to 100 for the image,
 * 100 to 199 for the tiles and ends at 200.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettings;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.jai.ProgressCallback;
import com.dalnono.elnero.util.ui.image.TileViewer;
import com.dalnono.elnero.util.ui.progress.ProgressController;
import com.dalnono.elnero.util.yfiles.GIFIOHandlerJai;
import com.dalnono.elnero.util.yfiles.IOHandlerJai;
import com.dalnono.elnero.util.yfiles.ImageIoOutputHandlerJai;
import com.dalnono.elnero.util.yfiles.JPGIOHandlerJai;
import com.dalnono.elnero.util.yfiles.TiledImageOutputHandlerJai;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

import org.apache.commons.io.FilenameUtils;

import dalrarel.A.H.A;
import dalrarel.A.H.B_2;
import dalrarel.A.H.C;
import dalrarel.A.H.G;
import dalrarel.A.H.J;
import dalrarel.A.H.R;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.uB;

public class Graph2DExporter {
    /**
     * Images wider than this, or with more pixels than its square (225,000,000), are written with
     * the tiled handler.
     */
    public static final int IMAGE_STREAM_THRESHOLD = 15000;
    public static final int IMAGE_PDF_EXPORT_WIDTH = 3011;
    private static final Logger LOG = Logger.getLogger(Graph2DExporter.class.getName());
    
    private Graph2DExporter(){
    }
    
    /**
     * Insertion order is kept so file-type choices appear in the order registered below. The same
     * mutable map instance is returned to callers.
     */
    private static final LinkedHashMap<String, String> FILE_TYPES = new LinkedHashMap<String, String>();
    
    static {
        FILE_TYPES.put("png", "Portable Network Graphics (*.png)");
        FILE_TYPES.put("jpg", "Joint Photographic Experts Group (*.jpg)");
        FILE_TYPES.put("bmp", "Windows & OS/2 bitmap (*.bmp)");
    }
    
    public static LinkedHashMap<String, String> getFileTypes(){
        return FILE_TYPES;
    }
    
    public static boolean exportToFile(File outImage, SA graph, boolean transparentBackground, int width, boolean wholeGraph, File outHTML, ProgressController controller) throws IOException {
        Object o;
        // Only ".gif" and ".jpg" get dedicated handlers, and JPG is given the value 0.9f, which is
        // later read back as the tiled JPG quality. Every other extension, including ".jpeg", goes
        // to ImageIO lookup and fails with IOException if no writer exists.
        String path = outImage.getPath().toLowerCase();
        if (path.endsWith(".gif")) {
            o = new C();
        } else if (path.endsWith(".jpg")) {
            o = new R();
            ((R) o).A(0.9f);
        } else {
            o = createOutputHandler(FileUtilities.getFileExtension(outImage).toLowerCase());
        }
        if (o != null) {
            return exportGraphToImageFileFormat(graph, (J) o, outImage, transparentBackground, width, wholeGraph, outHTML, controller);
        } else {
            throw new IOException("Unable to export the graph. The given file format is not supported.");
        }
    }
    
    private static J createOutputHandler(String extension){
        // The first ImageIO writer registered for the suffix is used. A null return makes
        // exportToFile throw the "not supported" IOException.
        Iterator it = ImageIO.getImageWritersBySuffix(extension);
        ImageWriter iw = it.hasNext() ? (ImageWriter) it.next() : null;
        if (iw == null) {
            return null;
        }
        A ioh = new A(iw);
        if ("png".equalsIgnoreCase(extension)) {
            ioh.I(true);
        }
        return ioh;
    }

    private static boolean exportGraphToImageFileFormat(SA graph, J ioh, File outImage, boolean transparentBackground, int width, boolean wholeGraph, File outHTML, ProgressController controller) throws IOException {
        // Optimizations are passed as false here, and restoreOriginalView switches them back on.
        // Every exit path below therefore has to call restoreOriginalView, including each thrown
        // exception.
        U originalView = replaceCurrentWithExportView(graph, ioh, wholeGraph, false);
        try {
            configureExportView((U) graph.ñ(), transparentBackground, width, wholeGraph);
        } catch (RuntimeException e) {
            restoreOriginalView(graph, originalView);
            throw e;
        }
        Component component = graph.ñ().getComponent();
        
        // The size of the export view's component after configuration is the output size. The
        // product uses long so that large exports such as 50000 x 50000 do not overflow int.
        long viewWidth = component.getWidth();
        long viewHeight = component.getHeight();
        long sumPixels = viewWidth * viewHeight;

        // JPG output has a limited maximum size
        int maxJpegDimension = 43000;
        // 43000 squared is 1,849,000,000, below Integer.MAX_VALUE, so the min has no effect. A
        // 44000 x 44000 JPG, or any JPG taller than 65500 px, is rejected before writing.
        int sumLimitJpeg = Math.min(maxJpegDimension * maxJpegDimension, Integer.MAX_VALUE);
        boolean exceedsMaxJpeg = sumPixels > sumLimitJpeg || viewHeight > 65500L;
        if (exceedsMaxJpeg && "jpg".equalsIgnoreCase(FileUtilities.getFileExtension(outImage))) {
            restoreOriginalView(graph, originalView);
            throw new IOException("For JPG images the maximum pixel count is an image of roughly " + maxJpegDimension + " x " + maxJpegDimension + " px, or a height of 65500 pixels. "
                    + "Use PNG as the output format for larger images.");
        }
        
        // images beyond this limit are written in tiles
        int widthLimit = IMAGE_STREAM_THRESHOLD;
        int sumLimit = Math.min(widthLimit * widthLimit, Integer.MAX_VALUE);
        // Example: 20000 x 12000 = 240,000,000 > 225,000,000, so it is tiled; a 16000 x 100 image
        // is also tiled because of its width alone.
        boolean exceedsMaxGeneral = sumPixels > sumLimit || viewWidth > 15000;
        boolean written = false;
        try {
            // Only "EXPORT_IMAGE" events reach the controller, so this first phase reports
            // progress 0 to 100.
            com.dalnono.elnero.util.jai.ProgressCallback cb = (task, message, progress) -> {
                if (controller != null) {
                    if ("EXPORT_IMAGE".equals(task)) {
                        controller.progress(message, progress);
                    }
                }
            };

            writeGraphToFile(graph, ioh, outImage, exceedsMaxGeneral, cb);
            written = true;
        } finally {
            restoreOriginalView(graph, originalView);
            
            // The tile pyramid is only built after a successful write of an existing file. Its
            // progress is shifted by 100, forwarded only when it rises and stays below 199, so the
            // bar never moves backwards.
            if(written && outHTML != null && outImage.isFile()){
                String baseName = FilenameUtils.getBaseName(outHTML.getName());
                if(controller != null){
                    updateProgress(controller, "Creating Tiled Browser Image", 101);
                }
                AtomicInteger progressUnit = new AtomicInteger(100);
                gov.nist.isg.pyramidio.ProgressCallback cb = (task, message, progress) -> {
                    int stepProgress = progress + 100;
                    if (controller != null) {
                        if ("DZI_IMAGE".equals(task) && stepProgress > progressUnit.get() && stepProgress < 199) {
                            progressUnit.set(stepProgress);
                            updateProgress(controller, message, stepProgress);
                        }
                    }
                };
                int maxZoom = TileViewer.createDeepZoomImage(outImage, outHTML.getParentFile(), baseName, exceedsMaxGeneral, cb);
                // A negative max zoom means no pyramid was created, so no HTML page is written.
                if(maxZoom > -1){
                    String imagesFolderName = baseName + "_files";
                    TileViewer.createLeafletDeepZoomHTML(outHTML, imagesFolderName, maxZoom, (int) viewWidth, (int) viewHeight);
                    if(controller != null){
                        updateProgress(controller, "Finished creating Tiled Browser Image", 199);
                    }
                }
            }
            
            if (written && controller != null) {
                updateProgress(controller, "Finished exporting graph as image", 200);
            }
        }

        return true;
    }
    
    private static void updateProgress(ProgressController controller, String message, int progress) {
        LOG.log(Level.INFO, "{0}: {1}", new Object[]{message, progress});
        controller.progress(message, progress);
    }
    
    private static void writeGraphToFile(SA graph, G ioh, File outImageFile, boolean exceedsMax, com.dalnono.elnero.util.jai.ProgressCallback cb) throws IOException {
        if (cb != null) {
            updateProgress(cb, "Starting graph export as image", 0);
        }

        // Large images get a JAI-backed handler matching the chosen handler type, wrapped in a
        // tiled writer with arguments 5000 and 256. A handler of any other type throws
        // IOException. Smaller images are written in one call by the original handler.
        if (exceedsMax) {
            String extension = FileUtilities.getFileExtension(outImageFile).toLowerCase();
            IOHandlerJai o = null;
            if ((Object) ioh instanceof C) {
                o = new GIFIOHandlerJai();
            } else if ((Object) ioh instanceof R) {
                o = new JPGIOHandlerJai();
                ((JPGIOHandlerJai) o).setQuality(((R) (Object) ioh).Z());
            } else if (ioh instanceof A) {
                o = new ImageIoOutputHandlerJai(((A) ioh).a());
                if ("png".equalsIgnoreCase(extension)) {
                    ((ImageIoOutputHandlerJai) o).setTransparencyEnabled(true);
                }
            }
            if (o == null) {
                throw new IOException("Unable to export the graph. The given file format is not supported.");
            } else {
                TiledImageOutputHandlerJai tioh = new TiledImageOutputHandlerJai(o, 5000, 256);
                tioh.write(graph, outImageFile, extension, cb);
            }
        } else {
            ioh.A(graph, outImageFile.getPath());
        }

        if (cb != null) {
            updateProgress(cb, "Finished image save", 100);
        }
    }
    
    /**
     * Progress from the writer is routed through the export callback under the "EXPORT_IMAGE"
     * task, so the controller filter in exportGraphToImageFileFormat lets it through.
     */
    private static void updateProgress(com.dalnono.elnero.util.jai.ProgressCallback cb, String message, int progress){
        LOG.log(Level.INFO, "{0}: {1}", new Object[]{message, progress});
        cb.progress("EXPORT_IMAGE", message, progress);
    }

    private static U replaceCurrentWithExportView(SA graph, J ioh, boolean wholeGraph, boolean optimizationsEnabled) {
        U originalView = (U) graph.ñ();
        U exportView = ioh.C(graph);
        // When exporting only the visible part, the export view takes the original canvas size and
        // zooms to the original visible rectangle. With margin 0, that rectangle is used exactly.
        if(!wholeGraph){
            double margin = 0;
            
            Dimension canvasSize = originalView.getCanvasSize();
            exportView.setSize(canvasSize);
            exportView.setPreferredSize(canvasSize);
            
            Rectangle visibleRect = originalView.getVisibleRect();
            exportView.zoomToArea(visibleRect.x - margin, visibleRect.y - margin, visibleRect.width + 2 * margin, visibleRect.height + 2 * margin);
        }
        

        // The export view gets its own renderer bound to the graph's ID. Painter optimizations are
        // set for that ID, which affects all painting of this graph until restoreOriginalView
        // switches them back on.
        ElneroGraph2DRenderer renderer = new ElneroGraph2DRenderer(exportView, false);
        GraphID graphID = GraphIDProvider.forGraph(graph);
        renderer.setGraphID(graphID);
        EntityPainterSettings.getDefault().getEntityPainter(graphID).setOptimizationsEnabled(optimizationsEnabled);
        exportView.setGraph2DRenderer(renderer);

        graph.A(exportView);
        return originalView;
    }
    
    private static void restoreOriginalView(SA graph, U originalView) {
        graph.C(graph.ñ());
        graph.A(originalView);
        GraphID graphID = GraphIDProvider.forGraph(graph);
        EntityPainterSettings.getDefault().getEntityPainter(graphID).setOptimizationsEnabled(true);
    }
    
    private static void configureExportView(U exportView, boolean transparentBackground, int width, boolean wholeGraph) {
        if (transparentBackground) {
            uB transparentBackgroundR = new uB(exportView);
            transparentBackgroundR.setColor(new Color(255, 255, 255, 0));
            exportView.setBackgroundRenderer(transparentBackgroundR);
        }
        // clip to the whole graph or the visible area, then apply the width
        B_2 vpc = new B_2();
        if (wholeGraph) {
            vpc.A(exportView.getGraph2D());
            vpc.B(B_2.C);
        } else {
            vpc.B(exportView);
            vpc.B(B_2.M);
        }
        vpc.A(B_2.G);
        vpc.C(width);

        vpc.A(exportView);
    }
      
}
