/*
 * Wraps an already built Swing component as a display-only wizard panel controller, handing back
 * that same component and exchanging no settings with the wizard descriptor.
 */
package com.dalnono.elnero.util.ui.dialog;

import javax.swing.JComponent;

import org.openide.WizardDescriptor;

public class DisplayController extends ValidatingController<JComponent>
{
    private final JComponent _component;

    public DisplayController(JComponent component)
    {
        _component = component;
    }

    @Override
    protected JComponent createComponent()
    {
        return _component;
    }

    /**
     * Empty hooks: this panel never reads or writes wizard settings.
     */
    @Override
    protected void readSettings(WizardDescriptor settings)
    {
    }

    @Override
    protected void storeSettings(WizardDescriptor settings)
    {
    }
}
