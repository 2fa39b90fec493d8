/*
 * Shows a modal form for a typed-input prompt and returns the values entered as a prompt response.
 * Each prompt input whose type is found in TypeRegistry becomes a property descriptor, and the
 * generated editing form works on a map-backed DataSource. After the dialog closes, the reason is
 * chosen from the button pressed. Every descriptor's value is then read back from that DataSource,
 * with date and time types converted by V3ValueConverter, into a map keyed by input name.
 */
package com.dalnono.elnero.transform.protocol.v3;

import com.elnero.tx3.java.api.execution.InputPrompt;
import com.elnero.tx3.java.api.execution.TransformRunInputPromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptContext;
import com.dalnono.elnero.transform.protocol.v3.api.remote.V3ValueConverter;
import com.dalnono.elnero.transform.runner.inputs.TransformInputsForm;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.editing.ComponentFactories;
import com.dalnono.elnero.typing.editing.form.VerticalFlowLayout;
import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.typing.types.TimeSpan;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;

public class TransformInputPromptDisplayer {

    private static final Logger LOG = Logger.getLogger(TransformInputPromptDisplayer.class.getName());
    /**
     * Settings passed to the form component factory: descriptions are hidden and required fields
     * are not coloured; the TreeMap keeps the keys sorted.
     */
    private final Map<String, Object> _factorySettings = new TreeMap<String, Object>();

    public TransformInputPromptDisplayer() {
        _factorySettings.put("showDescriptions", false);
        _factorySettings.put("useRequiredFieldColor", false);
    }

    public TransformRunPromptResponse showTypedPrompt(final TransformRunInputPromptEvent inputPrompts, TransformPromptContext context) {
        // Shared between the form, which edits values in it, and the loop below, which reads them
        // back.
        final DataSource promptAnswers = new DataSources.Map();
        final TransformInputsForm form = createPopupControl(context.getTransformDisplayName(), inputPrompts, promptAnswers);
        Dimension size = form.getScrollPane().getPreferredSize();
        form.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Width grows by the scrollbar's width so a shown bar does not cover the fields. Height is
        // capped at 500, so an 800-pixel form gets 500 and scrolls, while a 300-pixel one keeps
        // 300.
        form.getScrollPane().setPreferredSize(new Dimension(size.width + form.getScrollPane().getVerticalScrollBar().getWidth(), Math.min(size.height, 500)));
        form.getScrollPane().getVerticalScrollBar().setUnitIncrement(16);
        final JButtonAutoAccept okButton = new JButtonAutoAccept("Ok", inputPrompts.getTimeout());
        okButton.setActionCommand("OK");
        JButton cancelButton = new JButton("Cancel");
        DialogDescriptor dd = new DialogDescriptor(form, "Additional Transform Input",
                true, new Object[]{okButton, cancelButton}, okButton,
                DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
        // Blocks until the modal dialog closes.
        Object result = DialogDisplayer.getDefault().notify(dd);


        TransformRunPromptResponse.ResponseReason reason = TransformRunPromptResponse.ResponseReason.COMPLETED;
        // Closing the window and Cancel both yield CANCELLED. OK yields TIMED_OUT when the
        // auto-accept button reports a timeout, otherwise COMPLETED. Any other result keeps
        // COMPLETED.
        if (result.equals(DialogDescriptor.CLOSED_OPTION)) {
            reason = TransformRunPromptResponse.ResponseReason.CANCELLED;
        } else if (result.equals(cancelButton)) {
            reason = TransformRunPromptResponse.ResponseReason.CANCELLED;
        } else if (result.equals(okButton)) {
            if(((JButtonAutoAccept)result).getTimedOut()){
                reason = TransformRunPromptResponse.ResponseReason.TIMED_OUT;
            }
            else {
                reason = TransformRunPromptResponse.ResponseReason.COMPLETED;
            }
        }

        Map results = new HashMap<>();
        // Values are collected whatever the reason, so a cancelled response still carries the
        // form's values. Inputs with unknown types were dropped by getInputs and do not appear.
        for (DisplayDescriptor input : getInputs(inputPrompts)) {
            Object answer = promptAnswers.getValue(input);
            Class classTo = input.getTypeDescriptor().getType();

            //we only need to Map certain Elnero.entity types
            if (classTo == DateTime.class || classTo == DateRange.class || classTo == Date.class || classTo == Date[].class ||
                    classTo == TimeSpan.class) {
                // If conversion fails, the exception is logged and the unconverted answer is still
                // put in the results.
                try {
                    answer = V3ValueConverter.write(answer, classTo);
                } catch (Exception ex) {
                    Logger.getLogger(TransformInputPromptDisplayer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            results.put(input.getName(), answer);
        }

        return new TransformRunPromptResponse(reason, results);
    }

    private TransformInputsForm createPopupControl(String transformDisplayName, TransformRunInputPromptEvent inputPrompts, DataSource dataSource) {
        String headingLabel = String.format("Transform %s is requesting the following input: ", transformDisplayName);

        // Inputs are built here for the form, and showTypedPrompt builds them again when it reads
        // the answers.
        DisplayDescriptorCollection inputs = getInputs(inputPrompts);

        Component content = this.createContentControl(dataSource, inputs);

        UIDefaults laf = UIManager.getLookAndFeelDefaults();
        // The background colour comes from the look-and-feel key transform-manager-lowlight-bg;
        // UIDefaults.getColor returns null when that key holds no Color.
        content.setBackground(laf.getColor("transform-manager-lowlight-bg"));

        TransformInputsForm form = new TransformInputsForm(headingLabel, false);
        JLabel msg = new JLabel(inputPrompts.getMessage());
        // The prompt message goes in the content pane's CENTER position, followed by the generated
        // editing fields.
        form.getContentPane().add(msg, BorderLayout.CENTER);
        form.getContentPane().add(content);

        return form;
    }

    private Component createContentControl(DataSource ds, DisplayDescriptorCollection inputs) {
        // The form factory lays the fields out vertically with 2-pixel top and bottom borders and
        // edits values in the given DataSource.
        return ComponentFactories.form(_factorySettings).createEditingComponent(ds, inputs, null, BorderFactory.createEmptyBorder(2, 0, 2, 0), new VerticalFlowLayout(1));
    }

    private DisplayDescriptorCollection getInputs(final TransformRunInputPromptEvent inputPrompts) {
        DisplayDescriptorList list = new DisplayDescriptorList();
        for (InputPrompt inputPrompt : inputPrompts.getInputs()) {
            // Each prompt type is resolved through TypeRegistry; an unknown type is logged and
            // skipped rather than failing the whole prompt.
            TypeDescriptor typeDescriptor = TypeRegistry.getDefault().getType(inputPrompt.getType());
            if (typeDescriptor != null) {
                // The prompt id becomes the descriptor name, which is also the key in the response
                // map.
                TransformPropertyDescriptor tpd = new TransformPropertyDescriptor(typeDescriptor.getType(), inputPrompt.getId(), inputPrompt.getDisplayName());
                // A default value is set only when the prompt supplies one.
                if (inputPrompt.getDefaultValue() != null) {
                    tpd.setDefaultValue(inputPrompt.getDefaultValue());
                }
                list.add(tpd);
            } else {
                LOG.severe("TypeDescriptor for prompt type "+inputPrompt.getType()+" not found.");
            }
        }
        return list;
    }
}
