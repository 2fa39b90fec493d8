/*
 * Renders a choice prompt as a single dropdown whose entries wrap each option, showing its display
 * name while keeping the option itself. The entry whose id equals the control's default id starts
 * selected; otherwise the first entry does. handleResponse reports the selected entry's id and
 * display name.
 */
package com.dalnono.elnero.transform.protocol.v3.prompts.choice.controls;

import com.elnero.tx3.java.api.execution.ChoicePrompt;
import com.elnero.tx3.java.api.execution.DropdownChoicePromptControl;
import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

public class DropdownPromptControl extends PromptControl {

    private final JComboBox<ComboBoxItem> combobox;

    public DropdownPromptControl(String transforName, TransformRunChoicePromptEvent prompt) {
        super(transforName, prompt);

        final DropdownChoicePromptControl dropdown = (DropdownChoicePromptControl) prompt.getControl();
        combobox = new JComboBox<>();
        combobox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Unbounded width, but capping the height at the preferred height stops the panel's
        // vertical BoxLayout from stretching the dropdown.
        combobox.setMaximumSize(new Dimension(Integer.MAX_VALUE, combobox.getPreferredSize().height));
        int selectedIndex = 0;
        for (int i = 0; i < prompt.getOptions().size(); i++) {
            ChoicePrompt choicePrompt = prompt.getOptions().get(i);
            if (dropdown.getDefaultOptionId() != null) {
                if (choicePrompt.getId().equals(dropdown.getDefaultOptionId())) {
                    selectedIndex = i;
                }
            }
            combobox.addItem(new ComboBoxItem(choicePrompt));
        }
        // With an empty option list there is no index 0, and JComboBox.setSelectedIndex throws
        // IllegalArgumentException.
        combobox.setSelectedIndex(selectedIndex);
        getPanel().add(combobox);
    }

    @Override
    public TransformRunPromptResponse handleResponse(Object result) {
        TransformRunPromptResponse.ResponseReason reason = TransformRunPromptResponse.ResponseReason.COMPLETED;
        final Map<String, String> response = new HashMap<>();

        if (result != null) {
            reason = getReason(result, reason);
            // The current selection is reported whatever the reason, so a cancelled dialog still
            // returns one id-to-name pair.
            ComboBoxItem item = (ComboBoxItem) combobox.getSelectedItem();
            response.put(item.getPrompt().getId(), item.getPrompt().getDisplayName());
        }
        return new TransformRunPromptResponse(reason, response);
    }

    /**
     * Bean used to map a prompt option.
     * This is needed to display a user friendly value to the user, but return an internal id.
     */
    static class ComboBoxItem {
        /**
         * The wrapped option is kept so its id can be recovered. The text is read once at
         * construction and returned by toString, which JComboBox uses as the visible label.
         */
        private final ChoicePrompt prompt;
        private final String text;

        public ComboBoxItem(ChoicePrompt prompt) {
            this.prompt = prompt;
            this.text = prompt.getDisplayName();
        }

        public ChoicePrompt getPrompt() {
            return prompt;
        }
        @Override
        public String toString() {
            return text;
        }
    }

}
