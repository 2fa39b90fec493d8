/*
 * Renders a choice prompt as a vertical, scrollable list of checkboxes under the shared message
 * panel, so any number of options can be picked. Each box is named with its option id and starts
 * checked when that id is among the control's default ids. The response maps every checked option
 * id to its label.
 */
package com.dalnono.elnero.transform.protocol.v3.prompts.choice.controls;

import com.elnero.tx3.java.api.execution.CheckboxChoicePromptControl;
import com.elnero.tx3.java.api.execution.ChoicePrompt;
import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CheckboxPromptControl extends PromptControl {

    private final List<JCheckBox> checkboxes = new ArrayList<>();

    public CheckboxPromptControl(String transformName, TransformRunChoicePromptEvent prompt) {
        super(transformName, prompt);

        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setOpaque(false);
        checkBoxPanel.setLayout(new javax.swing.BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));

        // Assumes the control is a CheckboxChoicePromptControl; a default id set on the prompt
        // itself is not consulted here.
        CheckboxChoicePromptControl checkbox = (CheckboxChoicePromptControl) prompt.getControl();
        for (int i = 0; i < prompt.getOptions().size(); i++) {
            ChoicePrompt choicePrompt = prompt.getOptions().get(i);
            boolean checked = false;
            // A null default list leaves every box unchecked.
            if (checkbox.getDefaultOptionIds() != null) {
                if (checkbox.getDefaultOptionIds().contains(choicePrompt.getId())) {
                    checked = true;
                }
            }
            JCheckBox checkBox = new JCheckBox(choicePrompt.getDisplayName(), checked);
            checkboxes.add(checkBox);
            checkBox.setName(choicePrompt.getId());
            checkBoxPanel.add(checkBox);
        }
        final JScrollPane scrollPane = getScrollPane(checkBoxPanel);

        getPanel().add(scrollPane);
    }

    @Override
    public TransformRunPromptResponse handleResponse(Object result) {
        TransformRunPromptResponse.ResponseReason reason = TransformRunPromptResponse.ResponseReason.COMPLETED;
        final Map<String, String> response = new HashMap<>();

        if (result != null) {
            // Checked boxes are still reported when the reason is CANCELLED or TIMED_OUT; only a
            // null result yields an empty map, with reason COMPLETED.
            reason = getReason(result, reason);
            for (JCheckBox checkBox : checkboxes) {
                if (checkBox.isSelected()) {
                    // The value is the box text, which is the option's display name.
                    response.put(checkBox.getName(), checkBox.getText());
                }
            }
        }
        return new TransformRunPromptResponse(reason, response);
    }

}
