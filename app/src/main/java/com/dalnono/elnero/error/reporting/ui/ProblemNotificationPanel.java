/*
 * Content of an exception notification: a link-styled button on the first row and the wrapped
 * summary below it. The panel keeps the ProblemDtoBuilder so NotificationUtility can take it back
 * for the auto-send timer. Clicking the link marks the builder as user-intervened, which stops
 * auto-send, and opens a non-modal ProblemReportDialog on the same builder.
 */
package com.dalnono.elnero.error.reporting.ui;

import com.dalnono.elnero.util.ui.components.MultiLineLabel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

public final class ProblemNotificationPanel extends JPanel {
    private final ProblemDtoBuilder problemBuilder;

    public ProblemNotificationPanel(String summary, ProblemDtoBuilder problemBuilder) {
        super(new GridBagLayout());

        this.problemBuilder = problemBuilder;
        setOpaque(false);

        MultiLineLabel lblMessage = new MultiLineLabel();
        // Width is capped at 500 so long summaries wrap, while height is unbounded so nothing is
        // cut off.
        lblMessage.setMaxWidth(500);
        lblMessage.setMaxHeight(Integer.MAX_VALUE);
        lblMessage.setText(summary );

        // This key exists only in some look and feels; when it is absent the color is null and the
        // label keeps its default foreground.
        Color foregroundColor = UIManager.getLookAndFeelDefaults().getColor("Label.darculaMod.label-desired-fg");
         if(foregroundColor != null){
             lblMessage.setForeground(foregroundColor);
         }

        // The HTML anchor makes the text look like a hyperlink; the href is never followed, since
        // clicks go to the action listener below.
        JButton reportLink = new JButton("<html><a href=\"_blank\">Show and Report Problem");
        reportLink.setFocusable(false);
        reportLink.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
        reportLink.setRolloverEnabled(false);

        // Render the button as a plain link
        reportLink.setBackground(getBackground());
        reportLink.setBorderPainted(false);
        reportLink.setFocusPainted(false);
        reportLink.setOpaque(false);
        reportLink.setContentAreaFilled(false);

        reportLink.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Marked before the dialog opens, so a timer firing while the dialog is up
                        // does not send the report automatically.
                        problemBuilder.userIntervened();
                        new ProblemReportDialog( problemBuilder).setVisible(true);
                    }
                });

        reportLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // The button sits in row 0, anchored west with no fill so it keeps its natural size; the
        // label in row 1 fills both ways and takes all extra vertical space through its weighty of
        // 1.
        add(reportLink,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(3,0,3,0), 0, 0));
        add(lblMessage,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.BOTH, new Insets(3,0,3,0), 0, 0));
    }

    public ProblemDtoBuilder getProblemBuilder() {
        return problemBuilder;
    }
}
