/*
 * Turns a stored graph part, either an entity or a link, into one HTML document string for the
 * detail view by filling text templates with its values. Templates are read from paths under the
 * NetBeans config filesystem on first use and cached in fields of the one shared instance from
 * getDefault. render picks the entity or link layout, then concatenates style, header, photos,
 * link list or endpoints, notes and snippets sections, each built by string replace on ${...}
 * placeholders. Names, titles and notes pass through escapeHtml first, and the open or closed
 * state of each collapsible box comes from HtmlDetailViewSettings, keyed by a box name.
 */
package com.dalnono.elnero.detailview.html;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.DisplayInformationProvider;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.TypedPropertyBag;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.descriptor.TypeSpec;
import com.dalnono.elnero.typing.editing.AttachmentUtils;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.util.FileStore;
import com.dalnono.elnero.util.HtmlUtils;
import com.dalnono.elnero.util.StringUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

class HtmlDetailViewRenderer {
    /**
     * Created by the first getDefault call and reused after that, so the template caches below are
     * kept for as long as the class is loaded.
     */
    private static HtmlDetailViewRenderer _default;
    /**
     * Template texts, each null until its getter loads it; a missing file or IOException leaves
     * the field null, so the getter tries again on its next call.
     */
    private String _style;
    private String _snippet;
    private String _notes;
    private String _snippetGroup;
    private String _photo;
    private String _photoGroup;
    private String _linkGroup;
    private String _linkIncoming;
    private String _linkOutgoing;
    private String _endpoints;
    private String _linkLeft;
    private String _linkRight;
    private String _entityHeader;
    private String _linkHeader;
    /**
     * Set on each render call from the part's runtime type.
     */
    private boolean _isLink;

    /**
     * Lazy singleton: the first call constructs the instance and later calls return that same
     * object.
     */
    public static HtmlDetailViewRenderer getDefault() {
        if (_default == null) {
            _default = new HtmlDetailViewRenderer();
        }

        return _default;
    }
    
    private HtmlDetailViewRenderer() {
    }
    
    /**
     * The part is read from its graph's store, with its type's spec from the graph's registries.
     */
    public String render(GraphPart part) throws GraphStoreException {
        GraphID graphID = part.getGraphID();
        // The stored part's runtime type, ElneroLink or not, decides the layout below and the
        // casts applied to both the part and its ID.
        ElneroPart bag = GraphStoreHelper.getPart(part);
        _isLink = (bag instanceof ElneroLink);
        DisplayInformationProvider provider = bag;
        // The entity registry is needed in both layouts, because link endpoints are entities whose
        // display names come from it.
        EntityRegistry registry = EntityRegistry.forGraphID(graphID);
        
        String html;
        // Entity layout: header from the entity type's spec, then photos, incoming and outgoing
        // link lists, notes and snippets. Here part.getID() must be an EntityID.
        if (!_isLink) {
            html = "<html>" + 
                    style() + 
                    "<body>" + 
                    formatEntityHeader(registry, (ElneroEntity) bag, registry.get(bag.getTypeName())) + 
                    formatPhotos(bag) + 
                    formatLinks(graphID, registry, (EntityID) part.getID()) +
                    formatNotes(bag) +
                    formatSnippets(provider) +
                    "</body>" +
                    "</html>";
        }
        else {
            // Link layout: same sections, except the link list is replaced by the two endpoints,
            // the header spec comes from the graph's LinkRegistry and the ID must be a LinkID.
            html = "<html>" + 
                    style() + 
                    "<body>" + 
                    formatLinkHeader((ElneroLink) bag, LinkRegistry.forGraphID(graphID).get(bag.getTypeName())) + 
                    formatPhotos(bag) + 
                    formatEndpoints(graphID, registry, (LinkID) part.getID()) +
                    formatNotes(bag) +
                    formatSnippets(provider) +
                    "</body>" +
                    "</html>";
        }
        
        return html;
    }
    
