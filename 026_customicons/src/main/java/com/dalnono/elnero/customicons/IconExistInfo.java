/*
 * Answers two questions about an icon name, each by one lookup in a different default registry,
 * with nothing cached between calls.
 */
package com.dalnono.elnero.customicons;

import com.dalnono.elnero.imgfactory.icons.IconResourceRegistry;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;

/**
 * Global information about installed icons.
 *
 */
public class IconExistInfo {
    public boolean exist(String iconName) {
        return IconRegistry.getDefault().exists(iconName);
    }
    
    public boolean isReadOnly(String iconName){
        // Read-only means the name is in the resource registry, whatever exist reports.
        return IconResourceRegistry.getDefault().exists(iconName);
    }
    
}
