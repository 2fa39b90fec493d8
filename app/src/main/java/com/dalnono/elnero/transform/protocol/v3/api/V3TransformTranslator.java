package com.dalnono.elnero.transform.protocol.v3.api;

import com.dalnono.elnero.transform.descriptor.ConditionalInputConstraint;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformInputType;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.Visibility;
import com.dalnono.elnero.transform.protocol.api.TransformTranslator;

import java.net.URL;
import java.util.Arrays;
import java.util.Set;

/**
 * Turns a version 3 transform into a local descriptor: the name gets the same prefix as version 2
 * names, and the input constraint says whether it runs per entity or on the graph.
 */
public class V3TransformTranslator extends TransformTranslator<V3TransformInfo> {

    public V3TransformTranslator(Set<TransformSet> sets) {
        super(sets);
    }

    @Override
    public TransformDescriptor translate(V3TransformInfo info, URL serverURL) {
        // The name is prefixed, so "Foo" becomes "dalnono.v2.Foo". Default sets are looked up by
        // this prefixed name.
        TransformDescriptor descriptor = new TransformDescriptor(getV3Name(info.getName()), null, translate(info.getInputs()), ProtocolVersion.V3_0);
        descriptor.setAbstract(false);
        descriptor.setAuthor(info.getAuthor());
        descriptor.setDescription(info.getDescription());
        descriptor.setDisclaimer(info.getDisclaimer());
        descriptor.setDisplayName(info.getDisplayName());
        descriptor.setHelpUrl(info.getHelpUrl());
        descriptor.setOwner(info.getOwner());
        descriptor.setRequireDisplayInfo(false);
        descriptor.setTemplate(false);
        descriptor.setVersion(info.getVersion());
        // Visibility, abstractness and template are fixed here, not read from the info.
        descriptor.setVisibility(Visibility.Public);
        descriptor.setAuthenticator(info.getAuthenticator());
        // A null input type means per entity. Any other must match a TransformInputType constant
        // by name, or valueOf throws IllegalArgumentException.
        TransformInputType inputType = info.getInputType() == null ? TransformInputType.ENTITY : TransformInputType.valueOf(info.getInputType().name());
        descriptor.setInputConstraint(new ConditionalInputConstraint(inputType, info.getInputEntityTypes()));
        descriptor.getOutputEntities().addAll(Arrays.asList(info.getOutputEntityTypes()));
        descriptor.setDefaultSets(findSets(descriptor.getName()));
        return descriptor;
    }

    @Override
    public String getV3Name(String v2Name) {
        return "dalnono.v2." + v2Name;
    }
}
