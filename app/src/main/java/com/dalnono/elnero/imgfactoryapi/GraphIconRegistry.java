package com.dalnono.elnero.imgfactoryapi;

/**
 * Special iconregistry that is associated with a specific graph
 */
public class GraphIconRegistry extends CompositeIconRegistry {

    /**
     * This is the same instance passed to super as the second read registry.
     */
    private final MemoryIconRegistry memoryRegistry;

    /**
     * Default registry will be put in first, followed by the memory registry.
     * @param memoryIconRegistry the memory icon registry to read from after the default registry
     */
    public GraphIconRegistry(MemoryIconRegistry memoryIconRegistry) {
        // The default registry is first, so it is read first and also becomes the write delegate.
        // Memory icons are only reached when the default registry has no match.
        super(IconRegistry.getDefault(), memoryIconRegistry);
        this.memoryRegistry = memoryIconRegistry;
    }

    public MemoryIconRegistry getMemoryIconRegistry() {
        return memoryRegistry;
    }
}
