/*
 * Handles transform messages with codes 600 or 401 by writing them to the transform message
 * window. When the run context asks for popup errors, it also schedules a dialog on the Swing
 * event thread. The dialog collects the non-empty global transform properties of each hub seed
 * registered for the transform's server. If there are none it shows a warning; otherwise it offers
 * to open an authentication panel, which is tabbed when more than one seed qualifies. A static
 * flag keeps repeated requests from stacking dialogs.
 */
package com.dalnono.elnero.seeds.ui.auth;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.runner.TransformMessageWindow;
import com.dalnono.elnero.transform.runner.api.TransformErrorHandler;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformsRunContext;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.util.Args;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;

public class HubSeedAuthErrorHandler implements TransformErrorHandler {
    /**
     * This is static, so every handler instance shares it. It is read and written only inside
     * showMissingApiKeyDialog, which runs on the event thread via invokeLater.
     */
    private static boolean _isHandlingError = false;

    @Override
    public boolean handle(TransformRunContext ctx, TransformMessage message) {
        Args.notNull(ctx, "ctx");
        Args.notNull(message, "message");
        TransformsRunContext transformsContext = ctx.getTransformsContext();
        
        if(message.getCode() == 600 || message.getCode() == 401) {
            if(transformsContext.isPopupErrors()){
                SwingUtilities.invokeLater(() ->
                    showMissingApiKeyDialog(ctx)
                );
            }

            TransformMessageWindow.getDefault().write(message);
            // Returning true marks the message as handled. Any other code returns false, and the
            // message is neither written nor shown.
            return true;
        }
        return false;
    }

    private void showMissingApiKeyDialog(TransformRunContext ctx) {
        //Only show this dialog once, this method is invoked more than once
        if(_isHandlingError) {
            return;
        }

        _isHandlingError = true;

        TransformServerInfo server = ctx.getServer().orElse(null);
        if(server == null) {
            // The flag is reset before this early return; otherwise every later dialog would be
            // suppressed.
            _isHandlingError = false;
            return;
        }

        TransformDefinition transform = ctx.getTransform();
        List<HubSeedDescriptor> hubSeeds = HubSeedRegistry.getDefault().getHubSeeds(server);
        
        Map<HubSeedDescriptor, DisplayDescriptorCollection> authProps = new HashMap<>();
        for (HubSeedDescriptor hubSeed : hubSeeds) {
            DisplayDescriptorCollection props = HubSeedSettings.getDefault()
                    .getGlobalTransformProperties(hubSeed, transform, true);
            // Seeds with no such properties are left out, so authProps holds only seeds the user
            // can configure.
            if (!props.isEmpty()) {
                authProps.put(hubSeed, props);
            }
        }
       
        JPanel panel;
        String title = "Transform Authentication";
        if(authProps.isEmpty()) {
            String msg = "The following Transform requires authentication:\n\n"
                    + "   " + transform.getDisplayName() + "\n\n"
                    + "But no Elnero Data Hub authentication settings exist for it.";
            NotifyDescriptor.Message nd = new NotifyDescriptor.Message(msg);
            nd.setTitle(title);
            nd.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
        } else{
            String msg = "The following Transform requires authentication:\n\n"
                    + "   " + transform.getDisplayName() + "\n\n"
                    + "The authentication settings have either not been entered or is invalid.\n\n"
                    + "Do you want to open the authentication settings?";
            NotifyDescriptor.Confirmation nd = new NotifyDescriptor.Confirmation(msg);
            nd.setTitle(title);
            nd.setOptionType(NotifyDescriptor.YES_NO_OPTION);
            if (NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
                 // Several qualifying seeds share one tabbed panel. Exactly one seed gets a plain
                 // panel built from the map's single entry.
                 if (authProps.size() > 1) {
                     panel = new HubSeedsAuthenticationPanel(authProps);
                 } else {
                     Map.Entry<HubSeedDescriptor, DisplayDescriptorCollection> entry = authProps.entrySet().iterator().next();
                     panel = new HubSeedAuthenticationPanel(entry.getKey(), entry.getValue());
                 }

                JButton closeButton = new JButton("Close");
                DialogDescriptor dd = new DialogDescriptor(
                        panel, 
                        title, 
                        true,
                        new JButton[]{closeButton},
                        closeButton, 
                        DialogDescriptor.DEFAULT_ALIGN, 
                        HelpCtx.DEFAULT_HELP, 
                        null);
                DialogDisplayer.getDefault().notify(dd);
            }
        }
        
        // This is reached only after all dialogs close, because each notify call blocks until its
        // modal dialog is dismissed.
        _isHandlingError = false;
    }
}
