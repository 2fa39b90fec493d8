/*
 * Abstract Swing action base for commands that work on an entity registry. It holds an optional
 * registry and a default category. registry() falls back to EntityRegistry.getDefault() whenever
 * no registry was given. initPanels runs WizardUtilities.updatePanels on the wizard panels and
 * returns the array it was given.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import javax.swing.AbstractAction;

import org.openide.WizardDescriptor;

public abstract class EntityRegistryAction extends AbstractAction {
    private EntityRegistry _registry;
    private String _defaultCategory;

    public EntityRegistryAction(String name) {
        // The shorter constructors pass null for the registry and category.
        this(name, null);
    }

    public EntityRegistryAction(String name, EntityRegistry registry) {
        this(name, registry, null);
    }

    public EntityRegistryAction(String name, EntityRegistry registry, String category) {
        super(name);
        _registry = registry;
        _defaultCategory = category;
    }

    /**
     * The default registry is looked up on every call when none was supplied, not cached.
     */
    protected EntityRegistry registry(){
        if(_registry == null){
            return EntityRegistry.getDefault();
        }else{
            return _registry;
        }
    }
    
    /**
     * Returns the same array it received, so callers can use it inline.
     */
    protected WizardDescriptor.Panel[] initPanels(WizardDescriptor.Panel[] panels){
        WizardUtilities.updatePanels(panels);
        return panels;
    }

    /**
     * @return the _defaultCategory
     */
    public String getDefaultCategory() {
        return _defaultCategory;
    }

    /**
     * @param defaultCategory the _defaultCategory to set
     */
    public void setDefaultCategory(String defaultCategory) {
        _defaultCategory = defaultCategory;
    }
}
