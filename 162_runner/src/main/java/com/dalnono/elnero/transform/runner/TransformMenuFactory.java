/*
 * Supplies the menu entries for running transforms on a selection of nodes. getDefault asks the
 * global Lookup for a registered factory and falls back to a new DefaultTransformMenuFactory on
 * each call where none is found. Items form a tree through getChildren, and each carries an action
 * plus help and settings locations. The comparator orders items by display name.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.transform.runner.impl.DefaultTransformMenuFactory;

import java.util.Comparator;

import javax.swing.Action;

import org.openide.nodes.Node;
import org.openide.util.Lookup;

/**
 * A TransformMenuFactory is used to generate menu items for the transform
 * runner.
 * 
 */
public abstract class TransformMenuFactory
{
    public static String ACTION_CAN_REPEAT = "elnero.canRepeat";
    
    public static TransformMenuFactory getDefault()
    {
        Lookup l = Lookup.getDefault();
        TransformMenuFactory tpa = l.lookup(TransformMenuFactory.class);        
        if(tpa == null)
        {
            tpa = new DefaultTransformMenuFactory();
        }
        return tpa;
    }
    
    abstract public Item[] getMenuItems(Node[] nodes);
    
    public static abstract class Item
    {
        abstract public String getDisplayName();
        abstract public String getDescription();
        abstract public Item[] getChildren();
        abstract public Action getAction();
        abstract public String getHelpUrl();
        abstract public String getSettingsUrl();
    }
    
    public static class DisplayAscendingComparator implements Comparator<Item>
    {
        @Override
        public int compare(Item o1, Item o2)
        {
            // Uses case-sensitive String order, so "Zeta" sorts before "alpha"; a null display
            // name on either item throws NullPointerException.
            return o1.getDisplayName().compareTo(o2.getDisplayName());
        }        
    }
}
