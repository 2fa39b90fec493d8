/*
 * Renders a choice prompt as one dialog button per option, followed by the shared Close button.
 * Each button's name holds its option id, which handleResponse reads back to build the answer. The
 * default option becomes an auto-accepting button that uses the prompt timeout, and it is also the
 * dialog's initially selected option.
 */
package com.dalnono.elnero.transform.protocol.v3.prompts.choice.controls;

import com.elnero.tx3.java.api.execution.ButtonChoicePromptControl;
import com.elnero.tx3.java.api.execution.ChoicePrompt;
import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;
import com.dalnono.elnero.transform.protocol.v3.JButtonAutoAccept;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.util.HelpCtx;

public class ButtonPromptControl extends PromptControl {

    private final JButton[] buttonOptions;
    private final JButton defaultButtonOption;

    public ButtonPromptControl(String transforName, TransformRunChoicePromptEvent prompt) {
        super(transforName, prompt);

        List<JButton> buttons = new ArrayList<>();
        int defaultButtonIndex = 0;
        for (int i = 0; i < prompt.getOptions().size(); i++) {
            ChoicePrompt choicePrompt = prompt.getOptions().get(i);
            boolean isDefaultButton = false;
            // A default id on the prompt itself takes precedence; the control's default is
            // consulted only when the prompt has none, and that branch needs the control to be a
            // ButtonChoicePromptControl.
            if (prompt.getDefaultOptionId() != null) {
                isDefaultButton = choicePrompt.getId().equals(prompt.getDefaultOptionId());
            } else if (prompt.getControl() != null) {
                ButtonChoicePromptControl button = (ButtonChoicePromptControl) prompt.getControl();
                isDefaultButton = choicePrompt.getId().equals(button.getDefaultOptionId());
            }
            if (isDefaultButton) {
                JButtonAutoAccept autoButton = new JButtonAutoAccept(choicePrompt.getDisplayName(), prompt.getTimeout());
                autoButton.setName(choicePrompt.getId());
                buttons.add(autoButton);
                // If no option matches, the index stays 0, so the first option is the default;
                // with an empty option list only Close exists and it becomes the default. Example:
                // options a and b with default b give [a, auto b, Close] and index 1.
                defaultButtonIndex = i;
            } else {
                JButton choiceButton = new JButton(choicePrompt.getDisplayName());
                choiceButton.setName(choicePrompt.getId());
                buttons.add(choiceButton);
            }
        }

        // Close goes last, after every option, so option indexes match button indexes.
        buttons.add(getCancelButton());
        buttonOptions = buttons.stream().toArray(JButton[]::new);
        defaultButtonOption = buttonOptions[defaultButtonIndex];
    }

    @Override
    public DialogDescriptor getDialogDescriptor() {
        return new DialogDescriptor(
                getPanel(),
                "Additional Transform Input",
                true,
                buttonOptions,
                defaultButtonOption,
                DialogDescriptor.DEFAULT_ALIGN,
                HelpCtx.DEFAULT_HELP,
                null
        );
    }

    @Override
    public TransformRunPromptResponse handleResponse(Object result) {
        TransformRunPromptResponse.ResponseReason reason = TransformRunPromptResponse.ResponseReason.COMPLETED;
        final Map<String, String> response = new HashMap<>();

        // A null result leaves the reason COMPLETED and the map empty.
        if (result != null) {
            reason = getReason(result, reason);

            // The button name holds the option id; Close has no name, so cancelling puts a null
            // key with a null value. A dismissed window is no button and puts nothing.
            if (result instanceof JButton) {
                JButton resultButton = (JButton) result;
                // The value is the option's display name, looked up by id in the options map.
                response.put(resultButton.getName(), getOptions().get(resultButton.getName()));
            }
        }
        return new TransformRunPromptResponse(reason, response);
    }

}
