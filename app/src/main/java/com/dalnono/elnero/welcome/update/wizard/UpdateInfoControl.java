package com.dalnono.elnero.welcome.update.wizard;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tells how many updates were found and how much has to be downloaded.
 */
public class UpdateInfoControl extends JPanel
{
    private final JLabel _countLabel = new JLabel();
    private final JLabel _sizeLabel = new JLabel();

    public UpdateInfoControl()
    {
        // This is one column with as many rows as components, 8 pixels apart.
        super(new GridLayout(0, 1, 0, 8));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        _countLabel.setFont(_countLabel.getFont().deriveFont(Font.BOLD));
        add(_countLabel);
        add(_sizeLabel);
        add(new JLabel("Click Next to download and install the updates."));
    }

    void setUpdateCount(int count)
    {
        _countLabel.setText(count + " update(s) available.");
    }

    void setDownloadSize(long bytes)
    {
        // The size is rounded up to whole KB: 0 gives 0, 1 and 1024 give 1, and 1025 gives 2.
        _sizeLabel.setText("Download size: " + (bytes + 1023) / 1024 + " KB");
    }
}
