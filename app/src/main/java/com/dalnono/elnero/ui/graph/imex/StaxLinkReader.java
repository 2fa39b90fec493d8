/*
 * Reads one link element from a StAX stream and turns it into an ElneroLink, showing a running
 * count of links loaded. readLink takes the type, optional id and reversed flag from the start
 * tag, then advances the cursor to the Properties child. It creates the link there and hands the
 * cursor to attachProperties. attachProperties reads each Property's Value text into the link,
 * converts it to the property's type and first defines a descriptor when the link lacks one. Both
 * methods advance the same reader, so on return the cursor sits on the ElneroLink end tag.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.util.BulkStatusDisplayer;
import com.dalnono.elnero.util.XMLEscapeUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.openide.util.Exceptions;

/**
 * Reads one ElneroLink element from a StAX stream whose cursor sits on that element's start tag,
 * and shows a running count of links loaded.
 */
public class StaxLinkReader {
    /**
     * Used to warn about property types that the TypeRegistry cannot resolve.
     */
    private static final Logger LOG = Logger.getLogger(StaxLinkReader.class.getName());

    /**
     * Cursor shared with the caller; each call moves it forward, so the read order must follow the
     * document order.
     */
    private final XMLStreamReader _reader;
    private final LinkFactory _factory;
    private final BulkStatusDisplayer _statusDisplayer;

    public StaxLinkReader(XMLStreamReader reader) {
        _factory = LinkFactory.getDefault();
        _reader = reader;
        // The %d receives the count, which goes up by one on each readLink call.
        _statusDisplayer = new BulkStatusDisplayer("Loading links (%d)");
    }

    /**
     * Consumes events up to and including the ElneroLink end tag. Returns null when no Properties
     * child appears, since the link is only created on reaching that element.
     */
    public ElneroLink readLink() throws IOException, XMLStreamException {
        // Counted before any parsing, so a link whose read later throws still adds to the count.
        _statusDisplayer.increment();
        String type = StaxHelper.getRequiredAttribute(_reader, "type");
        String id = StaxHelper.getOptionalAttribute(_reader, "id", null);
        String reversed = StaxHelper.getOptionalAttribute(_reader, "reversed", null);
        // The id is optional; without it the factory is called without a LinkID.
        LinkID guid = id != null ? LinkID.parse(id) : null;
        
        ElneroLink link = null;
        // A do-while, so the first next() moves off the ElneroLink start tag before any element
        // test.
        do{
            _reader.next();
            // Only the first Properties element builds the link; any later one is skipped event by
            // event until the closing ElneroLink tag.
            if(link == null){
                if (StaxHelper.isStartElement(_reader, "Properties")) {
                    if(guid != null) {
                        link = _factory.createInstance(type, guid, false);
                    } else {
                        link = _factory.createInstance(type, false);
                    }
                    attachProperties(link);
                    // The comparison ignores case, so "TRUE" or "True" set reversed; a missing or
                    // other value leaves the link unchanged, and this runs after the properties
                    // are attached.
                    if(reversed != null && reversed.toLowerCase().equals("true"))
                        link.setReversed(true);
                }
            }
        } while(!StaxHelper.isEndElement(_reader, "ElneroLink"));
        
        return link;
    }

    /**
     * Expects the cursor on the Properties start tag and stops on its end tag; readLink's next()
     * then moves past that end tag.
     */
    private void attachProperties(ElneroLink link) throws XMLStreamException, IOException {
        PropertyDescriptorCollection linkProps = link.getProperties();
        PropertyDescriptor pd;
        do {
            _reader.next();
            if (StaxHelper.isStartElement(_reader, "Property")) {
                String name = StaxHelper.getRequiredAttribute(_reader, "name");
                
                // A descriptor the link already has wins, so the element's type and flag
                // attributes are read only for names the link does not know.
                pd = linkProps.get(name);
                if(pd == null){
                    // Property unknown to the link: define it from the element's attributes
                    String type = StaxHelper.getRequiredAttribute(_reader, "type");
                    TypeDescriptor td = TypeRegistry.getDefault().getType(type);
                    if(td == null){
                        // pd stays null, so this Property's Value is skipped and the loop moves on
                        // to the next Property.
                        LOG.log(Level.WARNING, "Unknown type in loaded graph: {0}", type);
                    } else {
                        String displayName = StaxHelper.getOptionalAttribute(_reader, "displayName", null);
                        boolean hidden = StaxHelper.getBooleanAttribute(_reader, "hidden", false);
                        // An absent attribute means nullable true, hidden false and readonly
                        // false.
                        boolean nullable = StaxHelper.getBooleanAttribute(_reader, "nullable", true);
                        boolean readonly = StaxHelper.getBooleanAttribute(_reader, "readonly", false);

                        pd = new PropertyDescriptor(td.getType(), name, displayName);
                        pd.setHidden(hidden);
                        pd.setNullable(nullable);
                        pd.setReadonly(readonly);
                        linkProps.add(pd);
                    }
                }
                
                if(pd != null){
                    // getElementText reads the Value text and leaves the cursor on the Value end
                    // tag, so the loop continues from there.
                    StaxHelper.skipToElement(_reader, "Value");
                    String valueString = XMLEscapeUtils.unescapeUnicode(_reader.getElementText());
                    try{
                        Object value = Converter.convertFrom(valueString, pd.getType());
                        link.setValue(pd, value);
                    }catch(Exception ex){
                        // When conversion or setValue throws, the type's default value is stored;
                        // if the type is not registered, the property is left unset.
                        Exceptions.printStackTrace(ex);
                        TypeDescriptor type = TypeRegistry.getDefault().getType(pd.getType());
                        if(type != null){
                            link.setValue(pd, type.getDefaultValue());
                        }
                    }
                }
            }
        } while (!StaxHelper.isEndElement(_reader, "Properties"));
    }
}
