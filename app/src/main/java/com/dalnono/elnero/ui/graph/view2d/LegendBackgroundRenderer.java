/*
 * Paints a legend of the graph's entity types and a zoom percentage over the 2D view's background.
 * Listeners on the graph's data and structure stores only set _needsReCalc and schedule a view
 * update. The next paint at or below the paint detail threshold then rebuilds the legend entries
 * from the store's entity types, lays them out in rows and columns, and draws them in component
 * pixels at one of four corners. The zoom text is drawn at the top right on every paint. Store
 * changes are noticed only after addListeners, and removeListeners detaches the same listener
 * objects.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.runner.api.TransformMessageCache;
import com.dalnono.elnero.ui.graph.EntityColorFactory;
import com.dalnono.elnero.ui.graph.HoverContext;
import com.dalnono.elnero.util.ui.fonts.FontFallbackStringPainter;
import com.dalnono.elnero.util.ui.fonts.FontUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.util.Exceptions;

import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.uB;

public class LegendBackgroundRenderer extends uB {

    private final static Logger LOG = Logger.getLogger(LegendBackgroundRenderer.class.getName());
    public final static int POSITION_NE = 0;
    public final static int POSITION_SE = 1;
    public final static int POSITION_NW = 2;
    public final static int POSITION_SW = 3;
    /**
     * Distance in pixels of the zoom text from the right and top edges; MARGIN_Y also keeps SE and
     * SW legends that far above the bottom border.
     */
    private final static int MARGIN_X = 15;
    private final static int MARGIN_Y = MARGIN_X;
    private final GraphID _graphID;

    private Legend _legend;
    /**
     * Set on construction, by setNeedsRecalc and by store events, and cleared only by a successful
     * recalcLegend, so a failed rebuild is retried on the next low-zoom paint.
     */
    private boolean _needsReCalc;
    /**
     * Holds one of the POSITION_ constants; any other value places the legend the same way as
     * POSITION_NW.
     */
    private int _position;
    private PropertyChangeListener _backgroundListener;
    private MyListener _graphListener;
    private GraphStore _graphStore;

    public LegendBackgroundRenderer(GraphID graphID, U view) {
        super(view);
        _legend = new Legend();
        _needsReCalc = true;
        _position = POSITION_NE;
        _graphListener = new MyListener();
        _graphID = graphID;
    }

    public void setNeedsRecalc() {
        _needsReCalc = true;
    }
    
    public Font getFont() {
        return _legend.getFont();
    }

    public void setFont(Font font) {
        _legend.setFont(font);
    }

    public void setLegendTextColor(Color textColor) {
        _legend.setTextColor(textColor);
    }

    public Color getLegendTextColor() {
        return _legend.getTextColor();
    }

    public int getLegendPosition() {
        return _position;
    }

    public void setLegendPosition(int position) {
        _position = position;
    }

    /**
     * Collects every entity type name in the view's graph store, using the registry's display name
     * when a spec exists and the type name otherwise, then replaces all legend entries. The store
     * is found from the view's graph, not from _graphID. A GraphStoreException leaves the old
     * entries in place and _needsReCalc set.
     */
    private void recalcLegend() throws GraphStoreException {
        SA graph = this.getView().getGraph2D();
        EntityRegistry registry = EntityRegistry.forGraph(view.getGraph2D());
        GraphID graphID = GraphIDProvider.forGraph(graph);
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
        Map<String, String> entities = new HashMap<String, String>();
        for (String typeName : dataReader.getEntityTypes()) {
            String displayName = typeName;
            ElneroEntitySpec spec = registry.get(typeName);
            if(spec != null)
                displayName = spec.getDisplayName();
            entities.put(typeName, displayName);
        }
        _legend.clear();
        for (Map.Entry<String, String> entry : entities.entrySet()) {
            String typeName = entry.getKey();
            String displayName = entry.getValue();
            // Null type or display names are skipped, so such a type gets no swatch.
            if (typeName != null && displayName != null) {
                LOG.log(Level.FINE, "{0}->{1}", new Object[]{
                            typeName, displayName});
                _legend.add(typeName, displayName);
            }
        }
        _needsReCalc = false;
    }

    @Override
    public void paint(Graphics2D g_s, int vx, int vy, int vw, int vh) {
        // The superclass paints the background first, so the legend and zoom text end up on top of
        // it.
        super.paint(g_s, vx, vy, vw, vh);

        double zoom = view.getZoom();
        if (zoom <= view.getPaintDetailThreshold()) {
            if(_needsReCalc){
                try {
                    recalcLegend();
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            /*
             * Place the legend rectangle and test it against the painted area.
             */
            Rectangle legendRect = new Rectangle(_legend.getRectangle(g_s));
            // calcLocation works in component pixels; for example, with the default NE position,
            // an 800-pixel-wide view and a 300-pixel-wide legend, the corner is at (490, 10).
            Point legendLoc = calcLocation(legendRect);

            legendRect.translate(legendLoc.x, legendLoc.y);

            // After any change to the entries the legend is drawn even outside the painted region,
            // because getRectangle leaves needsRepainting true until Legend.paint runs; otherwise
            // it is drawn only when it overlaps the region converted by toWorldRect.
            if (_legend.needsRepainting() || legendRect.intersects(toWorldRect(vx, vy, vw, vh))) {
                // Legend.paint takes component-pixel coordinates, so it runs between
                // undoWorldTransform and redoWorldTransform, leaving the transform as the
                // superclass set it for later painting.
                undoWorldTransform(g_s);

                _legend.paint(g_s, legendLoc.x, legendLoc.y);

                redoWorldTransform(g_s);
            }
        }
        undoWorldTransform(g_s);

        // Truncates to a whole percent: zoom 1.5 gives 150, and zoom 0.004 gives 0, which
        // paintZoom shows as <1%.
        int zoomPerc = (int) (zoom * 100);
        paintZoom(g_s, zoomPerc);

        redoWorldTransform(g_s);
    }

    private void paintZoom(Graphics2D g, int zoom) {
        String zoomStr = zoom < 1 ? "<1%" : Integer.toString(zoom) + "%";
        // Uses the legend's font, so setFont also changes the zoom text.
        g.setFont(getFont());
        g.setColor(Color.LIGHT_GRAY);
        Rectangle2D bounds = g.getFontMetrics().getStringBounds(zoomStr, g);
        // Right-aligns the text MARGIN_X from the right edge, with its baseline MARGIN_Y below the
        // top; a 30-pixel-wide string in an 800-pixel view starts at x = 755.
        Point loc = new Point((int) (view.getWidth() - MARGIN_X - bounds.getWidth()), MARGIN_Y);
        g.drawString(zoomStr, loc.x, loc.y);
    }

    /**
     * Draws the transform messages of the entity currently hovered in the "graph" hover context;
     * any exception, including a GraphStoreException from the lookup, is printed rather than
     * thrown, so painting continues.
     */
    private void paintMessages(Graphics2D graphics) {
        try {
            HoverContext hc = HoverContext.forContextID("graph");
            GraphPart hover = hc.getHoverPart();
            if (hover instanceof GraphEntity) {
                GraphEntity graphEntity = (GraphEntity) hover;
                List<TransformMessage> messages = getMessages(graphEntity);
                if (messages != null) {
                    paintMessages(graphics, messages);
                }
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Lines start one text height below MARGIN_Y, measured from the current font's bounds for "X",
     * and each FontFallbackStringPainter.paint call returns the y for the next line; messages use
     * the legend font enlarged by two points and a color from getColor.
     */
    private void paintMessages(Graphics2D g, List<TransformMessage> messages) {
        Font bigFont = getFont();
        bigFont = bigFont.deriveFont(bigFont.getSize2D() + 2f);

        Rectangle2D bounds = g.getFontMetrics().getStringBounds("X", g);
        float height = (float) bounds.getMaxY();
        float lineY = MARGIN_Y + height;

        // Antialiasing is switched on only for the message text, and the previous hint is restored
        // afterwards.
        Object oldRenderingHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        for (TransformMessage transformMessage : messages) {
            TransformMessage.Severity severity = transformMessage.getSeverity();
            String message = transformMessage.getText();

            Color color = getColor(severity);
            lineY = FontFallbackStringPainter.paint(g, message, bigFont, color, MARGIN_X, lineY, false);
        }

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
    }

    /**
     * Returns null when the entity's graph is not open or the cache holds nothing for that graph;
     * otherwise returns what the per-graph messages hold for the entity's ID, which may itself be
     * null.
     */
    private List<TransformMessage> getMessages(GraphEntity graphEntity) throws GraphStoreException {
        GraphID graphID = graphEntity.getGraphID();
        if (GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)) {
            EntityID id = graphEntity.getID();
            TransformMessageCache cache = TransformMessageCache.getInstance();
            Map<GraphID, TransformMessageCache.GraphMessages> messages = cache.getMessages();
            TransformMessageCache.GraphMessages graphMessages = messages.get(graphID);
            if (graphMessages != null) {
                return graphMessages.get(id);
            }
        }
        return null;
    }

    /**
     * Converts the corners of the painted region with toViewCoordX and toViewCoordY and takes
     * their differences as width and height, giving a rectangle that is compared with the legend
     * rectangle placed by calcLocation.
     */
    private Rectangle toWorldRect(int vx, int vy, int vw, int vh) {
        int wx = view.toViewCoordX(vx);
        int wy = view.toViewCoordY(vy);
        int ww = view.toViewCoordX(vx + vw) - wx;
        int wh = view.toViewCoordY(vy + vh) - wy;

        return new Rectangle(wx, wy, ww, wh);
    }

    /**
     * Places the legend's top-left corner BORDER pixels inside the chosen corner; southern
     * positions also subtract MARGIN_Y, so a 600-pixel-high view and a 28-pixel-high legend give y
     * = 600 - 28 - 10 - 15 = 547.
     */
    private Point calcLocation(Rectangle legendRect) {
        final int BORDER = 10;
        int x, y;
        switch (_position) {
            case POSITION_NE:
                x = (int) (view.getWidth() - legendRect.getWidth() - BORDER);
                y = BORDER;

                return new Point(x, y);
            case POSITION_SE:
                x = (int) (view.getWidth() - legendRect.getWidth() - BORDER);
                y = (int) (view.getHeight() - legendRect.getHeight() - BORDER - MARGIN_Y);

                return new Point(x, y);
            case POSITION_NW:
                x = BORDER;
                y = BORDER;

                return new Point(x, y);
            case POSITION_SW:
                x = BORDER;
                y = (int) (view.getHeight() - legendRect.getHeight() - BORDER - MARGIN_Y);

                return new Point(x, y);
            default:
                return new Point(BORDER, BORDER);
        }
    }

    /**
     * Registers one MyListener on both the data store and the structure store of _graphID, plus a
     * listener that copies the GraphViewOptions background into this renderer. If a
     * GraphStoreException is thrown, the background listener is not registered.
     */
    public void addListeners(){
        try {
            LOG.fine("Adding listeners");
            _graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            _graphStore.getGraphDataStore().addPropertyChangeListener(_graphListener);
            _graphStore.getGraphStructureStore().addPropertyChangeListener(_graphListener);
            _backgroundListener = new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    LegendBackgroundRenderer.this.setImage(GraphViewOptions.getDefault().getBackground());
                }
            };
            GraphViewOptions.getDefault().addPropertyChangeListener(_backgroundListener);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Detaches from the store saved by addListeners; the background listener is nulled so a second
     * call does not try to remove it again.
     */
    public void removeListeners(){
        LOG.fine("Removing listeners");
        if(_graphStore != null){
            _graphStore.getGraphDataStore().removePropertyChangeListener(_graphListener);
            _graphStore.getGraphStructureStore().removePropertyChangeListener(_graphListener);
        }
        if(_backgroundListener != null){
            GraphViewOptions.getDefault().removePropertyChangeListener(_backgroundListener);
            _backgroundListener = null;
        }
    }

    /**
     * Any property change on either store marks the legend stale and queues updateView on the
     * Swing event thread, so the rebuild happens in the next paint rather than inside the store's
     * callback.
     */
    private class MyListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent pce) {
            LOG.fine("Recalc legend");
            _needsReCalc = true;
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    view.updateView();
                }
            });
        }
    }

    /**
     * paint draws each entry at the row and column stored by the last calculateRect, so the
     * HashSet's iteration order does not need to stay stable between paints.
     */
    private static class Legend {

        private class LegendEntry {

            public String description;
            public Object key;
            public int row;
            public int column;


            public LegendEntry(Object key, String descr) {
                this.key = key;
                this.description = descr;
            }


            private LegendEntry(Object key) {
                this(key, "");
            }

            /**
             * Equality and hash code use only the key, so adding a key that is already present
             * keeps the old description, and remove can find entries with the one-argument
             * constructor.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj == null) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                final LegendEntry other = (LegendEntry) obj;
                if (this.key != other.key && (this.key == null || !this.key.equals(other.key))) {
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                int hash = 5;
                hash = 53 * hash + (this.key != null ? this.key.hashCode() : 0);
                return hash;
            }
        }
        private Set<LegendEntry> _entries;
        /**
         * True after any change to the entries; it makes getRectangle and paint redo the layout,
         * and only paint clears it.
         */
        private boolean _needsRepainting;
        private Rectangle _rect;
        private int _rowHeight;
        private int[] _colX;
        private int _spacingX;
        private int _colorWidth;
        private int _colorHeight;
        private int _spacingY;
        private Color _textColor;
        private Font _font;

        public Legend() {
            _entries = new HashSet<LegendEntry>();
            _needsRepainting = true;
            _rowHeight = 14;
            _spacingX = 10;
            _colorWidth = 12;
            _colorHeight = 8;
            _spacingY = 0;
            _textColor = Color.GRAY;
            _font = FontUtils.defaultScaled(-1.0f);
        }

        public Font getFont() {
            return _font;
        }

        /**
         * Changing the font does not set _needsRepainting, so column widths measured with the old
         * font stay until the next add, remove or clear.
         */
        public void setFont(Font font) {
            _font = font;
        }

        public void setTextColor(Color color) {
            _textColor = color;
        }

        public Color getTextColor() {
            return _textColor;
        }

        public void add(Object key, String descr) {
            LegendEntry e = new LegendEntry(key, descr);
            // HashSet.add returns false for a duplicate key, leaving the flag and the layout
            // untouched.
            if (_entries.add(e)) {
                _needsRepainting = true;
            }
        }

        public void remove(Object key) {
            LegendEntry e = new LegendEntry(key);
            if (_entries.remove(e)) {
                _needsRepainting = true;
            }
        }

        public void clear() {
            _needsRepainting = true;
            _entries.clear();
        }

        /**
         * Lays out the entries in rows and columns and computes the legend's bounds.
         *
         * @param g
         */
        private void calculateRect(Graphics2D g) {
            // Entries wrap to a new row once three are placed, so a row fills columns 0 to 2;
            // seven entries get rows 0, 0, 0, 1, 1, 1, 2.
            int NCols = 4;
            int[] colWidths = new int[NCols];
            int i = 0;
            int j = 0;
            for (LegendEntry e : _entries) {
                if (i >= NCols - 1) {
                    i = 0;
                    j++;
                }
                // Text is measured with a fresh antialiased, fractional-metrics FontRenderContext
                // rather than with the graphics passed in.
                FontRenderContext context = new FontRenderContext(null, true, true);
                Rectangle2D bounds = getFont().getStringBounds(e.description, context);

                int width = (int) bounds.getWidth() + 3;

                // A column's width is its widest text plus 3 pixels plus the swatch width; for
                // example, 60-pixel text gives 75.
                colWidths[i] = Math.max(colWidths[i], width + _colorWidth);
                e.column = i;
                e.row = j;

                i++;
            }
            _colX = new int[NCols];
            // Each column starts after the previous column's width plus _spacingX, and the total
            // includes _spacingX for all four columns, so an empty legend is 40 pixels wide.
            int xPos = 0;
            for (int k = 0; k < NCols; k++) {
                _colX[k] = xPos;
                xPos += colWidths[k] + _spacingX;
            }
            // j is the last row index, so the height counts one more row: seven entries give 14 *
            // 3 = 42 pixels, and an empty legend still measures one 14-pixel row.
            int Nrows = j;
            int width = xPos;
            int height = _rowHeight * (1 + Nrows);

            _rect = new Rectangle(width, height);
        }

        public void paint(Graphics2D g_s, int x, int y) {
            if (this.needsRepainting()) {
                calculateRect(g_s);
            }

            Color savedColor = g_s.getColor();
            for (LegendEntry e : _entries) {
                int xOffset = _colX[e.column];
                int yOffset = e.row * (_spacingY + _rowHeight);
                int Xpos = xOffset + x;
                int Ypos = yOffset + y;
                // The swatch is centred vertically in the row, (14 - 8) / 2 = 3 pixels down, and
                // the text baseline sits on the swatch's bottom edge, 5 pixels to its right.
                int colorY = Ypos + (_rowHeight - _colorHeight) / 2;

                // Keys are type-name strings because recalcLegend adds them that way; the swatch
                // color comes from EntityColorFactory.
                g_s.setColor(EntityColorFactory.getDefault().getTypeColor((String) e.key));
                g_s.fillRect(Xpos, colorY, _colorWidth, _colorHeight);
                g_s.setColor(Color.GRAY);
                g_s.drawRect(Xpos, colorY, _colorWidth, _colorHeight);
                g_s.setFont(_font);
                g_s.setColor(_textColor);
                g_s.drawString(e.description, Xpos + _colorWidth + 5, colorY
                        + _colorHeight);
            }
            // Cleared after drawing, so later getRectangle calls reuse _rect until the entries
            // change.
            _needsRepainting = false;
            g_s.setColor(savedColor);
        }

        /**
         * Returns the rectangle of the legend.
         *
         * @param g_s Graphics context.
         * @return the legend's bounds.
         */
        public Rectangle getRectangle(Graphics2D g_s) {
            if (needsRepainting()) {
                calculateRect(g_s);
            }
            return _rect;
        }

        public boolean needsRepainting() {
            return _needsRepainting;
        }
    }

    /**
     * Maps a message severity to its text color; Error reads the look-and-feel entry "7-red", and
     * a severity not listed falls through to black.
     */
    public static Color getColor(TransformMessage.Severity severity) {
        switch (severity) {
            case Debug:
                return Color.lightGray;
            case Info:
                return Color.darkGray;
            case Warning:
                return Color.decode("#F7A009");
            case Error:
                return UIManager.getLookAndFeelDefaults().getColor("7-red");
        }
        return Color.black;
    }
}
