/*
 * Client-property key under which wizard panels receive the iterator's ChangeSupport.
 */
package com.dalnono.elnero.util.ui.dialog;

class Constants {
    public static final String NAVIGATION_CHANGE_SUPPORT = "elnero.navigation.changesupport";
}
