/*
 * Extension filter built from a GraphFileType's extension and description. It keeps the type so a
 * chosen filter leads back to it.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.util.FileExtensionFileFilter;

public class GraphFileFilter extends FileExtensionFileFilter {
    private final GraphFileType _type;
    
    public GraphFileFilter(GraphFileType type) {
        super(type.getExtension(), type.getDescription());
        _type = type;
    }
    
    public GraphFileType getType() {
        return _type;
    }
}
