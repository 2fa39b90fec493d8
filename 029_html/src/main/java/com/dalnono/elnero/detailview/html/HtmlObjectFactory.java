/*
 * Builds embeddable HTML objects that show an entity's or a link's image inside a Swing label, for
 * pages drawn by the Lobo HTML renderer. Each factory method reads the domain object and a graph
 * from the node's lookup, then hands both to a private holder that fills its single JLabel.
 * getComponent returns that label to the renderer. Entity images can arrive later through the
 * ImageCallback methods, which replace the label's icon.
 */
package com.dalnono.elnero.detailview.html;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.ui.graph.EntityImageFactory;
import com.dalnono.elnero.imgfactory.parts.LinkImageFactory;
import com.dalnono.elnero.util.ImageCallback;

import java.awt.Component;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.lobobrowser.html.HtmlObject;
import org.openide.nodes.Node;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;

class HtmlObjectFactory {
    /**
     * Returns null when the node is null or its lookup holds no entity, so callers must handle a
     * missing object; otherwise the graph comes from the Y object in the same lookup.
     */
    public static HtmlObject createEntityImage(Node node) {
        if(node != null){
            ElneroEntity entity = node.getLookup().lookup(ElneroEntity.class);
            if(entity != null){
                D graph = node.getLookup().lookup(Y.class).H();
                return new EntityImageHtmlObject(graph, entity);
            }
        }
        return null;
    }

    /**
     * Mirrors createEntityImage for links, but takes the graph from the H object in the lookup.
     */
    public static HtmlObject createLinkImage(Node node) {
        if(node != null){
            ElneroLink link = node.getLookup().lookup(ElneroLink.class);
            if(link != null){
                D graph = node.getLookup().lookup(H.class).a();
                return new LinkImageHtmlObject(graph, link);
            }
        }
        return null;
    }
    
    /**
     * The lifecycle and reset methods are empty, so the label keeps its icon through suspend,
     * resume and destroy.
     */
    private static class LinkImageHtmlObject implements HtmlObject, ImageCallback {
        private JLabel _label = new JLabel();
        
        public LinkImageHtmlObject() {
        }

        public LinkImageHtmlObject(D graph, ElneroLink link) {
            setLink(graph, link);
        }

        @Override
        public Component getComponent() {
            return _label;
        }

        @Override
        public void suspend() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void reset(int i, int i1) {
        }

        /**
         * Finds the link's spec by its type name in the graph's registry and renders it with size
         * 48; the icon is set at once, with no callback passed.
         */
        public void setLink(D graph, ElneroLink link) {
            LinkRegistry registry = LinkRegistry.forGraph(graph);
            ElneroLinkSpec spec = registry.get(link.getTypeName());
            ImageIcon icon = new ImageIcon(LinkImageFactory.getImage(spec, 48));
            _label.setIcon(icon);
        }

        @Override
        public void imageReady(Image image) {
            _label.setIcon(toIcon(image));
        }

        @Override
        public void imageFailed(Exception ex) {
        }

        /**
         * Returning true signals that callbacks should run on the AWT event thread, where Swing
         * components such as this label must be changed.
         */
        @Override
        public boolean needAwtThread() {
            return true;
        }
    }
    
    private static class EntityImageHtmlObject implements HtmlObject, ImageCallback {
        private JLabel _label = new JLabel();
        
        public EntityImageHtmlObject() {
        }

        public EntityImageHtmlObject(D graph, ElneroEntity entity) {
            setEntity(graph, entity);
        }

        @Override
        public Component getComponent() {
            return _label;
        }

        @Override
        public void suspend() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void reset(int i, int i1) {
        }

        /**
         * A null entity clears the icon, so reusing the holder for a missing entity leaves no
         * stale image.
         */
        public void setEntity(D graph, ElneroEntity entity) {
            if(entity != null){
                EntityImageFactory imageFactory = EntityImageFactory.forGraph(graph);
                // Passing this as the callback lets imageReady swap in an image delivered later;
                // the icon fits within 90 by 90.
                Icon icon = imageFactory.getIconMax(entity, 90, 90, this);
                _label.setIcon(icon);
            }
            else{
                _label.setIcon(null);
            }
        }

        @Override
        public void imageReady(Image image) {
            _label.setIcon(toIcon(image));
        }

        /**
         * A failed load leaves in place the icon already set by setEntity.
         */
        @Override
        public void imageFailed(Exception ex) {
        }

        @Override
        public boolean needAwtThread() {
            return true;
        }
    }
}
