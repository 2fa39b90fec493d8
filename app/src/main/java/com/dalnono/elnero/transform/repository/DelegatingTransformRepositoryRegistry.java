/*
 * Joins the file-system registry with the transform-source repository, which answers to the
 * repository name "Generated". Lookups try the file system first, find merges both result sets,
 * and removal goes only to the file system.
 */
package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformFilter;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;

import java.io.IOException;
import java.util.Set;

public class DelegatingTransformRepositoryRegistry extends TransformRepositoryRegistry {

    private final FSTransformRepositoryRegistry fsRegistry;
    private final TransformSourceTransformRepository txSourceRepository;
    public DelegatingTransformRepositoryRegistry(){
        fsRegistry = new FSTransformRepositoryRegistry();
        txSourceRepository = new TransformSourceTransformRepository();
    }
    
    /**
     * A file-system definition shadows a generated one with the same name, because the
     * transform-source repository is asked only when the file system finds nothing.
     */
    public TransformDefinition findTransform(String uniqueName) {
        TransformDefinition transform = fsRegistry.findTransform(uniqueName);
        if (transform == null) {
            transform = txSourceRepository.get(uniqueName);
        }
        return transform;
    }

    // the "Generated" repository is served by the transform source repository, all others by the file system
    @Override
    public TransformRepository getRepository(String name) {
        return "Generated".equals(name) ? txSourceRepository : fsRegistry.getRepository(name);
    }

    @Override
    public TransformRepository getOrCreateRepository(String name) throws IOException {
        return "Generated".equals(name) ? txSourceRepository : fsRegistry.getOrCreateRepository(name);
    }

    public Set<TransformDefinition> find(TransformFilter filter) {
        // Adding to this set is possible because the file-system registry builds a new HashSet on
        // every find call.
        Set<TransformDefinition> transforms = fsRegistry.find(filter);
        transforms.addAll(txSourceRepository.find(filter));
        return transforms;
    }

    /**
     * Only file-system repositories are asked, so a definition served by the "Generated"
     * repository cannot be removed through this method.
     */
    public boolean removeTransform(String name) {
        return fsRegistry.removeTransform(name);
    }

}
