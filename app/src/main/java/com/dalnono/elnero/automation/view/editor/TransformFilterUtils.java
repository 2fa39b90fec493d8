package com.dalnono.elnero.automation.view.editor;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Static helpers for filtering a server's transforms by input entity type.
 */
public class TransformFilterUtils {

    private TransformFilterUtils(){

    }

    /**
     * @param tas the transform server whose transforms are listed
     * @param selectedType the input entity type to filter by
     * @return the transforms of the server that accept the given input type
     */
    public static List<TransformDefinition> getTransforms(TransformServerInfo tas, String selectedType){
        TransformRepositoryRegistry repoReg = TransformRepositoryRegistry.getDefault();
        TransformRepository remoteRepo = repoReg.getRepository(tas.getDefaultRepository());
        Set<TransformDefinition> allTransformsForInputType = remoteRepo.find(new TransformsByInputFilter(selectedType));
        List<TransformDefinition> tasTransforms = new ArrayList<>();
        Set<String> availableTasTransforms = tas.getTransforms();
        for(TransformDefinition transform : allTransformsForInputType){
            if(availableTasTransforms.contains(transform.getName())){
                tasTransforms.add(transform);
            }
        }
        return tasTransforms;
    }

    /**
     * Anything other than an entity spec, such as "<Any>" or null, maps to the type of
     * "elnero.Unknown", which must be registered or this throws.
     */
    public static String getSelectedType(Object option){
        ElneroEntitySpec selectedEntityType;
        if (option instanceof ElneroEntitySpec){
            selectedEntityType = (ElneroEntitySpec) option;
        }else {
            selectedEntityType = EntityRegistry.getDefault().get("elnero.Unknown");
        }
        return selectedEntityType.getTypeName();
    }
}
