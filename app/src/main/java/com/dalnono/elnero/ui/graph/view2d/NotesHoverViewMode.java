/*
 * Keeps notes labels visible for nodes that have notes, and highlights the notes edit label of the
 * hovered node. On each hover change, the previously hovered node's label gets the shadow colour
 * and the newly hovered node's label gets the hover colour. Both colours are read from
 * look-and-feel defaults, with separate alpha entries.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.jdesktop.swingx.color.ColorUtil;

import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.gB;

public class NotesHoverViewMode extends LabelHoverViewMode {
    public NotesHoverViewMode() {
        super(2);
    }
    
    @Override
    protected boolean showIfEntityNotHovered(GraphID graphID, EntityID id, ElneroEntity entity) {
        // A null entity never shows its label; otherwise the label shows only when the notes text
        // is non-empty.
        return entity == null ? false : !StringUtilities.isNullOrEmpty(entity.getNotes());
    }
    
    @Override
    protected void onHoverChanged(Y oldNode, Y newNode) {
        super.onHoverChanged(oldNode, newNode);
        
        // The old node is reset as well as the new one highlighted, so moving straight from one
        // node to another removes the previous hover colour.
        if(oldNode != null) {
            gB nLabel = getLabel(oldNode, 4);
            if(nLabel != null) {
                Color color = getColor("note-shadow-color", "note-shadow-alpha");
                nLabel.setLineColor(color);
                nLabel.repaint();
            }
        }
        if(newNode != null) {
            gB nLabel = getLabel(newNode, 4);
            if(nLabel != null) {
                Color color = getColor("note-shadow-hover-color", "note-shadow-hover-alpha");
                nLabel.setLineColor(color);
                nLabel.repaint();
            }
        }
    }

    private Color getColor(String colorKey, String alphaKey) {
        UIDefaults laf = UIManager.getLookAndFeelDefaults();
        // The alpha entry is stored as a string and parsed with Integer.decode, so decimal, 0x or
        // # hex, and leading-zero octal all work; for example "0x80" gives 128.
        return ColorUtil.setAlpha(laf.getColor(colorKey), Integer.decode((String) laf.get(alphaKey)));
    }

    private gB getLabel(Y node, int label) {
        BA realizer = view.getGraph2D().f(node);
        // Checking labelCount first makes realizers with too few labels return null instead of
        // indexing past their last label.
        if(realizer.labelCount() > label) {
            return realizer.getLabel(label);
        }else{
            return null;
        }
    }
}
