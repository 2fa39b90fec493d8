/*
 * A single ribbon button that shares, takes offline or reconnects the graph in the current window,
 * depending on a state derived from that window's chat room and its connection status. isEnabled
 * recomputes the state as a side effect and runs when the action is added and when the connection
 * changes; setState refreshes the button's text, icon and tooltip only when the state actually
 * changes. actionPerformed then dispatches on the last computed state. Icons are loaded lazily
 * from bundle resource paths and cached separately for the button and the tooltip.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.conn.ConnectionException;
import com.dalnono.elnero.chatapi.conn.ConnectionStatus;
import com.dalnono.elnero.chatapi.reconnect.ReconnectController;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.NormalException;
import com.velnoren.api.flamingo.ResizableIcons;
import com.velnoren.api.flamingo.RibbonPresenter;
import com.velnoren.api.flamingo.RibbonPresenters;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

public class CollaborationToggleAction extends ConnectionAction implements RibbonPresenter.Button {
    /**
     * Side length of the square image drawn into the tooltip.
     */
    private static final int ICON_SIZE_LARGE_48 = IconSize.LARGE.getSize();

    /**
     * NoGraph means no window or status None; NeverConnected means a window without a chat room;
     * Connected also covers Blocked.
     */
    private static enum State {
        NoGraph, NeverConnected, Connecting, Connected, Disconnecting, Offline;
    }

    /**
     * Initial state, so a button built before the first update reads "Share Current Graph".
     */
    private State _currentState = State.NoGraph;
    /**
     * Null until getRibbonButtonPresenter is first called; until then updateButton does nothing.
     */
    private AbstractCommandButton _ribbonPresenter;
    /**
     * Button and tooltip keep separate icon instances because getTooltip resizes its icon to
     * 48x48, which would otherwise change the button's icon as well.
     */
    private ResizableIcon _disconnectedIcon;
    private ResizableIcon _connectedIcon;
    private ResizableIcon _notSharedIcon;
    private ResizableIcon _tooltipDisconnectedIcon;
    private ResizableIcon _tooltipConnectedIcon;
    private ResizableIcon _tooltipNotSharedIcon;


    @Override
    public String getName() {
        return Bundle.CTL_CollaborationToggleAction();
    }

    @Override
    protected void actionPerformed(TopComponent tc) {
        // Uses the cached state from the last isEnabled call. NoGraph does nothing; Connecting and
        // Disconnecting throw, but the action is disabled in those states.
        switch (getState()) {
            case NoGraph:
                break;
            case NeverConnected:
                shareCurrentGraph();
                break;
            case Connected:
                disconnect();
                break;
            case Offline:
                reconnect();
                break;
            default:
                throw new IllegalStateException("Cannot perform action for state " + getState().name());
        }
    }

    private void shareCurrentGraph() {
        TopComponent tc = getTopComponent();
        // SystemAction.get gives the shared instance of the share action, which is run against the
        // current window.
        ShareCurrentGraphAction action = SystemAction.get(ShareCurrentGraphAction.class);
        if (action != null)
            action.performAction(tc);
    }

    private void disconnect() {
        ChatRoom chatRoom = getChatRoom(getTopComponent());

        try {
            // A failure is shown with its stack trace; the button is not changed here but when the
            // state is next recomputed.
            chatRoom.disconnect();
        } catch (ConnectionException ex) {
            NormalException.showStackTrace(ex);
        }
    }

    private void reconnect() {
        ChatRoom chatRoom = getChatRoom(getTopComponent());
        ReconnectController controller = ReconnectControllers.get(chatRoom);
        // Starting the controller for this room makes it call the room's reconnect if it is still
        // Offline.
        controller.start();
    }

    private void setState(State state) {
        // Skipping unchanged states avoids rebuilding the tooltip image on every enablement check.
        if (_currentState != state) {
            _currentState = state;
            updateButton();
        }
    }

    private State getState() {
        return _currentState;
    }

    private void update() {
        // isEnabled also recomputes the state, so this refreshes both enablement and the button's
        // look.
        setEnabled(isEnabled(getTopComponent()));
    }

    /**
     * Example: a window whose chat room reports Blocked becomes Connected, so the button offers
     * "Work Offline".
     */
    private void updateState(TopComponent tc) {
        State state = null;
        if (tc == null) {
            state = State.NoGraph;
        } else {
            ChatRoom chatRoom = getChatRoom(tc);
            if (chatRoom == null) {
                state = State.NeverConnected;
            } else {
                ConnectionStatus connStatus = chatRoom.getConnectionStatus();
                switch (connStatus) {
                    case None:
                        state = State.NoGraph;
                        break;
                    case Connecting:
                        state = State.Connecting;
                        break;
                    case Connected:
                    case Blocked:
                        state = State.Connected;
                        break;
                    case Disconnecting:
                        state = State.Disconnecting;
                        break;
                    case Offline:
                        state = State.Offline;
                        break;
                }
            }
        }
        // Reached when the status matched none of the listed cases.
        if (state == null) {
            throw new IllegalStateException("Unknown graph sharing state");
        }
        setState(state);
    }

    @Override
    protected void addNotify() {
        // Calls super first, then sets enablement and state for the current window.
        super.addNotify();
        update();
    }

    @Override
    protected boolean isEnabled(TopComponent tc) {
        updateState(tc);
        // Enabled only in the three states that actionPerformed handles without doing nothing or
        // throwing.
        return getState() == State.NeverConnected ||
                getState() == State.Connected ||
                getState() == State.Offline;
    }

    @Override
    public AbstractCommandButton getRibbonButtonPresenter() {
        // Created once, from the state current at that time; later state changes update it through
        // updateButton.
        if (_ribbonPresenter == null) {
            _ribbonPresenter = RibbonPresenters.createCommandButton(this,
                    getText(), getResizableIcon());
            _ribbonPresenter.setActionRichTooltip(getTooltip());
        }
        
        return _ribbonPresenter;
    }

    private String getText() {
        switch (getState()) {
            // NoGraph shows the same text as NeverConnected, although the button is disabled
            // there.
            case NoGraph:
            case NeverConnected:
                return "Share Current Graph";
            case Connected:
                return "Work Offline";
            case Offline:
                return "Reconnect";
            case Connecting:
                return "Connecting...";
            case Disconnecting:
                return "Disconnecting...";
            default:
                throw new IllegalStateException("Unknown state " + getState());
        }
    }

    private boolean isConnected() {
        // Disconnecting still uses the connected icons; Connecting and Offline use the
        // disconnected ones.
        return getState() == State.Connected || getState() == State.Disconnecting;
    }

    private boolean isNotShared() {
        return getState() == State.NoGraph || getState() == State.NeverConnected;
    }

    private ResizableIcon getResizableIconForTooltip() {
        if (isConnected()) {
            if (_tooltipConnectedIcon == null) {
                _tooltipConnectedIcon = ResizableIcons.fromResource(Bundle.ICO_Connected());
            }
            return _tooltipConnectedIcon;
        } else if (isNotShared()) {
            if (_notSharedIcon == null) {
                _notSharedIcon = ResizableIcons.fromResource(Bundle.ICO_NotShared());
            }
            return _notSharedIcon;
        } else {
            if (_tooltipDisconnectedIcon == null) {
                _tooltipDisconnectedIcon = ResizableIcons.fromResource(Bundle.ICO_Disconnected());
            }
            return _tooltipDisconnectedIcon;
        }
    }

    private ResizableIcon getResizableIcon() {
        if (isConnected()) {
            if (_connectedIcon == null) {
                _connectedIcon = ResizableIcons.fromResource(Bundle.ICO_Connected());
            }
            return _connectedIcon;
        } else if (isNotShared()) {
            if (_tooltipNotSharedIcon == null) {
                _tooltipNotSharedIcon = ResizableIcons.fromResource(Bundle.ICO_NotShared());
            }
            return _tooltipNotSharedIcon;
        } else {
            if (_disconnectedIcon == null) {
                _disconnectedIcon = ResizableIcons.fromResource(Bundle.ICO_Disconnected());
            }
            return _disconnectedIcon;
        }
    }

    private RichTooltip getTooltip() {
        ResizableIcon resizableIcon = getResizableIconForTooltip();
        // The icon is resized and painted into an ARGB image because the tooltip takes a plain
        // image. Both callers run only after _ribbonPresenter is set, so the button is the paint
        // target.
        resizableIcon.setDimension(new Dimension(ICON_SIZE_LARGE_48, ICON_SIZE_LARGE_48));
        BufferedImage iconImage = new BufferedImage(ICON_SIZE_LARGE_48, ICON_SIZE_LARGE_48, BufferedImage.TYPE_INT_ARGB);
        resizableIcon.paintIcon(_ribbonPresenter, iconImage.createGraphics(), 0, 0);

        RichTooltip tooltip = new RichTooltip("Collaborate",
                "Change the shared state of the current graph");
        tooltip.addFooterSection("Click the help button to get more help on Elnero features");
        // Footer image loaded from a classpath resource of the welcome module.
        tooltip.setFooterImage(ImageUtilities.loadImage("com/dalnono/elnero/welcome/resources/Help.png"));
        tooltip.setMainImage(iconImage);

        return tooltip;
    }

    @Override
    protected void onConnectionChanged() {
        update();
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    private void updateButton() {
        // Nothing to refresh yet; the presenter is built from the current state when first
        // requested.
        if (_ribbonPresenter == null) {
            return;
        }
        _ribbonPresenter.setIcon(getResizableIcon());
        _ribbonPresenter.setText(getText());
        _ribbonPresenter.setActionRichTooltip(getTooltip());
    }
}
