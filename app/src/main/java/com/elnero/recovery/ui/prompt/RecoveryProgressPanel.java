package com.elnero.recovery.ui.prompt;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Body of the progress dialog shown while one backup is saved: the graph name and a running bar.
 */
public class RecoveryProgressPanel extends JPanel
{
    public RecoveryProgressPanel(String graphName)
    {
        super(new BorderLayout(0, 8));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(new JLabel("Saving \"" + graphName + "\"..."), BorderLayout.NORTH);
        JProgressBar progressBar = new JProgressBar();
        // Indeterminate, since the panel is given only a name and no amount of work to measure.
        progressBar.setIndeterminate(true);
        add(progressBar, BorderLayout.CENTER);
    }
}
