/*
 * Gathers the inputs that a set of transforms needs before they run. Web API key sources are
 * resolved first, and each transform's source is combined with the global transform inputs. A
 * modal "Required inputs" dialog then shows a collapsible section for every transform with popup
 * properties or a pending disclaimer. "Run!" checks that every non-nullable property has a value
 * and every pending disclaimer is accepted, saves the values, and returns the map. Cancel, closing
 * the dialog, or a null from the key helper all give null. When nothing needs input, the map is
 * returned without showing a dialog.
 */
package com.dalnono.elnero.transform.runner.inputs;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.runner.api.TransformInputProvider;
import com.dalnono.elnero.transform.runner.api.TransformServerMap;
import com.dalnono.elnero.tx.inputs.global.registry.DefaultGlobalTransformInputsRepository;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInput;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInputsRepository;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.editing.ComponentFactories;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.HeaderControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import org.jdesktop.swingx.JXCollapsiblePane;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;

public class DefaultTransformInputProvider extends TransformInputProvider {
    /**
     * Options passed to ComponentFactories.form for every section's editor: descriptions are shown
     * and the required-field colour is off.
     */
    private final Map<String, Object> _factorySettings;

    public DefaultTransformInputProvider() {
        _factorySettings = new TreeMap();
        _factorySettings.put("showDescriptions", true);
        _factorySettings.put("useRequiredFieldColor", false);
    }
    
