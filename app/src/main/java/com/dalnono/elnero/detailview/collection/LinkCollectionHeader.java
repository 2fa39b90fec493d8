package com.dalnono.elnero.detailview.collection;

import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.imgfactory.parts.PartImageHelper;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import org.openide.util.Exceptions;

/**
 * Heading of the detail view's link list when it lists the links of a collection link: how many
 * there are. Hidden when the list is a plain multi-selection.
 */
public class LinkCollectionHeader extends JLabel {
    public LinkCollectionHeader() {
        setBorder(new EmptyBorder(4, 4, 4, 4));
        setVisible(false);
    }

    /**
     * The collection link's view link, or null.
     */
    public void setLink(GraphLink link) {
        // Shown before the lookup, so after a store failure the label keeps its previous text.
        setVisible(link != null);
        if (link != null) {
            try {
                // Counts the model links that the view link stands for.
                int count = GraphStoreViewRegistry.getDefault().getDefaultView(link.getGraphID()).getModelViewMappings().getModelLinks(link.getID()).size();
                // Uses the generic collection link image at 16 pixels, not a per-type icon.
                setIcon(new ImageIcon(PartImageHelper.getCollectionLinkImage(16)));
                setText(count + " links");
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
