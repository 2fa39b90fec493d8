/*
 * Base for the choice prompt controls. The constructor builds the shared panel, with a bold
 * heading naming the transform and the wrapped, read-only prompt message. It also collects the
 * options into an id-to-display-name map, creates one Close button and stores the timeout.
 * Subclasses add their input widget to getPanel() and implement handleResponse, which uses
 * getReason to turn the value returned by the dialog into a response reason. The default dialog
 * offers OK and Close, and OK auto-accepts when a timeout is set.
 */
package com.dalnono.elnero.transform.protocol.v3.prompts.choice.controls;

import com.elnero.tx3.java.api.execution.ChoicePrompt;
import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;
import com.dalnono.elnero.transform.protocol.v3.JButtonAutoAccept;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.openide.DialogDescriptor;
import org.openide.util.HelpCtx;

public abstract class PromptControl {

    protected final Map<String, String> options;
    private final JPanel panel;
    private final JButton cancelButton;
    private final Integer timeOut;

    protected PromptControl(String transformName, TransformRunChoicePromptEvent prompt) {
        this.panel = createPanel(transformName, prompt.getMessage());
        // Collectors.toMap throws IllegalStateException on duplicate option ids and
        // NullPointerException on a null display name, so such prompts fail while the control is
        // built.
        this.options = prompt
                .getOptions()
                .stream()
                .collect(Collectors.toMap(ChoicePrompt::getId, ChoicePrompt::getDisplayName)
        );
        // Created once and returned by getCancelButton every time; getReason recognises cancelling
        // by comparing against this exact instance.
        this.cancelButton = new JButton("Close");
        this.timeOut = prompt.getTimeout();
    }

    protected Map<String, String> getOptions() {
        return options;
    }

    protected JPanel getPanel() {
        return panel;
    }

    protected JButton[] getDefaultButtons() {
        // A new OK button is made on each call, but Close is always the shared instance, so
        // getReason still detects it.
        final JButton[] buttons = new JButton[2];
        if(timeOut != null) {
            buttons[0] = new JButtonAutoAccept("OK", timeOut);
        } else {
            buttons[0] = new JButton("OK");
        }
        buttons[1] = getCancelButton();
        return buttons;
    }

    protected JButton getCancelButton() {
        return cancelButton;
    }

    public DialogDescriptor getDialogDescriptor() {
        final JButton[] defaultButtons = getDefaultButtons();
        // OK, the first entry, is both a dialog option and the initially selected option.
        return new DialogDescriptor(
                getPanel(),
                "Additional Transform Input",
                true,
                defaultButtons,
                defaultButtons[0],
                DialogDescriptor.DEFAULT_ALIGN,
                HelpCtx.DEFAULT_HELP,
                null
        );
    }

    protected JScrollPane getScrollPane(JPanel panel) {
        panel.setLayout(new javax.swing.BoxLayout(panel, BoxLayout.Y_AXIS));
        JScrollPane scrollPane = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
        );
        scrollPane.setOpaque(false);
        scrollPane.setPreferredSize(new Dimension(200, 150));
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        return scrollPane;
    }

    /**
     * It is final and runs from the constructor, before any subclass field is initialised, so a
     * subclass cannot change the header.
     */
    protected final JPanel createPanel(
            String transformName,
            String message
    ) {
        final JPanel jpanel = new JPanel();
        jpanel.setLayout(new javax.swing.BoxLayout(jpanel, BoxLayout.Y_AXIS));
        jpanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));

        // header
        final JPanel headerWrapperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JLabel headingLabel = new JLabel(String.format("Transform %s is requesting the following input: ", transformName));
        headingLabel.setFont(headingLabel.getFont().deriveFont(Font.BOLD));
        headerWrapperPanel.add(headingLabel);
        // Capping the height at the preferred height keeps the vertical BoxLayout from stretching
        // the header; the message area below is capped the same way.
        headerWrapperPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, headerWrapperPanel.getPreferredSize().height));
        jpanel.add(headerWrapperPanel);

        // message
        final JTextArea textArea = new JTextArea(message);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setOpaque(false);
        textArea.setEditable(false);
        // The message cannot be edited or focused and draws no background, so it reads like a
        // label that wraps.
        textArea.setFocusable(false);
        textArea.setBorder(BorderFactory.createEmptyBorder(0, 6, 10, 0));
        textArea.setMaximumSize(new Dimension(Integer.MAX_VALUE, textArea.getPreferredSize().height));
        jpanel.add(textArea);

        return jpanel;
    }

    public abstract TransformRunPromptResponse handleResponse(Object result);

    protected TransformRunPromptResponse.ResponseReason getReason(Object result, TransformRunPromptResponse.ResponseReason reason) {
        // Requires a non-null result, which every handleResponse checks first. Close or a
        // dismissed window gives CANCELLED, and a JButtonAutoAccept whose getTimedOut is true
        // gives TIMED_OUT. Anything else, including an auto-accept button pressed by hand, returns
        // the reason passed in unchanged.
        if (result.equals(getCancelButton()) || result.equals(DialogDescriptor.CLOSED_OPTION)) {
            reason = TransformRunPromptResponse.ResponseReason.CANCELLED;
        } else if (result instanceof JButtonAutoAccept) {
            JButtonAutoAccept autoAccept = (JButtonAutoAccept)result;
            if(autoAccept.getTimedOut()) {
                reason = TransformRunPromptResponse.ResponseReason.TIMED_OUT;
            }
        }
        return reason;
    }
}
