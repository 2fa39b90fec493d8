/*
 * Base class for turning a TransformInfo subtype and its URL into a TransformDescriptor;
 * subclasses supply the translation and v3 naming. findSets searches the transform sets given at
 * construction for every set that names a transform. A static helper converts input descriptors
 * into a display descriptor list.
 */
package com.dalnono.elnero.transform.protocol.api;

import com.dalnono.elnero.transform.descriptor.PersistenceMode;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.Visibility;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;

import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

public abstract class TransformTranslator<T extends TransformInfo>
{
    private final Set<TransformSet> _sets;

    public TransformTranslator(Set<TransformSet> sets) {
        _sets = sets;
    }

    public abstract TransformDescriptor translate(T info, URL url);

    /**
     * Returns an empty array when no set contains the transform. The order follows the iteration
     * order of the given set.
     */
    protected String[] findSets(String transform) {
        ArrayList sets = new ArrayList<String>();
        for (TransformSet set : _sets) {
            if (set.contains(transform))
                sets.add(set.getName());
        }
        return (String[]) sets.toArray(new String[sets.size()]);
    }

    /**
     * Names shorter than 11 characters make substring throw StringIndexOutOfBoundsException.
     */
    public static String getV2Name(String v3Name) {
        // drops the fixed-length prefix of the v3 name
        return v3Name.substring(11);
    }

    public abstract String getV3Name(String v2Name);
    
    /**
     * Output order follows the input set's iteration order, which is insertion order for the sets
     * returned by TransformInfo.getInputs.
     */
    public static DisplayDescriptorCollection translate(Set<TransformInputDescriptor> inputs) {
        DisplayDescriptorList list = new DisplayDescriptorList();
        for (TransformInputDescriptor input : inputs) {
            TransformPropertyDescriptor dd = new TransformPropertyDescriptor(input.getType(), input.getName(), input.getDisplayName());
            // TransformInputDescriptor.getDescription returns the display name, so this
            // description always equals the display name.
            dd.setDescription(input.getDescription());
            dd.setDefaultValue(input.getDefaultValue());

            dd.setHidden(false);
            // Nullable is the inverse of required. The flags set after this line have the same
            // fixed values for every input.
            dd.setNullable(!input.isRequired());
            dd.setPopup(input.isPopup());
            dd.setReadonly(false);
            dd.setAbstract(false);
            dd.setPersistence(PersistenceMode.Normal);
            dd.setVisibility(Visibility.Public);
            dd.setAuth(input.isAuth());
            dd.setGlobal(input.isGlobal());
            
            list.add(dd);
        }
        return list;
    }
}
