/*
 * Draws tabular graph entities as nodes that show the entity's type image fitted into a 48-unit
 * square, with the entity's index number painted near the image's lower-left corner. create
 * registers the custom image painter and a rounded-rectangle hot spot painter once under a shared
 * configuration name, and every node built by create uses that name. Setting the label text
 * resizes the node to make room for the label.
 */
package com.dalnono.elnero.graph.table.ui.graph;

import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.ui.wizard.IndexPainter;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.ui.graph.view2d.EntityRealizerConstants;
import com.dalnono.elnero.ui.graph.view2d.NodeRealizerSettings;
import com.dalnono.elnero.ui.graph.view2d.RoundRectHotSpotPainter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Map;

import dalrarel.A.J.BA;
import dalrarel.A.J.G;
import dalrarel.A.J.HA;
import dalrarel.A.J.gB;

public class ConnectivityNodeRealizer extends HA {

    /**
     * The configuration name, set on the first create call. A non-null value means the painters
     * are already registered.
     */
    private static String _config;
    private int _entityIndex;
    
    public static ConnectivityNodeRealizer create() {
        // This is for linking the label painter key & the hot spot key to the implementation painters
        if (_config == null) {
            _config = "ConnectivityNodeRealizer";

            HA._P factory = HA.getFactory();

            Map implementationsMap = factory.A();

            ConnectivityImagePainter p = new ConnectivityImagePainter();
            RoundRectHotSpotPainter hsp = new RoundRectHotSpotPainter();
            implementationsMap.put(HA._L.class, p);
            implementationsMap.put(HA._S.class, hsp);

            // register them to the factory
            factory.A(_config, implementationsMap);
        }

        return new ConnectivityNodeRealizer(_config);
    }

    private ConnectivityNodeRealizer(String config) {
        super(config);

        final gB label = this.getLabel();
        label.setModel((byte) 1);
        label.setPosition((byte) 101);
        // Label font and colour come from the shared node settings defaults.
        label.setFont(NodeRealizerSettings.getDefault().getValueLabelFont());
        label.setTextColor(NodeRealizerSettings.getDefault().getValueLabelColor());
        label.setDistance(15);
    }

    /**
     * Used by createCopy to build a copy from an existing node.
     */
    public ConnectivityNodeRealizer(BA nr) {
        super(nr);
    }

    public BA createCopy(BA nr) {
        return new ConnectivityNodeRealizer(nr);
    }

    /**
     * The index painted over the image. It stays 0 until set.
     */
    public void setEntityIndex(int index) {
        _entityIndex = index;
    }
    
    public int getEntityIndex() {
        return _entityIndex;
    }
    
    /**
     * Resizes after every label change, so the node's size follows the new text.
     */
    @Override
    public void setLabelText(String text) {
        super.setLabelText(text);
        updateSizeNode();
    }

    /**
     * Height is the image size plus 6 plus twice (6 + label height). Width is the image size plus
     * 71, raised to the label width plus 4 when that is larger. For example, with a label 14 high
     * and 200 wide, the height becomes the image size plus 46 and the width is at least 204.
     */
    protected void updateSizeNode() {
        // get width and height of image
        double h = EntityRealizerConstants.IMAGE_SIZE + 6;
        double w = EntityRealizerConstants.IMAGE_SIZE + 3;

        // get width and height of labels
        gB bottom = this.getLabel();

        // compute size of label
        bottom.calculateSize();

        // add the size of the labels to the size of the node
        h += 2 * (6 + bottom.getHeight());
        w += 68;
        // the w shouldnt really come into play,
        // but let's make sure to take the maximum
        w = Math.max(w, 4 + bottom.getWidth());

        this.setSize(w, h);
    }

    private static class ConnectivityImagePainter extends G {

        protected void paintNode(BA nr, Graphics2D gd, boolean selected) {
            // Expects the node's user data to be a TabularGraphEntity. The image is looked up by
            // that entity's spec name.
            ConnectivityNodeRealizer cnr = (ConnectivityNodeRealizer) nr;
            TabularGraphEntity entity = (TabularGraphEntity) cnr.getUserData();

            // Get image
            EntityImageFactory factory = EntityImageFactory.getDefault();
            Image image = factory.getTypeImage(entity.getEntitySpecName(), null); 
            
            float size = 48;
            Dimension d = calcScaledSize(image.getWidth(null), image.getHeight(null), size);
            
            // Calc the center location
            double X = (nr.getWidth() - d.getWidth()) / 2.0 + nr.getX();
            // Centres the image within the node's bounds, then moves it 15 units up.
            double Y = (nr.getHeight() - d.getHeight()) / 2.0 + nr.getY() - 15;

            gd.drawImage(image, (int) X, (int) Y, (int) d.getWidth(), (int) d.getHeight(), null);

            double indexX = X;
            // The index is drawn at the image's left edge, 5 units above its bottom edge.
            double indexY = Y + d.getHeight() - 5;
            IndexPainter.paint(gd, cnr.getEntityIndex(), gd.getFont(), (int)indexX, (int)indexY);
        }

        /**
         * Fits the image into a scaleTo square while keeping its aspect ratio. A 96x48 image
         * (ratio 2) becomes 48x24, a 30x60 image becomes 24x48, and a square image fills 48x48.
         */
        private Dimension calcScaledSize(final int imgWidth, final int imgHeight, final float scaleTo) {
            Dimension d = new Dimension((int) scaleTo, (int) scaleTo);

            double ratio = (double) imgWidth / (double) imgHeight;

            if (ratio > 1) {
                d.setSize(scaleTo, scaleTo / ratio);
            } else if (ratio < 1) {
                d.setSize(scaleTo * ratio, scaleTo);
            }
            return d;
        }
    }
}
