package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chatapi.session.ChatSessionHandler;

import org.openide.modules.ModuleInstall;
import org.openide.windows.WindowManager;

/**
 * Once the main window is up, starts the session handler that opens the graph of each new shared
 * session, and the controllers that open and close the chat windows with the active chat room and
 * show reconnect bars in them.
 */
public class Installer extends ModuleInstall {
    @Override
    public void restored() {
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            @Override
            public void run() {
                ChatSessionHandler.getDefault();
                ChatWindowController.create();
                ReconnectAddOnController.create();
            }
        });
    }
}
