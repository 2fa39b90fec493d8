package com.elnero.guided.tour.ui;

import com.elnero.guided.tour.TourStep;
import com.dalnono.elnero.util.ui.GotoUrl;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

/**
 * Bottom row of a step dialog: a link to the step's web page, and the buttons that close the tour
 * or go on to the next step (or run the dialog's own action for going on).
 */
class StepNavigationPanel extends JPanel {

    /**
     * Read when a button or the link is used, so setTourStep takes effect on the next click.
     */
    private TourStep tourStep = TourStep.DEFAULT;
    /**
     * Null means Next calls the step's next.
     */
    private Runnable customNextAction;

    StepNavigationPanel() {
        super(new BorderLayout(10, 0));
        setOpaque(false);

        JLabel learnMoreLabel = new JLabel(NbBundle.getMessage(StepNavigationPanel.class, "StepNavigationPanel.learnMoreLabel.text"));
        learnMoreLabel.setForeground(TutorialDefaults.COLOR_TEXT);
        learnMoreLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        learnMoreLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The link is taken from the step at click time; the default step has none.
                GotoUrl.show(tourStep.learnMoreLink());
            }
        });

        JButton closeButton = new JButton(NbBundle.getMessage(StepNavigationPanel.class, "StepNavigationPanel.closeButton.text"));
        closeButton.addActionListener(e -> tourStep.closeTour());
        JButton nextButton = new JButton(NbBundle.getMessage(StepNavigationPanel.class, "StepNavigationPanel.nextButton.text"));
        nextButton.addActionListener(e -> {
            // The custom action replaces next entirely; it has to move the tour on itself if that
            // is wanted.
            if (customNextAction != null) {
                customNextAction.run();
            } else {
                tourStep.next();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        buttons.setOpaque(false);
        buttons.add(closeButton);
        buttons.add(nextButton);

        add(learnMoreLabel, BorderLayout.WEST);
        add(buttons, BorderLayout.EAST);
    }

    void setTourStep(TourStep tourStep) {
        this.tourStep = tourStep;
    }

    /**
     * Null goes back to the step's own next.
     */
    void setCustomNextAction(Runnable customNextAction) {
        this.customNextAction = customNextAction;
    }
}
