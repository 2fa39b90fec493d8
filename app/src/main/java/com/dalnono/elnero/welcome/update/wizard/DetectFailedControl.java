package com.dalnono.elnero.welcome.update.wizard;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class DetectFailedControl extends JPanel
{
    private NoUpdatesPanel _noUpdatesPanel;
    private ProgressFailedPanel _errorPanel;
    
    public DetectFailedControl()
    {
        super(new BorderLayout());
    }

    /**
     * Rebuilds the content on every call. It shows either the no-updates panel or a new error
     * panel.
     */
    void setNoUpdates(boolean noUpdates)
    {
        removeAll();
        if(noUpdates)
        {
            _noUpdatesPanel = new NoUpdatesPanel();
            add(_noUpdatesPanel);
        }
        else
        {
            _errorPanel = new ProgressFailedPanel();
            _errorPanel.setHeader("An error occurred while checking for updates!");
            add(_errorPanel);
        }
    }

    /**
     * Call only after setNoUpdates(false), which creates the panel this writes to.
     */
    void setError(String message)
    {
        _errorPanel.setError(message);
    }
}
