/*
 * Plugs into GraphML parsing so that each "ElneroEntity" node is first checked against the search
 * text and only then turned into an entity. Each entity built that way is checked against the
 * requested type, including inherited types. If its snippet is non-empty, the entity is added to
 * the shared result. The cancel flag is checked both before reading a node and before handling its
 * data.
 */
package com.dalnono.elnero.find.files.impl;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.find.files.FindInFilesInput;
import com.dalnono.elnero.find.files.FindInFilesResult;
import com.dalnono.elnero.ui.graph.imex.AbstractElneroInputHandler;
import com.dalnono.elnero.ui.graph.imex.EntityInputHandlerProvider;
import com.dalnono.elnero.ui.graph.imex.ElneroEntityIO;
import com.dalnono.elnero.util.StringUtilities;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

import dalrarel.A.D.w;
import dalrarel.A.H.B.B.F;
import dalrarel.A.H.B.B.R;
import dalrarel.A.H.B.B.Z;
import dalrarel.A.H.B.B.d;

public class FindEntityInputHandlerProvider extends EntityInputHandlerProvider
{
    private FindInFilesInput _input;
    private FindInFilesResult _result;
    private EntityRegistry _registry;
    /**
     * Built once per provider from the default registry and the input, and reused for every entity
     * in the file.
     */
    private SnippetBuilder _snippetBuilder;
    private AtomicBoolean _cancelled;

    public FindEntityInputHandlerProvider(EntityFactory factory, ElneroEntityIO reader, FindInFilesInput input, FindInFilesResult result, AtomicBoolean cancelled)
    {
        super(factory, reader);
        _input = input;
        _result = result;
        _registry = EntityRegistry.getDefault();
        _snippetBuilder = new SnippetBuilder(_registry, _input);
        _cancelled = cancelled;
    }

    /**
     * Each parse gets an EntityInputHandler wired to the data acceptor below, and is set up from
     * the key definition taken from the argument.
     */
    protected d getInputHandler(F e) throws Z
    {
        R inputHandler = new EntityInputHandler();
        inputHandler.setDataAcceptor(getDataAcceptor(e));
        inputHandler.initializeFromKeyDefinition(e.B(), e.C());
        return inputHandler;
    }

    protected dalrarel.A.A.F getDataAcceptor(F e)
    {
        return new w()
        {
            // Entities that fail the type check, or whose snippet is null or empty, are dropped
            // without a part.
            public void set(Object nodeOrEdge, Object data)
            {
                if(_cancelled.get())
                {
                    return;
                }

                if (data instanceof ElneroEntity)
                {
                    ElneroEntity entity = (ElneroEntity) data;
                    if (!isValidType(entity))
                    {
                        return;
                    }

                    String snippet = _snippetBuilder.buildSnippet(entity);
                    if (!StringUtilities.isNullOrEmpty(snippet))
                    {
                        FindInFilesResult.Part entityPart = new FindInFilesResult.Part();
                        entityPart.setPart(entity);
                        entityPart.setMatchSnippet(snippet);
                        // Adds straight to the result passed in by the searcher, so matches build
                        // up during the parse.
                        _result.getMatchedParts().add(entityPart);
                    }
                }
            }
        };
    }

    /**
     * The type check passes when no type is requested or the type names are equal. Otherwise the
     * requested type must appear in the entity's inheritance list. For example, a request for type
     * A accepts an entity of type B only if A is in B's inheritance list.
     */
    private boolean isValidType(ElneroEntity entity)
    {
        String inputType = _input.getEntityType();
        String entityType = entity.getTypeName();
        
        if(StringUtilities.isNullOrEmpty(inputType) || inputType.equals(entityType))
        {
            return true;
        }

        List inheritanceList = InheritanceHelper.getInheritanceList(_registry, entityType);
        return inheritanceList != null && inheritanceList.contains(inputType);
    }

    private class EntityInputHandler extends AbstractElneroInputHandler
    {
        public String getNodeLocalName()
        {
            return "ElneroEntity";
        }

        @Override
        public ElneroEntity read(Node node) throws Z
        {
            if(_cancelled.get())
            {
                return null;
            }

            if (_input.isRegex())
            {
                if (_input.matches(node.getTextContent()))
                {
                    return getReader().read(node, getFactory());
                }
            }
            else
            {
                String text = _input.getText();
                // Plain text is always compared case-insensitively here, whatever the
                // case-sensitive setting, and empty text accepts every node.
                if(StringUtilities.isNullOrEmpty(text) || node.getTextContent().toLowerCase().contains(text.toLowerCase()))
                {
                    return getReader().read(node, getFactory());
                }
            }
            return null;
        }
    }
}
