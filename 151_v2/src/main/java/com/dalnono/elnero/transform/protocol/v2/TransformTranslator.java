/*
 * Converts a V2 TransformInfo into a TransformDescriptor for the client. The name gets a prefix
 * through getV3Name, each input becomes a property descriptor, and entity type names pass through
 * EntitySpecTranslator. Default set membership comes from the TransformSet collection given to the
 * constructor. The static getV2Name and getV3Name convert between the two name forms, each undoing
 * the other.
 */
package com.dalnono.elnero.transform.protocol.v2;

import com.dalnono.elnero.transform.descriptor.EntityConstraint;
import com.dalnono.elnero.transform.descriptor.PersistenceMode;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.Visibility;
import com.dalnono.elnero.transform.protocol.v2.api.TransformInfo;
import com.dalnono.elnero.transform.protocol.v2.api.TransformInputDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class TransformTranslator {

    /**
     * Sets searched by findSets. The constructor stores the caller's set by reference without
     * copying it, so later changes to that set are seen here.
     */
    private Set<TransformSet> _sets;

    public TransformTranslator(Set<TransformSet> sets) {
        _sets = sets;
    }

    public TransformDescriptor translate(TransformInfo tip, URL baseUrl) {
        // The adapter class name ties the descriptor to the V2 remote adapter. The V3 name ("Foo"
        // becomes "dalnono.v2.Foo") is also the key that findSets matches against.
        TransformDescriptor descriptor = new TransformDescriptor(RemoteTransformAdapterV2.class.getName(),
                getV3Name(tip.getName()), null, translate(tip.getInputs()));

        descriptor.setAbstract(false);
        descriptor.setAuthor(tip.getAuthor());
        descriptor.setDescription(tip.getDescription());
        descriptor.setDisclaimer(tip.getDisclaimer());
        descriptor.setDisplayName(tip.getDisplayName());
        descriptor.setHelpUrl(tip.getHelpUrl());
        descriptor.setLocationRelevance(tip.getLocationRelevance());
        descriptor.setOwner(tip.getOwner());
        descriptor.setRequireDisplayInfo(false);
        descriptor.setTemplate(false);
        descriptor.setVersion(tip.getVersion());
        descriptor.setVisibility(Visibility.Public);
        
        descriptor.setHelpUrl(baseUrl.getProtocol() + "://" + baseUrl.getHost() + "/cgi-bin/transformhelp.pl?transform=" + tip.getName());
        descriptor.setHelpText("Click on the link above for help about this transform");
        descriptor.setStealthLevel(null);

        // A V2 transform declares a single input entity type, so the constraint names one V3 type.
        String v3TypeName = EntitySpecTranslator.getV3TypeName(tip.getInputEntityType());
        descriptor.setInputConstraint(new EntityConstraint(v3TypeName));
        
        for (String entd : tip.getOutputEntityTypes()) {
            descriptor.getOutputEntities().add(EntitySpecTranslator.getV3TypeName(entd));
        }
        
        // This runs after the descriptor name is set, because set membership is looked up by the
        // V3 name.
        descriptor.setDefaultSets(findSets(descriptor.getName()));
        return descriptor;
    }

    /**
     * Collects the name of every set that contains the given transform name; returns an empty
     * array when none match.
     */
    private String[] findSets(String transform) {
        List<String> ret = new ArrayList<String>();
        for (TransformSet set : _sets) {
            if(set.contains(transform))
                ret.add(set.getName());
        }
        return ret.toArray(new String[ret.size()]);
    }

    public static String getV2Name(String v3Name) {
        // Strips the 11-character prefix added by getV3Name, so "dalnono.v2.Foo" gives "Foo"; a
        // shorter name throws StringIndexOutOfBoundsException.
        return v3Name.substring(11);
    }

    public static String getV3Name(String v2Name) {
        return "dalnono.v2." + v2Name;
    }

    private static DisplayDescriptorCollection translate(Set<TransformInputDescriptor> inputs) {
        DisplayDescriptorCollection ret = new DisplayDescriptorList();
        for (TransformInputDescriptor input : inputs) {
            TransformPropertyDescriptor property = new TransformPropertyDescriptor(input.getType(), input.getName(), input.getDisplayName());
            property.setDescription(input.getDescription());
            property.setDefaultValue(input.getDefaultValue());
            property.setHidden(false);
            // An input that is not required becomes nullable; every other flag is given a fixed
            // value.
            property.setNullable(!input.isRequired());
            property.setReadonly(false);
            property.setAbstract(false);
            property.setPersistence(PersistenceMode.Normal);
            property.setVisibility(Visibility.Public);
            ret.add(property);
        }
        return ret;
    }

}
