/*
 * Toolbar/menu action that opens a dialog for choosing which kinds of chat messages are displayed.
 * performAction loads the seven current filter flags from ChatFilterSettings into a fresh panel,
 * shows it in a dialog, and writes all seven back only when the user confirms with OK.
 */
package com.dalnono.elnero.collab.ui;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

public final class ChatFilterAction extends CallableSystemAction {

    public ChatFilterAction() {
        // Tooltip text is a literal here, while the action name comes from the bundle.
        putValue(CallableSystemAction.SHORT_DESCRIPTION, "Choose the types of messages to display");
    }

    public String getName() {
        return Bundle.CTL_ChatFilterAction();
    }

    @Override
    protected String iconResource() {
        // Classpath path of the icon used when the action appears in menus or toolbars.
        return "com/dalnono/elnero/collab/resources/Filter.png";
    }

    public void performAction() {
        // A new panel per invocation, so it always starts from the stored settings rather than
        // from earlier unsaved edits.
        ChatFilterPanel panel = new ChatFilterPanel();
        panel.setShowInfo(ChatFilterSettings.isShowInfo());
        panel.setShowWarning(ChatFilterSettings.isShowWarning());
        panel.setShowError(ChatFilterSettings.isShowError());

        panel.setShowOwnNotifications(ChatFilterSettings.isShowOwnNotifications());
        panel.setShowOwnGraphMessages(ChatFilterSettings.isShowOwnGraphMessages());

        panel.setShowOtherNotifications(ChatFilterSettings.isShowOtherNotifications());
        panel.setShowOtherGraphMessages(ChatFilterSettings.isShowOtherGraphMessages());

        NotifyDescriptor nd = new DialogDescriptor(panel, "Choose messages to display");
        // Cancel or closing the dialog returns a value other than OK_OPTION, leaving every stored
        // flag unchanged.
        if (NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
            ChatFilterSettings.setShowInfo(panel.isShowInfo());
            ChatFilterSettings.setShowWarning(panel.isShowWarning());
            ChatFilterSettings.setShowError(panel.isShowError());

            ChatFilterSettings.setShowOwnNotifications(panel.isShowOwnNotifications());
            ChatFilterSettings.setShowOwnGraphMessages(panel.isShowOwnGraphMessages());

            ChatFilterSettings.setShowOtherNotifications(panel.isShowOtherNotifications());
            ChatFilterSettings.setShowOtherGraphMessages(panel.isShowOtherGraphMessages());
        }
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
