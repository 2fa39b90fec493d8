/*
 * Lets a panel report whether the wizard may go back.
 */
package com.dalnono.elnero.util.ui.dialog;

public interface WizardNavigationSupport
{
    boolean canBack();
}
