/*
 * A Swing panel that uses a CardLayout to show either a "Please wait..." card or the editor for an
 * InputForm. setForm switches to the wait card, builds a new editor from the form's properties and
 * groups, swaps it into the "form" card and then shows that card. Until a form is set, or after
 * setting null, the form card is an empty panel.
 */
package com.dalnono.elnero.typing.editing.inputform;

import com.dalnono.elnero.typing.editing.ComponentFactories;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InputFormPanel extends JPanel
{
    private InputForm _form;
    private Component _formComponent;

    public InputFormPanel()
    {
        setLayout(new CardLayout());
        add(getWaitControl(), "wait");
        add(getFormControl(), "form");
        showWait();
    }
    
    private void showWait()
    {
        CardLayout layout = (CardLayout) getLayout();
        layout.show(this, "wait");
    }
    
    private void showForm()
    {
        CardLayout layout = (CardLayout) getLayout();
        layout.show(this, "form");
    }

    private Component getFormControl()
    {
        if(_formComponent == null)
            _formComponent = createFormControl();
        
        return _formComponent;
    }
    
    /**
     * The settings turn off required-field and error colouring and turn on descriptions in the
     * generated editor.
     */
    private Component createFormControl()
    {
        if(_form == null)
            return new JPanel();
        else
        {
            Map settings = new TreeMap();
            settings.put("useRequiredFieldColor", false);
            settings.put("useErrorColor", false);
            settings.put("showDescriptions", true);
        
            return ComponentFactories.form(settings).createEditingComponent(_form, _form.getPropertyConfiguration().getProperties(), _form.getPropertyConfiguration().getGroups());
        }
    }

    private JComponent getWaitControl()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("Please wait..."));
        return panel;
    }

    public void setForm(InputForm form)
    {
        showWait();
        // The old component must be fetched before _formComponent is replaced; otherwise remove
        // would target the new editor and the old card would stay in the panel.
        Component old = getFormControl();
        _form = form;
        _formComponent = createFormControl();
        remove(old);
        add(_formComponent, "form");
        showForm();
    }
    
    public InputForm getForm()
    {
        return _form;
    }
}
