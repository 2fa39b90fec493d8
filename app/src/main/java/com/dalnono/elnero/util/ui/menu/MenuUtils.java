/*
 * Splits long menus by nesting; callers keep adding items to whatever menu this returns.
 */
package com.dalnono.elnero.util.ui.menu;

public class MenuUtils {
    private MenuUtils() {
    }
    
    /**
     * With count 10, a menu already holding 10 entries gets a More submenu appended and returned;
     * count 0 throws ArithmeticException.
     */
    public static javax.swing.JMenu overflowIfNeeded(javax.swing.JMenu currentMenu, int count) {
        int componentCount = currentMenu.getMenuComponentCount();
        if(componentCount > 0 && componentCount % count == 0){
            javax.swing.JMenu overflow = new javax.swing.JMenu("More");
            currentMenu.add(overflow);
            currentMenu = overflow;
        }
        return currentMenu;
    }
}
