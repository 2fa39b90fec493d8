/*
 * Builds the Swing components that the detail view's HTML renderer embeds for object elements:
 * entity icons, pin overlays, link icons and attachment photos. Each factory method returns null
 * for a null part; otherwise it wraps a fresh JLabel whose icon is set once in the constructor.
 * The lifecycle methods suspend, resume, destroy and reset do nothing. The entity, link and pin
 * objects also implement ImageCallback, so an imageReady call replaces the label's icon with the
 * delivered image and asks to run on the AWT thread. Store errors raised while fetching icons are
 * printed, and the label is left without an icon.
 */
package com.dalnono.elnero.detailview.html;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.imgfactory.parts.PartImageHelper;
import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.typing.editing.AttachmentUtils;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.ui.graph.view2d.PinUtils;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.Component;
import java.awt.Image;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.swingx.icon.EmptyIcon;
import org.lobobrowser.html.HtmlObject;
import org.openide.util.Exceptions;

class HtmlObjectFactory {
    public static HtmlObject createEntityImage(GraphEntity ge) {
        if (ge != null) {
            return new EntityImageHtmlObject(ge);
        }
        return null;
    }
    
    public static HtmlObject createEntityPinOverlayImage(GraphEntity ge, String classId) {
        if (ge != null) {
            return new EntityPinOverlayImageHtmlObject(ge, classId);
        }
        return null;
    }

    public static HtmlObject createLinkImage(GraphLink gl) {
        if (gl != null) {
            return new LinkImageHtmlObject(gl);
        }
        return null;
    }

    /**
     * The attachment id is matched against the part's image attachments when the object is built.
     */
    public static HtmlObject createPhotoImage(int attachmentId, GraphPart part) {
        if (part != null) {
            return new PhotoHtmlObject(attachmentId, part);
        }
        return null;
    }

    /**
     * Shows one image attachment of an entity or link as a label icon.
     */
    private static class PhotoHtmlObject implements HtmlObject {

        private JLabel _label;

        public PhotoHtmlObject() {
            _label = new JLabel();
        }

        public PhotoHtmlObject(int attachmentId, GraphPart part) {
            this();
            setPart(attachmentId, part);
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
        public void reset(int availWidth, int availHeight) {
        }

        /**
         * Looks up the stored part and walks its image attachments until the id matches. If no
         * attachment matches, or the factory returns no icon, the label stays empty.
         */
        private void setPart(int attachmentId, GraphPart part) {
            if (part != null) {
                Collection<Attachment> imageAttachments = AttachmentUtils.getImageAttachments(GraphStoreHelper.getPart(part));
                for (Attachment attachment : imageAttachments) {
                    if (attachment.getId() == attachmentId) {
                        ImageFactory imageFactory = ImageFactory.getDefault();
                        // The icon is requested at height 32; -1 is passed for the other dimension.
                        ImageIcon image = imageFactory.getImageIcon(attachment, -1, 32);
                        if (image != null) {
                            _label.setIcon(image);
                        }
                        break;
                    }
                }
            }
            else {
                _label.setIcon(null);
            }
        }
    }

    /**
     * Shows a link's icon at size 48. No callback is passed to getIcon, so the icon set here is
     * the one fetched synchronously.
     */
    private static class LinkImageHtmlObject implements HtmlObject, ImageCallback {
        private JLabel _label;

        public LinkImageHtmlObject() {
            _label = new JLabel();
        }
        
        public LinkImageHtmlObject(GraphLink gl) {
            this();
            try {
                setLink(gl);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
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
        public void reset(int availWidth, int availHeight) {
        }

        private void setLink(GraphLink link) throws GraphStoreException {
            GraphID gid = link.getGraphID();
            LinkID id = link.getID();
            Icon icon = PartImageHelper.getIcon(gid, id, 48);
            _label.setIcon(icon);
        }

        @Override
        public void imageReady(Image image) {
            _label.setIcon(toIcon(image));
        }

        @Override
        public void imageFailed(Exception ex) {
        }

        @Override
        public boolean needAwtThread() {
            return true;
        }
    }
    
    private static class EntityPinOverlayImageHtmlObject implements HtmlObject, ImageCallback {
        private JLabel _label;

        public EntityPinOverlayImageHtmlObject() {
            _label = new JLabel();
        }
        
        public EntityPinOverlayImageHtmlObject(GraphEntity entity, String classId) {
            this();
            try {
                setEntity(entity, classId);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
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
        public void reset(int availWidth, int availHeight) {
        }

        /**
         * The plain overlay is 16 pixels and the collection overlay is 20. Each one shows a real
         * pin icon, drawn pinned or unpinned, only for its own kind of node: the plain overlay for
         * ordinary entities, the collection overlay for collection nodes. Otherwise it shows an
         * empty icon of the same size, so the layout keeps its space. For example, a pinned
         * collection node with the collection class id gets a 20-pixel pinned icon. An unknown
         * class id gives an empty 16-pixel icon, and a null entity leaves the label without an
         * icon.
         */
        private void setEntity(GraphEntity entity, String classId) throws GraphStoreException {
            Icon icon = null;
            if(entity != null) {
                GraphID gid = entity.getGraphID();
                EntityID id = entity.getID();
                int sz = 16;
                GraphWrapper gw = ElneroGraphManager.getWrapper(gid);
                switch (classId) {
                    case DetailViewRenderContext.HTML_CLASSID_ENTITY_PIN_OVERLAY_IMAGE:
                        if(gw.isCollectionNode(id)) {
                            icon = new EmptyIcon(sz, sz);
                        } else {
                            icon = GraphicsUtils.getPinIcon(sz, PinUtils.isPinned(gid, id), false, false);
                        }   break;
                    case DetailViewRenderContext.HTML_CLASSID_ENTITY_COLLECTION_PIN_OVERLAY_IMAGE:
                        sz = 20;
                        if(gw.isCollectionNode(id)) {
                            icon = GraphicsUtils.getPinIcon(sz, PinUtils.isPinned(gid, id), false, false);
                        } else {
                            icon = new EmptyIcon(sz, sz);
                        }   break;
                    default:
                        icon = new EmptyIcon(sz, sz);
                        break;
                }
            }
            _label.setIcon(icon);
        }

        @Override
        public void imageReady(Image image) {
            _label.setIcon(toIcon(image));
        }

        @Override
        public void imageFailed(Exception ex) {
        }

        @Override
        public boolean needAwtThread() {
            return true;
        }
    }

    /**
     * Shows an entity's large icon. It passes itself to getLargeIcon as the callback, so a later
     * imageReady replaces whatever icon was returned at first.
     */
    private static class EntityImageHtmlObject implements HtmlObject, ImageCallback {

        private JLabel _label;

        public EntityImageHtmlObject() {
            _label = new JLabel();
        }
        
        public EntityImageHtmlObject(GraphEntity ge) {
            this();
            try {
                setEntity(ge);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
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
        public void reset(int availWidth, int availHeight) {
        }

        /**
         * A null entity clears the icon. Otherwise the icon returned by PartImageHelper is shown
         * until a callback delivers another image.
         */
        private void setEntity(GraphEntity ge) throws GraphStoreException {
            Icon icon = null;
            if(ge != null) {
                icon = PartImageHelper.getLargeIcon(ge.getGraphID(), ge.getID(), this);
            }
            _label.setIcon(icon);
        }

        @Override
        public void imageReady(Image image) {
            _label.setIcon(toIcon(image));
        }

        @Override
        public void imageFailed(Exception ex) {
        }

        @Override
        public boolean needAwtThread() {
            return true;
        }
    }
}
