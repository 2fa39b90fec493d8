package com.elnero.guided.tour.ui;

import com.elnero.guided.tour.TourStep;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.openide.util.NbBundle;

/**
 * Asked when the tour is closed before its end: resuming shows the step again, closing ends the
 * tour.
 */
public class CloseTourDialog extends TourDialog {

    /**
     * Until setTourStep is called, both buttons do nothing.
     */
    private TourStep tourStep = TourStep.DEFAULT;

    public CloseTourDialog(Frame frame) {
        super(frame);
        TitlePanel titlePanel = new TitlePanel();
        titlePanel.setTitle(NbBundle.getMessage(CloseTourDialog.class, "CloseTourDialog.titlePanel.title"));

        // Two rows of 24 columns give the preferred size that pack uses.
        JTextArea contentTextArea = new JTextArea(NbBundle.getMessage(CloseTourDialog.class, "CloseTourDialog.contentTextArea.text"), 2, 24);
        contentTextArea.setLineWrap(true);
        contentTextArea.setWrapStyleWord(true);
        // Disabled so it can be neither edited nor focused; the disabled colour keeps the text
        // white like the title.
        contentTextArea.setDisabledTextColor(TutorialDefaults.COLOR_TEXT);
        contentTextArea.setEnabled(false);
        // Lets the dialog's background show through.
        contentTextArea.setOpaque(false);

        JButton resumeButton = new JButton(NbBundle.getMessage(CloseTourDialog.class, "CloseTourDialog.resumeButton.text"));
        // Resume hands control back to the step through next.
        resumeButton.addActionListener(e -> tourStep.next());
        JButton closeButton = new JButton(NbBundle.getMessage(CloseTourDialog.class, "CloseTourDialog.closeButton.text"));
        closeButton.addActionListener(e -> tourStep.closeTour());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        buttons.setOpaque(false);
        buttons.add(resumeButton);
        buttons.add(closeButton);

        JPanel content = new JPanel(new BorderLayout(0, 12));
        content.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        content.setBackground(TutorialDefaults.COLOR_START_BACKGROUND);
        content.add(titlePanel, BorderLayout.NORTH);
        content.add(contentTextArea, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // pack must come before adjustLocation: the centring uses the packed width and height.
        pack();
        // Needs the parent frame showing on screen, since its screen location is read.
        adjustLocation();
    }

    /**
     * A 1000×700 frame and a 300×140 dialog give an offset of (350, 280).
     */
    @Override
    protected Point getRelativeLocation() {
        // Centred on the parent frame.
        return new Point((getParentFrame().getWidth() - getWidth()) / 2, (getParentFrame().getHeight() - getHeight()) / 2);
    }

    @Override
    public void setTourStep(TourStep tourStep) {
        this.tourStep = tourStep;
    }

    /**
     * A fresh dialog each time the close step is shown.
     */
    public static class Presenter extends TourDialogPresenter<CloseTourDialog> {
        @Override
        protected CloseTourDialog createTourDialog(Frame frame) {
            return new CloseTourDialog(frame);
        }
    }
}
