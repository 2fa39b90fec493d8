/*
 * Label that acts as a clickable link. It shows a hand cursor, switches to a highlight color while
 * the mouse is over it, and notifies ActionListeners with the command "linkClicked". The action
 * fires on mouse press, and on Enter when key events reach it.
 */
package com.dalnono.elnero.util.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.event.EventListenerList;

public class LinkLabel extends JLabel implements MouseListener, MouseMotionListener, KeyListener
{
    /**
     * Created on the first addActionListener call; while it is null, no events fire.
     */
    private EventListenerList _listeners;
    private Color _highlightColor;
    private Color _oldForeground;

    public LinkLabel()
    {
        addMouseListener(this);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    
    public Color getHighlightColor()
    {
        return _highlightColor;
    }

    public void setHighlightColor(Color highlightColor)
    {
        _highlightColor = highlightColor;
    }
    
    public void addActionListener(ActionListener l)
    {
        if(_listeners == null)
        {
            _listeners = new EventListenerList();
        }
        _listeners.add(ActionListener.class, l);
        
    }
    
    public void removeActionListener(ActionListener l)
    {
        if(_listeners != null)
        {
            _listeners.remove(ActionListener.class, l);
        }
    }
    
    protected void fireActionEvent()
    {
        if(_listeners != null)
        {
            ActionEvent ae = new ActionEvent(this, 0, "linkClicked");
            for(ActionListener l : _listeners.getListeners(ActionListener.class))
            {
                l.actionPerformed(ae);
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        // Fires on press rather than click, so the action runs even if the mouse is released
        // outside the label.
        fireActionEvent();
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
        // Saves the current color so mouseExited can restore it. With no highlight color set, null
        // is passed, which in Swing makes the label use its parent's foreground while hovered.
        _oldForeground = getForeground();
        setForeground(_highlightColor);
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        setForeground(_oldForeground);
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // The constructor registers only the mouse listener, so this runs only if the label is
        // also added as a KeyListener and has focus.
        if(e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            fireActionEvent();
        }
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
    }
    
}
