/*
 * Shows one or more wizard panels on a single page of an OK/Cancel edit dialog instead of stepping
 * through them as a wizard. The base WizardDescriptor only gets a placeholder panel, while the
 * real panels are kept here and laid out by createComponent, either alone or as tabs.
 * createDialogDescriptor builds the DialogDescriptor that is actually shown and keeps it as a
 * delegate, and the message and validity properties that panels set on this descriptor are copied
 * onto that delegate. Leaving a tab and pressing OK through tryClose validate the panel being left
 * and store its settings into this descriptor, which every panel uses as its settings object.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.DialogDescriptor;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;

public class EditDialogDescriptor extends WizardDescriptor
{

    /**
     * The real panels; _currentIndex indexes into this array.
     */
    private WizardDescriptor.Panel[] _panels;
    /**
     * Set only by createDialogDescriptor; until then the property listener below ignores every
     * event.
     */
    private DialogDescriptor _delegate;
    private ChangeListener _panelChangeListener;
    /**
     * -1 means no panel has been shown yet; getPanel returns null for it, so tryClose has nothing
     * to validate and canMove allows the first move.
     */
    private int _currentIndex = -1;
    /**
     * When true, EditDialogDisplayer makes Enter in text fields click the dialog's default button.
     */
    private final boolean enforceDefaultButton;

    public EditDialogDescriptor(WizardDescriptor.Panel panel)
    {
        this("", panel);
    }

    public EditDialogDescriptor(String title, WizardDescriptor.Panel panel)
    {
        this(title, new WizardDescriptor.Panel[]
        {
            panel
        },false);
    }
    
    public EditDialogDescriptor(String title, WizardDescriptor.Panel panel, boolean enforceDefaultButton){
        this(title, new WizardDescriptor.Panel[]
        {
            panel
        },enforceDefaultButton);
    }

    public EditDialogDescriptor(WizardDescriptor.Panel[] panels)
    {
        this("", panels,false);
    }

    public EditDialogDescriptor(String title, WizardDescriptor.Panel[] panels)
    {
        this(title, panels,false);
    }

    public EditDialogDescriptor(String title, WizardDescriptor.Panel[] panels,boolean enforceDefaultButton)
    {
        // The base class only ever sees this single DummyPanel, so its own wizard navigation never
        // touches the real panels.
        super(new WizardDescriptor.Panel[]
        {
            new DummyPanel()
        });
        
        this.enforceDefaultButton = enforceDefaultButton;

        _panels = panels;

        // Panels report messages and validity by setting wizard properties on this descriptor.
        // This listener copies them to the delegate's notification line and OK state. A null new
        // value clears the message.
        this.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (_delegate != null)
                {
                    if (WizardDescriptor.PROP_ERROR_MESSAGE.equals(evt.getPropertyName()))
                    {
                        System.out.println(_delegate);
                        System.out.println(_delegate.getNotificationLineSupport());
                        System.out.println(evt);
                        _delegate.getNotificationLineSupport().setErrorMessage(evt.getNewValue() == null ? null : evt.getNewValue().toString());
                    }
                    else if (WizardDescriptor.PROP_WARNING_MESSAGE.equals(evt.getPropertyName()))
                    {
                        _delegate.getNotificationLineSupport().setWarningMessage(evt.getNewValue() == null ? null : evt.getNewValue().toString());
                    }
                    else if (WizardDescriptor.PROP_INFO_MESSAGE.equals(evt.getPropertyName()))
                    {
                        _delegate.getNotificationLineSupport().setInformationMessage(evt.getNewValue() == null ? null : evt.getNewValue().toString());
                    }
                    else if (WizardDescriptor.PROP_VALID.equals(evt.getPropertyName()))
                    {
                        _delegate.setValid((Boolean) evt.getNewValue());
                    }
                }
            }
        });
        
        // Attached only to the panel that is showing (see panelShowing and panelClosed). Whenever
        // that panel reports a change, its isValid result enables or disables OK on the delegate.
        _panelChangeListener = new ChangeListener(){
            @Override
            public void stateChanged(ChangeEvent e) {
                Panel current = getPanel(_currentIndex);
                if (current != null)
                {
                    _delegate.setValid(current.isValid());
                }
            }            
        };
        setTitle(title);
    }
    
    public boolean enforceDefaultButton(){
        return this.enforceDefaultButton;
    }

    /**
     * Placeholder for the base class: an empty label, default help, no settings, always valid, and
     * no listeners kept.
     */
    private static class DummyPanel implements WizardDescriptor.Panel
    {
        @Override
        public Component getComponent()
        {
            return new JLabel();
        }

        @Override
        public HelpCtx getHelp()
        {
            return HelpCtx.DEFAULT_HELP;
        }

        @Override
        public void readSettings(Object settings)
        {
        }

        @Override
        public void storeSettings(Object settings)
        {
        }

        @Override
        public boolean isValid()
        {
            return true;
        }

        @Override
        public void addChangeListener(ChangeListener listener)
        {
        }

        @Override
        public void removeChangeListener(ChangeListener listener)
        {
        }
    };

    /**
     * Builds the content first, then a modal DialogDescriptor with OK and Cancel, OK as the
     * initial value and no help listener. Notification line support is created so that the
     * messages forwarded above and validation errors have somewhere to appear.
     */
    org.openide.DialogDescriptor createDialogDescriptor()
    {
        Component ctrl = createComponent();
        _delegate = new DialogDescriptor(ctrl, getTitle(), true, DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION, null);
        _delegate.createNotificationLineSupport();

        return _delegate;
    }

    /**
     * Zero panels give an empty JPanel. One panel is used directly and made current through
     * panelShowing. Two or more become tabs titled by each component's name.
     */
    protected Component createComponent()
    {
        if (_panels.length == 0)
        {
            return new JPanel();
        }
        else if (_panels.length == 1)
        {
            Component c = _panels[0].getComponent();
            panelShowing(0);
            return c;
        }
        else
        {
            TabbedPane tabs = new TabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);

            for (WizardDescriptor.Panel panel : _panels)
            {
                Component component = panel.getComponent();
                String name = component.getName();
                tabs.addTab(name, component);
            }
            // Goes through the TabbedPane override. If no tab is selected yet, from is -1, so the
            // move is allowed and panel 0 is shown. If 0 is already selected, canMove(0, 0) is
            // false and the call does nothing.
            tabs.setSelectedIndex(0);
            tabs.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

            return tabs;
        }
    }

    /**
     * Reselecting the same index is refused, so settings are not stored and read again. Leaving an
     * index that has no panel, such as -1, is always allowed. Otherwise the panel being left must
     * pass validate.
     */
    private boolean canMove(int from, int to)
    {
        if (from == to)
        {
            return false;
        }

        WizardDescriptor.Panel current = getPanel(from);
        if (current == null)
        {
            return true;
        }

        return validate(current);
    }

    /**
     * Returns null for any index outside the array, including -1.
     */
    private WizardDescriptor.Panel getPanel(int index)
    {
        if (index >= 0 && index < _panels.length)
        {
            return _panels[index];
        }
        return null;
    }

    /**
     * isValid is checked first. A ValidatingPanel then gets its validate call, and a thrown
     * WizardValidationException puts its message on the delegate's error line and blocks the move
     * or close.
     */
    private boolean validate(WizardDescriptor.Panel current)
    {
        if (!current.isValid())
        {
            return false;
        }
        else if (current instanceof WizardDescriptor.ValidatingPanel)
        {
            WizardDescriptor.ValidatingPanel validatingPanel = (WizardDescriptor.ValidatingPanel) current;
            try
            {
                validatingPanel.validate();
            }
            catch (WizardValidationException ex)
            {
                _delegate.getNotificationLineSupport().setErrorMessage(ex.getLocalizedMessage());
                return false;
            }
        }

        return true;
    }

    /**
     * Makes the panel current, loads its settings from this descriptor and subscribes the validity
     * listener. panelClosed undoes the subscription, so only one panel is listened to at a time.
     */
    private void panelShowing(int index)
    {
        WizardDescriptor.Panel panel = getPanel(index);
        if (panel != null)
        {
            _currentIndex = index;
            readSettings(panel);

            panel.addChangeListener(_panelChangeListener);
        }
    }

    private void panelClosed(int index)
    {
        WizardDescriptor.Panel panel = getPanel(index);
        if (panel != null)
        {
            panel.removeChangeListener(_panelChangeListener);
            storeSettings(panel);
        }
    }

    private void readSettings(WizardDescriptor.Panel panel)
    {
        panel.readSettings(this);
    }

    private void storeSettings(WizardDescriptor.Panel panel)
    {
        panel.storeSettings(this);
    }

    /**
     * Runs when OK is pressed. Only the current panel is validated and stored here; panels in
     * other tabs were stored when they were left. With no current panel it returns true.
     */
    boolean tryClose()
    {
        WizardDescriptor.Panel current = getPanel(_currentIndex);
        if (current != null)
        {
            if (!validate(current))
            {
                return false;
            }
            storeSettings(current);
        }
        return true;
    }

    /**
     * Every selection change, including a tab click, goes through the close/show steps, and the
     * change is refused while the panel being left fails validation.
     */
    private final class TabbedPane extends JTabbedPane
    {

        public TabbedPane()
        {
        }

        public TabbedPane(int tabPlacement)
        {
            super(tabPlacement);
        }

        public TabbedPane(int tabPlacement, int tabLayoutPolicy)
        {
            super(tabPlacement, tabLayoutPolicy);
        }

        @Override
        public void setSelectedIndex(int to)
        {
            int from = getSelectedIndex();
            if (canMove(from, to))
            {
                // The old panel stores its settings into this descriptor before the new one reads
                // them, so values entered on one tab are visible on the next.
                panelClosed(from);
                panelShowing(to);
                super.setSelectedIndex(to);
            }
        }
    }
}
