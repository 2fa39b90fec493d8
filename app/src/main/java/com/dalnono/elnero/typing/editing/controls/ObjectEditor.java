/*
 * Edits a value of a given type by passing a DisplayDescriptor to DefaultAdapterFactory, whose
 * ControlAdapter creates the inner Swing component and reads it, writes it and tests it for
 * emptiness. Two relay listeners are attached to the current adapter and forward its action and
 * change events, unchanged, to the listeners registered on this editor. Setting a new descriptor
 * or data type replaces both the adapter and the inner component. doLayout keeps that component as
 * wide as the editor, at its preferred height.
 */
package com.dalnono.elnero.typing.editing.controls;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.form.ControlAdapter;
import com.dalnono.elnero.typing.editing.form.adapters.DefaultAdapterFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class ObjectEditor extends JComponent
{
    private DisplayDescriptor _descriptor;
    private ControlAdapter _adapter;
    private Component _component;
    private EventListenerList _listeners;
    /**
     * Both relays are held in fields so the same instances can be removed from an adapter when it
     * is replaced.
     */
    private ActionListener _actionListener = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            fireActionPerformed(e);
        }
    };
    private ChangeListener _changeListener = new ChangeListener()
    {
        @Override
        public void stateChanged(ChangeEvent e)
        {
            fireChange(e);
        }
    };
    
    public ObjectEditor()
    {
        this(String.class);
    }
    
    public ObjectEditor(Class type)
    {
        this(new DisplayDescriptor(type, "value"));
    }
    
    public ObjectEditor(DisplayDescriptor descriptor)
    {
        try
        {
            setDescriptor(descriptor);
        }
        catch(UnsupportedEditorException ex)
        {
            // fall back to a plain string editor
            try
            {
                setDescriptor(new DisplayDescriptor(String.class, "value"));
            }
            catch(UnsupportedEditorException ex1)
            {
            }
        }
    }
    
    public void addActionListener(ActionListener l)
    {
        listeners().add(ActionListener.class, l);
    }
    
    public void removeActionListener(ActionListener l)
    {
        listeners().remove(ActionListener.class, l);
    }
    
    /**
     * Events are passed on as received, so their source is whatever the adapter set, not this
     * editor.
     */
    protected void fireActionPerformed(ActionEvent e)
    {
        if(_listeners != null)
        {
            ActionListener list[] = _listeners.getListeners(ActionListener.class);

            for (ActionListener l : list)
            {
                l.actionPerformed(e);
            }
        }
    }
    
    protected void fireChange(ChangeEvent e)
    {
        if(_listeners != null)
        {
            ChangeListener list[] = _listeners.getListeners(ChangeListener.class);

            for (ChangeListener l : list)
            {
                l.stateChanged(e);
            }
        }
    }
    
    private EventListenerList listeners()
    {
        if(_listeners == null)
            _listeners = new EventListenerList();
        return _listeners;
    }

    public void addChangeListener(ChangeListener l)
    {
        listeners().add(ChangeListener.class, l);
    }
    
    public void removeChangeistener(ChangeListener l)
    {
        listeners().remove(ChangeListener.class, l);
    }
    
    /**
     * Reads through the adapter from the inner component, so the type of the returned object
     * depends on the adapter chosen for the descriptor.
     */
    public Object getValue()
    {
        return getAdapter().getValue(_component);
    }

    public void setValue(Object value)
    {
        getAdapter().setValue(_component, value);
    }

    public Class getDataType()
    {
        return _descriptor.getType();
    }

    /**
     * Builds a fresh descriptor named "value", so the adapter and component are rebuilt as in
     * setDescriptor, and any UnsupportedEditorException reaches the caller.
     */
    public void setDataType(Class dataType) throws UnsupportedEditorException
    {
        setDescriptor(new DisplayDescriptor(dataType, "value"));
    }

    public DisplayDescriptor getDescriptor()
    {
        return _descriptor;
    }
    
    public void setDescriptor(DisplayDescriptor descriptor) throws UnsupportedEditorException
    {
        _descriptor = descriptor;
        
        // If the factory throws, the method stops here and the previous adapter and component stay
        // in place.
        ControlAdapter adapter = DefaultAdapterFactory.instance().create(_descriptor);
        setAdapter(adapter);
        
        _component = getAdapter().createComponent();
        // The old inner component is removed before the new one is added, so the editor holds only
        // one child.
        removeAll();
        Dimension size = _component.getPreferredSize();
        // Uses the current width, which is 0 before layout; doLayout then follows the editor's width.
        _component.setSize(getWidth(), size.height);
        add(_component);
        
        // Adding a child to a component that may already be shown needs revalidate to redo the
        // layout and repaint to update the screen.
        revalidate();
        repaint();
    }

    @Override
    public void doLayout()
    {
        // Only the width follows the editor; the height is always the component's preferred
        // height, whatever the editor's own height is.
        if(_component != null)
            _component.setSize(getWidth(), _component.getPreferredSize().height);
    }

    private void setAdapter(ControlAdapter adapter)
    {
        // The identity check stops the relay listeners from being added twice when the same
        // adapter is set again, and the old adapter is detached first so it stops forwarding
        // events.
        if(_adapter != adapter)
        {
            if(_adapter != null)
            {
                _adapter.removeActionListener(_actionListener);
                _adapter.removeChangeListener(_changeListener);
            }
            _adapter = adapter;
            _adapter.addActionListener(_actionListener);
            _adapter.addChangeListener(_changeListener);
        }
    }
    
    private ControlAdapter getAdapter()
    {
        return _adapter;
    }

    /**
     * Emptiness is decided by the adapter for the current inner component.
     */
    public boolean isEmpty()
    {
        return getAdapter().isEmpty(_component);
    }
}
