/*
 * Filters link elements for a find-in-files search while a graph file is read, and records the
 * links that match. The inner LinkInputHandler first tests the raw text of each ElneroLink
 * element. Only elements that pass are fully read. The data acceptor then asks SnippetBuilder for
 * a snippet and appends a Part to the shared result. One AtomicBoolean is checked at both stages,
 * so a cancelled search stops both reading and recording.
 */
package com.dalnono.elnero.find.files.impl;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.find.files.FindInFilesInput;
import com.dalnono.elnero.find.files.FindInFilesResult;
import com.dalnono.elnero.ui.graph.imex.AbstractElneroInputHandler;
import com.dalnono.elnero.ui.graph.imex.LinkInputHandlerProvider;
import com.dalnono.elnero.ui.graph.imex.ElneroLinkIO;
import com.dalnono.elnero.util.StringUtilities;

import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

import dalrarel.A.D.w;
import dalrarel.A.H.B.B.F;
import dalrarel.A.H.B.B.R;
import dalrarel.A.H.B.B.Z;
import dalrarel.A.H.B.B.d;

public class FindLinkInputHandlerProvider extends LinkInputHandlerProvider{
    private FindInFilesInput _input;
    private FindInFilesResult _result;
    private LinkRegistry _registry;
    private SnippetBuilder _snippetBuilder;
    private AtomicBoolean _cancelled;

    /**
     * Input, result and the cancellation flag are stored by reference, so whoever cancels the
     * search must hold this same flag object.
     */
    public FindLinkInputHandlerProvider(ElneroLinkIO reader, FindInFilesInput input, FindInFilesResult result, AtomicBoolean cancelled) {
        super(reader);
        _input = input;
        _result = result;
        _registry = LinkRegistry.getDefault();
        // One builder serves every link read by this provider and reuses the search text it
        // prepared once.
        _snippetBuilder = new SnippetBuilder(_registry, _input);
        _cancelled = cancelled;
    }
    
    @Override
    protected d getInputHandler(F event) throws Z {
        // The handler gets its data acceptor before it is initialized from the event.
        R handler = new LinkInputHandler();
        handler.setDataAcceptor(getDataAcceptor(event));
        handler.initializeFromKeyDefinition(event.B(), event.C());
        return handler;
    }
    
    @Override
    protected dalrarel.A.A.F getDataAcceptor(F event) {
        return new w() {
            @Override
            public void set(Object node, Object link) {
                // After cancellation, matched links are dropped without building a snippet.
                if(!_cancelled.get()) {
                    if (link instanceof ElneroLink) {
                        // When we get to the Link tag, this method is called with the populated ElneroLink object
                        ElneroLink elneroLink = (ElneroLink) link;
                        String snippet = _snippetBuilder.buildSnippet(elneroLink);
                        // An empty snippet means none of the fields enabled in the input matched,
                        // so the link is not recorded. With empty search text the snippet is
                        // "<everything>", and every link read is kept.
                        if (!StringUtilities.isNullOrEmpty(snippet)) {
                            FindInFilesResult.Part part = new FindInFilesResult.Part();
                            part.setPart(elneroLink);
                            part.setMatchSnippet(snippet);
                            
                            _result.getMatchedParts().add(part);
                        }
                    }
                }
            }
        };
    }
    
    private class LinkInputHandler extends AbstractElneroInputHandler {
        @Override
        public String getNodeLocalName() {
            return "ElneroLink";
        }

        @Override
        public ElneroLink read(Node node) throws Z {
            if(!_cancelled.get()) {
                // In regex mode the whole text content of the element, including any nested
                // elements, goes to the input's matcher.
                if(_input.isRegex()) {
                    if(_input.matches(node.getTextContent())) {
                        return getReader().read(node);
                    }
                }
                else {
                    String text = _input.getText();
                    // This plain test lowercases both sides whatever the case-sensitive flag says;
                    // SnippetBuilder applies that flag afterwards. Null or empty text accepts
                    // every link.
                    if (StringUtilities.isNullOrEmpty(text) || node.getTextContent().toLowerCase().contains(text.toLowerCase())) {
                        return getReader().read(node);
                    }
                }
            }
            
            // Null is returned when the search is cancelled or the text does not match, and the
            // full read is skipped.
            return null;
        }
    }
}
