/*
 * Builds a multi-page A4 PDF report of an entity graph with the iText library. generateReport
 * resets the per-run state, opens the document and then adds, in a fixed order, a title page, an
 * image of the whole graph, a "Top 10" chapter, a chapter grouping entity values by type, and a
 * details chapter with one boxed table per entity. Every helper writes into the shared _doc and
 * reads entities through _nodeManager and _registry, so generateReport must set those fields
 * before any helper runs. AWT images become PDF images through temporary PNG or JPG files, which
 * are collected in _tempFiles and deleted once the document is closed. A page event draws a page
 * number and a product footer on every page except the first.
 */
package com.dalnono.elnero.reporting.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;
import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.ui.graph.EntityColorFactory;
import com.dalnono.elnero.ui.graph.EntityImageFactory;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.nodes.GraphNodeManager;
import com.dalnono.elnero.ui.graph.view2d.Graph2DViewExporter;
import com.dalnono.elnero.util.ui.look.ColorUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

import dalrarel.A.A.D;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.I.QA;
import dalrarel.A.I.S;

public class PdfReportGenerator implements ReportGenerator
{        
    /**
     * Background for type cells whose node has no ElneroEntitySpec; getEntityTypeColor returns it
     * for a null spec.
     */
    private static final Color UNKNOWN_TYPE_COLOR = Color.LIGHT_GRAY;
    
    /**
     * Static, so every generator instance shares the same style and the same cell factory.
     */
    private static iTextStyle _style = new DefaultiTextStyle();
    /**
     * Font for the three chapter titles.
     */
    private static Font _chapterTitleFont = FontFactory.getFont(FontFactory.HELVETICA, 18.0f, Font.BOLD, Color.DARK_GRAY);    
    
    /**
     * Per-report state: generateReport reassigns these fields on each call, so one instance can
     * generate several reports in turn, but not concurrently.
     */
    private Document _doc;
    /**
     * Footer logo loaded lazily by EndPage on the first footer of a run; generateReport clears it
     * because its temp file is deleted at the end of each run.
     */
    private Image _footerImage;
    private PdfWriter _writer;    
    /**
     * Caches of converted images, keyed by entity type name and by image reference, so repeated
     * entities reuse one converted image instead of writing a new temp file each time.
     */
    private Map<String, Image> _imagesByType;
    private Map<Object, Image> _imagesByObject;
    /**
     * Every temp file written during a run; the finally block in generateReport deletes them all.
     */
    private List<File> _tempFiles;
    
    private S _view;
    private GraphNodeManager _nodeManager;
    private EntityRegistry _registry;

    /**
     * Next chapter number; the three chapter builders post-increment it, giving chapters 1, 2 and
     * 3.
     */
    private int _chapter;