    /**
     * Same lazy pattern as every template getter below: load once, cache the text, and on
     * IOException log it and return the null field.
     */
    private String entityHeader() {
        if(_entityHeader == null) {
            try {
                _entityHeader = load("Elnero/DetailView/HTMLEntityHeader");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _entityHeader;
    }
    
    private String linkHeader() {
        if(_linkHeader == null) {
            try {
                _linkHeader = load("Elnero/DetailView/HTMLLinkHeader");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _linkHeader;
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
    
    /**
     * The style template has a separate Mac OS X variant; the platform check runs only when
     * nothing is cached yet.
     */
    private String style() {
        if(_style == null) {
            try {
                if(isMacOSX()) {
                    _style = load("Elnero/DetailView/HTMLStyleMac");
                } else {
                    _style = load("Elnero/DetailView/HTMLStyle");
                }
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
    
    private String endpoints() {
        if(_endpoints == null) {
            try {
                _endpoints = load("Elnero/DetailView/HTMLEndpoints");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _endpoints;
    }
    
    /**
     * Resolves the path against the NetBeans config root and returns the file's whole text, or
     * null when no file exists there.
     */
    private static String load(String resource) throws IOException {
        FileObject fo = FileUtil.getConfigRoot().getFileObject(resource);
        if (fo != null) {
            return fo.asText();
        }
        return null;
    }   
    
    /**
     * The display type falls back to the raw type name when the registry has no spec. The display
     * value falls back to the literal <empty>, which escapeHtml turns into &lt;empty&gt;.
     */
    private String formatEntityHeader(EntityRegistry registry, ElneroEntity entity, TypeSpec spec) {
        String entityType = entity.getTypeName();
        String displayType = entityType;
        if (spec != null) {
            displayType = spec.getDisplayName();
        }

        // The display value is resolved through InheritanceHelper against the graph's entity
        // registry.
        Object value = InheritanceHelper.getDisplayValue(registry, entity);
        String displayValue = "<empty>";
        if (value != null) {
            displayValue = value.toString();
        }

        return entityHeader()
                .replace("${entity-display-value}", escapeHtml(displayValue.toString()))
                .replace("${entity-id}", entity.getID().toString())
                .replace("${entity-type}", escapeHtml(entityType))
                .replace("${entity-display-type}", escapeHtml(displayType));
    }

    /**
     * ${link-type} receives the link's elnero.link.transform.name value when the spec defines that
     * property and the link has a value, otherwise an empty string. ${link-display-type} receives
     * the spec's display name, or the raw type name without a spec.
     */
    private String formatLinkHeader(ElneroLink link, TypeSpec spec) {
        String transformName = "";
        String linkType = link.getTypeName();
        if (spec != null) {
            linkType = spec.getDisplayName();

            DisplayDescriptor descriptor = spec.getProperties().get("elnero.link.transform.name");
            if(descriptor != null) {
                Object transformValue = link.getValue(descriptor);
                if(transformValue != null) {
                    transformName = transformValue.toString();
                }
            }
        }

        // The display value here is resolved against LinkRegistry.getDefault().
        LinkRegistry registry = LinkRegistry.getDefault();
        Object value = InheritanceHelper.getDisplayValue(registry, link);
        String displayValue = "<empty>";
        if (value != null) {
            displayValue = value.toString();
        }

        return linkHeader()
                .replace("${link-display-value}", escapeHtml(displayValue))
                .replace("${link-id}", link.getID().toString())
                .replace("${link-type}", escapeHtml(transformName))
                .replace("${link-display-type}", escapeHtml(linkType));
    }
    
    /**
     * Returns an empty string when the provider has no display information. Otherwise items are
     * grouped by name and each group becomes one numbered box. For names A, B, A the result is two
     * boxes, A's holding two snippets. Numbers 1 and 2 follow the HashMap's key order, not the
     * input order.
     */
    private String formatSnippets(DisplayInformationProvider provider) {
        StringBuffer buff = new StringBuffer();
        
        if(provider.getDisplayInformation() != null && provider.getDisplayInformation().size() > 0) {
            int count = 1;
            
            Map<String, DisplayInformationCollection> map = new HashMap<String, DisplayInformationCollection>();
            
            // group the snippets by name
            for(DisplayInformation di : provider.getDisplayInformation()) {
                DisplayInformationCollection col = map.get(di.getName());
                if(col == null) {
                    col = new DisplayInformationCollection();
                    map.put(di.getName(), col);
                }
                col.add(di);
            }
            
            for(String type : map.keySet()) {
                // count++ yields 1-based box numbers, which also form the settings keys
                // snippetBox1, snippetBox2 and so on.
                String formatted = formatSnippetGroup(type, map.get(type), String.valueOf(count++));
                buff.append(formatted); 
            }
        }
        
        return buff.toString();
    }    
    
    /**
     * The box number keys the expand state, so a group's open or closed state follows its position
     * rather than its name.
     */
    private String formatSnippetGroup(String displayName, DisplayInformationCollection col, String boxNumber) {
        String html = snippetGroup()
                .replace("${snippet-title}", escapeHtml(displayName))
                .replace("${group-number}", boxNumber)
                .replace("${expand-value}", HtmlDetailViewSettings.getDisplayValue("snippetBox" + boxNumber))
                .replace("${expand-sign}", HtmlDetailViewSettings.getDisplaySign("snippetBox" + boxNumber));
        
        StringBuffer content = new StringBuffer();
        for(DisplayInformation info : col) {
            // Snippet values are inserted as given, without escapeHtml, so any markup in them
            // stays markup.
            content.append(snippet().replace("${snippet-body}", info.getValue()));
        }
        
        return html.replace("${content}", content.toString());
    }
    
    /**
     * Returns an empty string for null or empty notes. Notes are escaped first, then newlines
     * become <br>, so a<b followed by a newline and x becomes a&lt;b<br>x before
     * HtmlUtils.addHrefs runs on it.
     */
    private String formatNotes(ElneroPart part) {
        String notes = part.getNotes();
        String formattedNotes = "";
        if(!StringUtilities.isNullOrEmpty(notes)) {
            notes = HtmlUtils.addHrefs(escapeHtml(notes).replace("\n", "<br>"));
            formattedNotes = notes().replace("${notes}", notes)
                    .replace("${expand-value}", HtmlDetailViewSettings.getDisplayValue("noteBox"))
                    .replace("${expand-sign}", HtmlDetailViewSettings.getDisplaySign("noteBox"));
        }

        return formattedNotes;
    }

    /**
     * Only image attachments are shown; with none, the whole photo box is omitted.
     */
    private String formatPhotos(TypedPropertyBag bag) {
        List<Attachment> atts = AttachmentUtils.getImageAttachments(bag);
        
        String formatted = "";
        if(!atts.isEmpty()) {
            formatted = photoGroup()
                    .replace("${expand-value}", HtmlDetailViewSettings.getDisplayValue("photoBox"))
                    .replace("${expand-sign}", HtmlDetailViewSettings.getDisplaySign("photoBox"));
            StringBuffer buffer = new StringBuffer();
            for(Attachment att : atts) {
                try {
                    // Each attachment's file is fetched from the FileStore by id and referenced by
                    // its file URI. An attachment whose file is not found is logged and skipped,
                    // while the rest still render.
                    File file = FileStore.getDefault().get(att.getId());
                    String url = file.toURI().toASCIIString();

                    String title = att.getFileName();

                    buffer.append(photo()
                            .replace("${photo-image}", url)
                            .replace("${photo-title}", escapeHtml(title)));

                } catch (FileNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            formatted = formatted.replace("${content}", buffer);

        }
        
        return formatted;
    }
    
    /**
     * The counts decide which sections appear. With no links at all the result is an empty string,
     * and each incoming or outgoing sub-box is added only when its own count is positive. Incoming
     * entities come from getParents, outgoing ones from getChildren.
     */
    private String formatLinks(GraphID graphID, EntityRegistry registry, EntityID entityID) throws GraphStoreException {
        String formatted = "";
        GraphStructureReader reader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
                int inCount = reader.getIncomingLinkCount(entityID);
                int outCount = reader.getOutgoingLinkCount(entityID);
                int linkCount = inCount + outCount;

                if (linkCount > 0) {
                    formatted = linkGroup()
                            .replace("${expand-value}", HtmlDetailViewSettings.getDisplayValue("linkBox"))
                            .replace("${expand-sign}", HtmlDetailViewSettings.getDisplaySign("linkBox"));
                    StringBuffer linkContent = new StringBuffer();
                    if (inCount > 0) {
                        Iterable<ElneroEntity> in = GraphStoreHelper.getElneroEntities(graphID, reader.getParents(entityID));
                        String linkInContent = formatSubLinks(registry, in);
                        linkContent.append(linkIncoming()
                                .replace("${expand-value}", HtmlDetailViewSettings.getDisplayValue("linkInBox"))
                                .replace("${expand-sign}", HtmlDetailViewSettings.getDisplaySign("linkInBox"))
                                .replace("${content}", linkInContent));
                    }
                    if (outCount > 0) {
                        Iterable<ElneroEntity> out = GraphStoreHelper.getElneroEntities(graphID, reader.getChildren(entityID));
                        String linkOutContent = formatSubLinks(registry, out);
                        linkContent.append(linkOutoging()
                                .replace("${expand-value}", HtmlDetailViewSettings.getDisplayValue("linkOutBox"))
                                .replace("${expand-sign}", HtmlDetailViewSettings.getDisplaySign("linkOutBox"))
                                .replace("${content}", linkOutContent));
                    }
                    
                    formatted = formatted.replace("${content}", linkContent.toString());
                }            

        return formatted;
    }
    
    /**
     * Entities are laid out alternately with the left and right templates, starting with left.
     */
    private String formatSubLinks(EntityRegistry registry, Iterable<ElneroEntity> entities) {
        StringBuffer buffer = new StringBuffer();
        boolean odd = true;
        // alternate between the left and right templates
        for(ElneroEntity entity : entities) {
            String html = odd ? linkLeft() : linkRight();
            String ref = getEntityReference(entity);
            String name = escapeHtml(getEntityName(registry, entity));
            
            buffer.append(html
                    .replace("${link-reference}", ref)
                    .replace("${link-title}", name));
            
            odd = !odd;
        }
        
        // An odd count leaves odd false after the loop, so a blank right cell closes the row.
        // Three entities give left, right, left plus one empty right; zero entities add nothing.
        if(!odd) {
            buffer.append(linkRight()
                    .replace("${link-reference}", "")
                    .replace("${link-title}", ""));
        }
        
        return buffer.toString();
    }
    
    /**
     * Builds the navigation URL by appending the entity's ID to a fixed localhost prefix.
     */
    private String getEntityReference(ElneroEntity entity) {
        return "http://localhost:1/elnero/navigateTo/" + entity.getID();
    }
    
    /**
     * Falls back to the literal <null> when there is no display value; callers escape the result.
     */
    private String getEntityName(EntityRegistry registry, ElneroEntity entity) {
        Object value = InheritanceHelper.getDisplayValue(registry, entity);
        if(value == null)
            return "<null>";
        else
            return value.toString();
    }
    
    /**
     * Reads the link's source and target entity IDs from the structure reader and fills both
     * halves of the endpoints template. It shares the linkBox expand state with the entity link
     * list.
     */
    private String formatEndpoints(GraphID graphID, EntityRegistry registry, LinkID linkID) throws GraphStoreException {
        String formatted = "";
        LinkEntityIDs ends = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader().getEntities(linkID);
        formatted = endpoints()
                .replace("${expand-value}", HtmlDetailViewSettings.getDisplayValue("linkBox"))
                .replace("${expand-sign}", HtmlDetailViewSettings.getDisplaySign("linkBox"));
        
        ElneroEntity ent = GraphStoreHelper.getEntity(graphID, ends.getSourceID());
        String sourceRef = getEntityReference(ent);
        formatted = formatted.replace("${source-reference}", sourceRef)
                .replace("${source-id}", ent.getID().toString())
                .replace("${source-title}", escapeHtml(getEntityName(registry, ent)));
        
        ent = GraphStoreHelper.getEntity(graphID, ends.getTargetID());
        String targetRef = getEntityReference(ent);
        formatted = formatted.replace("${target-reference}", targetRef)
                .replace("${target-id}", ent.getID().toString())
                .replace("${target-title}", escapeHtml(getEntityName(registry, ent)));
        
        return formatted;
    }    

    /**
     * Replaces the five HTML-special characters with entities and keeps every other character;
     * null passes through as null. For example, Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Compares the os.name system property with Mac OS X, ignoring case; a missing property gives
     * false.
     */
    private static boolean isMacOSX() {
        String os = System.getProperty("os.name");
        return "Mac OS X".equalsIgnoreCase(os);
    } 
}
