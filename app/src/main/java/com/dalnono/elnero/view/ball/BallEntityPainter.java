/*
 * Paints entities in the ball style: each node is a filled circle, or a rounded square for
 * collection nodes, whose size and colour come from BallProperties. The label is centred on the
 * ball, and the pin, notes and bookmark labels sit near the ball's top-right edge. updateSize
 * sizes the realizer first, then paint, paintHotSpot and paintSloppy draw within that box by
 * delegating to BallPaintUtils, RoundHotSpotPainter and BallViewSloppyPainter.
 * createToolbarComponent registers a BallCustomizableView for each graph, and update later looks
 * it up to apply customizations when a realizer is first updated.
 */
package com.dalnono.elnero.view.ball;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.ui.graph.view2d.CollectionNodeLabel;
import com.dalnono.elnero.ui.graph.view2d.EntityRealizerConstants;
import com.dalnono.elnero.ui.graph.view2d.EntitySloppyPainter;
import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;
import com.dalnono.elnero.ui.graph.view2d.painter.AbstractEntityPainter;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityLabels;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPaintContext;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.GraphicsUtils;
import com.dalnono.elnero.view.customization.api.CustomizableView;
import com.dalnono.elnero.view.customization.api.CustomizableViewRegistry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.openide.util.NbPreferences;

import dalrarel.A.A.Y;
import dalrarel.A.J.gB;

