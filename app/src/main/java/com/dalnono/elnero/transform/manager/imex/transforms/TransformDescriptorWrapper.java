/*
 * A copy of a TransformDescriptor that also records which repository it came from, so the importer
 * can put it back into that repository.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.transform.descriptor.TransformDescriptor;

public class TransformDescriptorWrapper extends TransformDescriptor {
    private String _repoName;

    public TransformDescriptorWrapper(TransformDescriptor descriptor, String repoName) {
        super(descriptor);
        _repoName = repoName;
    }

    public String getRepositoryName() {
        return _repoName;
    }
}
