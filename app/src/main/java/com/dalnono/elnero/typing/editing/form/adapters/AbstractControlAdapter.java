/*
 * Adapts one Swing component type to the form's ControlAdapter contract by turning untyped calls
 * such as setValue, getValue, isEmpty and clearValue into typed set, get, empty and clear calls
 * that subclasses implement. Subclasses build their control in create() and forward its events
 * through the fire methods here, so form code hears about edits without knowing the control.
 * Action listeners and change listeners are kept in two separate lists, each built only when the
 * first listener is added. error() shows validation state by switching the component background
 * between a saved default and an error color.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.typing.editing.form.ControlAdapter;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.ChangeSupport;

public abstract class AbstractControlAdapter<TComponent extends Component, TType> implements ControlAdapter
{
    /**
     * Built by changeSupport() on the first addChangeListener, so fireChange does nothing until
     * then.
     */
    private ChangeSupport _changeSupport;
    /**
     * Built by listeners() on the first addActionListener, so fireActionPerformed does nothing
     * until then.
     */
    private EventListenerList _listeners;
    /**
     * Background captured the first time an error is shown, and restored when the error is
     * cleared.
     */
    private Color _defaultBackground;
    /**
     * Read from the look-and-feel defaults under this key, so it can be null; error() then skips
     * the error highlight.
     */
    private Color _errorColor = UIManager.getLookAndFeelDefaults().getColor("7-red");
    private boolean _useErrorColor = true;
    /**
     * Action command that form code can check to tell editing-finished events from other action
     * events.
     */
    public static final String EDITING_FINISHED = "EditingFinished";

    @Override
    public void addActionListener(ActionListener listener)
    {
        listeners().add(ActionListener.class, listener);
    }

    @Override
    public void removeActionListener(ActionListener listener)
    {
        listeners().remove(ActionListener.class, listener);
    }

    private EventListenerList listeners()
    {
        if(_listeners == null)
        {
            _listeners = new EventListenerList();
        }
        return _listeners;
    }
    
    @Override
    public void addChangeListener(ChangeListener listener)
    {
        changeSupport().addChangeListener(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener)
    {
        changeSupport().removeChangeListener(listener);
    }

    protected void fireChange()
    {
        if(_changeSupport != null)
        {
            _changeSupport.fireChange();
        }
    }

    
    /**
     * Calls listeners in the order EventListenerList returns them, on the caller's thread; a null
     * event is passed through as it is.
     */
    protected void fireActionPerformed(ActionEvent event)
    {
        if(_listeners != null)
        {
            ActionListener[] listeners = _listeners.getListeners(ActionListener.class);
            for (ActionListener l : listeners) {
                l.actionPerformed(event);
            }
        }
    }

    protected void fireActionPerformed(Object source, int id, String actionCommand)
    {
        fireActionPerformed(new ActionEvent(source, id, actionCommand));
    }

    /**
     * Keeps the source and id of the control's event but replaces its command with
     * EDITING_FINISHED.
     */
    protected void fireEditingFinished(ActionEvent event)
    {
        fireActionPerformed(event.getSource(), event.getID(), EDITING_FINISHED);
    }

    /**
     * Used when there is no ActionEvent to copy, so the id is always 0 and the source is whatever
     * object is passed.
     */
    protected void fireEditingFinished(Object source)
    {
        fireActionPerformed(source, 0, EDITING_FINISHED);
    }

    public abstract TComponent create();

    @Override
    public Component createComponent() {
        return create();
    }

    @Override
    public void setValue(Component component, Object value)
    {
        // The casts are unchecked, so a component or value of the wrong type fails only inside the
        // subclass's typed set.
        TComponent c = (TComponent) component;
        TType t = (TType) value;
        set(c, t);
    }

    @Override
    public Object getValue(Component component) {
        TComponent c = (TComponent) component;
        return get(c);
    }

    @Override
    public boolean isEmpty(Component component) {
        return empty((TComponent) component);
    }

    @Override
    public void clearValue(Component component) {
        clear((TComponent) component);
    }
    
    protected abstract void set(TComponent component, TType value);

    protected abstract TType get(TComponent component);
    
    protected abstract boolean empty(TComponent component);

    /**
     * A null or empty message restores the saved background, if one was saved. Any other message
     * saves the current background once and then paints the error color, but only when error
     * coloring is on and a color is set. For example, two errors in a row keep the first saved
     * background, so clearing afterwards still restores the original color and not the error
     * color.
     */
    protected void error(TComponent component, String error)
    {
        if (StringUtilities.isNullOrEmpty(error)) {
            if (_defaultBackground != null) {
                setBackground(component, _defaultBackground);
            }
        } else {
            if (useErrorColor() && _errorColor != null) {
                if (_defaultBackground == null) {
                    _defaultBackground = getBackground(component);
                }
                setBackground(component, getErrorColor());
            }
        }
    }
    
    /**
     * The default clear passes null to set, so each subclass's set decides what an empty control
     * looks like.
     */
    protected void clear(TComponent component)
    {
        this.set(component, null);
    }

    private ChangeSupport changeSupport()
    {
        if(_changeSupport == null)
        {
            _changeSupport = new ChangeSupport(this);
        }
        return _changeSupport;
    }

    @Override
    public void setError(Component component, String value)
    {
        error((TComponent) component, value);
    }

    @Override
    public void setBackgroundColor(Component component, Color color) {
        setBackground((TComponent) component, color);
    }
    
    /**
     * Components that are not JComponents are left unchanged.
     */
    protected void setBackground(TComponent component, Color color)
    {
        if (component instanceof JComponent) {
            ((JComponent) component).setBackground(color);
        }
    }
    
    /**
     * Non-JComponents report white, and error() saves white as their default.
     */
    protected Color getBackground(TComponent component) {
        if (component instanceof JComponent) {
            return ((JComponent) component).getBackground();
        }
        return Color.white;
    }
    
    /**
     * Shows the exception message in a warning dialog from the platform DialogDisplayer.
     */
    protected void handleError(Exception e)
    {
        NotifyDescriptor dd = new NotifyDescriptor.Message(e.getMessage(), NotifyDescriptor.WARNING_MESSAGE);
        DialogDisplayer.getDefault().notify(dd);
    }

    @Override
    public Color getErrorColor() {
        return _errorColor;
    }
    
    @Override
    public void setErrorColor(Color errorColor) {
        _errorColor = errorColor;
    }

    @Override
    public boolean useErrorColor() {
        return _useErrorColor;
    }

    @Override
    public void setUseErrorColor(boolean useErrorColor) {
        _useErrorColor = useErrorColor;
    }
}