    /**
     * Writes the whole report to destination and returns true only if every section was added; any
     * listed iText or IO failure is shown to the user in a dialog, and the method returns false.
     */
    @Override
    public boolean generateReport(File destination, S view)
    {
        boolean success = false;
        try 
        {
            _view = view;
            _chapter = 1;
            _footerImage = null;
            _tempFiles = new ArrayList<File>();            
            _imagesByType = new HashMap<String, Image>();
            _imagesByObject = new HashMap<Object, Image>();
            // Margins are left, right, top and bottom in points; the larger 80pt bottom margin
            // leaves room for the footer that EndPage draws at bottomMargin - 10.
            _doc = new Document(PageSize.A4, 50.0f, 50.0f, 50.0f, 80.0f);
            _writer = PdfWriter.getInstance(_doc, new FileOutputStream(destination));
            // The page event must be registered before open() so that it also fires for the first
            // page.
            _writer.setPageEvent(new EndPage());            
            _doc.open();
            _nodeManager = GraphNodeManager.getInstance(_view.H());            
            _registry = EntityRegistry.forGraph(_view.H());
            // This one list object is handed to every section; createRankTable sorts it in place,
            // so later sections see the nodes in the order of the last sort, by total links
            // descending.
            List<Y> nodes = Arrays.asList(_view.H().ç());            
            
            // Section order fixes the page order; the title and graph sections each end with
            // newPage(), so each gets a page of its own.
            createTitlePage();
            createGraphImage();
            createRankTables(nodes);
            createTypeTables(nodes);
            createEntityTables(nodes);
            success = true;
        }
        catch (FileNotFoundException ex) 
        {                    
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Exception(ex, "Failed to generate report: File not writable."));
        } 
        catch (IOException ex) 
        {                    
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Exception(ex, "Failed to generate report: Invalid IO operation."));
        } 
        catch (BadElementException ex) 
        {        
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Exception(ex, "Failed to generate report: Cannot create element."));
        }        
        catch (DocumentException ex) 
        {            
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Exception(ex, "Failed to generate report: Invalid document operation."));
        }
        finally 
        {       
            if(_doc != null)
            {                
                _doc.close();
            }
            
            if(_tempFiles != null)
            {
                for(File tempFile : _tempFiles)
                {
                    tempFile.delete();
                }
            }
        }
        return success;
    } 
    
    /**
     * Usable area inside the margins; for A4 (595 x 842 points) with these margins this gives 595
     * - 100 = 495 wide by 842 - 50 - 80 = 712 high.
     */
    private Rectangle getPageDrawSize()
    {
        Rectangle pageSize = _doc.getPageSize();
        return new Rectangle(pageSize.getWidth() - _doc.leftMargin() - _doc.rightMargin(), pageSize.getHeight() - _doc.bottomMargin() - _doc.topMargin());        
    }
    
    /**
     * Adds a vertical gap of roughly height points. The zero leading keeps the blank paragraph
     * itself from adding its own line height, so the spacing after it sets the gap.
     */
    private void addWhiteSpace(float height) throws DocumentException
    {
        Paragraph p = new Paragraph(" ");        
        p.setLeading(0);
        p.setSpacingAfter(height);
        _doc.add(p);
    }
    
    /**
     * First page: a centred logo, the report title, and the name of the DataObject behind the
     * topmost graph editor as subtitle. No footer is drawn on it, because EndPage skips page 1.
     */
    private void createTitlePage() throws IOException, DocumentException, BadElementException
    {        
        Font titleFont = FontFactory.getFont(FontFactory.HELVETICA, 42f, Font.UNDERLINE, Color.DARK_GRAY);    
        Font subTitleFont = FontFactory.getFont(FontFactory.HELVETICA, 36f, Font.ITALIC, Color.DARK_GRAY);            
        
        addWhiteSpace(60.0f); 
        
        // A three-column table with widths 30/40/30 percent centres the logo. The first cell is
        // blank, the logo fills the middle one, and completeRow pads the third.
        PdfPTable table = new PdfPTable(3);
        table.setWidthPercentage(100);
        table.setWidths(new float[]{0.3f,0.4f,0.3f});
        table.getDefaultCell().setBorder(0);
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(" ");
        table.addCell(javaToPdfImage(ImageUtilities.loadImage("com/dalnono/elnero/reporting/resources/ReportTitle.png")));
        table.completeRow();
        _doc.add(table);
        
        addWhiteSpace(20.0f); 
        
        Paragraph tmp;         
        tmp = new Paragraph("Elnero investigation", titleFont);
        tmp.setAlignment(Element.ALIGN_CENTER);
        _doc.add(tmp);
        
        addWhiteSpace(20.0f); 
        // Takes the subtitle from the topmost open editor rather than from the view that was
        // passed in.
        DataObject dob = (DataObject)GraphEditorRegistry.getDefault().getTopmost().getLookup().lookup(DataObject.class);
        tmp = new Paragraph(dob.getName(), subTitleFont);
        tmp.setAlignment(Element.ALIGN_CENTER);        
        _doc.add(tmp);
        
        _doc.newPage();        
    } 
    
    /**
     * Exports the view to a temporary JPG at a capped zoom, then scales it down to the page draw
     * area and gives it a page of its own.
     */
    private void createGraphImage() throws DocumentException, BadElementException, IOException
    {    
        Graph2DViewExporter exporter = new Graph2DViewExporter(_view);        
        File tmpImgFile = File.createTempFile("tmp", ".jpg", new File(System.getProperty("java.io.tmpdir")));
        
        Rectangle2D graphBounds = _view.H().ê();
        double graphMaxDim =  Math.max(graphBounds.getWidth(), graphBounds.getHeight());
        // largest exported image dimension in pixels
        double graphMaxSize = 4970.0;
        // Zoom keeps the longer side near 4970 pixels but never above 2x. A 1000-unit graph gives
        // 4.97, capped to 2.0. A 9940-unit graph gives 0.5. A zero-size graph divides to Infinity,
        // so the zoom is again 2.0.
        double zoom = Math.min(2.0d, graphMaxSize / graphMaxDim);
        exporter.exportToFile(tmpImgFile, zoom);
        _tempFiles.add(tmpImgFile);
        
        Image graphImage = Image.getInstance(tmpImgFile.getPath());
        // scaleToFit keeps the aspect ratio, so a wide graph fills the 495pt width and a tall one
        // the 712pt height.
        graphImage.scaleToFit(getPageDrawSize().getWidth(), getPageDrawSize().getHeight());
        _doc.add(graphImage);
        
        _doc.newPage();   
    }
    
    /**
     * Chapter holding the summary table and three rankings, each of at most 10 rows. Each ranking
     * re-sorts the shared node list, so the list is left in total-links order.
     */
    private void createRankTables(List<Y> nodes) throws DocumentException
    {        
        Paragraph tmp; 
        tmp = new Paragraph("Top 10 Entities", _chapterTitleFont);
        Chapter chapter = new Chapter(tmp, _chapter++);
        
        chapter.add(createSummaryTable(_view.H()));
        chapter.add(createRankTable(nodes, Rank.RANK_IN_LINKS, 10));
        chapter.add(createRankTable(nodes, Rank.RANK_OUT_LINKS, 10));
        chapter.add(createRankTable(nodes, Rank.RANK_TOTAL_LINKS, 10));
        
        _doc.add(chapter);        
    }
    
    /**
     * Groups entity display values by type. Nodes with an ElneroEntitySpec are keyed by the spec
     * object. Nodes without one are keyed by their type name string, so unknown types still group
     * by name.
     */
    private void createTypeTables(List<Y> nodes) throws DocumentException
    {        
        Paragraph tmp; 
        tmp = new Paragraph("Entities by Type", _chapterTitleFont);
        Chapter chapter = new Chapter(tmp, _chapter++);        
        
        Map<Object, List<String>> nodesByType = new HashMap<Object, List<String>>();
        
        for(Y node : nodes)
        {
            ElneroEntitySpec spec = getElneroEntitySpec(node);
            ElneroEntity entity = getElneroEntity(node);
            String value = InheritanceHelper.getDisplayValue(_registry, entity).toString();
            // The key is either a spec or a String; createEntityTypeTable checks which one it is
            // to choose the title and colour.
            Object key = (spec == null) ? entity.getTypeName() : spec;

            if(!nodesByType.containsKey(key))
            {
                nodesByType.put(key, new ArrayList<String>());
            }
            nodesByType.get(key).add(value);
        }        
        
        // HashMap iteration order is not defined, so the order of the type tables in the PDF can
        // vary. Within a table, values follow the node list order.
        for(Map.Entry<Object, List<String>> entityByType : nodesByType.entrySet())
        {
            chapter.add(createEntityTypeTable(entityByType.getKey(), entityByType.getValue()));
        }

        _doc.add(chapter);
    }
    
    /**
     * One bordered box per node, built as a single-column table whose cells hold the header, the
     * properties, any display information and the links.
     */
    private void createEntityTables(List<Y> nodes) throws IOException, DocumentException
    {      
        Paragraph tmp; 
        tmp = new Paragraph("Entity Details", _chapterTitleFont);
        Chapter entitiesChapter = new Chapter(tmp, _chapter++);        
        
        for(Y node : nodes)
        {   
            PdfPTable container = new PdfPTable(1);
            container.setSpacingBefore(10.0f);
            container.setSpacingAfter(10.0f);
            // Allows a long entity box to be split across pages instead of pushing it to a new
            // page whole.
            container.setKeepTogether(false);
            container.setExtendLastRow(false);
            container.setWidthPercentage(100);
            container.getDefaultCell().setPadding(3.0f);
            container.getDefaultCell().setBorderColor(Color.LIGHT_GRAY);
            // addCell with a nested table uses the default cell settings, so the border is reset
            // before each add. Top and side borders here, side borders in the middle, side and
            // bottom borders last, together draw one outline around the box.
            container.getDefaultCell().setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP);
            container.addCell(createNodeHeaderTable(node));
                
            container.getDefaultCell().setBorder(Rectangle.LEFT | Rectangle.RIGHT);
            container.addCell(createNodePropertiesTable(node));

            ElneroEntity entity = getElneroEntity(node);
            DisplayInformationCollection displayInfos = entity.getDisplayInformation();
            // Entities without display information simply get no extra rows.
            if (displayInfos != null) 
            {
                for (DisplayInformation displayInfo : displayInfos) 
                {
                    container.getDefaultCell().setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                    container.addCell(createNodeDisplayInfoTable(displayInfo));
                }
            }            

            container.getDefaultCell().setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
            container.addCell(createNodeLinksTable(node));

            entitiesChapter.add(container);                
        }
        _doc.add(entitiesChapter);   
    }
    
    /**
     * The four ranking orders; every switch handles RANK_WEIGHT through its default branch.
     */
    private enum Rank { RANK_IN_LINKS, RANK_OUT_LINKS, RANK_TOTAL_LINKS, RANK_WEIGHT };        
    
    /**
     * Two-column table, 40% of the page width, aligned left. Each row pairs a label with a count
     * taken from the graph through ä() and Ý().
     */
    private PdfPTable createSummaryTable(QA graph) throws DocumentException
    {
        PdfPTable table = new PdfPTable(2);
        table.setSpacingBefore(20);
        table.setWidthPercentage(40);
        table.setWidths(new float[]{0.8f,0.2f});       
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        
        table.addCell(_style.getCell("Total number of entities", false));
        table.addCell(_style.getCell(graph.ä(), false));
        table.addCell(_style.getCell("Total number of links", false));
        table.addCell(_style.getCell(graph.Ý(), false));        
        return table;
    }
    
    /**
     * Sorts nodes in place in descending order for the chosen rank, then builds a four-column
     * table with a title row spanning all columns, a header row, and up to n ranked rows.
     */
    private PdfPTable createRankTable(List<Y> nodes, final Rank rank, int n) throws BadElementException, DocumentException
    {        
        Font bigTitle = FontFactory.getFont(FontFactory.HELVETICA, 12f, Font.BOLD, Color.DARK_GRAY);
        
        // Each comparator branch subtracts the first node's metric from the second's, so higher
        // counts or weights come first. Ties keep their earlier order, because Collections.sort is
        // stable.
        Collections.sort(nodes, new Comparator<Y>()
        {
            @Override
            public int compare(Y o1, Y o2)
            {
                switch(rank)
                {
                    case RANK_IN_LINKS :
                        return o2.M().size() - o1.M().size();
                    case RANK_OUT_LINKS :
                        return o2.G().size() - o1.G().size();
                    case RANK_TOTAL_LINKS :
                        return o2.I().size() - o1.I().size();                        
                    default :
                        return getElneroEntity(o2).getWeight() - getElneroEntity(o1).getWeight();                            
                }
            }
        });

        PdfPTable table = new PdfPTable(4);
        table.setSpacingBefore(20);
        table.setWidthPercentage(100);
        table.setWidths(new float[]{0.8f, 3.0f, 4.5f, 1.7f});
        
        // Title cell spanning all four columns, with no border; its text depends on the rank.
        PdfPCell cell = new PdfPCell();   
        cell.setColspan(4);
        cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
        cell.setBorder(0);
        cell.setPaddingBottom(5.0f);
        switch(rank)
        {
            case RANK_IN_LINKS :
                cell.setPhrase(new Paragraph("Ranked by Incoming Links", bigTitle));
                break; 
            case RANK_OUT_LINKS :
                cell.setPhrase(new Paragraph("Ranked by Outgoing Links", bigTitle));
                break; 
            case RANK_TOTAL_LINKS :
                cell.setPhrase(new Paragraph("Ranked by Total Links", bigTitle));
                break;                         
            default :
                cell.setPhrase(new Paragraph("Ranked by Weight", bigTitle));
        }
        table.addCell(cell);

        table.addCell(_style.getCell("Rank", true));
        table.addCell(_style.getCell("Type", true));
        table.addCell(_style.getCell("Value", true));
        String title = null;
        switch(rank)
        {
            case RANK_IN_LINKS :
                title = "Incoming links";
                break; 
            case RANK_OUT_LINKS :
                title = "Outgoing links";                            
                break; 
            case RANK_TOTAL_LINKS :
                title = "Total links";
                break;                         
            default :
                title = "Weight";
        }        
        table.addCell(_style.getCell(title, true));          
        
        // i is the rank printed in the first column and is incremented as it is written. With n =
        // 10, i becomes 11 after the tenth row, the check i > n is true, and the loop stops, so at
        // most n rows appear. Fewer nodes just give fewer rows.
        int i = 1;
        for(Y node : nodes)
        {
            table.addCell(_style.getCell(i++, false));

            ElneroEntitySpec spec = getElneroEntitySpec(node);
            ElneroEntity entity = getElneroEntity(node);
            
            // Falls back to the entity's raw type name when no spec is found. The cell colour then
            // becomes UNKNOWN_TYPE_COLOR, because the spec passed to getEntityTypeColor is null.
            String typeName = (spec != null) ? spec.getDisplayName() : entity.getTypeName();
            PdfPCell c = _style.getCell(typeName, false);
            c.setBackgroundColor(getEntityTypeColor(spec));
            table.addCell(c);
            
            table.addCell(_style.getCell(InheritanceHelper.getDisplayValue(_registry, entity), false));
            
            // The value column repeats the metric the list was sorted by, so the numbers descend
            // down the table.
            int value = 0;
            switch(rank)
            {
                case RANK_IN_LINKS :
                    value = node.M().size();
                    break; 
                case RANK_OUT_LINKS :
                    value = node.G().size();
                    break; 
                case RANK_TOTAL_LINKS :
                    value = node.I().size();
                    break;                         
                default :
                    value = getElneroEntity(node).getWeight();
            }                        
            table.addCell(_style.getCell(value, false));

            if(i > n)
            {
                break;
            }
        }

        return table;
    }
    
    /**
     * Two-column table for one type group. A coloured heading spanning both columns shows the type
     * title and the count, e.g. "title (3)". The values then fill the cells left to right, two per
     * row.
     */
    private PdfPTable createEntityTypeTable(Object type, List<String> values) throws DocumentException
    {           
        PdfPTable table = new PdfPTable(2);
        table.setSpacingBefore(20);
        table.setWidthPercentage(100);       

        // Copies border and background from a style cell so that the values added through the
        // default cell look like styled cells.
        PdfPCell tmpCell = _style.getCell(" ", false);
        table.getDefaultCell().setBorder(tmpCell.getBorder());
        table.getDefaultCell().setBackgroundColor(tmpCell.getBackgroundColor());
        
        String title = null;
        Color color = null;
        // A spec key uses its plural display name and its type colour. A String key uses its text
        // and the grey fallback colour.
        if(type instanceof ElneroEntitySpec)
        {
            ElneroEntitySpec spec = (ElneroEntitySpec)type;
            title = spec.getDisplayNamePlural();
            color = getEntityTypeColor(spec);
        }
        else
        {
            title = type.toString();
            color = getEntityTypeColor(null);
        }
        tmpCell = _style.getCell(title + " ("+values.size()+")", true);
        tmpCell.setBackgroundColor(color);
        tmpCell.setColspan(2);
        table.addCell(tmpCell);
        
        for(String val : values)
        {
            table.addCell(_style.getCell(val, false));
        }
        
        // Pads an odd final row. For three values, the second row holds the third value plus an
        // empty cell.
        table.completeRow();
        return table;
    }
    
    /**
     * Entity header for the details box: a 48x48 entity image on the left spanning three rows, and
     * beside it the display name, the type name and the display value, stacked in that order.
     */
    private PdfPTable createNodeHeaderTable(Y node) throws BadElementException, IOException, DocumentException 
    {        
        final int imgSize = 48;
        PdfPTable table = new PdfPTable(2);
        table.setSpacingBefore(20);
        table.setWidthPercentage(100);      
        table.setWidths(new float[]{0.2f,0.8f});

        PdfPCell cellLogo = _style.getCell(getEntityImage(node, imgSize, imgSize), true);
        cellLogo.setHorizontalAlignment(Element.ALIGN_CENTER);
        // A rowspan of 3 matches the three text rows added next in the second column.
        cellLogo.setRowspan(3);
        table.addCell(cellLogo);            

        ElneroEntity eProps = getElneroEntity(node);
        ElneroEntitySpec eSpec = getElneroEntitySpec(node);

        // Without a spec, the name row and the type row both show the entity's type name.
        String nameString = (eSpec != null) ? eSpec.getDisplayName() : eProps.getTypeName();
        String typeString = (eSpec != null) ? eSpec.getTypeName() : eProps.getTypeName();


        Font nameFont = FontFactory.getFont(FontFactory.HELVETICA, 12, Font.NORMAL, new Color(0x999999));
        Paragraph namePara = new Paragraph(nameString, nameFont);        
        table.addCell(_style.getCell(namePara, true));

        Font typeFont = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(0x999999));
        Paragraph typePara = new Paragraph(typeString, typeFont);        
        table.addCell(_style.getCell(typePara, true));

        Font valueFont = FontFactory.getFont(FontFactory.HELVETICA, 16, Font.NORMAL, new Color(0x5C8B8B));
        Paragraph valuePara = new Paragraph(InheritanceHelper.getDisplayValue(_registry, eProps).toString(), valueFont);
        PdfPCell valueCell = _style.getCell(valuePara, true);
        valueCell.setPaddingBottom(5.0f);
        table.addCell(valueCell);             
        return table;
    }
    
    /**
     * Three-column list of the node's properties: an empty borderless indent cell, the display
     * name and the value as text. Two internal property names are skipped.
     */
    private PdfPTable createNodePropertiesTable(Y node) throws DocumentException
    {
        PdfPTable table = new PdfPTable(3);
        table.setWidthPercentage(95);
        table.setWidths(new float[]{0.05f, 0.4f, 0.55f});
        
        Node.PropertySet[] props = _nodeManager.getNode(node).getPropertySets();
        for(Node.PropertySet ps : props)
        {
            for(Node.Property p : ps.getProperties())
            {
                String name = p.getName();
                String dispName = p.getDisplayName();
                // These two names are excluded by exact match, so they never appear in the report.
                if(!name.equals("elnero.fixed.type") && !name.equals("elnero.calculated.value"))
                {
                    String value = "";
                    try
                    {
                        // A null value prints as an empty string. getValue is called again to get
                        // the text.
                        if(p.getValue() != null)
                        {
                            value = p.getValue().toString();
                        }
                        
                        // The three cells are added only after getValue has succeeded, so a
                        // property whose read throws is left out entirely rather than shown as a
                        // partial row.
                        PdfPCell empty = new PdfPCell();
                        empty.setBorder(0);
                        table.addCell(empty);                
                        table.addCell(_style.getCell(dispName, false));
                        table.addCell(_style.getCell(value, false));
                    }
                    catch (IllegalAccessException ex)
                    {
                    }
                    catch (InvocationTargetException ex)
                    {
                    }
                }
            }
        }
        return table;
    }
    
    /**
     * One titled block per DisplayInformation: its name in a header cell, then its value parsed as
     * simple HTML, with each parsed element in a cell of its own.
     */
    private PdfPTable createNodeDisplayInfoTable(DisplayInformation displayInformation) throws DocumentException, IOException
    {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(95);
        table.setWidths(new float[]{1.0f});
        
        PdfPCell topRow = _style.getCell(displayInformation.getName(), true);
        topRow.setColspan(3);
        table.addCell(topRow);
        
        String infoLines = displayInformation.getValue();
                
        StyleSheet style = new StyleSheet();
        // Default styles for the parsed HTML: grey tables, blue links and 9pt body text.
        style.loadTagStyle("table", "color", "#404040");
        style.loadTagStyle("a", "color", "#0000FF");
        style.loadTagStyle("body", "size", "9pt"); 

        ArrayList<?> list = HTMLWorker.parseToList(new StringReader(infoLines), style);
        
        for (Object o : list)
        {
            PdfPCell cell = _style.getCell(o, false);
            table.addCell(cell);
        }

        return table;
    }
    
    /**
     * Lists a node's linked entities in an Incoming section and an Outgoing section, each headed
     * by its count, with one row per linked node: a small image, a type cell coloured like the
     * rankings, and the display value.
     */
    private PdfPTable createNodeLinksTable(Y node) throws DocumentException, IOException
    {                
        // Link icons are sized just above the normal text size; if getFontSize(false) returned 9,
        // the icons would fit 11x11.
        int imgSize = (int)_style.getFontSize(false) + 2;

        // Returns null when the node has no links of either kind, rather than an empty table.
        if(node.I().size() == 0)
        {
            return null;
        }
        
        PdfPTable linksTable = new PdfPTable(3);
        linksTable.setSpacingBefore(5);
        linksTable.setWidthPercentage(100);
        linksTable.setWidths(new float[]{0.05f, 0.4f, 0.55f});
        linksTable.setHorizontalAlignment(Element.ALIGN_RIGHT);

        if(node.M().size() > 0)
        {
            PdfPCell cell = _style.getCell("Incoming (" + (node.M().size()) + ")", true);
            cell.setColspan(3);
            linksTable.addCell(cell);        

            Z edges = node.M();
            // Walks the edge cursor until ok() is false. next() must run at the end of each pass,
            // or the loop would never end.
            while(edges.ok()) 
            {
                Y fromNode = edges.edge().X();

                PdfPCell nodeImg = _style.getCell(getEntityImage(fromNode, imgSize, imgSize), false);
                nodeImg.setHorizontalAlignment(Element.ALIGN_CENTER);
                linksTable.addCell(nodeImg);

                ElneroEntity eProp = getElneroEntity(fromNode);
                ElneroEntitySpec eSpec = getElneroEntitySpec(fromNode);

                String typeName = (eSpec != null) ? eSpec.getDisplayName(): eProp.getTypeName();
                PdfPCell nodeType = _style.getCell(typeName, false);
                nodeType.setBackgroundColor(getEntityTypeColor(eSpec));
                linksTable.addCell(nodeType);

                linksTable.addCell(_style.getCell(InheritanceHelper.getDisplayValue(_registry, eProp), false));
                edges.next();
            }
        }

        if(node.G().size() > 0)
        {
            PdfPCell cell = _style.getCell("Outgoing (" + (node.G().size()) + ")", true);
            cell.setColspan(3);
            linksTable.addCell(cell);        

            Z edges = node.G();
            while(edges.ok()) 
            {
                Y toNode = edges.edge().V();

                PdfPCell nodeImg = _style.getCell(getEntityImage(toNode, imgSize, imgSize), false);
                nodeImg.setHorizontalAlignment(Element.ALIGN_CENTER);
                linksTable.addCell(nodeImg);

                ElneroEntity eProp = getElneroEntity(toNode);
                ElneroEntitySpec eSpec = getElneroEntitySpec(toNode);

                String typeName = (eSpec != null) ? eSpec.getDisplayName(): eProp.getTypeName();
                PdfPCell nodeType = _style.getCell(typeName, false);
                nodeType.setBackgroundColor(getEntityTypeColor(eSpec));
                linksTable.addCell(nodeType);
                
                linksTable.addCell(_style.getCell(InheritanceHelper.getDisplayValue(_registry, eProp), false));
                edges.next();
            }
        }        
        return linksTable;
    }

    /**
     * Both lookups go through the node manager's Node for the graph node. A missing
     * ElneroEntitySpec gives null, which the callers handle with a type-name fallback.
     */
    private ElneroEntity getElneroEntity(Y node)
    {
        return _nodeManager.getNode(node).getLookup().lookup(ElneroEntity.class);
    }    
    
    private ElneroEntitySpec getElneroEntitySpec(Y node)
    {
        return _nodeManager.getNode(node).getLookup().lookup(ElneroEntitySpec.class);        
    }
    
    /**
     * Type colours are lightened with ColorUtils.getLighter at 0.75 so that dark text stays
     * readable on the cell background. A null spec gets the light grey fallback.
     */
    private Color getEntityTypeColor(ElneroEntitySpec spec)
    {
        Color color = UNKNOWN_TYPE_COLOR;
        if(spec != null)
        {
            Color origColor = EntityColorFactory.getDefault().getTypeColor(spec.getTypeName());
            color = ColorUtils.getLighter(origColor, 0.75);
        }
        return color;
    }
    
    /**
     * Picks an image for the entity and scales it to fit width x height. It first tries the
     * entity's own image reference through ImageFactory. If there is no reference, or the factory
     * returns null, it uses the image of the entity's type. Both kinds are cached for the rest of
     * the run.
     */
    private Image getEntityImage(Y node, int width, int height) throws IOException, BadElementException
    {
        ElneroEntity entity = getElneroEntity(node);        
        D graph = node.H();
        EntityImageFactory imageFactory = EntityImageFactory.forGraph(graph);
        java.awt.Image sysImg = null;
        // Flag with values 0 and 1; 1 means "fall back to the type image".
        int useTypeImage = 0;
        Image image = null;        
        
        Object imageRef = InheritanceHelper.getImage(_registry, entity);
        if( imageRef != null)
        {
            if(_imagesByObject.containsKey(imageRef))
            {
                image = _imagesByObject.get(imageRef);
            }
            else
            {
                sysImg = ImageFactory.getDefault().getImage(graph, imageRef, -1, -1, null);
                if (sysImg != null)
                {
                    image = javaToPdfImage(sysImg);
                    // Only successful conversions are cached, so a reference that yielded no image
                    // is looked up again on later calls.
                    _imagesByObject.put(imageRef, image);
                }
                else
                {
                    useTypeImage = 1;
                }
            }
        }
        else
        {
            useTypeImage = 1;
        }
        
        if(useTypeImage == 1)
        {
            if(_imagesByType.containsKey(entity.getTypeName()))
            {    
                image = _imagesByType.get(entity.getTypeName());
            }
            else
            {
                image = javaToPdfImage(imageFactory.getTypeImage(entity.getTypeName(), -1, -1, null));
                _imagesByType.put(entity.getTypeName(), image);
            }
        }
        
        // The cached Image object is shared, so this scaling is applied again on every call to
        // match the size asked for.
        image.scaleToFit(width, height);        
        return image;
    }
    
    /**
     * iText calls onEndPage as each page finishes. On every page after the first, it draws two
     * borderless footer tables at the same height, bottomMargin - 10 = 70pt from the bottom edge:
     * the page number centred, and a right-aligned product line followed by the logo.
     */
    private class EndPage extends PdfPageEventHelper
    {        
        public void onEndPage(PdfWriter writer, Document document) 
        {                        
            int pageNumber = document.getPageNumber();
            if(pageNumber == 1)
            {
                return;
            }
            Rectangle pageSize = document.getPageSize();            
            
            Font font = FontFactory.getFont(FontFactory.HELVETICA, 10.0f, Font.NORMAL, Color.LIGHT_GRAY);
              
            PdfPTable footerTable1 = new PdfPTable(1);
            footerTable1.setWidthPercentage(100);
            Paragraph text = new Paragraph(Integer.toString(pageNumber), font);
            PdfPCell cell = new PdfPCell(text);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorder(0);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            footerTable1.addCell(cell);            
            // writeSelectedRows needs an absolute total width; here that is the page width minus
            // both side margins.
            footerTable1.setTotalWidth(pageSize.getWidth() - document.leftMargin() - document.rightMargin());              
            footerTable1.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin() - 10, writer.getDirectContent());
            
            PdfPTable footerTable2 = new PdfPTable(2);
            footerTable2.setWidthPercentage(100);
            try
            {
                // The message takes 92% of the width and the logo the remaining 8%. Failures here
                // and in the logo load below are only printed, so one failed footer does not abort
                // the report.
                footerTable2.setWidths(new float[]{0.92f, 0.08f});
            } catch (DocumentException ex) {
                Exceptions.printStackTrace(ex);
            }            
            try
            {                
                if(_footerImage == null)
                {
                    _footerImage = javaToPdfImage(ImageUtilities.loadImage("com/dalnono/elnero/ui/graph/view2d/PrintFooter.png"));
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            } catch (BadElementException ex) {
                Exceptions.printStackTrace(ex);
            }
            
            // The product name and version come from system properties and are placed into the
            // text as they are read.
            PdfPCell companyMsg = new PdfPCell(new Paragraph("Generated with " + System.getProperty("elnero.product-name") + " " + System.getProperty("elnero.displayversion"), font));
            companyMsg.setHorizontalAlignment(Element.ALIGN_RIGHT);
            companyMsg.setBorder(0);
            companyMsg.setVerticalAlignment(Element.ALIGN_BOTTOM);
            footerTable2.addCell(companyMsg);            
            PdfPCell companyImg = new PdfPCell(_footerImage);
            companyImg.setBorder(0);
            footerTable2.addCell(companyImg);            
            footerTable2.setTotalWidth(pageSize.getWidth() - document.leftMargin() - document.rightMargin());             
            footerTable2.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin() - 10, writer.getDirectContent());
        }
    }
    
    /**
     * Converts an AWT image to an iText Image by drawing it into an ARGB buffer, writing that
     * buffer as a PNG temp file, and loading the file. The file is recorded in _tempFiles for
     * deletion after the report.
     */
    private Image javaToPdfImage(java.awt.Image img) throws IOException, BadElementException
    {        
        // getWidth(null) and getHeight(null) require the image to be fully loaded; the buffer is
        // sized from them, so the drawing is not scaled.
        BufferedImage bimg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D bGr = bimg.createGraphics();
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();        
        
        File temp = File.createTempFile("tmp", ".png", new File(System.getProperty("java.io.tmpdir")));
        ImageIO.write(bimg, "png", temp);
        _tempFiles.add(temp);
        
        return Image.getInstance(temp.getPath());
    }
}