    @Override
    public Map<TransformDefinition, DataSource> getInputs(TransformServerMap txToServer) {
        Map<TransformDefinition, TransformServerInfo> map = txToServer.getMap();
        // A mutable copy is handed to the key helper; comparing its size with the server map
        // afterwards reveals which transforms it removed.
        Set<TransformDefinition> txs = new HashSet(map.keySet());
        
        Map<TransformDefinition, DataSource> webApiKeys = WebApiKeyHelper.getWebApiKeys(txs);
        // A null from the key helper aborts the run in the same way as cancelling the dialog.
        if (webApiKeys == null) {
            return null;
        }

        // transforms dropped from the set while resolving web API keys are removed from the run
        if(map.size()>txs.size()) {
            // Collects the transforms still in the server map but missing from the copy, then
            // removes them all with a single call.
            Set<TransformDefinition> toRemove = new HashSet<TransformDefinition>();
            for(TransformDefinition td : map.keySet()) {
                if(!txs.contains(td)) {
                    toRemove.add(td);
                }
            }
            txToServer.removeTransforms(toRemove);
        }
        
        DataSource globalData = GlobalTransformInputsRepository.getDefault().getData();
        final Map<TransformDefinition, DataSource> results = new HashMap(webApiKeys.size());
        for (TransformDefinition tx : txs) {
            DataSource webAPI = webApiKeys.get(tx);
            // Without a web API source the global data is used directly; otherwise the two are
            // combined in a Proxy with the web API source listed first.
            DataSource txResult = webAPI == null
                    ? globalData 
                    : new DataSources.Proxy(new DataSource[]{webAPI, globalData});
            results.put(tx, txResult);
        }

        final Map<TransformDefinition, DisclaimerResult> disclaimers = new HashMap();
        // Builds the form and, as a side effect, replaces entries in results with latched sources
        // and fills disclaimers; a null form means no transform needs input.
        final TransformInputsForm form = this.createPopupControl(txs, results, disclaimers);
        if (form == null) {
            return results;
        }
            
        Dimension formPrefereSize = form.getScrollPane().getPreferredSize();
        form.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Widens the pane by the scroll bar's width and caps its height at 500; for example, a
        // preferred height of 800 becomes 500 and scrolls, while 300 stays 300.
        form.getScrollPane().setPreferredSize(new Dimension(formPrefereSize.width + form.getScrollPane().getVerticalScrollBar().getWidth(), Math.min(formPrefereSize.height, 500)));
        // Each wheel or arrow step scrolls 16 pixels.
        form.getScrollPane().getVerticalScrollBar().setUnitIncrement(16);
        
        final JButton okButton = new JButton("Run!");
        // The listener treats only the "OK" command as a run request; any other command, including
        // the Cancel button's default, closes the dialog as a cancel.
        okButton.setActionCommand("OK");
        JButton cancelButton = new JButton("Cancel");

        // One-element arrays let the anonymous listener reach the dialog, which is created after
        // the descriptor, and report the outcome back, because captured locals must be final.
        final Dialog[] dialogRef = new Dialog[1];
        final boolean[] resultRef = new boolean[1];
        DialogDescriptor dd = new DialogDescriptor(form, "Required inputs", true, new Object[]{okButton, cancelButton}, okButton, 0, HelpCtx.DEFAULT_HELP, new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Dialog dialog = dialogRef[0];
                if ("OK".equals(e.getActionCommand())) {
                    // On failed validation the dialog stays open and only the first error message
                    // is shown.
                    if (DefaultTransformInputProvider.this.checkSettings(results, disclaimers)) {
                        DefaultTransformInputProvider.this.saveSettings(results, disclaimers, form.rememberSettings());
                        
                        resultRef[0] = true;
                        dialog.setVisible(false);
                    }
                    else {
                        NotifyDescriptor nd = new NotifyDescriptor.Message(DefaultTransformInputProvider.this.getFirstError(results, disclaimers), NotifyDescriptor.WARNING_MESSAGE);
                        nd.setTitle("Input required");
                        DialogDisplayer.getDefault().notify(nd);
                    }
                }
                else {
                    resultRef[0] = false;
                    dialog.setVisible(false);
                }
                
            }
        });
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialogRef[0] = dialog;
        // The dialog is modal, so this call blocks until the listener hides it; resultRef is read
        // only after that.
        dialog.setVisible(true);
        if (resultRef[0]) {
            return results;
        }
        return null;
    }

    private boolean checkSettings(Map<TransformDefinition, DataSource> inputs, Map<TransformDefinition, DisclaimerResult> disclaimers) {
        return this.getFirstError(inputs, disclaimers) == null;
    }

    /**
     * Checks each transform first for a non-nullable popup property whose value counts as a null
     * string, then for a pending disclaimer not accepted in the dialog. It returns the first
     * message found. Iteration follows the map's key order, so with a HashMap the transform
     * reported first is not fixed.
     */
    private String getFirstError(Map<TransformDefinition, DataSource> inputs, Map<TransformDefinition, DisclaimerResult> disclaimers) {
        for (TransformDefinition tx : inputs.keySet()) {
            DataSource txInputs = inputs.get(tx);
            for (DisplayDescriptor prop : tx.getPopupProperties(txInputs)) {
                String errorMsg;
                Object value = txInputs.getValue(prop);
                if (prop.isNullable() || !StringUtilities.isNullString(value)) continue;
                errorMsg = "Transform '" + tx.getDisplayName() + "' requires input for setting '" + prop.getDisplayName() + "'";
                return errorMsg;
            }
            // needDisclaimer is false for disclaimers already accepted earlier, so only pending
            // ones are checked against the dialog's DisclaimerResult.
            if (!this.needDisclaimer(tx)) {
                continue;
            }
            DisclaimerResult disclaimer = disclaimers.get(tx);
            if (disclaimer != null && disclaimer.isAccepted()) {
                continue;
            }
            return "Please accept the disclaimer for transform '" + tx.getDisplayName() + "'";
        }
        return null;
    }
    
    /**
     * When saveGlobalSettings is true, every popup value is written into the transform definition
     * and also into the global repository data wherever a global input has the same name.
     * Disclaimer acceptance is copied for every transform that showed one, whether or not settings
     * are remembered. The repository is updated only for transforms marked dirty.
     */
    private void saveSettings(Map<TransformDefinition, DataSource> inputs, Map<TransformDefinition, DisclaimerResult> disclaimers, boolean saveGlobalSettings) {
        for (TransformDefinition tx : inputs.keySet()) {
            DataSource txInputs;

            if (saveGlobalSettings) {
                txInputs = inputs.get(tx);

                GlobalTransformInputsRepository gtirepo = DefaultGlobalTransformInputsRepository.getDefault();
                DisplayDescriptorCollection settings = tx.getPopupProperties(txInputs);
                for (DisplayDescriptor prop : settings) {
                    Object value = txInputs.getValue(prop);
                    tx.setValue(prop, value);
                    
                    GlobalTransformInput gti = gtirepo.get(prop.getName());
                    if(gti!=null) {
                        gtirepo.getData().setValue(gti.getDescriptor(), value);
                    }
                }
            }
            DisclaimerResult disclaimer = disclaimers.get(tx);
            if (disclaimer != null) {
                tx.setDisclaimerAccepted(disclaimer.isAccepted());
            }
            if (tx.isDirty()) {
                TransformRepositoryRegistry.getDefault().getRepository(tx.getRepositoryName()).updateSettings(tx);
            }
        }
    }

    private TransformInputsForm createPopupControl(Collection<? extends TransformDefinition> txs, Map<TransformDefinition, DataSource> inputs, Map<TransformDefinition, DisclaimerResult> disclaimers) {
        final TransformInputsForm form = new TransformInputsForm();
        
        boolean nothingRequired = true;
        for (TransformDefinition td : txs) {
            DataSource value = inputs.get(td);
            // When an input source exists it is listed ahead of the transform definition, which is
            // itself used as a DataSource; otherwise the definition alone is used.
            DataSource config = value == null ? td : new DataSources.Proxy(new DataSource[]{value, td});
            DisplayDescriptorCollection requiredInputs = td.getPopupProperties(config);
            // Transforms with no popup properties and no pending disclaimer get no section, and
            // their entry in inputs is left unchanged.
            if (requiredInputs.size() <= 0 && !this.needDisclaimer(td)) {
                continue;
            }
            // The latched source replaces the caller's entry, so the editors, validation and
            // saving all work through the same object.
            LatchedDataSource lds = new LatchedDataSource(config);
            inputs.put(td, lds);
            nothingRequired = false;
            
            final JXCollapsiblePane cp = new JXCollapsiblePane();
            cp.setLayout(new BorderLayout());
            
            // The collapsible pane's own "toggle" action drives the header; the name and icons put
            // on it below become the header's label and arrow icons.
            Action toggleAction = cp.getActionMap().get("toggle");
            
            UIDefaults defaults = UIManager.getLookAndFeelDefaults();
            Color lowlight = defaults.getColor("transform-manager-lowlight-bg");
            Border headerBorder = new MatteBorder(0, 0, 1, 0, lowlight);
            HeaderControl headerCtrl = new HeaderControl(toggleAction, headerBorder, (HeaderControl.ActionCallback) null);
            
            toggleAction.putValue("Name", td.getDisplayName());
            toggleAction.putValue("collapseIcon", UIManager.getIcon("Tree.expandedIcon"));
            toggleAction.putValue("expandIcon", UIManager.getIcon("Tree.collapsedIcon"));
            
            // A transform that has only a disclaimer gets no editing component, just the
            // disclaimer control.
            if (requiredInputs.size() > 0) {
                Component content = this.createContentControl(lds, requiredInputs);
                content.setBackground(defaults.getColor("transform-manager-lowlight-bg"));
                cp.add(content, "North");
            }
            
            if (this.needDisclaimer(td)) {
                // needDisclaimer was true to reach here, so the stored acceptance is false and the
                // checkbox starts unticked.
                DisclaimerResult disclaimer = new DisclaimerResult(td.isDisclaimerAccepted());
                disclaimers.put(td, disclaimer);
                
                DisclaimerControl disclaimerCtrl = new DisclaimerControl(td.getDisclaimer(), disclaimer);
                disclaimerCtrl.setBackground(defaults.getColor("transform-manager-lowlight-bg"));
                cp.add(disclaimerCtrl, "South");
                
                final JScrollPane disclaimerScrollPane = disclaimerCtrl.getScrollPane();
                // pass the wheel on to the form once the disclaimer is scrolled to either end
                disclaimerScrollPane.addMouseWheelListener(new MouseWheelListener() {

                    @Override
                    public void mouseWheelMoved(MouseWheelEvent e) {
                        int extent = disclaimerScrollPane.getVerticalScrollBar().getModel().getExtent();
                        // Scrolling stays inside the disclaimer only when it sits strictly between
                        // its ends. For example, with a range of 0 to 400, an extent of 100 and a
                        // value of 150, the check is 250 < 400 and 150 > 0, so the method returns.
                        // At 0 or 300 the event is forwarded.
                        if(disclaimerScrollPane.getVerticalScrollBar().getValue()+extent< disclaimerScrollPane.getVerticalScrollBar().getMaximum() &&
                            disclaimerScrollPane.getVerticalScrollBar().getValue()> disclaimerScrollPane.getVerticalScrollBar().getMinimum()) {
                            return;
                        }
                        
                        // Re-dispatches the same wheel event to the form's content pane so the
                        // outer pane can scroll.
                        form.getContentPane().dispatchEvent(e);
                        
                    }
                });
            }
            cp.getContentPane().setBackground(lowlight);
            cp.setBorder(new EmptyBorder(0, 6, 6, 6));
            
            form.getContentPane().add(headerCtrl);
            form.getContentPane().add(cp);
        }
        // A null form tells getInputs to return its map without showing a dialog.
        if (nothingRequired) {
            return null;
        }
        
        return form;
    }

    private boolean needDisclaimer(TransformDefinition tx) {
        // A disclaimer is pending only when its text is non-null and non-empty and the transform
        // has not already accepted it.
        return tx.getDisclaimer() != null && !tx.getDisclaimer().isEmpty() && !tx.isDisclaimerAccepted();
    }

    private Component createContentControl(DataSource dataSource, DisplayDescriptorCollection props) {
        return ComponentFactories.form(_factorySettings).createEditingComponent(dataSource, props, null);
    }
}
