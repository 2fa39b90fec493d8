/*
 * Node realizer for the connectivity view, showing an entity's type image with its 1-based index
 * and a label. create() sets up a named configuration once per class load, with
 * ConnectivityImagePainter and a RoundRectHotSpotPainter in the factory's map. It then returns a
 * realizer bound to that name. The panel sets the realizer's user data to a TabularGraphEntity and
 * its entity index, and the painter reads both back when drawing. Each change of label text
 * resizes the node so the label fits around the 48-pixel image.
 */
package com.dalnono.elnero.graph.table.io.graph;

import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.wizard.IndexPainter;
import com.dalnono.elnero.ui.graph.EntityImageFactory;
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

public class ConnectivityNodeRealizer extends HA
{
    /**
     * Null until the first create() call, then holds the configuration name. It serves as both the
     * registration guard and the name passed to every new realizer.
     */
    private static String _config;
    private int _entityIndex;

    public static ConnectivityNodeRealizer create()
    {
        if (_config == null)
        {
            _config = "ConnectivityNodeRealizer";
            HA._P f = HA.getFactory();
            Map map = f.A();
            ConnectivityImagePainter pp = new ConnectivityImagePainter();
            RoundRectHotSpotPainter hsp = new RoundRectHotSpotPainter();
            // The image painter is stored under the HA._L.class key and the hot-spot painter under
            // HA._S.class. Both go into one map, which is then registered under _config.
            map.put(HA._L.class, pp);
            map.put(HA._S.class, hsp);
            f.A(_config, map);
        }
        return new ConnectivityNodeRealizer(_config);
    }

    private ConnectivityNodeRealizer(String name)
    {
        super(name);

        gB label = getLabel();
        label.setModel((byte) 1);
        label.setPosition((byte) 101);
        label.setFont(NodeRealizerSettings.getDefault().getValueLabelFont());
        label.setTextColor(NodeRealizerSettings.getDefault().getValueLabelColor());
    }
    
    public ConnectivityNodeRealizer(BA r)
    {
        super(r);
    }
    
    /**
     * Returns this subclass so that copies keep the entity index accessors and still pass the cast
     * in the painter.
     */
    public BA createCopy(BA r)
    {
        return new ConnectivityNodeRealizer(r);
    }
    
    public void setEntityIndex(int index)
    {
        _entityIndex = index;
    }
    
    public int getEntityIndex()
    {
        return _entityIndex;
    }
    
    @Override
     public void setLabelText(String labelText)
     {
         super.setLabelText(labelText);
         updateSizeNode();
     }

     /**
      * Example: a label 60 wide and 12 high gives a width of 64 and a height of 2*(3+12)+51 = 81.
      * The width is then raised to max(64, 51+38) = 89, so the node is 89x81. Very wide labels
      * widen the node, but the height depends only on the label height.
      */
     protected void updateSizeNode()
     {
         double min_width = 48 + 3; //3 is extra space
         double min_height = 48 + 3; //3 is extra space
         double width = 0;
         double height = 0;
         gB label = getLabel();
         label.calculateSize();
         width += label.getWidth();
         width += 4;
         // label space above and below the image
         height += 2 * (3 + label.getHeight());
         height += min_height;
         width = Math.max(width, min_width + 2*19);
         setSize(width, height);
     }

    private static class ConnectivityImagePainter extends G
    {

        /**
         * Needs the user data to be a TabularGraphEntity, which is set by the panel's addEntities.
         * The image is centred in the node's bounds, offset by the node's x and y. The index is
         * drawn at the image's left edge, 5 pixels above its bottom.
         */
        protected void paintNode(BA r, Graphics2D gr, boolean printMode)
        {
            ConnectivityNodeRealizer nr = (ConnectivityNodeRealizer)r;
            TabularGraphEntity getEntity = (TabularGraphEntity)nr.getUserData();
            Image image = EntityImageFactory.getDefault().getTypeImage(getEntity.getEntitySpec().getTypeName(), null);
            
            Dimension imageSize = calcScaledSize(image.getWidth(null), image.getHeight(null), 48);
            
            double imageHorizontalPosition = (nr.getWidth() - imageSize.getWidth()) / 2.0 + nr.getX();
            double imageVerticalPosition = (nr.getHeight() - imageSize.getHeight()) / 2.0 + nr.getY();
            gr.drawImage(image, (int)imageHorizontalPosition, (int)imageVerticalPosition, (int)imageSize.getWidth(), (int)imageSize.getHeight(), null);
            double indexHorizontalPosition = imageHorizontalPosition;
            double indexVerticalPosition = imageVerticalPosition + imageSize.getHeight() - 5.0;
            IndexPainter.paint(gr, nr.getEntityIndex(), gr.getFont(), (int) (indexHorizontalPosition), (int) (indexVerticalPosition));
        }

        /**
         * Keeps the aspect ratio and fits the longer side to the maximum. A 96x48 image gives
         * 48x24, a 32x64 image gives 24x48, and a square image keeps 48x48.
         */
        private Dimension calcScaledSize(int width, int height, float maxHeightOrWidth)
        {
            Dimension scaledSize = new Dimension((int)maxHeightOrWidth, (int)maxHeightOrWidth);
            double ratio = (double)width / (double)height;
            if (ratio > 1.0)
                scaledSize.setSize(maxHeightOrWidth, maxHeightOrWidth / ratio);
            else if (ratio < 1.0)
                scaledSize.setSize(maxHeightOrWidth * ratio, maxHeightOrWidth);
            return scaledSize;
        }
    }
}
