/*
 * Builds Swing labels that show an image of an entity or a link, so they can be embedded as
 * org.lobobrowser HtmlObject instances in an HTML view. Each factory method reads the domain
 * object and a D value from a NetBeans node's lookup, then wraps them in an object whose component
 * is a JLabel. The entity variant asks EntityImageFactory for an icon and passes itself as the
 * ImageCallback, so a later imageReady call swaps in the delivered icon. The link variant sets a
 * 48-pixel icon from the link's spec at once. Both return null when the node or the domain object
 * is absent.
 */
package com.dalnono.elnero.detailview.html;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.ui.graph.EntityImageFactory;
import com.dalnono.elnero.util.ImageCallback;

import java.awt.Component;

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
     * Returns null when node is null or its lookup holds no ElneroEntity. Otherwise the lookup
     * must also hold a Y, because its H() result is dereferenced to pick the image factory.
     */
    public static HtmlObject createEntityImage(Node node) {
        HtmlObject ho = null;
        
        if(node != null) {
            ElneroEntity ent = node.getLookup().lookup(ElneroEntity.class);
            if(ent != null) {
                Y item = node.getLookup().lookup(Y.class);
                D secondaryGraph = item.H();
                ho = new EntityImageHtmlObject(secondaryGraph, ent);
            }
        }
        
        return ho;
    }
    
    /**
     * Returns null when node is null or holds no ElneroLink; otherwise the lookup must also hold
     * an H, whose a() result is handed to setLink.
     */
    public static HtmlObject createLinkImage(Node node) {
        HtmlObject ho = null;
        
        if(node != null) {
            ElneroLink ent = node.getLookup().lookup(ElneroLink.class);
            if(ent != null) {
                H item = node.getLookup().lookup(H.class);
                D secondaryGraph = item.a();
                ho = new LinkImageHtmlObject(secondaryGraph, ent);
            }
        }
        
        return ho;
    }    
    
    private static class LinkImageHtmlObject implements HtmlObject, ImageCallback {     
        private JLabel _label;
        private ElneroLink _link;
        
        public LinkImageHtmlObject() {
            _label = new JLabel();
        }

        public LinkImageHtmlObject(D secondaryGraph, ElneroLink link) {
            _label = new JLabel();
            setLink(secondaryGraph, link);
        }
        
        public Component getComponent() {
            return _label;
        }

        public void suspend() {
        }

        public void resume() {
        }

        public void destroy() {
        }

        public void reset(int availableWidth, int availableHeight) {
        }
        
        public ElneroLink getLink() {
            return _link;
        }
        
        public void setLink(D g, ElneroLink link) {
            _link = link;
            if(_link != null) {
                ElneroLinkSpec spec = ElneroLinkSpec.getSpec(link);
                // The icon is taken synchronously at size 48 from the link type's spec, without
                // going through the image callback.
                _label.setIcon(new ImageIcon(spec.getIcon(48)));
            } else {
                _label.setIcon(null);
            }
        }

        /**
         * Called with the image as data, which is cast to Icon and replaces whatever icon the
         * label showed.
         */
        public void imageReady(Object key, Object data) {
            _label.setIcon((Icon) data);
        }

        public void imageFailed(Object key, Exception cause) {
        }

        public boolean needAwtThread() {
            return true;
        }
    }
    
    private static class EntityImageHtmlObject implements HtmlObject, ImageCallback {     
        private JLabel _label;
        private ElneroEntity _entity;
        
        public EntityImageHtmlObject() {
            _label = new JLabel();
        }

        public EntityImageHtmlObject(D secondaryGraph, ElneroEntity ent) {
            _label = new JLabel();
            setEntity(secondaryGraph, ent);
        }
        
        public Component getComponent() {
            return _label;
        }

        public void suspend() {
        }

        public void resume() {
        }

        public void destroy() {
        }

        public void reset(int availableWidth, int availableHeight) {
        }
        
        public ElneroEntity getEntity() {
            return _entity;
        }
        
        /**
         * A null entity clears the icon; otherwise the icon comes from the factory bound to g.
         */
        public void setEntity(D g, ElneroEntity e) {
            _entity = e;
            if(_entity != null) {
                // Asks for an icon at most 90 by 90 and registers this object as callback. The
                // returned icon is shown at once, and a later imageReady call replaces it.
                Icon icon = EntityImageFactory.forGraph(g).getIconMax(_entity, 90, 90, this);
                _label.setIcon(icon);
            } else {
                _label.setIcon(null);
            }
        }

        public void imageReady(Object key, Object data) {
            _label.setIcon((Icon) data);
        }

        /**
         * A failed load leaves the icon that setEntity set in place.
         */
        public void imageFailed(Object key, Exception cause) {
        }

        public boolean needAwtThread() {
            return true;
        }
    }    
}
