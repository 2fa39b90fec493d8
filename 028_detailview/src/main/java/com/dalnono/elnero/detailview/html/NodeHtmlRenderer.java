/*
 * Builds one HTML page that describes a node's entity by filling text templates read from the
 * configuration filesystem. render looks up the entity and its spec in the node's lookup and joins
 * the sections in a fixed order: style, header, photos, links, notes, snippets. Each section
 * method takes a template, replaces its ${...} placeholders with escaped entity values, and adds
 * expand state from HtmlDetailViewSettings. Templates are read on first use and cached in fields
 * of the one instance that getDefault hands out. The link section gets related entities through
 * Cursors and places them in alternating left and right cells.
 */
package com.dalnono.elnero.detailview.html;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.Cursors;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;

import dalrarel.A.A.Y;

class NodeHtmlRenderer {
    /**
     * The shared instance is created on the first getDefault call. Because it lives in a static
     * field, the cached templates are kept for the life of the class.
     */
    private static NodeHtmlRenderer _default;
    
    /**
     * Each field caches one template's text. It stays null until its accessor loads it. If loading
     * fails or the resource is absent, it stays null and the next call tries to load it again.
     */
    private String _header;
    private String _style;
    private String _notes;
    private String _snippet;
    private String _snippetGroup;
    private String _photo;
    private String _photoGroup;
    private String _linkGroup;
    private String _linkIncoming;
    private String _linkOutgoing;
    private String _linkLeft;
    private String _linkRight;
    
    public static NodeHtmlRenderer getDefault() {
        if(_default == null) {
            _default = new NodeHtmlRenderer();
        }
        return _default;
    }
    
    /**
     * The constructor is private, so getDefault is the only way to get an instance.
     */
    private NodeHtmlRenderer() {
    }
    
    /**
     * The lookups can return null. formatHeader allows a null spec but uses the entity directly.
     * The order of the concatenation sets the order of the sections on the page.
     */
    public String render(Node node) {
        ElneroEntitySpec spec = node.getLookup().lookup(ElneroEntitySpec.class);
        ElneroEntity entity = node.getLookup().lookup(ElneroEntity.class);
        return "<html>" + style() + "<body>" + formatHeader(entity, spec) + formatPhotos(entity) + formatLinks(node) + formatNotes(entity) + formatSnippets(entity) + "</body>" + "</html>";
    }
    
