/*
 * Builds a PDF report of one graph with iText. generateReport opens an A4 document over the output
 * file and starts a worker thread that runs the steps in a fixed order: title page, entity image
 * loading, graph image, rank tables, type tables and entity details. Its finally block then closes
 * the document and writer and deletes the temp files. The steps share instance state: the document
 * and writer, the entity registry, image caches keyed by entity, image key and type name, the
 * running chapter number, the progress counter and the warnings buffer. Every AWT image becomes an
 * iText image through a temp PNG listed in _tempFiles. EndPage draws the page number and an
 * optional footer on every page after the first.
 */
package com.dalnono.elnero.reporting.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chapter;
import com.lowagie.text.DocListener;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.html.simpleparser.ChainedProperties;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.ImageProvider;
import com.lowagie.text.html.simpleparser.StyleSheet;
import com.lowagie.text.pdf.FontSelector;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;
import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.ui.graph.EntityColorFactory;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.view2d.Graph2DExporter;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainter;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettings;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.Version;
import com.dalnono.elnero.util.ui.look.ColorUtils;
import com.dalnono.elnero.util.ui.progress.ProgressController;
import com.dalnono.elnero.util.ui.progress.ProgressDescriptor;
import com.dalnono.elnero.util.ui.progress.ProgressDialogFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

import dalrarel.A.J.SA;
import dalrarel.A.J.U;

/**
 * Writes a PDF report of one graph: an optional title page, an image of the graph, link-rank
 * tables, entities grouped by type, and a detail block per entity. Each call to generateReport
 * resets the per-report state, so one instance can produce several reports, one after another.
 */
public class PdfReportGenerator implements ReportGenerator {

  /**
   * Every file failure is logged here at info level before the matching error dialog is shown.
   */
  private static final Logger LOG = Logger.getLogger(PdfReportGenerator.class.getName());
  /**
   * Passed to each display-information parse. It is built once in the constructor and is not reset
   * between reports.
   */
  private final HashMap<String, Object> _interfaceProps;
  /**
   * Per-entity icons that loadEntityImages fills and the header and link tables read. Unlike the
   * other caches, generateReport never clears it, so entries stay for later reports made by the
   * same instance.
   */
  private final HashMap<EntityID, Image> entityImages = new HashMap<>();
  /**
   * Written by the worker thread and read by generateReport after the progress dialog's setVisible
   * call returns.
   */
  private boolean _success;
  private Document _doc;
  /**
   * Set for each report from the graph's ID. triggerImageDownload and the type-image fallbacks use
   * it.
   */
  private EntityImageFactory factory;
  private EntityRegistry _registry;
  /**
   * Set at the start of each report. Every step reaches the graph through getGraph2D on this
   * value.
   */
  private U _view;
  /**
   * Set back to null at the start of each report, so EndPage builds the footer image again, from a
   * new temp file.
   */
  private Image _footerImage;
  /**
   * The number given to the next chapter. It restarts at 1 for each report, and every chapter step
   * takes it and then increments it, so chapters are numbered in the order the steps run.
   */
  private int _chapter;
  /**
   * Running progress position, passed to the controller and compared with _progressTotal after the
   * pipeline.
   */
  private int _progress;
  private int _progressTotal;
  /**
   * Every temp image file made during one report. The finally block of generateReport deletes them
   * after the document closes.
   */
  private List<File> _tempFiles;
  /**
   * Rendered images keyed by the entity's image key, so entities that share a key share one iText
   * image.
   */
  private Map<Object, Image> _imagesByObject;
  /**
   * Type images keyed by type name. Used when an entity has no image key or its image could not be
   * rendered.
   */
  private Map<String, Image> _imagesByType;
  /**
   * Filled lazily by getBrokenImage. generateReport does not reset it.
   */
  private Optional<Image> _brokenImage;
  private PdfWriter _writer;
  /**
   * Collects the texts of display-information parse failures. They are shown in one dialog after a
   * completed report.
   */
  private StringBuilder _warnings;
  /**
   * Both flags are fixed for the life of the instance and apply to every report it generates.
   */
  private final boolean _generateTitlePage;
  private final boolean _generateFooter;

  /**
   * Only the two flags and the HTML property map are set here. All per-report state is set up in
   * generateReport.
   */
  public PdfReportGenerator(boolean generateTitlePage, boolean generateFooter) {
    this._generateTitlePage = generateTitlePage;
    this._generateFooter = generateFooter;
    // The HTML parser used for display information looks images up through this provider, under
    // the "img_provider" key.
    this._interfaceProps = new HashMap<>(Collections.singletonMap("img_provider", new ElneroCacheImageProvider()));
  }

  /**
   * Returns true only when the worker ran every step without cancellation and without an
   * exception. A failure during setup, such as an output file that cannot be created, returns
   * false. includeUserProperties reaches the property tables, and wholeGraph reaches the graph
   * image export.
   */
  @Override
  public boolean generateReport(File outFile, U view, boolean includeUserProperties, boolean wholeGraph) {
    // Reset first, so a report that fails early returns false and warnings from an earlier report
    // are not shown again.
    _success = false;
    _warnings = new StringBuilder();
    // Boxed, so null can mark that the painter setting was never read.
    Boolean isOptimizationsEnabled = null;
    EntityPainter entityPainter = null;
    try {
      _view = view;
      _chapter = 1;
      _footerImage = null;
      _tempFiles = new ArrayList<>();
      _imagesByType = new HashMap<>();
      _imagesByObject = new HashMap<>();
      
      SA graph2D = _view.getGraph2D();
      // This ID selects the painter, image factory, stores and registries for this graph.
      final GraphID graphID = GraphIDProvider.forGraph(graph2D);
      
      entityPainter = EntityPainterSettings.getDefault().getEntityPainter(graphID);
      factory = EntityImageFactory.forGraph(graphID);
      isOptimizationsEnabled = entityPainter.isOptimizationsEnabled();
      // Painter optimizations are off while images are rendered for the report. The previous value
      // is kept so the finally block can restore it.
      entityPainter.setOptimizationsEnabled(false);
      
      // A4 with 50-point margins, except 80 at the bottom. The extra bottom space is where EndPage
      // draws.
      _doc = new Document(PageSize.A4, 50, 50, 50, 80);
      try {
        // The writer must be attached before open() so that every page goes to outFile.
        _writer = PdfWriter.getInstance(_doc, new FileOutputStream(outFile));
      } catch (FileNotFoundException ex) {
        String msg = String.format("Failed to create %s\n%s", outFile.getAbsolutePath(), ex.getMessage());
        LOG.info(msg);
        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE));

        // FileNotFoundException is an IOException, so it reaches the IOException handler below,
        // and the finally block still runs.
        throw ex;
      }
      // Registered before the document opens, so every page end reaches EndPage.
      _writer.setPageEvent(new EndPage());
      _doc.open();
      // The registry maps type names to specs. getElneroEntitySpec and the display-string lookups
      // use it in every step.
      _registry = EntityRegistry.forGraph(graph2D);
      final GraphStructureReader structureReader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
      final GraphDataStoreReader dataStoreReader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphDataStore().getDataStoreReader();
      
      final int linkCount = structureReader.getLinkCount();
      // Copied into a mutable list because the rank tables and the entity details sort it in
      // place.
      final List<EntityID> entities = new ArrayList<>(structureReader.getEntities());
      
      // Set again inside the worker, and set here as well so the value is defined before the
      // thread starts.
      _progress = 1;
      // Progress units, for n entities: graph image 1, rank tables 1, image loading 1 + n, type
      // tables 1 + n, entity details 1 + n + n + 1. That adds up to 7 + 4n. For example, 10
      // entities gives 47. Any new progress call must be added here, or the check after the
      // pipeline prints a mismatch.
      _progressTotal = (entities.size() * 4) + 7;
      
