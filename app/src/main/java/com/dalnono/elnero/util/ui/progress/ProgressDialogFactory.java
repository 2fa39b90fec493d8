package com.dalnono.elnero.util.ui.progress;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.openide.windows.WindowManager;

/**
 * Makes progress dialogs: a message, a progress bar and (optionally) a Cancel button. The dialog
 * is modal: making its component visible returns when the task finishes and the dialog closes.
 * With no display (tests, batch runs) there is no dialog; showing the component just waits.
 */
public class ProgressDialogFactory {

    private ProgressDialogFactory() {
    }

    public static ProgressDescriptor createProgressDialog(String title, boolean cancellable) {
        // A JDialog cannot be created without a display (it throws HeadlessException). In that
        // case the dialog stays null and the component returned below waits on the latch instead.
        // The dialog is modal, so setVisible(true) blocks its caller.
        final JDialog dialog = GraphicsEnvironment.isHeadless() ? null : new JDialog(WindowManager.getDefault().getMainWindow(), title, true);
        final CountDownLatch finished = new CountDownLatch(1);
        final JLabel message = new JLabel(" ");
        final JProgressBar bar = new JProgressBar();
        final JButton cancel = new JButton("Cancel");
        // A one-element array, so the listener can set the flag that the controller reads.
        final boolean[] canceled = {false};

        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(message, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        if (cancellable) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            // Cancel only sets the flag and disables the button. The task has to poll isCanceled
            // and stop itself.
            cancel.addActionListener(e -> {
                canceled[0] = true;
                cancel.setEnabled(false);
            });
            buttons.add(cancel);
            panel.add(buttons, BorderLayout.SOUTH);
        }
        // The width is fixed at 400 pixels. The height is the one the laid-out content asks for.
        panel.setPreferredSize(new Dimension(400, panel.getPreferredSize().height));
        if (dialog != null) {
            dialog.setContentPane(panel);
            dialog.pack();
            dialog.setLocationRelativeTo(dialog.getOwner());
        }

        // The controller may be called from any thread. Every Swing change goes through
        // invokeLater, so updates run on the event thread in call order.
        final ProgressController controller = new ProgressController() {
            @Override
            public void start(final int total) {
                SwingUtilities.invokeLater(() -> {
                    bar.setMinimum(0);
                    // Steps passed to progress are on the scale 0 to total. The bar's model clamps
                    // values outside that range.
                    bar.setMaximum(total);
                    bar.setValue(0);
                });
            }

            @Override
            public void progress(final int step) {
                SwingUtilities.invokeLater(() -> bar.setValue(step));
            }

            @Override
            public void progress(final String text) {
                SwingUtilities.invokeLater(() -> message.setText(text));
            }

            @Override
            public void progress(final String text, final int step) {
                SwingUtilities.invokeLater(() -> {
                    message.setText(text);
                    bar.setValue(step);
                });
            }

            @Override
            public void finish() {
                // Released first, so a headless wait returns even though there is no dialog. If
                // finish runs before the component is shown, the wait returns at once.
                finished.countDown();
                if (dialog != null) {
                    // Disposing the modal dialog is what makes its setVisible(true) return.
                    SwingUtilities.invokeLater(() -> dialog.dispose());
                }
            }

            @Override
            public boolean isCanceled() {
                return canceled[0];
            }
        };
        return new ProgressDescriptor() {
            @Override
            public ProgressController getController() {
                return controller;
            }

            @Override
            public Component getGUIComponent() {
                // Headless fallback: setVisible(true) waits for finish, and setVisible(false) does
                // nothing.
                return dialog != null ? dialog : new Component() {
                    @Override
                    public void setVisible(boolean visible) {
                        try {
                            if (visible) {
                                finished.await();
                            }
                        } catch (InterruptedException ex) {
                            // On interrupt the wait ends early, and the interrupt flag is set
                            // again for the caller.
                            Thread.currentThread().interrupt();
                        }
                    }
                };
            }
        };
    }
}
