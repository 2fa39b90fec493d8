/*
 * Renders a choice prompt as a vertical, scrollable list of radio buttons joined in one
 * ButtonGroup, so at most one option can be selected. The button whose id equals the control's
 * default id starts selected; if none matches, nothing is selected. The response maps the selected
 * option id to its label.
 */
package com.dalnono.elnero.transform.protocol.v3.prompts.choice.controls;

import com.elnero.tx3.java.api.execution.ChoicePrompt;
import com.elnero.tx3.java.api.execution.RadioChoicePromptControl;
import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class RadioPromptControl extends PromptControl {

    private final List<JRadioButton> radios = new ArrayList<>();

    public RadioPromptControl(String transformName, TransformRunChoicePromptEvent prompt) {
        super(transformName, prompt);

        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setOpaque(false);
        checkBoxPanel.setLayout(new javax.swing.BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));

        // The group deselects the previous radio when another is picked; without it each radio
        // would toggle on its own like a checkbox.
        final ButtonGroup buttonGroup = new ButtonGroup();
        final RadioChoicePromptControl checkbox = (RadioChoicePromptControl) prompt.getControl();
        for (int i = 0; i < prompt.getOptions().size(); i++) {
            ChoicePrompt choicePrompt = prompt.getOptions().get(i);
            boolean checked = false;
            if (checkbox.getDefaultOptionId() != null) {
                if (checkbox.getDefaultOptionId().equals(choicePrompt.getId())) {
                    checked = true;
                }
            }
            final JRadioButton radioButton = new JRadioButton(choicePrompt.getDisplayName(), checked);
            radios.add(radioButton);
            // The name carries the option id, which handleResponse reads back as the response key.
            radioButton.setName(choicePrompt.getId());
            checkBoxPanel.add(radioButton);
            buttonGroup.add(radioButton);
        }
        // getScrollPane resets the panel's layout to a vertical BoxLayout and fixes the scroll
        // pane's preferred size at 200 by 150.
        final JScrollPane scrollPane = getScrollPane(checkBoxPanel);
        getPanel().add(scrollPane);
    }

    @Override
    public TransformRunPromptResponse handleResponse(Object result) {
        TransformRunPromptResponse.ResponseReason reason = TransformRunPromptResponse.ResponseReason.COMPLETED;
        final Map<String, String> response = new HashMap<>();

        if (result != null) {
            // With no radio selected the map stays empty; a selected radio is still reported when
            // the reason is CANCELLED or TIMED_OUT.
            reason = getReason(result, reason);
            for (JRadioButton checkBox : radios) {
                if (checkBox.isSelected()) {
                    response.put(checkBox.getName(), checkBox.getText());
                }
            }
        }
        return new TransformRunPromptResponse(reason, response);
    }

}