      ProgressDescriptor progress = ProgressDialogFactory.createProgressDialog("Generating report", true);
      final ProgressController controller = progress.getController();
      final Component component = progress.getGUIComponent();
      // The report is built on a worker thread while the progress dialog is shown. Every step
      // checks for cancellation first, so cancelling stops before the next chapter starts.
      Thread process = new Thread(new Runnable() {
        @Override
        public void run() {
          _progress = 1;
          // The controller is started with the total computed above, so each _progress value is a
          // fraction of it.
          controller.start(_progressTotal);
          try {
            // Each step runs only if the user has not cancelled. A step that returns early leaves
            // the later checks to skip the rest.
            if (_generateTitlePage && !controller.isCanceled()) {
              createTitlePage(controller);
            }
            if (!controller.isCanceled()) {
              // Images are loaded before the graph image and the tables, so the header and link
              // tables can find them in entityImages.
              loadEntityImages(graphID, dataStoreReader, entities, controller);
            }
            if (!controller.isCanceled()) {
              createGraphImage(controller, wholeGraph);
            }
            if (!controller.isCanceled()) {
              createRankTables(entities, controller, linkCount);
            }
            if (!controller.isCanceled()) {
              createTypeTables(dataStoreReader, entities, controller);
            }
            if (!controller.isCanceled()) {
              createEntityTables(dataStoreReader, entities, controller, includeUserProperties);
            }
            // The count is checked only for a run that was not cancelled, because cancelled steps
            // stop with a partial count.
            if (!controller.isCanceled() && _progress != _progressTotal) {
              System.out.println("graphEntityIDCount: " + entities.size());
              String msg = String.format("WARNING - Progress incorrectly calculated (%d vs %d)", _progress, _progressTotal);
              System.out.println(msg);
            }
            // Success means the pipeline was not cancelled. An exception inside the worker leaves
            // _success false.
            _success = !controller.isCanceled();
          } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
          }
          // Runs after both a finished pipeline and a caught exception, so the controller is
          // always finished.
          controller.finish();
        }
      }, "Report Generator");
      process.start();
      // The document is closed and the temp files are deleted once this call returns. The worker
      // has to be done writing by then.
      component.setVisible(true);

    } catch (IOException ex) {
      // Only setup on the calling thread can reach these handlers. Exceptions inside the worker
      // are caught in its run method.
      Exceptions.printStackTrace(ex);
    } catch (BadElementException ex) {
      // BadElementException is a subclass of DocumentException in iText, so it has to be caught
      // before the general handler.
      DialogDisplayer.getDefault().notify(new NotifyDescriptor.Exception(ex, "Failed to generate report: Cannot create element."));
      Exceptions.printStackTrace(ex);

    } catch (DocumentException ex) {
      DialogDisplayer.getDefault().notify(new NotifyDescriptor.Exception(ex, "Failed to generate report: Invalid document operation."));
      Exceptions.printStackTrace(ex);

    } finally {
      try {
        // The document is closed before the writer, and the temp files are deleted only after both
        // have closed.
        if (_doc != null) {
          _doc.close();
        }
        if (_writer != null) {
          _writer.close();
        }
        if (_tempFiles != null) {
          for (File tempFile : _tempFiles) {
            if (tempFile != null) {
              tempFile.delete();
            }
          }
        }
      } catch (Exception ex) {
        Exceptions.printStackTrace(ex);
      } finally {
        // Restored only if it was read. If setup failed before that point, the painter is left as
        // it was.
        if (isOptimizationsEnabled != null && entityPainter != null) {
          entityPainter.setOptimizationsEnabled(isOptimizationsEnabled);
        }
      }
    }

    // Read after the finally block, so warnings appended by the worker are included.
    String warnings = _warnings.toString();
    // Warnings, such as display information that could not be parsed, are shown only for a report
    // that completed.
    if (_success && !warnings.isEmpty()) {
      warnings = "The report was generated with the following warnings:\n\n" + warnings;
      LOG.info(warnings);
      DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(warnings, NotifyDescriptor.WARNING_MESSAGE));
    }

    return _success;
  }

  /**
   * The page area inside the margins. For A4 (595 x 842 points) and the margins set in
   * generateReport, this is 495 wide and 712 high.
   */
  private Rectangle getPageDrawSize() {
    Rectangle pageSize = _doc.getPageSize();
    return new Rectangle(pageSize.getWidth() - _doc.leftMargin() - _doc.rightMargin(), pageSize.getHeight() - _doc.bottomMargin() - _doc.topMargin());
  }

  /**
   * Adds a blank paragraph whose height is given by size, in points.
   */
  private void addWhiteSpace(float size) throws DocumentException {
    Paragraph whitespace = new Paragraph(" ");
    // Zero leading means the spacing-after value alone sets the height of the gap.
    whitespace.setLeading(0.0f);
    whitespace.setSpacingAfter(size);
    _doc.add(whitespace);
  }

  /**
   * Lays out the logo, a fixed title and the graph's name, then ends the page, so the content that
   * follows starts on page 2.
   */
  private void createTitlePage(ProgressController controller) throws IOException, DocumentException, BadElementException {
    controller.progress("Title Page", _progress++);

    FontSelector titleFontSelectorBig = ITEXT_STYLE.getFontSelector("Helvetica", 42, Font.UNDERLINE, Color.DARK_GRAY);
    FontSelector titleFontSelectorSmall = ITEXT_STYLE.getFontSelector("Helvetica", 36, Font.ITALIC, Color.DARK_GRAY);
    addWhiteSpace(60);

    // Three columns centre the logo: a blank 30% cell on the left, the logo in the middle 40%, and
    // completeRow fills the right cell.
    PdfPTable table = new PdfPTable(3);
    table.setWidthPercentage(100);
    table.setWidths(new float[]{0.3f, 0.4f, 0.3f});
    table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
    table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
    table.addCell(" ");
    table.addCell(javaToPdfImage(ImageUtilities.loadImage("com/dalnono/elnero/reporting/resources/ReportTitle.png")));
    table.completeRow();
    _doc.add(table);

    addWhiteSpace(20);
    Paragraph docTitle1 = new Paragraph(titleFontSelectorBig.process("Elnero investigation"));
    docTitle1.setAlignment(Element.ALIGN_CENTER);
    _doc.add(docTitle1);

    addWhiteSpace(20);

    // The subtitle is the name of the DataObject found in the lookup of the topmost graph editor.
    final DataObject dao = GraphEditorRegistry.getDefault().getTopmost().getLookup().lookup(DataObject.class);
    Paragraph docTitle2 = new Paragraph(titleFontSelectorSmall.process(dao.getName()));
    docTitle2.setAlignment(Element.ALIGN_CENTER);
    _doc.add(docTitle2);

    _doc.newPage();
  }

  /**
   * Exports the graph to a temp JPEG, loads it as an iText image, fits it to the page area and
   * gives it a page of its own. wholeGraph is passed through to the exporter.
   */
  private void createGraphImage(ProgressController controller, boolean wholeGraph) throws DocumentException, BadElementException, IOException {
    controller.progress("Graph Image", _progress++);

    File tempDir = new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile();
    File tempFile;
    try {
      // The file is created in the directory named by java.io.tmpdir. Each failure below is
      // logged, shown in a dialog and rethrown, which stops the worker.
      tempFile = File.createTempFile("tmp", ".jpg", tempDir);
    } catch (IOException ex) {
      String msg = String.format("Failed to create graph image temp file in %s\n%s", tempDir.getAbsolutePath(), ex.getMessage());
      LOG.info(msg);
      DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE));

      throw ex;
    }

    try {
      Graph2DExporter.exportToFile(tempFile, _view.getGraph2D(), false, 5000, wholeGraph, null, null);
    } catch (IOException ex) {
      String msg = String.format("Failed to create temp image of graph as %s\n%s", tempFile.getAbsolutePath(), ex.getMessage());
      LOG.info(msg);
      DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE));

      throw ex;
    }

    // Listed so the finally block of generateReport deletes it once the document is closed.
    _tempFiles.add(tempFile);

    Image image;
    try {
      image = Image.getInstance(tempFile.getAbsolutePath());
    } catch (IOException ex) {
      String msg = String.format("Failed to read temp graph image from %s\n%s", tempFile.getAbsolutePath(), ex.getMessage());
      LOG.info(msg);
      DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE));

      throw ex;
    }

    // scaleToFit keeps the aspect ratio. On A4 the image fits inside 495 by 712 points.
    image.scaleToFit(getPageDrawSize().getWidth(), getPageDrawSize().getHeight());
    _doc.add(image);
    _doc.newPage();
  }

  /**
   * Builds one chapter with the summary table and three top-10 tables. Each rank table re-sorts
   * the shared list, so the list leaves this method in total-link order.
   */
  private void createRankTables(final List<EntityID> entities, ProgressController controller, int linkCount) throws DocumentException {
    controller.progress("Top 10 Entities", _progress++);
    Paragraph title = new Paragraph("Top 10 Entities", CHAPTER_TITLE_FONT);
    Chapter chapter = new Chapter(title, _chapter++);
    chapter.add(createSummaryTable(_view.getGraph2D(), entities.size(), linkCount));

    try {
      chapter.add(createRankTable(entities, Rank.RANK_IN_LINKS, 10, controller));
      chapter.add(createRankTable(entities, Rank.RANK_OUT_LINKS, 10, controller));
      chapter.add(createRankTable(entities, Rank.RANK_TOTAL_LINKS, 10, controller));
    } catch (GraphStoreException ex) {
      // Wrapped so that a store failure leaves this method as a DocumentException and is caught in
      // the worker.
      throw new DocumentException(ex);
    }
    _doc.add(chapter);
  }

  /**
   * Groups entity display strings by type, sorts the groups by their display text and the names in
   * each group, and adds one table per group. Each entity adds one progress unit.
   */
  private void createTypeTables(final GraphDataStoreReader dataStoreReader, List<EntityID> entities, ProgressController controller) throws DocumentException, GraphStoreException {
    controller.progress("Entities by Type", _progress++);
    Paragraph title = new Paragraph("Entities by Type", CHAPTER_TITLE_FONT);
    Chapter chapter = new Chapter(title, _chapter++);
    
    // Raw map whose keys are specs or type-name strings and whose values are lists of display
    // strings.
    Map entityTypes = new HashMap();
    for (EntityID graphEntityID : entities) {
      controller.progress(_progress++);
      ElneroEntity entity = dataStoreReader.getEntity(graphEntityID);
      ElneroEntitySpec entitySpec = getElneroEntitySpec(entity);
      String entityName = InheritanceHelper.getDisplayString(_registry, entity);
      // Entities whose type is not registered are grouped by their raw type name. The map keys are
      // therefore either specs or strings.
      Object specIdentifier = entitySpec != null ? (Object)entitySpec : (Object) entity.getTypeName();

      if (!entityTypes.containsKey(specIdentifier)) {
        entityTypes.put(specIdentifier, new ArrayList<String>());
      }
      ((List<String>)entityTypes.get(specIdentifier)).add(entityName);
    }

    // The keys are copied into a list so they can be sorted. HashMap iteration order is not
    // defined.
    List<Object> keys = new ArrayList(entityTypes.keySet());
    Collections.sort(keys, new Comparator<Object>() {
      @Override
      public int compare(Object n1, Object n2) {
        String v1 = getSortingDisplayText(n1);
        String v2 = getSortingDisplayText(n2);
        // String.compareTo is case-sensitive, so for example "Zebra" sorts before "apple". Equal
        // texts keep the order they had in the key list.
        return v1.compareTo(v2);
      }

      // Specs are sorted by plural display name, and unregistered types by their type name.
      private String getSortingDisplayText(Object n) {
        String v;
        if(n instanceof String) {
          v = (String)n;
        }
        else {
          v = ((ElneroEntitySpec)n).getDisplayNamePlural();
        }
        return v;
      }
    });

    for (Object key : keys) {
      List<String> subTypes = (List<String>)entityTypes.get(key);
      // Names are sorted case-sensitively. Duplicate display strings are all kept.
      Collections.sort(subTypes);
      chapter.add(createEntityTypeTable(key, subTypes));
    }

    _doc.add(chapter);
  }
  
  /**
   * Calls the image factory for each entity from startIndex to endIndex, both inclusive, and
   * discards the results. With endIndex below startIndex, as with an empty list, nothing is
   * requested.
   */
  private void triggerImageDownload(GraphDataStoreReader dataStoreReader, List<EntityID> entityIDList, int startIndex, int endIndex) throws GraphStoreException {
    for (int i = startIndex; i <= endIndex; i++) {
      factory.getImage(dataStoreReader.getEntity(entityIDList.get(i)), null);
    }
  }

  /**
   * Fills entityImages with one icon per model entity while image requests for later entities are
   * issued in windows. Each entity adds one progress unit, and a cancel returns at once.
   */
  private void loadEntityImages(GraphID graphID, GraphDataStoreReader dataStoreReader, List<EntityID> entityIDList, ProgressController controller) throws IOException, BadElementException {

    // Icons are sized two points larger than the table font, the same size the link tables use.
    int iconSize = (int)ITEXT_STYLE.getFontSize(false) + 2;
    int maxThreadCount = 10;
    int startIndex = 0;
    // marker counts from 1 to 10 within each window and triggers the next request at 6.
    int markerTrigger = 6;
    int marker = 0;
        
    int nodesTotal = entityIDList.size();
    // Prefetches images for the first window of at most 10 entities. With 4 entities the window is
    // indexes 0 to 3.
    int endIndex = (maxThreadCount < nodesTotal ? maxThreadCount : nodesTotal) - 1;
    triggerImageDownload(dataStoreReader, entityIDList, startIndex, endIndex);

    String progressMsg;
    String titleStr = "Loading Entity Images";
    controller.progress(titleStr, _progress++);

    final GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);

    int num = 0;
    for (EntityID graphEntityID : entityIDList) {
      if (controller.isCanceled()) {
        return;
      }
      
      num++;
      marker++;
      progressMsg = String.format("%s (%d/%d)", titleStr, num, nodesTotal);
      controller.progress(progressMsg, _progress++);

      
      // The next window of up to 10 is requested when 6 entities of the current window have been
      // processed, so downloads run ahead of use. Example with 25 entities: at item 6, indexes 10
      // to 19 are requested; at item 16, indexes 20 to 24 are requested; at item 26, nothing is
      // left.
      if (marker == maxThreadCount) {
        marker = 0;
      } else if(marker == markerTrigger) {

        // The new window starts just after the last requested index and spans up to 10 entities.
        startIndex = endIndex + 1;
        endIndex = startIndex + maxThreadCount;
        // Capping at nodesTotal before the decrement keeps the last index at nodesTotal - 1.
        if (endIndex > nodesTotal) {
          endIndex = nodesTotal;
        }
        // The upper bound is made inclusive here. No request is made when one entity or none is
        // left in the window.
        if (startIndex < --endIndex) {
          triggerImageDownload(dataStoreReader, entityIDList, startIndex, endIndex);
        }
      }
      
      try {
        // View-only entities get no image here. Later lookups fall back to the image for their
        // type.
        if (!view.getModelViewMappings().isOnlyViewEntity(graphEntityID)) {
          // The icon is fitted in a square of iconSize points on each side.
          Image entityImage = getEntityImage(dataStoreReader, graphEntityID, iconSize, iconSize);
          entityImages.put(graphEntityID, entityImage);
        }
      } catch (GraphStoreException ex) {
        Exceptions.printStackTrace(ex);
      }
    }
  }

  /**
   * Adds one chapter with a box per entity, most linked first. Each box is a one-column table
   * whose cells stack a header, the properties, any display information, and the links. Side
   * borders on every cell, a top border on the first cell and a bottom border on the last make
   * them one outline.
   */
  private void createEntityTables(GraphDataStoreReader dataStoreReader, List<EntityID> entityIDList, ProgressController controller, boolean includeUserProperties) throws IOException, DocumentException {
    final GraphID graphID = GraphIDProvider.forGraph(_view.getGraph2D());
    final GraphStructureReader structureReader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
    
    // Details are listed from the most linked entity to the least linked.
    Collections.sort(entityIDList, new Comparator<EntityID>() {
      @Override
      public int compare(EntityID n1, EntityID n2) {
        int id1;
        int id2;
        try {
          id2 = structureReader.getLinkCount(n2);
          id1 = structureReader.getLinkCount(n1);
          // Subtracting n1's count from n2's gives descending order. For example, counts 3 and 7
          // compare as 7 - 3 = 4, so the entity with 7 comes first.
          return id2 - id1;
        } catch (GraphStoreException ex) {
          Exceptions.printStackTrace(ex);
          return 0;
        }
      }
    });
    String progressMsg;
    String titleStr = "Entity Details";
    controller.progress(titleStr, _progress++);

    Paragraph title = new Paragraph(titleStr, CHAPTER_TITLE_FONT);
    Chapter chapter = new Chapter(title, _chapter++);

    int num = 0;
    final int nodesTotal = entityIDList.size();

    for (EntityID graphEntityID : entityIDList) {
      // A cancel returns before the chapter is added, so the document closes with only the earlier
      // chapters.
      if (controller.isCanceled()) {
        return;
      }
      num++;
      progressMsg = String.format("%s (%d/%d)", titleStr, num, nodesTotal);
      controller.progress(progressMsg, _progress++);

      PdfPTable outerTable = new PdfPTable(1);
      outerTable.setSpacingBefore(10);
      outerTable.setSpacingAfter(10);
      // Not kept together, so a long box may split across pages.
      outerTable.setKeepTogether(false);
      outerTable.setExtendLastRow(false);
      outerTable.setWidthPercentage(100);
      outerTable.getDefaultCell().setPadding(3);
      outerTable.getDefaultCell().setBorderColor(Color.LIGHT_GRAY);
      outerTable.getDefaultCell().setBorder(Rectangle.TOP | Rectangle.RIGHT | Rectangle.LEFT);

      // This first cell carries the top border that opens the box.
      outerTable.addCell(createNodeHeaderTable(dataStoreReader, graphEntityID));
      outerTable.getDefaultCell().setBorder(Rectangle.RIGHT | Rectangle.LEFT);

      // The properties table sits between side borders only.
      outerTable.addCell(createNodePropertiesTable(graphEntityID, includeUserProperties));

      ElneroEntity entity = dataStoreReader.getEntity(graphEntityID);
      final DisplayInformationCollection displayInformation = entity.getDisplayInformation();
      // An entity without display information goes straight to the links cell.
      if (displayInformation != null) {
        for (DisplayInformation displayInfo : displayInformation) {
          outerTable.getDefaultCell().setBorder(Rectangle.RIGHT | Rectangle.LEFT);
          outerTable.addCell(createNodeDisplayInfoTable(displayInfo, progressMsg, controller));
        }
      }

      // The links cell closes the box with the bottom border.
      outerTable.getDefaultCell().setBorder(Rectangle.BOTTOM | Rectangle.RIGHT | Rectangle.LEFT);
      outerTable.addCell(createNodeLinksTable(graphEntityID));

      chapter.add(outerTable);
    }

    // Shown at the current position without advancing it. The addition below advances it instead.
    controller.progress(titleStr + " (Appending To Document)", _progress);
    _doc.add(chapter);
    // This accounts for the n progress units that stand for appending the chapter. The step is a
    // single call, so all n are added at once.
    _progress += nodesTotal;

    controller.progress(titleStr + " (Finalizing)", _progress++);
  }

  /**
   * Two rows: the entity count and the link count. The table is 40% of the page area wide, which
   * is 198 points on A4.
   */
  private PdfPTable createSummaryTable(SA graph2D, int numberOfEntities, int linkCount) throws DocumentException {
    boolean wide = false;
    int nodeCount = graph2D.v();
    int edgeCount = graph2D.y();
    Object entities = nodeCount;
    Object links = edgeCount;

    
    // Counts from the graph store can be larger than the nodes and edges in the view. In that case
    // both numbers are shown and the value column is widened.
    if(numberOfEntities > nodeCount || linkCount > edgeCount) {
      wide = true;
      // Both values become text, for example "12 (10 nodes)" when there are 12 entities and
      // nodeCount is 10.
      entities = (numberOfEntities + " (" + nodeCount + " nodes)");
      links = (linkCount + " (" + edgeCount + " edges)");
    }


    PdfPTable table = new PdfPTable(2);
    table.setSpacingBefore(20);
    table.setWidthPercentage(40);
    // Relative widths. With 198 points, the value column is 39.6 points for 0.8 and 0.2, and about
    // 76 points for 0.8 and 0.5 (0.5 of 1.3).
    table.setWidths(new float[]{0.8f, wide ? 0.5f : 0.2f});
    table.setHorizontalAlignment(Element.ALIGN_LEFT);
    table.addCell(ITEXT_STYLE.getCell("Total number of entities", false));
    table.addCell(ITEXT_STYLE.getCell(entities, false));
    table.addCell(ITEXT_STYLE.getCell("Total number of links", false));
    table.addCell(ITEXT_STYLE.getCell(links, false));
    return table;
  }

  /**
   * Sorts the shared list by the chosen count, then writes a four-column table with a title row, a
   * header row and up to topCount entity rows.
   */
  private PdfPTable createRankTable(final List<EntityID> entities, final Rank rank, int topCount, ProgressController controller) throws BadElementException, DocumentException, GraphStoreException {

    // Bold 12-point selector used only for the title row.
    FontSelector fs = ITEXT_STYLE.getFontSelector("Helvetica", 12, Font.BOLD, Color.DARK_GRAY);

    final GraphID graphID = GraphIDProvider.forGraph(_view.getGraph2D());
    final GraphStructureReader structureReader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
    final GraphDataStoreReader dataStoreReader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphDataStore().getDataStoreReader();

    // Sorts the shared entity list in place, in descending order of the chosen count. Later steps
    // see the list in this order until it is sorted again.
    Collections.sort(entities, new Comparator<EntityID>() {
      @Override
      public int compare(EntityID n1, EntityID n2) {
        try {
          int v = 0;
          switch (rank) {
            case RANK_IN_LINKS:
              v = structureReader.getIncomingLinkCount(n2) - structureReader.getIncomingLinkCount(n1);
              break;
            case RANK_OUT_LINKS:
              v = structureReader.getOutgoingLinkCount(n2) - structureReader.getOutgoingLinkCount(n1);
              break;
            case RANK_TOTAL_LINKS:
              v = structureReader.getLinkCount(n2) - structureReader.getLinkCount(n1);
              break;
            default:
              // The default branch, used for weight, sorts by entity weight in descending order.
              v = dataStoreReader.getEntity(n2).getWeight() - dataStoreReader.getEntity(n1).getWeight();
          }
          return v;
        } catch (GraphStoreException ex) {
          Exceptions.printStackTrace(ex);
          return 0;
        }
      }
    });


    // The relative widths add up to 10, giving columns of 8%, 30%, 45% and 17% of the page width.
    PdfPTable table = new PdfPTable(4);
    table.setSpacingBefore(20);
    table.setWidthPercentage(100);
    table.setWidths(new float[]{0.8f, 3f, 4.5f, 1.7f});

    PdfPCell titleCell = new PdfPCell();
    // The title cell spans all four columns as its own row.
    titleCell.setColspan(4);
    titleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
    titleCell.setBorder(Rectangle.NO_BORDER);
    titleCell.setPaddingBottom(5f);
    switch (rank) {
      case RANK_IN_LINKS:
        titleCell.setPhrase(new Paragraph(fs.process("Ranked by Incoming Links")));
        break;
      case RANK_OUT_LINKS:
        titleCell.setPhrase(new Paragraph(fs.process("Ranked by Outgoing Links")));
        break;
      case RANK_TOTAL_LINKS:
        titleCell.setPhrase(new Paragraph(fs.process("Ranked by Total Links")));
        break;
      default:
        titleCell.setPhrase(new Paragraph(fs.process("Ranked by Weight")));
        break;
    }
    table.addCell(titleCell);

    // The header cells are made with the true flag, like the other header cells in the report.
    table.addCell(ITEXT_STYLE.getCell("Rank", true));
    table.addCell(ITEXT_STYLE.getCell("Type", true));
    table.addCell(ITEXT_STYLE.getCell("Value", true));
    
    String rankStr;
    switch (rank) {
      case RANK_IN_LINKS:
        rankStr = "Incoming links";
        break;
      case RANK_OUT_LINKS:
        rankStr = "Outgoing links";
        break;
      case RANK_TOTAL_LINKS:
        rankStr = "Total links";
        break;
      // RANK_WEIGHT falls into the default branches, which use entity weight.
      default://Weight
        rankStr = "Weight";
    }
    table.addCell(ITEXT_STYLE.getCell(rankStr, true));

    // Ranks start at 1 and follow the sorted order. Equal counts get different ranks.
    int rankNum = 1;
    int value;

    for (EntityID graphEntityID : entities) {
      table.addCell(ITEXT_STYLE.getCell(rankNum++, false));
      ElneroEntity entity = dataStoreReader.getEntity(graphEntityID);
      ElneroEntitySpec spec = getElneroEntitySpec(entity);
      String typeDisplayName = spec != null ? spec.getDisplayName() : entity.getTypeName();
      
      PdfPCell cell = ITEXT_STYLE.getCell(typeDisplayName, false);
      // The type cell is tinted with the lightened type colour, or grey for an unregistered type.
      cell.setBackgroundColor(getEntityTypeColor(spec));
      table.addCell(cell);
      table.addCell(ITEXT_STYLE.getCell(InheritanceHelper.getDisplayString(_registry, entity), false));
      switch (rank) {
        case RANK_IN_LINKS:
          value = structureReader.getIncomingLinkCount(graphEntityID);
          break;
        case RANK_OUT_LINKS:
          value = structureReader.getOutgoingLinkCount(graphEntityID);
          break;
        case RANK_TOTAL_LINKS:
          value = structureReader.getLinkCount(graphEntityID);
          break;
        default://Weight
          value = dataStoreReader.getEntity(graphEntityID).getWeight();
      }
      table.addCell(ITEXT_STYLE.getCell(value, false));

      // rankNum is incremented when each row starts, so the loop stops after topCount rows. Fewer
      // rows are drawn when the graph has fewer entities.
      if (rankNum > topCount) {
        break;
      }
    }
    return table;
  }

  /**
   * One two-column table per type. A header spanning both columns gives the plural name and the
   * count, and the names fill the rows from left to right.
   */
  private PdfPTable createEntityTypeTable(Object entityTypeIdentifier, List<String> entityNames) throws DocumentException {
    PdfPTable table = new PdfPTable(2);
    table.setSpacingBefore(20);
    table.setWidthPercentage(100);

    // completeRow pads with the default cell, so copying the border and background of a style cell
    // makes the filler cell match the name cells.
    PdfPCell defaultCell = ITEXT_STYLE.getCell(" ", false);
    table.getDefaultCell().setBorder(defaultCell.getBorder());
    table.getDefaultCell().setBackgroundColor(defaultCell.getBackgroundColor());

    String displayNamePlural;
    Color typeColor;

    if (entityTypeIdentifier instanceof ElneroEntitySpec) {
      ElneroEntitySpec spec = (ElneroEntitySpec) entityTypeIdentifier;
      displayNamePlural = spec.getDisplayNamePlural();
      typeColor = getEntityTypeColor(spec);
    } else {
      // The key is the raw type name string of an unregistered type.
      displayNamePlural = entityTypeIdentifier.toString();
      typeColor = getEntityTypeColor(null);
    }

    // For 3 names the header reads the plural name followed by "(3)".
    PdfPCell headerCell = ITEXT_STYLE.getCell(displayNamePlural + " (" + entityNames.size() + ")", true);
    headerCell.setBackgroundColor(typeColor);
    headerCell.setColspan(2);
    table.addCell(headerCell);

    for (String entityName : entityNames) {
      table.addCell(ITEXT_STYLE.getCell(entityName, false));
    }

    // Pads an odd number of names so the last two-column row is complete.
    table.completeRow();
    return table;
  }

  /**
   * Two columns at 20% and 80%. The icon cell spans three rows, beside the type display name, the
   * type name and the entity's display string, in that order.
   */
  private PdfPTable createNodeHeaderTable(GraphDataStoreReader dataStoreReader, EntityID graphEntityID) throws BadElementException, IOException, DocumentException {
    // The header icon uses the large icon size, bigger than the icons in the link tables.
    int iconSize = IconSize.LARGE.getSize();

    PdfPTable table = new PdfPTable(2);
    table.setSpacingBefore(20);
    table.setWidthPercentage(100);
    table.setWidths(new float[]{0.2f, 0.8f});

    ElneroEntity entity = dataStoreReader.getEntity(graphEntityID);
    ElneroEntitySpec spec = getElneroEntitySpec(entity);
    String typeDisplayName = spec != null ? spec.getDisplayName() : entity.getTypeName();
    String typeName = spec != null ? spec.getTypeName() : entity.getTypeName();

    Image img = entityImages.get(graphEntityID);
    // Entities that have no image of their own use the image for their type, cached on first use.
    if (img == null) {
      img = _imagesByType.get(typeName);
    }
    if (img == null) {
      img = javaToPdfImage(factory.getTypeImage(entity.getTypeName(), -1, -1, null));
      _imagesByType.put(entity.getTypeName(), img);
    }

    // Fitted to a square of the large icon size, keeping the aspect ratio.
    img.scaleToFit(iconSize, iconSize);

    PdfPCell cell = ITEXT_STYLE.getCell(img, true);

    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
    // A rowspan of 3 matches the three text rows added after it.
    cell.setRowspan(3);
    table.addCell(cell);

    FontSelector fs = ITEXT_STYLE.getFontSelector("Helvetica", 12, Font.NORMAL, new Color(0x999999));
    Paragraph paragraph = new Paragraph(fs.process(typeDisplayName));

    table.addCell(ITEXT_STYLE.getCell(paragraph, true));

    fs = ITEXT_STYLE.getFontSelector("Helvetica", 10, Font.NORMAL, new Color(0x999999));
    paragraph = new Paragraph(fs.process(typeName));

    table.addCell(ITEXT_STYLE.getCell(paragraph, true));

    // The display string gets the largest font, and bottom padding separates it from the
    // properties below.
    fs = ITEXT_STYLE.getFontSelector("Helvetica", 16, Font.NORMAL, new Color(0x5c8b8b));
    paragraph = new Paragraph(fs.process(InheritanceHelper.getDisplayString(_registry, entity)));
    cell = ITEXT_STYLE.getCell(paragraph, true);
    cell.setPaddingBottom(5);
    table.addCell(cell);
    return table;
  }

  /**
   * Three columns: an empty indent cell, the property display name and the value. The weight row
   * always comes first, followed by the entity's properties in collection order.
   */
  private PdfPTable createNodePropertiesTable(EntityID graphEntityID, boolean includeUserProperties) throws DocumentException, GraphStoreException {
    PdfPTable table = new PdfPTable(3);
    table.setWidthPercentage(95);
    table.setWidths(new float[]{0.05f, 0.4f, 0.55f});
    
    GraphID graphID = GraphIDProvider.forGraph(_view.getGraph2D());
    final GraphDataStoreReader dataStoreReader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphDataStore().getDataStoreReader();
    ElneroEntity elneroEntity = dataStoreReader.getEntity(graphEntityID);
    
    PropertyDescriptorCollection properties = elneroEntity.getProperties();
    String propertyName;
    String propertyDisplayName;
    Object value;
    String propertyValue;
    PdfPCell cell;

    // Each row starts with a borderless empty cell, which indents the row by the 5% first column.
    cell = new PdfPCell();
    cell.setBorder(Rectangle.NO_BORDER);
    table.addCell(cell);
    table.addCell(ITEXT_STYLE.getCell("Weight", false));
    table.addCell(ITEXT_STYLE.getCell(elneroEntity.getWeight(), false));

    for (PropertyDescriptor property : properties) {
      propertyName = property.getName();
      propertyDisplayName = property.getDisplayName();
      // The value is read before the name filter, so filtered properties are still read.
      value = elneroEntity.getValue(property);
      // The fixed-type and calculated-value properties are never listed. Creation and modification
      // stamps are listed only when user properties are included.
      if (!propertyName.equals("elnero.fixed.type")
              && !propertyName.equals("elnero.calculated.value")) {
        if (includeUserProperties
                || (!propertyName.equals("elnero.date.created")
                && !propertyName.equals("elnero.date.modified")
                && !propertyName.equals("elnero.user.created")
                && !propertyName.equals("elnero.user.modified"))) {
          // A null value gives an empty value cell.
          propertyValue = "";
          if (value != null) {
            StringBuilder sb = new StringBuilder();
            // Array values are shown as a bracketed, comma-separated list. For example, an array
            // of 1 and 2 becomes "[1, 2]".
            if (value.getClass().isArray()) {
              sb.append(OPEN_BRACKET);
              int length = Array.getLength(value);
              for (int i = 0; i < length; i++) {
                // Array.get boxes primitive elements, so int[] and Object[] values are both
                // handled.
                sb.append(Array.get(value, i));
                if ((i + 1) < length) {
                  sb.append(SEPERATOR);
                }
              }
              sb.append(CLOSE_BRACKET);
            } else {
              // Any other value is shown through its toString.
              sb.append(value.toString());
            }
            propertyValue = sb.toString();
          }
          cell = new PdfPCell();
          cell.setBorder(Rectangle.NO_BORDER);
          table.addCell(cell);
          table.addCell(ITEXT_STYLE.getCell(propertyDisplayName, false));
          table.addCell(ITEXT_STYLE.getCell(propertyValue, false));
        }
      }
    }
    return table;
  }

  /**
   * Renders one display-information entry as a name row followed by one row per element that the
   * HTML parser produces. A parse failure records a warning with the raw value and returns the
   * table with only the name row.
   */
  private PdfPTable createNodeDisplayInfoTable(DisplayInformation displayInfo, String progressMsg, ProgressController controller) throws DocumentException, IOException {
    PdfPTable table = new PdfPTable(1);
    table.setWidthPercentage(95);
    table.setWidths(new float[]{1.0f});
    PdfPCell cell;
    cell = ITEXT_STYLE.getCell(displayInfo.getName(), true);
    cell.setColspan(3);
    table.addCell(cell);
    String value = displayInfo.getValue();

    // The style sheet is built for each entry and sets colours for table and link tags and a
    // 9-point body size.
    final StyleSheet styleSheet = new StyleSheet();
    styleSheet.loadTagStyle("table", "color", "#404040");
    styleSheet.loadTagStyle("a", "color", "#0000FF");
    styleSheet.loadTagStyle("body", "size", "9pt");

    try {
      // _interfaceProps supplies the image provider that the parser uses for image tags.
      ArrayList list = HTMLWorker.parseToList(new StringReader(value), styleSheet, _interfaceProps);
      // Reports the message again without advancing _progress, so these calls do not change the
      // total.
      controller.progress(progressMsg, _progress);
      for (Object obj : list) {
        cell = ITEXT_STYLE.getCell(obj, false);
        table.addCell(cell);
      }
    } catch (Exception ex) {
      String msg = String.format("Failed to parse Display Info (invalid HTML?):\n%s\nError: %s", value, ex.getMessage());
      _warnings.append(msg);
      _warnings.append("\n\n");
    }
    return table;
  }

  /**
   * Selects which end of a link sortByEntityName reads.
   */
  private enum SourceTarget {
    SOURCE, TARGET
  }

  /**
   * Sorts links in place by the type display name of the chosen end entity. The spec's display
   * name is used when the type is registered, and the raw type name otherwise.
   */
  private void sortByEntityName(List<LinkID> links, final GraphStructureReader structureReader,
          final GraphDataStoreReader dataStoreReader, final SourceTarget sourceTarget) {

    Collections.sort(links, new Comparator<LinkID>() {
      @Override
      public int compare(LinkID o1, LinkID o2) {
        try {
          EntityID e1;
          EntityID e2;
          switch (sourceTarget) {
            case SOURCE:
              e1 = structureReader.getSource(o1);
              e2 = structureReader.getSource(o2);
              break;
            case TARGET:
              e1 = structureReader.getTarget(o1);
              e2 = structureReader.getTarget(o2);
              break;
            default:
              // Only reached if a constant is added to SourceTarget.
              throw new IllegalArgumentException("Unsupported link target");
          }

          ElneroEntity me1 = dataStoreReader.getEntity(e1);
          ElneroEntitySpec spec1 = getElneroEntitySpec(me1);
          ElneroEntity me2 = dataStoreReader.getEntity(e2);
          ElneroEntitySpec spec2 = getElneroEntitySpec(me2);
          String type1 = spec1 != null ? spec1.getDisplayName() : me1.getTypeName();
          String type2 = spec2 != null ? spec2.getDisplayName() : me2.getTypeName();

          // Case-sensitive comparison. Links whose ends have the same type keep their order,
          // because the sort is stable.
          return type1.compareTo(type2);
        } catch (GraphStoreException ex) {
          // A store error treats the two links as equal and lets the sort go on.
          Exceptions.printStackTrace(ex);
          return 0;
        }
      }
    });
  }

  /**
   * Appends the entity to the list for its type display name, creating the list on first use. An
   * entity reached through two links is added twice.
   */
  private void addOrCreate(Map<String, List<EntityID>> sortedTypeNamesToEntities, GraphDataStoreReader dataStoreReader, EntityID entityID) throws GraphStoreException {
    ElneroEntity entity = dataStoreReader.getEntity(entityID);
    ElneroEntitySpec spec = getElneroEntitySpec(entity);
    String typeDisplayName = spec != null ? spec.getDisplayName() : entity.getTypeName();

    List<EntityID> list = sortedTypeNamesToEntities.get(typeDisplayName);
    if (list == null) {
      list = new ArrayList<>();
      sortedTypeNamesToEntities.put(typeDisplayName, list);
    }
    list.add(entityID);
  }

  /**
   * Sorts entities in place by display string, case-sensitively. A store error treats the pair as
   * equal.
   */
  private void sortList(List<EntityID> entityList, final GraphDataStoreReader dataStoreReader) {
    Collections.sort(entityList, new Comparator<EntityID>() {
      @Override
      public int compare(EntityID o1, EntityID o2) {
        try {
          ElneroEntity e1 = dataStoreReader.getEntity(o1);
          ElneroEntity e2 = dataStoreReader.getEntity(o2);
          String t1 = InheritanceHelper.getDisplayString(_registry, e1);
          String t2 = InheritanceHelper.getDisplayString(_registry, e2);
          return t1.compareTo(t2);
        } catch (GraphStoreException ex) {
          Exceptions.printStackTrace(ex);
          return 0;
        }
      }
    });
  }

  /**
   * Builds the links part of an entity box. It has an incoming section, then an outgoing section,
   * each with a header that spans all columns and rows grouped by type. Either section is left out
   * when it has no links.
   */
  @SuppressWarnings("unchecked")
  private PdfPTable createNodeLinksTable(EntityID graphEntityID) throws DocumentException, IOException {
    // The same icon size as loadEntityImages, so cached icons keep this size.
    int iconSize = (int) ITEXT_STYLE.getFontSize(false) + 2;

    GraphID graphID = GraphIDProvider.forGraph(_view.getGraph2D());
    final GraphStructureReader structureReader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
    final GraphDataStoreReader dataStoreReader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphDataStore().getDataStoreReader();

    // Returns null for an entity with no links, so the caller adds an empty cell to the outer
    // table.
    if (!structureReader.hasLinks(graphEntityID)) {
      return null;
    }

    PdfPTable table = new PdfPTable(3);
    table.setSpacingBefore(5);
    table.setWidthPercentage(100);
    // The same relative column widths as the properties table, so the two line up.
    table.setWidths(new float[]{0.05f, 0.4f, 0.55f});
    // At 100% width the right alignment has no visible effect on the position.
    table.setHorizontalAlignment(Element.ALIGN_RIGHT);

    /* Incoming Links */
    List<LinkID> incomingModelLinks = new ArrayList<>(structureReader.getIncoming(graphEntityID));
    // Sorting by source type first fixes the group order. For example, sources of types B, A and B
    // sort to A, B, B, giving group A and then group B.
    sortByEntityName(incomingModelLinks, structureReader, dataStoreReader, SourceTarget.SOURCE);

    if (!incomingModelLinks.isEmpty()) {
      // The count is the number of links, and it equals the number of rows below, one per link.
      PdfPCell cell = ITEXT_STYLE.getCell("Incoming (" + incomingModelLinks.size() + ")", true);
      cell.setColspan(3);
      table.addCell(cell);

      // Insertion order keeps the type groups in the order the links were sorted. Entities in each
      // group are then sorted by display string.
      Map<String, List<EntityID>> sortedTypeNamesToEntities = new LinkedHashMap<>();
      for (LinkID incomingModelLink : incomingModelLinks) {
        // Each link adds its source entity, so groups can hold the same entity more than once.
        EntityID sourceEntityID = structureReader.getSource(incomingModelLink);
        addOrCreate(sortedTypeNamesToEntities, dataStoreReader, sourceEntityID);
      }

      addEntityDetailSortedDataCells(sortedTypeNamesToEntities, dataStoreReader, iconSize, table);
    }

    /* Outgoing Links */
    List<LinkID> outgoingModelLinks = new ArrayList<>(structureReader.getOutgoing(graphEntityID));
    // Outgoing links are grouped by the type of their target entity.
    sortByEntityName(outgoingModelLinks, structureReader, dataStoreReader, SourceTarget.TARGET);

    if (!outgoingModelLinks.isEmpty()) {
      PdfPCell cell = ITEXT_STYLE.getCell("Outgoing (" + outgoingModelLinks.size() + ")", true);
      cell.setColspan(3);
      table.addCell(cell);

      Map<String, List<EntityID>> sortedTypeNamesToEntities = new LinkedHashMap<>();
      for (LinkID outgoingModelLink : outgoingModelLinks) {
        EntityID targetEntityID = structureReader.getTarget(outgoingModelLink);
        addOrCreate(sortedTypeNamesToEntities, dataStoreReader, targetEntityID);
      }

      addEntityDetailSortedDataCells(sortedTypeNamesToEntities, dataStoreReader, iconSize, table);
    }
    return table;
  }

  /**
   * Walks the groups in insertion order, sorts each group's list in place by display string, and
   * writes three cells per entity: icon, type display name on the type colour, and display string.
   */
  private void addEntityDetailSortedDataCells(Map<String, List<EntityID>> sortedTypeNamesToEntities, GraphDataStoreReader dataStoreReader, int iconSize, PdfPTable table) throws IOException, BadElementException {
    Iterator<Map.Entry<String, List<EntityID>>> sortedEntityIt = sortedTypeNamesToEntities.entrySet().iterator();
    Map.Entry<String, List<EntityID>> entry;
    List<EntityID> entityList;
    PdfPCell cell;
    while (sortedEntityIt.hasNext()) {
      entry = sortedEntityIt.next();
      entityList = entry.getValue();

      sortList(entityList, dataStoreReader);

      for (EntityID entityID : entityList) {
        ElneroEntity entity = dataStoreReader.getEntity(entityID);
        ElneroEntitySpec spec = getElneroEntitySpec(entity);
        String typeDisplayName = spec != null ? spec.getDisplayName() : entity.getTypeName();
        String typeName = spec != null ? spec.getTypeName() : entity.getTypeName();

        // The same fallback as in the header table: the entity's own icon, then the cached type
        // image, then a newly built type image.
        Image img = entityImages.get(entityID);
        if (img == null) {
          img = _imagesByType.get(typeName);
        }
        if (img == null) {
          img = javaToPdfImage(factory.getTypeImage(entity.getTypeName(), -1, -1, null));
          _imagesByType.put(entity.getTypeName(), img);
        }

        // Scaling changes this shared cached image, so every use of it takes the size set last.
        img.scaleToFit(iconSize, iconSize);
        // The icon cell is made with the false flag, like the data cells around it.
        cell = ITEXT_STYLE.getCell(img, false);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);

        cell = ITEXT_STYLE.getCell(typeDisplayName, false);
        cell.setBackgroundColor(getEntityTypeColor(spec));
        table.addCell(cell);

        // The third column repeats the entity's display string as shown in its own box.
        table.addCell(ITEXT_STYLE.getCell(InheritanceHelper.getDisplayString(_registry, entity), false));
      }

    }
  }

  /**
   * Returns null when the type is not in the registry. Callers then use the raw type name and the
   * unknown-type colour.
   */
  private ElneroEntitySpec getElneroEntitySpec(ElneroEntity entity) throws GraphStoreException {
    // The lookup uses the entity's raw type name.
    String typeName = entity.getTypeName();
    return _registry.get(typeName);
  }

  /**
   * Registered types get their colour from EntityColorFactory, keyed by the spec's type name. null
   * gives the fixed unknown-type grey.
   */
  private Color getEntityTypeColor(ElneroEntitySpec entitySpec) {
    if (entitySpec != null) {
      Color color = EntityColorFactory.getDefault().getTypeColor(entitySpec.getTypeName());
      // Type colours are lightened so the cell text stays readable.
      return ColorUtils.getLighter(color, 0.75);
    } else {
      return UNKNOWN_TYPE_COLOR;
    }
  }

  /**
   * Returns the image to show for one entity, fitted to width by height. Images loaded for one
   * image key or type are shared by every entity that uses them.
   */
  private Image getEntityImage(GraphDataStoreReader dataStoreReader, EntityID graphEntityID, int width, int height) throws IOException, BadElementException {

    ElneroEntity entity = dataStoreReader.getEntity(graphEntityID);

    // The graph ID is needed to render images that belong to this graph.
    GraphID graphID = GraphIDProvider.forGraph(_view.getGraph2D());

    // Fallback order: cached image for the key, then a freshly rendered image for the key, then
    // the broken-image icon for a URL key that could not be loaded, then the image for the
    // entity's type. Results are cached by key and by type name.
    Object imageKey = InheritanceHelper.getImageKey(_registry, entity).orElse(null);
    
    Image image = null;
    boolean useTypeImage = false;
    if (imageKey == null) {
      useTypeImage = true;
    } else if (_imagesByObject.containsKey(imageKey)) {
      image = _imagesByObject.get(imageKey);
    } else {
      // Requested at its natural size, -1 by -1. Scaling happens at the end of this method.
      java.awt.Image entityImage = ImageFactory.getDefault().getImage(graphID, imageKey, -1, -1, null);
      if (entityImage == null) {
        // Only keys that are URLs, or strings in FastURL form, get the broken-image icon. Any
        // other key that fails falls back to the type image.
        if (imageKey instanceof FastURL || (imageKey instanceof String
                && FastURL.isFastURL((String) imageKey))) {
          image = getBrokenImage();
          if (image == null) {
            // If the broken-image icon cannot be built either, the type image is used.
            useTypeImage = true;
          }
        } else {
          useTypeImage = true;
        }
      } else {
        image = javaToPdfImage(entityImage);
        // Only successful renders are cached, so a failed key is requested again for each entity
        // that has it.
        _imagesByObject.put(imageKey, image);
      }
    }

    if (useTypeImage) {
      if (_imagesByType.containsKey(entity.getTypeName())) {
        image = _imagesByType.get(entity.getTypeName());
      } else {
        java.awt.Image entityImage = factory.getTypeImage(entity.getTypeName(), -1, -1, null);
        image = javaToPdfImage(entityImage);
        _imagesByType.put(entity.getTypeName(), image);
      }
    }

    if (image != null) {
      // The image is scaled in place, which also affects every other user of this cached instance.
      image.scaleToFit(width, height);
    }

    return image;
  }

  private Image getBrokenImage() {
    // A null field means no attempt has been made yet. An empty Optional means an attempt failed,
    // so it is not tried again.
    if (_brokenImage == null) {
      try {
        // Built at the largest icon size. Callers then scale it down to the size they need.
        int size = IconSize.MASSIVE.getSize();
        _brokenImage = Optional.ofNullable(javaToPdfImage(ImageUtils.getBrokenImage(size, size)));
      } catch (Exception ex) {
        _brokenImage = Optional.empty();
      }
    }
    return _brokenImage.isPresent() ? _brokenImage.get() : null;
  }

  /**
   * The AWT image is drawn onto an ARGB buffer so transparency is kept. It is then written to a
   * temp PNG that iText can load. The file is recorded so it is deleted after the document closes.
   */
  private Image javaToPdfImage(java.awt.Image img) throws IOException, BadElementException {
    // getWidth(null) returns -1 while the size is still unknown, and BufferedImage rejects a size
    // below 1 with an IllegalArgumentException.
    BufferedImage bufferedImage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = bufferedImage.createGraphics();
    // Drawn at the origin with no observer, so only the pixels available at this moment are
    // copied.
    g2.drawImage(img, 0, 0, null);
    g2.dispose();

    File tempDir = new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile();
    File tempFile;
    try {
      // The file is created in java.io.tmpdir with a .png suffix.
      tempFile = File.createTempFile("tmp", ".png", tempDir).getAbsoluteFile();
    } catch (IOException ex) {
      String msg = String.format("Failed to create temp file in %s\n%s", tempDir.getAbsolutePath(), ex.getMessage());
      LOG.info(msg);
      DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE));

      throw ex;
    }
    try {
      ImageIO.write(bufferedImage, "png", tempFile);
    } catch (IOException ex) {
      String msg = String.format("Failed to write %s\n%s", tempFile.getAbsolutePath(), ex.getMessage());
      LOG.info(msg);
      DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE));

      throw ex;
    }

    // Listed before it is read back, so the file is deleted even if loading it fails.
    _tempFiles.add(tempFile);

    try {
      return Image.getInstance(tempFile.getAbsolutePath());
    } catch (IOException ex) {
      String msg = String.format("Failed to read %s\n%s", tempFile.getAbsoluteFile(), ex.getMessage());
      LOG.info(msg);
      DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE));

      throw ex;
    }
  }

  /**
   * The image lookup the HTML parser uses for image sources in display information. It has no
   * state and ignores every argument except src.
   */
  private static class ElneroCacheImageProvider implements ImageProvider {

    @Override
    public Image getImage(String src, HashMap h, ChainedProperties cprops, DocListener doc) {
      try {
        // Only http and https sources are looked up. Any other source, or any failure, gives null,
        // and the HTML parser handles that case.
        if (src.startsWith("http:") || src.startsWith("https:")) {
          java.awt.Image image = ImageFactory.getDefault().getImage(src, null);
          if (image != null) {
            // Converted straight from the AWT image with no transparency colour and no forced
            // black-and-white. No temp file is involved.
            return Image.getInstance(image, null, false);
          }
        }
      } catch (Exception ex) {
        NormalException.logStackTrace(ex);
      }
      return null;
    }
  }

  /**
   * Each constant selects both the sort key and the value column in createRankTable.
   */
  private enum Rank {

    RANK_IN_LINKS, RANK_OUT_LINKS, RANK_TOTAL_LINKS, RANK_WEIGHT
  }

  /**
   * An inner class, so it can read _generateFooter and _footerImage, and build the footer image
   * through javaToPdfImage.
   */
  private class EndPage extends PdfPageEventHelper {

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
      // The page that is ending. The first page is skipped.
      final int pageNumber = document.getPageNumber();
      // No page number or footer is drawn on the first page, which is the title page when one is
      // generated.
      if (pageNumber == 1) {
        return;
      }
      final Rectangle page = document.getPageSize();

      // Light grey 10-point text, shared by the page number and the footer text.
      FontSelector fs = ITEXT_STYLE.getFontSelector("Helvetica", 10, Font.NORMAL, Color.LIGHT_GRAY);

      PdfPTable foot = new PdfPTable(1);
      foot.setWidthPercentage(100);
      PdfPCell cell = new PdfPCell(new Paragraph(fs.process(Integer.toString(pageNumber))));

      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setVerticalAlignment(Element.ALIGN_TOP);
      foot.addCell(cell);

      // writeSelectedRows places the table at absolute coordinates, so it needs a total width.
      // Here that is the page width minus the margins, 495 points on A4.
      foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
      // Drawn 10 points below the bottom margin. That is inside the 80-point bottom margin the
      // document was created with.
      foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin() - 10, writer.getDirectContent());

      if (_generateFooter) {
        // Two columns: the version text on the wide left side and the footer image in the narrow
        // right side.
        foot = new PdfPTable(2);
        foot.setWidthPercentage(100);
        try {
          foot.setWidths(new float[]{0.92f, 0.08f});
        } catch (DocumentException ex) {
          Exceptions.printStackTrace(ex);
        }

        try {
          // The footer image is created once and reused on every later page.
          if (_footerImage == null) {
            _footerImage = javaToPdfImage(ImageUtilities.loadImage("com/dalnono/elnero/ui/graph/view2d/PrintFooter.png"));
          }
        } catch (IOException | BadElementException ex) {
          // On failure _footerImage stays null, so the next page end tries to build it again.
          Exceptions.printStackTrace(ex);
        }

        // The text is right-aligned, which puts it next to the image.
        cell = new PdfPCell(new Paragraph(fs.process("Generated with " + Version.getCurrent().toString(true, false, true))));

        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        foot.addCell(cell);

        cell = new PdfPCell(_footerImage);

        cell.setBorder(Rectangle.NO_BORDER);
        foot.addCell(cell);
        foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
        // Drawn at the same position as the page-number table.
        foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin() - 10, writer.getDirectContent());
      }
    }
  }
  /**
   * Background for type cells of entities whose type is not in the registry.
   */
  private static final Color UNKNOWN_TYPE_COLOR = Color.LIGHT_GRAY;
  /**
   * Used for the titles of the three content chapters.
   */
  private static final Font CHAPTER_TITLE_FONT
          = FontFactory.getFont("Helvetica", 18f, Font.BOLD, Color.DARK_GRAY);

  /**
   * Every table cell and font selector in the report is built through this style.
   */
  private static final iTextStyle ITEXT_STYLE = new DefaultiTextStyle();
  private static final char OPEN_BRACKET = '[';
  private static final char CLOSE_BRACKET = ']';
  /**
   * Placed between array elements. For example, three elements give "[a, b, c]".
   */
  private static final String SEPERATOR = ", ";
}
