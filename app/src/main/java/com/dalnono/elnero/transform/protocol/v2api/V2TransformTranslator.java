/*
 * Converts a v2 transform description into a v3 transform descriptor. Names and entity types are
 * rewritten into v3 form, copied info fields are set alongside fixed defaults (public, concrete,
 * not a template, no stealth level, a fixed help text), and default sets are found by the prefixed
 * name among the sets given to the constructor.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.transform.descriptor.EntityConstraint;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.Visibility;
import com.dalnono.elnero.transform.protocol.api.TransformTranslator;
import com.dalnono.elnero.transform.protocol.v2api.api.V2TransformInfo;

import java.net.URL;
import java.util.Set;

public class V2TransformTranslator extends TransformTranslator<V2TransformInfo> {
    
    public V2TransformTranslator(Set<TransformSet> sets) {
        super(sets);
    }
    
    @Override
    public TransformDescriptor translate(V2TransformInfo info, URL serverURL) {
        TransformDescriptor descriptor = new TransformDescriptor(
            getV3Name(info.getName()),
            null,
            translate(info.getInputs()),
            ProtocolVersion.V2_0
        );
        
        // These flags are the same for every v2 transform and are not read from the info.
        descriptor.setAbstract(false);
        descriptor.setAuthor(info.getAuthor());
        descriptor.setDescription(info.getDescription());
        descriptor.setDisclaimer(info.getDisclaimer());
        descriptor.setDisplayName(info.getDisplayName());
        descriptor.setHelpUrl(info.getHelpUrl());
        descriptor.setLocationRelevance(info.getLocationRelevance());
        descriptor.setOwner(info.getOwner());
        descriptor.setRequireDisplayInfo(false);
        descriptor.setTemplate(false);
        descriptor.setVersion(info.getVersion());
        descriptor.setVisibility(Visibility.Public);
        descriptor.setHelpText("Click on the link above for help about this transform");
        // The authenticator is copied as given, with no conversion here.
        descriptor.setAuthenticator(info.getAuthenticator());
        descriptor.setStealthLevel(null);
        // The single input type and each output type go through the same v2-to-v3 type mapping as
        // the matching rules, so constraints and matching refer to the same type names.
        String entityType = V2EntitySpecTranslator.getDefault().getV3TypeName(info.getInputEntityType());
        descriptor.setInputConstraint(new EntityConstraint(entityType));
        for (String outputType : info.getOutputEntityTypes()) {
            descriptor.getOutputEntities().add(V2EntitySpecTranslator.getDefault().getV3TypeName(outputType));
        }
        descriptor.setDefaultSets(findSets(descriptor.getName()));
        return descriptor;
    }
    
    public String getV3Name(String v2Name) {
        // V2 names get a fixed prefix, so "X" becomes "dalnono.v2.X"; the set lookup below uses
        // this prefixed name.
        return "dalnono.v2." + v2Name;
    }
}
