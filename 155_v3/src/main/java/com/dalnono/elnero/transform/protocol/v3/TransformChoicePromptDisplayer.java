/*
 * Shows a modal dialog for a choice prompt and turns the button the user presses into a prompt
 * response. Each option becomes a button named by its id, the default option gets a
 * JButtonAutoAccept built with the prompt's timeout, and a Cancel button is appended last. After
 * DialogDisplayer.notify returns, the pressed button's name is looked up to report the chosen id
 * with its display name, along with a COMPLETED, CANCELLED or TIMED_OUT reason.
 */
package com.dalnono.elnero.transform.protocol.v3;

import com.elnero.tx3.java.api.execution.ChoicePrompt;
import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptContext;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;

public class TransformChoicePromptDisplayer {

    public TransformRunPromptResponse showChoicePrompt(final TransformRunChoicePromptEvent prompt, TransformPromptContext context) {
        JPanel form = createPopupControl(context.getTransformDisplayName(), prompt);
        List<JButton> buttons = new ArrayList<>();
        int defaultButtonIndex = 0;

        // Maps option id to display name so the pressed button's name can be turned back into a
        // display name; Collectors.toMap throws IllegalStateException if two options share an id.
        Map<String, String> optionsMap = prompt.getOptions().stream().collect(Collectors.toMap(ChoicePrompt::getId, ChoicePrompt::getDisplayName));
        for (int i = 0; i < prompt.getOptions().size(); i++) {
            ChoicePrompt choicePrompt = prompt.getOptions().get(i);

            // Only the option whose id equals the default id gets the auto-accept button and
            // becomes the initial value. With no default or no match the index stays 0, so the
            // first option is initial, or Cancel when there are no options.
            if (prompt.getDefaultOptionId() != null && choicePrompt.getId().equals(prompt.getDefaultOptionId())) {
                JButtonAutoAccept autoButton = new JButtonAutoAccept(choicePrompt.getDisplayName(), prompt.getTimeout());
                autoButton.setName(choicePrompt.getId());
                buttons.add(autoButton);

                defaultButtonIndex = i;
            } else {
                JButton choiceButton = new JButton(choicePrompt.getDisplayName());
                choiceButton.setName(choicePrompt.getId());
                buttons.add(choiceButton);
            }
        }

        JButton cancelButton = new JButton("Cancel");
        buttons.add(cancelButton);

        // options[defaultButtonIndex] relies on the option buttons sitting at the same indices as
        // in prompt.getOptions(), with Cancel after them.
        JButton[] options = buttons.stream().toArray(JButton[]::new);
        DialogDescriptor dd = new DialogDescriptor(form,
                "Additional Transform Input", true,
                options,
                options[defaultButtonIndex],
                DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP,
                null);
        final Object result = DialogDisplayer.getDefault().notify(dd);
        TransformRunPromptResponse.ResponseReason reason = TransformRunPromptResponse.ResponseReason.COMPLETED;
        Map<String, Object> response = new HashMap<>();

        // A null result leaves the reason COMPLETED with an empty map, and closing the window
        // counts the same as Cancel.
        if (result != null) {
            if (result.equals(cancelButton) || result.equals(DialogDescriptor.CLOSED_OPTION)) {
                reason = TransformRunPromptResponse.ResponseReason.CANCELLED;
            }else if (result instanceof JButtonAutoAccept) {
                JButtonAutoAccept autoAccept = (JButtonAutoAccept)result;
                // A timed-out default still reports its option as {id: displayName}, only with the
                // reason TIMED_OUT.
                if(autoAccept.getTimedOut()) reason = TransformRunPromptResponse.ResponseReason.TIMED_OUT;
                JButton resultButton = (JButton)result;
                response.put(resultButton.getName(), optionsMap.get(resultButton.getName()));
            } else{
                JButton resultButton = (JButton) result;
                response.put(resultButton.getName(), optionsMap.get(resultButton.getName()));
            }
        }

        return new TransformRunPromptResponse(reason, response);
    }

    private JPanel createPopupControl(String transformDisplayName, TransformRunChoicePromptEvent prompt) {
        JPanel content = new JPanel(new BorderLayout(0, 10));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));

        JLabel headingLabel = new JLabel(String.format("Transform %s is requesting the following input: ", transformDisplayName));
        headingLabel.setFont(headingLabel.getFont().deriveFont(Font.BOLD));
        content.add(headingLabel, BorderLayout.NORTH);

        JLabel msg = new JLabel(prompt.getMessage());
        content.add(msg, BorderLayout.CENTER);

        return content;
    }
}