public class BallEntityPainter
extends AbstractEntityPainter {
    private static final Logger LOG = Logger.getLogger(BallEntityPainter.class.getName());
    /**
     * This is null when the look and feel defines no such key, and paint then falls back to a
     * doubly darkened shade of the ball colour.
     */
    private static final Color BALL_VIEW_TEXT_COLOR = UIManager.getLookAndFeelDefaults().getColor("graph-view-ball-text-color");
    static final String NAME = "BallView";
    private final EntitySloppyPainter _sloppyPainter = new BallViewSloppyPainter();
    private final RoundHotSpotPainter _hotSpotPainter = new RoundHotSpotPainter();
    /**
     * These are static, so the cached overlay flag and its timestamp are shared by all instances
     * of this painter.
     */
    private static boolean _paintAttachmentsOverlay = false;
    private static long _lastUpdate = 0L;

    public BallEntityPainter() {
        super("BallView", "Bubble View", null, 100);
    }

    public boolean isCollectionNodeEditorEnabled() {
        return false;
    }

    /**
     * Each call creates a new view and stores it with putView under the graph's ID. That stored
     * view is what update later finds through getView.
     */
    public JComponent createToolbarComponent(GraphID graph) {
        BallCustomizableView view = new BallCustomizableView(graph);
        CustomizableViewRegistry.getDefault().putView(graph, view);
        return new BallPainterToolbarPanel(this, graph, view);
    }

    public void paintSloppy(Graphics2D g2D, LightweightEntityRealizer nr, boolean animateLists) throws Exception {
        this._sloppyPainter.setPaintAnimations(animateLists);
        this._sloppyPainter.paintSloppy(nr, g2D);
    }

    public void paint(Graphics2D g, EntityPaintContext ctx) throws Exception {
        LightweightEntityRealizer nr = ctx.getRealizer();
        Y node = nr.getNode();
        double ballSize = BallProperties.getBallSize(node);
        double yPos = nr.getY();
        Color c = BallProperties.getBallColor(node);
        // A node without its own ball colour is painted in the entity type colour taken from the
        // context.
        if (c == null) {
            c = ctx.getTypeColor();
        }
        LOG.log(Level.FINE, "ballSize={0}", ballSize);
        BallPaintUtils.paintBall(nr, g, c, ballSize);
        // Collection nodes keep their label colour and never get the attachment icon.
        if (!ctx.isCollectionNode()) {
            if (BALL_VIEW_TEXT_COLOR == null) {
                nr.getLabel().setTextColor(c.darker().darker());
            } else {
                nr.getLabel().setTextColor(BALL_VIEW_TEXT_COLOR);
            }
            // The overlay preference is re-read at most every three seconds
            long currentTime = System.currentTimeMillis();
            long msPassed = currentTime - _lastUpdate;
            // Because _lastUpdate starts at 0, the first paint reads the preference immediately.
            // After that, a changed setting can go unseen for up to 3000 ms.
            if (msPassed > 3000L) {
                _paintAttachmentsOverlay = NbPreferences.forModule(EntityRealizerConstants.class).getBoolean("showAttachmentsOverlayIcons", true);
                _lastUpdate = System.currentTimeMillis();
            }
            if (_paintAttachmentsOverlay && ctx.getEntitySkeleton().hasAttachments()) {
                // The paper clip is drawn at 75% scale at the top-left corner of the ball's
                // bounding square. The saved transform is then restored so that later painting is
                // neither shifted nor scaled.
                AffineTransform oldTransform = g.getTransform();
                g.translate(nr.getCenterX() - ballSize / 2.0, yPos);
                g.scale(0.75, 0.75);
                GraphicsUtils.drawPaperClip(g, 0.0, 0.0);
                g.setTransform(oldTransform);
            }
        }
        // With FINE logging enabled, this draws debug outlines: blue for the context bounds and
        // red for the realizer bounds.
        if (LOG.isLoggable(Level.FINE)) {
            g.setStroke(new BasicStroke());
            g.setColor(Color.blue);
            g.drawRect((int)ctx.getX(), (int)ctx.getY(), (int)ctx.getWidth(), (int)ctx.getHeight());
            nr = ctx.getRealizer();
            g.setColor(Color.red);
            g.drawRect((int)nr.getX(), (int)nr.getY(), (int)nr.getWidth(), (int)nr.getHeight());
        }
    }

    public void paintHotSpot(Graphics2D g, LightweightEntityRealizer nr) throws Exception {
        this._hotSpotPainter.paintHotSpots(nr, g);
    }

    /**
     * Entity nodes get their labels created in the order value, pin, notes, bookmark, notes-edit,
     * which is the order the updateSize helpers assume when they read labels 1, 2 and 3 as pin,
     * notes and bookmark. Entity-less collection nodes get only a collection label and a pin.
     */
    public void createLabels(LightweightEntityRealizer nr) {
        gB label;
        ElneroEntity entity = nr.getEntitySkeleton();
        if (entity != null) {
            label = EntityLabels.createValueLabel(nr);
            label.setModel((byte)4);
            EntityLabels.createPinLabel(nr);
            EntityLabels.createNotesLabel(nr);
            EntityLabels.createBookmarkLabel(nr);
            label = EntityLabels.createNotesEditLabel(nr);
            label.setModel((byte)0);
            label.setPosition((byte)105);
        } else if (nr.isCollectionNode()) {
            label = EntityLabels.createCollectionNodeLabel(nr);
            label.setModel((byte)4);
            EntityLabels.createPinLabel(nr);
        }
    }

    @Override
    public void update(LightweightEntityRealizer lightWeightNodeRealizer, boolean initial) {
        // Customizations are applied only on a realizer's first update, and always before
        // super.update runs. If no view is registered, or the view is of another type, this step
        // is skipped.
        if (initial) {
            CustomizableView view = CustomizableViewRegistry.getDefault().getView(lightWeightNodeRealizer.getGraphEntity().getGraphID());
            if (view != null && view instanceof BallCustomizableView) {
                ((BallCustomizableView)view).update(lightWeightNodeRealizer.getNode());
            }
        }
        super.update(lightWeightNodeRealizer, initial);
    }

    /**
     * Node size must be set first, because the pin, notes and bookmark offsets are all computed
     * from the realizer width that updateSizeNode produces.
     */
    public void updateSize(LightweightEntityRealizer nr) {
        this.updateSizeNode(nr);
        this.updateSizeNotes(nr);
        this.updateSizeBookmark(nr);
        this.updateSizePin(nr);
    }

    private void updateSizeNode(LightweightEntityRealizer nr) {
        Y node = nr.getNode();
        if (node != null) {
            double height;
            double width;
            double ballSize = BallProperties.getBallSize(node);
            double nodeWidth = width = ballSize;
            double nodeHeight = height = ballSize;
            // This condition holds for any entity node and for an entity-less collection node.
            // Every other node stays at the bare ball size.
            if (nr.getEntitySkeleton() != null || nr.getEntitySkeleton() == null && nr.isCollectionNode()) {
                gB label = nr.getLabel();
                if (nr.getEntitySkeleton() == null && nr.isCollectionNode() && (Object)label instanceof CollectionNodeLabel) {
                    CollectionNodeLabel collectionLabel = (CollectionNodeLabel)(Object)label;
                    collectionLabel.setCollectionNodeLabelText(nr.getGraphEntity());
                }
                String labelText = label.getText();
                int nLines = 1;
                if (!StringUtilities.isNullOrEmpty(labelText)) {
                    String[] lines = labelText.split("\n");
                    nLines = lines.length;
                }
                Font font = label.getFont();
                // The font shrinks with the ball and with the number of lines. A ball of 90 with
                // one line gives a font size of 20, and the same ball with two lines gives 10.
                font = font.deriveFont((float)(ballSize / 4.5 / (double)nLines));
                label.setFont(font);
                label.calculateSize();
                double labelWidth = label.getWidth();
                double labelHeight = label.getHeight();
                // The box grows to fit a label wider or taller than the ball, and the label is
                // centred inside it. With ball 100, a label of width 140 makes the box 140 wide at
                // offset x 0, while a label of width 60 leaves the box at 100 with offset x 20.
                nodeWidth = Math.max(width, labelWidth);
                nodeHeight = Math.max(height, labelHeight);
                label.setFreeOffset((nodeWidth - labelWidth) / 2.0, (nodeHeight - labelHeight) / 2.0);
            }
            LOG.log(Level.FINE, "Ball {0} {1} Size={2},{3}", new Object[]{nr.getGraphEntity(), nr, nodeWidth, nodeHeight});
            nr.setSizeForce(nodeWidth, nodeHeight);
        }
    }

    private void updateSizeNotes(LightweightEntityRealizer nr) {
        // This guards index 2, so nodes that have no notes label are skipped.
        if (nr.labelCount() > 2) {
            Y node = nr.getNode();
            double w = nr.getWidth();
            gB notesLabel = nr.getLabel(2);
            // The notes label is placed 12 units inside the ball's right edge. For example, width
            // 200 and ball 100 give x 138.
            double notesX = w / 2.0 + BallProperties.getBallSize(node) / 2.0 - 12.0;
            double notesY = 1.0;
            notesLabel.setFreeOffset(notesX, notesY);
        }
    }

    private void updateSizeBookmark(LightweightEntityRealizer nr) {
        if (nr.labelCount() > 3) {
            Y node = nr.getNode();
            double w = nr.getWidth();
            double bookmarkWidth = 17.0;
            gB bookmarkLabel = nr.getLabel(3);
            // The bookmark sits to the left of the notes position by its 17-unit width. For
            // example, width 200 and ball 100 give x 121.
            double bookmarkX = w / 2.0 + BallProperties.getBallSize(node) / 2.0 - bookmarkWidth - 12.0;
            double bookmarkY = 0.0;
            bookmarkLabel.setFreeOffset(bookmarkX, bookmarkY);
        }
    }

    private void updateSizePin(LightweightEntityRealizer nr) {
        if (nr.labelCount() > 1) {
            Y node = nr.getNode();
            double w = nr.getWidth();
            gB pinLabel = nr.getLabel(1);
            double pinWidth = 16.0;
            // Collection nodes put the pin 16 units left of the box's right edge. Other nodes
            // start the pin right at the ball's right edge, so width 200 and ball 100 give x 150.
            double pinX = nr.isCollectionNode() ? w - pinWidth - 0.0 : w / 2.0 + BallProperties.getBallSize(node) / 2.0;
            double pinY = 0.0;
            pinLabel.setFreeOffset(pinX, pinY);
        }
    }

}
