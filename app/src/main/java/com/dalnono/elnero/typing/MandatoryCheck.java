package com.dalnono.elnero.typing;

public class MandatoryCheck {
    private MandatoryCheck() {
    }
    
    /**
     * Collects non-nullable properties whose value in the data source is null. The constructor is
     * private, so this method is static and needs no instance.
     */
    public static PropertyDescriptorCollection getMissingProperties(PropertyDescriptorCollection properties, DataSource dataSource) {
        PropertyDescriptorCollection missing = new PropertyDescriptorList();
        for (PropertyDescriptor pd : properties) {
            if(!pd.isNullable() && dataSource.getValue(pd) == null) {
                missing.add(pd);
            }
        }
        return missing;
    }
}
