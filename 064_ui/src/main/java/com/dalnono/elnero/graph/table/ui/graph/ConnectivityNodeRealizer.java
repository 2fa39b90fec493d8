/*
 * Draws a graph node as an entity type icon scaled into a 48-pixel box, with the entity's index
 * painted at the icon's lower-left corner. create builds the painter setup once and passes it to
 * the superclass's factory under a fixed config name; every later call reuses that name. Each node
 * keeps an entity index and reads its entity from its user data when painting. Changing the label
 * text resizes the node to fit the label.
 */
package com.dalnono.elnero.graph.table.ui.graph;

import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.ui.wizard.IndexPainter;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.ui.graph.view2d.NodeRealizerSettings;
import com.dalnono.elnero.ui.graph.view2d.RoundRectHotSpotPainter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Map;

import dalrarel.A.I.BA;
import dalrarel.A.I.G;
import dalrarel.A.I.HA;
import dalrarel.A.I.fB;

public class ConnectivityNodeRealizer extends HA {
    /**
     * Null until the first create. Once set, it marks the painter map as already handed to the
     * factory, so that step runs only once.
     */
    private static String _config;
    private int _entityIndex;
    
    public static ConnectivityNodeRealizer create() {
        if (_config == null) {
            _config = "ConnectivityNodeRealizer";
            
            HA._P factory = HA.getFactory();
            Map map = factory.A();
            ConnectivityImagePainter imagePainter = new ConnectivityImagePainter();
            RoundRectHotSpotPainter hotSpotPainter = new RoundRectHotSpotPainter();

            map.put(HA._L.class, imagePainter);
            map.put(HA._S.class, hotSpotPainter);

            factory.A(_config, map);
        }

        return new ConnectivityNodeRealizer(_config);
    }
    
    /**
     * Used only by create; takes the label's font and color from the shared node settings.
     */
    private ConnectivityNodeRealizer(String config) {
        super(config);
        
        fB label = getLabel();
        label.setModel((byte) 1);
        label.setPosition((byte) 101);
        label.setFont(NodeRealizerSettings.getDefault().getValueLabelFont());
        label.setTextColor(NodeRealizerSettings.getDefault().getValueLabelColor());
        label.setDistance(15.0);
    }
    
    /**
     * Copy constructor used by createCopy; it applies no label settings of its own.
     */
    public ConnectivityNodeRealizer(BA node) {
        super(node);
    }

    @Override
    public BA createCopy(BA node){
        return new ConnectivityNodeRealizer(node);
    }    

    /**
     * The index set here is the one the image painter draws next to the icon.
     */
    public void setEntityIndex(int entityIndex) {
        _entityIndex = entityIndex;
    }

    public int getEntityIndex() {
        return _entityIndex;
    }

    @Override
    public void setLabelText(String label) {
        super.setLabelText(label);
        
        updateSizeNode();
    }
    
    /**
     * Size comes from a fixed icon area plus the label. A label 12 high and 150 wide gives a
     * height of 54 + 2*(6 + 12) = 90 and a width of max(51 + 68, 154) = 154. A label narrower than
     * 115 leaves the width at 119.
     */
    protected void updateSizeNode(){
        double w = 51.0;
        double h = 54.0;
        
        fB label = getLabel();
        // The label is measured first so that its height and width below are current.
        label.calculateSize();
              
        h += 2*(6 + label.getHeight());
        
        w = Math.max(w + 17*4, label.getWidth() + 4);
        this.setSize(w, h);
    }

    private static class ConnectivityImagePainter extends G {
        @Override
        protected void paintNode(BA ea, Graphics2D grphcs, boolean bln) {
            // Assumes the node is this realizer and its user data is a TabularGraphEntity;
            // otherwise the casts throw.
            ConnectivityNodeRealizer node = (ConnectivityNodeRealizer) ea;
            TabularGraphEntity entity = (TabularGraphEntity) node.getUserData();
            Image img = EntityImageFactory.getDefault().getTypeImage(entity.getEntitySpecName(), null);
            
            float size = 48f;
            double drawx;
            double drawy;
            Dimension scaledSize;
            {
                scaledSize = calcScaledSize(img.getWidth(null), img.getHeight(null), size);
                // The icon is centred horizontally; vertically it is centred and then moved up 15
                // pixels.
                drawx = node.getX() + (ea.getWidth() - scaledSize.getWidth()) / 2;
                drawy = node.getY() + (ea.getHeight() - scaledSize.getHeight()) / 2 - 15;
                grphcs.drawImage(img, (int) drawx, (int) drawy, (int) scaledSize.getWidth(), (int) scaledSize.getHeight(), null);
            }
            
            
            {
                // The index is drawn at the icon's left edge, 5 pixels above its bottom.
                IndexPainter.paint(grphcs, node.getEntityIndex(), grphcs.getFont(), (int)drawx, (int)(drawy + scaledSize.getHeight() - 5));
            }
        }

        /**
         * Fits width by height into a max-sized square while keeping the aspect ratio. With max
         * 48, a 96x48 image gives 48x24, a 48x96 image gives 24x48, and a square image stays
         * 48x48.
         */
        private Dimension calcScaledSize(int width, int height, float max) {
            Dimension ret = new Dimension((int) max, (int) max);
            double aspectRatio = width / (double) height;
            if (aspectRatio > 1.0) {
                ret.setSize(max, max / aspectRatio);
            } else if (aspectRatio < 1.0) {
                ret.setSize(max * aspectRatio, max);
            }
            return ret;
        }
    }
}
