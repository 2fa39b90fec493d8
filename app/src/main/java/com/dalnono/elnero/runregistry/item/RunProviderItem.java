/*
 * Describes one runnable entry: names, icon and look-and-feel prefix, context and toolbar actions,
 * which components show it, expansion and page hints, and change notification.
 */
package com.dalnono.elnero.runregistry.item;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

public interface RunProviderItem {
    static final String PROP_ITEM_CHANGED = "run.provider.item.changed";
    /**
     * Component keys matching the two named in the javadoc of RunProvider.getItems.
     */
    static final String COMPONENT_RUN_VIEW = "run-view";
    static final String COMPONENT_CONTEXT_MENU = "context-menu";
    
    String getName();

    String getDisplayName();

    String getDescription();

    Icon getIcon();

    String getLafPrefix();

    boolean isExpandedByDefault();

    List<Action> getContextActions();

    List<Action> getToolbarActions();

    boolean isShowIn(String component);

    boolean isRememberPage();
    
    void addPropertyChangeListener(PropertyChangeListener listener);
    
    void removePropertyChangeListener(PropertyChangeListener listener);
}
