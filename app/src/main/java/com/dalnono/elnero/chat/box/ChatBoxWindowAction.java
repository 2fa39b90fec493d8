/*
 * Opens and focuses the window registered under the ID "ChatBoxTopComponent", shown to users as
 * "Chat Window"; the TopComponent passed in is ignored.
 */
package com.dalnono.elnero.chat.box;

import com.dalnono.elnero.ui.graph.actions.TopGraphAction;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Show the Chat Box window
 *
 */
public final class ChatBoxWindowAction extends TopGraphAction
{
    protected void actionPerformed(TopComponent tc)
    {
        TopComponent component = WindowManager.getDefault().findTopComponent("ChatBoxTopComponent");
        // findTopComponent returns null when no window has that ID, and the action then does
        // nothing.
        if (component != null) {
            component.open();
            component.requestActive();
        }
    }

    @Override
    public String getName()
    {
        return "Chat Window";
    }
}
