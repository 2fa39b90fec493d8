package com.elnero.guided.tour.ui;

import com.elnero.guided.tour.TourStep;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

/**
 * Title of a tour dialog, with the step's number in the tour on the right (none on the start step).
 */
class TitlePanel extends JPanel {

    private final JLabel titleLabel = new JLabel();
    private final JLabel stepLabel = new JLabel();

    TitlePanel() {
        super(new BorderLayout(10, 0));
        setOpaque(false);
        // Bold and six points above the label's font: 12pt gives 18pt.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize() + 6f));
        titleLabel.setForeground(TutorialDefaults.COLOR_TEXT);
        stepLabel.setForeground(TutorialDefaults.COLOR_TEXT);
        add(titleLabel, BorderLayout.CENTER);
        add(stepLabel, BorderLayout.EAST);
    }

    void setTitle(String title) {
        titleLabel.setText(title);
    }

    void setTourStep(TourStep tourStep) {
        // Step 0, as on the start step and the default step, shows no number; the message gets the
        // ID, then the total.
        stepLabel.setText(tourStep.stepId() > 0
                ? NbBundle.getMessage(TitlePanel.class, "TitlePanel.step", tourStep.stepId(), tourStep.totalStepCount())
                : "");
    }
}
