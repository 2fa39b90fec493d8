/*
 * Paints hot spots for entity nodes. It casts the realizer to LightweightEntityRealizer, inflates
 * it with the inflater registered for its graph, updates that graph's entity painter and lets the
 * painter draw. Any exception, including a failed cast, is reported through
 * Exceptions.printStackTrace, so painting of other nodes carries on.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainter;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettings;

import java.awt.Graphics2D;

import org.openide.util.Exceptions;

import dalrarel.A.J.BA;
import dalrarel.A.J.HA;

public class EntityNodeHotSpotPainter implements HA._S
{

    public void paintHotSpots(BA nr, Graphics2D g2d) {
        try{
            LightweightEntityRealizer realizer = (LightweightEntityRealizer) nr;
            GraphID graphID = realizer.getGraphEntity().getGraphID();
            EntityRealizerInflater inflator = EntityRealizerInflaterRegistry.getDefault().getOrCreateInflater(graphID);
            // Inflation runs before painter.update, so the painter always works on an inflated
            // realizer.
            inflator.inflate(realizer);
            
            EntityPainter painter = EntityPainterSettings.getDefault().getEntityPainter(graphID);
            painter.update(realizer, false);
            painter.paintHotSpot(g2d, realizer);
        }
        catch(Exception ex){
            Exceptions.printStackTrace(ex);
        }
    }

}