    /**
     * All template accessors follow the same pattern. They load on the first call and print an
     * IOException instead of throwing it, which leaves the cache null so a later call retries.
     */
    private String header() {
        if(_header == null) {
            try {
                _header = load("Elnero/DetailView/HTMLHeader");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _header;
    }
    
    private String notes() {
        if(_notes == null) {
            try {
                _notes = load("Elnero/DetailView/HTMLNotes");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _notes;
    }
    
    private String style() {
        if(_style == null) {
            try {
                _style = load("Elnero/DetailView/HTMLStyle");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _style;
    }
    
    private String snippetGroup() {
        if(_snippetGroup == null) {
            try {
                _snippetGroup = load("Elnero/DetailView/HTMLSnippetGroup");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _snippetGroup;
    }
    
    private String snippet() {
        if(_snippet == null) {
            try {
                _snippet = load("Elnero/DetailView/HTMLSnippet");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _snippet;
    }
    
    private String photoGroup() {
        if(_photoGroup == null) {
            try {
                _photoGroup = load("Elnero/DetailView/HTMLPhotoGroup");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _photoGroup;
    }
    
    private String photo() {
        if(_photo == null) {
            try {
                _photo = load("Elnero/DetailView/HTMLPhoto");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _photo;
    }
    
    private String linkGroup() {
        if(_linkGroup == null) {
            try {
                _linkGroup = load("Elnero/DetailView/HTMLLinkGroup");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _linkGroup;
    }
    
    private String linkIncoming() {
        if(_linkIncoming == null) {
            try {
                _linkIncoming = load("Elnero/DetailView/HTMLLinkIncoming");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _linkIncoming;
    }
    
    private String linkOutoging() {
        if(_linkOutgoing == null) {
            try {
                _linkOutgoing = load("Elnero/DetailView/HTMLLinkOutgoing");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _linkOutgoing;
    }
    
    private String linkLeft() {
        if(_linkLeft == null) {
            try {
                _linkLeft = load("Elnero/DetailView/HTMLLinkLeft");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _linkLeft;
    }
    
    private String linkRight() {
        if(_linkRight == null) {
            try {
                _linkRight = load("Elnero/DetailView/HTMLLinkRight");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _linkRight;
    }
    
    /**
     * The resource is a path relative to the configuration root. The result is null when no file
     * exists there; otherwise it is the whole file read as text.
     */
    private static String load(String resource) throws IOException {
        String ret = null;
        FileObject root = FileUtil.getConfigRoot();
        FileObject fo = root.getFileObject(resource);
        if(fo != null) {
            ret = fo.asText();
        }
        return ret;
    }
    
    /**
     * The display type falls back to the raw type name when there is no spec. For example, a type
     * "Person" with a display value "A & B" fills the template with "Person" and "A &amp; B".
     */
    private String formatHeader(ElneroEntity entity, ElneroEntitySpec spec) {
        String type = entity.getTypeName();
        String displayType = type;
        if(spec != null) {
            displayType = spec.getDisplayName();
        }
        String displayValue = "<empty>";
        Object obj = entity.getDisplayValue();
        if(obj != null) {
            displayValue = escapeHtml(obj.toString());
        }
        String content = header();
        content = content.replace("${entity-display-value}", displayValue);
        content = content.replace("${entity-type}", escapeHtml(type));
        content = content.replace("${entity-display-type}", escapeHtml(displayType));
        return content;
    }
    
    /**
     * The method replaces the five HTML-special characters with entities and copies every other
     * character unchanged. For example, "a<b" becomes "a&lt;b", and null gives an empty string
     * instead of throwing.
     */
    private static String escapeHtml(String s) {
        if(s == null) {
            return "";
        }
        // The capacity is only a starting size; the builder grows when replacements make the text
        // longer.
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch(c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Display information entries are grouped by name before rendering, so entries named A, B, A
     * give two groups, with A holding two entries. Groups are numbered from 1 in the map's
     * iteration order, and HashMap does not define that order.
     */
    private String formatSnippets(ElneroEntity entity) {
        StringBuffer buf = new StringBuffer();
        if(entity.getDisplayInformation().size() > 0) {
            Map<String, DisplayInformationCollection> infos = new HashMap<String, DisplayInformationCollection>();
            // A raw Iterator is used, so each element is cast to DisplayInformation.
            for(Iterator it = entity.getDisplayInformation().iterator(); it.hasNext(); ) {
                DisplayInformation info = (DisplayInformation)it.next();
                DisplayInformationCollection col = infos.get(info.getName());
                if(col == null) {
                    col = new DisplayInformationCollection();
                    infos.put(info.getName(), col);
                }
                col.add(info);
            }
            
            // The group number goes into the template and also forms the settings keys
            // "snippetBox1", "snippetBox2" and so on.
            int gcount = 1;
            for(String key : infos.keySet()) {
                buf.append(formatSnippetGroup(key, infos.get(key), String.valueOf(gcount)) );
                gcount++;
            }
        }
        return buf.toString();
    }
    
    /**
     * num fills ${group-number} and also builds the settings key, so the expand state belongs to a
     * group's position, not to its name.
     */
    private String formatSnippetGroup(String displayName, DisplayInformationCollection col, String num) {
        String content = snippetGroup();
        content = content.replace("${snippet-title}", escapeHtml(displayName));
        content = content.replace("${group-number}", num);
        content = content.replace("${expand-value}", HtmlDetailViewSettings.getDisplayValue("snippetBox" + num));
        content = content.replace("${expand-sign}", HtmlDetailViewSettings.getDisplaySign("snippetBox" + num));        
        StringBuffer buf = new StringBuffer();
        for(Iterator it = col.iterator(); it.hasNext(); ) {
            DisplayInformation info = (DisplayInformation)it.next();
            String snippet = snippet();
            // The snippet body is placed into the template without passing through escapeHtml.
            snippet = snippet.replace("${snippet-body}", info.getValue());
            buf.append(snippet);
        }
        // ${content} is replaced only after all the snippets in the group have been joined.
        content = content.replace("${content}", buf.toString());
        return content;
    }
    
    /**
     * Nothing is rendered unless notes is non-empty. Only then is the notes template read and
     * given the expand state under the key "noteBox".
     */
    private String formatNotes(ElneroEntity entity) {
        String notes = "";
        String ret = "";
        if(!notes.isEmpty()) {
            String content = notes();
            content = content.replace("${notes}", notes);
            content = content.replace("${expand-value}", HtmlDetailViewSettings.getDisplayValue("noteBox"));
            content = content.replace("${expand-sign}", HtmlDetailViewSettings.getDisplaySign("noteBox"));
            ret = content;
        }
        return ret;
    }
    
    /**
     * The photo box is built only when the collection has entries. Each entry adds one photo
     * template with its image and escaped title, and the box uses the settings key "photoBox".
     */
    private String formatPhotos(ElneroEntity entity) {
        Collection<PropertyDescriptor> photos = new ArrayList<PropertyDescriptor>();
        String ret = "";
        if(photos.size() > 0) {
            String group = photoGroup();
            group = group.replace("${expand-value}", HtmlDetailViewSettings.getDisplayValue("photoBox"));
            group = group.replace("${expand-sign}", HtmlDetailViewSettings.getDisplaySign("photoBox"));
            StringBuffer buf = new StringBuffer();
            for(PropertyDescriptor pd : photos) {
                String photo = photo();
                photo = photo.replace("${photo-image}", pd.getImage());
                photo = photo.replace("${photo-title}", escapeHtml(pd.getDisplayName()));
                buf.append(photo);
            }
            // String.replace takes a CharSequence, so the StringBuffer can be passed without
            // converting it first.
            group = group.replace("${content}", buf);
            ret = group;
        }
        return ret;
    }
    
    /**
     * Nothing is rendered when the node has no Y in its lookup or when N() is not positive.
     * Otherwise the outer box holds an incoming block when O() is positive and an outgoing block
     * when C() is positive. The outer box and each block have their own expand key.
     */
    private String formatLinks(Node node) {
        Y nd = node.getLookup().lookup(Y.class);
        String linkBoxStr = "";
        if(nd != null && nd.N() > 0) {
            String linkBox = linkGroup();
            linkBox = linkBox.replace("${expand-value}", HtmlDetailViewSettings.getDisplayValue("linkBox"));
            linkBox = linkBox.replace("${expand-sign}", HtmlDetailViewSettings.getDisplaySign("linkBox"));
            StringBuffer buf = new StringBuffer();           
            if(nd.O() > 0) {
                String linkIn = linkIncoming();
                linkIn = linkIn.replace("${expand-value}", HtmlDetailViewSettings.getDisplayValue("linkInBox"));
                linkIn = linkIn.replace("${expand-sign}", HtmlDetailViewSettings.getDisplaySign("linkInBox"));
                // The incoming block lists the entities returned by Cursors.parentEntities, laid
                // out in two columns.
                linkIn = linkIn.replace("${content}", formatSubLinks(Cursors.parentEntities(nd)));
                buf.append(linkIn);
            }
            if(nd.C() > 0) {
                String linkOut = linkOutoging();
                linkOut = linkOut.replace("${expand-value}", HtmlDetailViewSettings.getDisplayValue("linkOutBox"));
                linkOut = linkOut.replace("${expand-sign}", HtmlDetailViewSettings.getDisplaySign("linkOutBox"));
                // The outgoing block lists the entities returned by Cursors.childEntities in the
                // same way.
                linkOut = linkOut.replace("${content}", formatSubLinks(Cursors.childEntities(nd)));
                buf.append(linkOut);
            }
            linkBox = linkBox.replace("${content}", buf.toString());
            linkBoxStr = linkBox;
        }
        return linkBoxStr;
    }
    
    /**
     * Entities go into left and right cells in turn, so each pair of entities forms one row.
     */
    private String formatSubLinks(Iterable<ElneroEntity> entities) {
        String ret = "";
        // Links alternate between the left and right column
        boolean left = true;
        StringBuffer buf = new StringBuffer();
        for(ElneroEntity e : entities) {
            String in = left ? linkLeft() : linkRight();            
            Object obj = e.getDisplayValue();
            // The link reference is built from the entity's ID, so each cell links to that entity.
            String ref = "http://localhost:1/elnero/navigateTo/" + e.getID();
            in = in.replace("${link-reference}", ref);
            in = in.replace("${link-title}", obj == null ? "<null>" : escapeHtml(obj.toString()));
            // left is flipped after each entity, so after the loop it is false only when the count
            // is odd.
            buf.append(in);
            left = !left;
        }
        // Pad an unfinished row with an empty right cell
        if(!left) {
            buf.append(linkRight().replace("${link-reference}", "").replace("${link-title}", ""));
        }
        ret = buf.toString();
        return ret;
    }
}
