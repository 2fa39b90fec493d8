/*
 * Adds a repository name to a TransformDescriptor built from an existing one, so descriptors read
 * from an archive can report the repository folder they came from.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.transform.descriptor.TransformDescriptor;

public class TransformDescriptorWrapper extends TransformDescriptor
{
    private String _repoName;

    public TransformDescriptorWrapper(TransformDescriptor desc, String repoName)
    {
        super(desc);
        _repoName = repoName;
    }

    public String getRepositoryName()
    {
        return _repoName;
    }
}
