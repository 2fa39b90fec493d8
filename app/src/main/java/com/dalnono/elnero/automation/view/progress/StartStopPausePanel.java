/*
 * A two-button control strip: a play/pause toggle and a stop button, driven by an integer state.
 * setState sets each button's enabled flag, icons and, in settled states, the toggle's action
 * command. Clicking a button first moves the panel into a transitional state (starting, pausing or
 * stopping), which disables both buttons. It then sends the button's command to the registered
 * listeners, with this panel as the event source. The buttons stay disabled until setState is
 * called again with a settled state such as playing, paused or stopped. Icons are loaded on first
 * use and cached in fields.
 */
package com.dalnono.elnero.automation.view.progress;

import com.dalnono.elnero.util.ui.FlatButton;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class StartStopPausePanel extends JPanel
{
    /**
     * Values that setState switches on; any other value reaches the default branch, which leaves
     * the buttons untouched although _state still records it.
     */
    public static final int STATE_PLAYING = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_PAUSING = 3;
    public static final int STATE_STARTING = 4;
    public static final int STATE_STOPPING = 5;
    
    private FlatButton _playPause;
    private FlatButton _stop;
    private Icon _playIcon;
    private Icon _playHoverIcon;
    private Icon _pauseIcon;
    private Icon _pauseHoverIcon;
    private Icon _stopIcon;
    private Icon _stopHoverIcon;
    private LinkedList<ActionListener> _listeners;
    /**
     * -1 matches no constant, so the constructor's setState call always gets past the
     * unchanged-state check and sets up the buttons.
     */
    private int _state = -1;

    public StartStopPausePanel() {
        // Starts in the playing state, so the toggle shows the pause icons and carries the command
        // "pause".
        this(STATE_PLAYING);
    }
    
    public StartStopPausePanel(int state) {
        // With the row count fixed at 1, GridLayout places the two added buttons side by side with
        // 1-pixel gaps.
        super(new GridLayout(1, 3, 1, 1));
        setBackground(UIManager.getLookAndFeelDefaults().getColor("machine-runtime-button-panel-bg"));
        
        // The toggle gets the play icons here, but its action command is only set once setState
        // enters a settled state; the stop button's command is fixed to "stop" below.
        _playPause = new FlatButton(getPlayIcon(), getPlayHoverIcon());
        _stop = new FlatButton(getStopIcon(), getStopHoverIcon());
        
        // One listener serves both buttons and dispatches on the action command. The state is set
        // before listeners fire, so the buttons are already disabled while listeners run. Example:
        // a click while playing delivers "pause", which sets STATE_PAUSING and disables both
        // buttons, then fires "pause".
        ActionListener listener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                if ("stop".equals(e.getActionCommand())) {
                    setState(STATE_STOPPING);
                    fireActionEvent("stop");
                } else if ("play".equals(e.getActionCommand())) {
                    setState(STATE_STARTING);
                    fireActionEvent("play");
                } else if ("pause".equals(e.getActionCommand())) {
                    setState(STATE_PAUSING);
                    fireActionEvent("pause");
                    
                }
            }
        };
        _playPause.addActionListener(listener);
        
        _stop.setActionCommand("stop");
        _stop.addActionListener(listener);
        
        add(_playPause);
        add(_stop);
        
        setState(state);
    }
    
    public boolean isPlaying(){
        return _state == STATE_PLAYING;
    }
    
    /**
     * Final because the constructor calls it. Repeating the current state does nothing. Only the
     * settled states change the toggle's action command; the transitional ones keep the previous
     * one.
     */
    public final void setState(int state){
        if(_state != state){
            _state = state;
            switch (state) {
                case STATE_PLAYING:
                    _playPause.setEnabled(true);
                    _stop.setEnabled(true);
                    _playPause.setIcon(getPauseIcon());
                    _playPause.setRolloverIcon(getPauseHoverIcon());
                    _playPause.setActionCommand("pause");
                    break;
                case STATE_PAUSING:
                    _playPause.setEnabled(false);
                    _playPause.setIcon(getPauseIcon());
                    _playPause.setRolloverIcon(getPauseHoverIcon());
                    _stop.setEnabled(false);
                    break;
                case STATE_PAUSED:
                    _playPause.setEnabled(true);
                    _stop.setEnabled(true);
                    _playPause.setIcon(getPlayIcon());
                    _playPause.setRolloverIcon(getPlayHoverIcon());
                    _playPause.setActionCommand("play");
                    break;
                case STATE_STARTING:
                    _playPause.setEnabled(false);
                    _playPause.setIcon(getPlayIcon());
                    _playPause.setRolloverIcon(getPlayHoverIcon());
                    _stop.setEnabled(false);
                    break;
                // Stopping changes only the enabled flags and keeps whatever icons the toggle
                // already shows.
                case STATE_STOPPING:
                    _playPause.setEnabled(false);
                    _stop.setEnabled(false);
                    break;
                // Stopped leaves only the toggle usable, set to send "play", while stop is
                // disabled.
                case STATE_STOPPED:
                    _playPause.setEnabled(true);
                    _stop.setEnabled(false);
                    _playPause.setIcon(getPlayIcon());
                    _playPause.setRolloverIcon(getPlayHoverIcon());
                    _playPause.setActionCommand("play");
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * The list is created on the first add; adding the same listener twice makes it receive each
     * event twice.
     */
    public void addActionListener(ActionListener listener){
        if(_listeners == null)
            _listeners = new LinkedList<ActionListener>();
        _listeners.add(listener);
    }
    
    /**
     * Does nothing before any listener was added; removes only the first matching entry.
     */
    public void removeActionListener(ActionListener listener){
        if(_listeners != null)
            _listeners.remove(listener);
    }
    
    private void fireActionEvent(String command){
        if(_listeners != null){
            // 1001 is the value of ActionEvent.ACTION_PERFORMED; the source is this panel, not the
            // button that was clicked.
            ActionEvent e = new ActionEvent(this, 1001, command);
            // Listeners are called in the order they were added, over the live list, so adding or
            // removing a listener inside a callback makes LinkedList's iterator throw
            // ConcurrentModificationException.
            for (ActionListener l : _listeners) {
                l.actionPerformed(e);
            }
        }
    }
    
    private Icon getPlayIcon() {
        if (_playIcon == null) {
            // The false argument asks ImageUtilities for the non-localized resource; the other
            // icon getters follow the same load-once pattern.
            _playIcon = ImageUtilities.loadImageIcon("com/dalnono/elnero/automation/resources/play.png", false);
        }
        return _playIcon;
    }
    
    private Icon getPlayHoverIcon() {
        if (_playHoverIcon == null) {
            _playHoverIcon = ImageUtilities.loadImageIcon("com/dalnono/elnero/automation/resources/play_hover.png", false);
        }
        return _playHoverIcon;
    }
    
    private Icon getPauseIcon() {
        if (_pauseIcon == null) {
            _pauseIcon = ImageUtilities.loadImageIcon("com/dalnono/elnero/automation/resources/pause.png", false);
        }
        return _pauseIcon;
    }
    
    private Icon getPauseHoverIcon() {
        if (_pauseHoverIcon == null) {
            _pauseHoverIcon = ImageUtilities.loadImageIcon("com/dalnono/elnero/automation/resources/pause_hover.png", false);
        }
        return _pauseHoverIcon;
    }
    
    private Icon getStopIcon() {
        if (_stopIcon == null) {
            _stopIcon = ImageUtilities.loadImageIcon("com/dalnono/elnero/automation/resources/stop.png", false);
        }
        return _stopIcon;
    }
    
    private Icon getStopHoverIcon() {
        if (_stopHoverIcon == null) {
            _stopHoverIcon = ImageUtilities.loadImageIcon("com/dalnono/elnero/automation/resources/stop_hover.png", false);
        }
        return _stopHoverIcon;
    }

    /**
     * Hiding the toggle leaves only the stop button shown; setState still updates the hidden
     * button.
     */
    public void setPauseVisible(boolean visible) {
        _playPause.setVisible(visible);
    }
    public boolean isPauseVisible() {
        return _playPause.isVisible();
    }
}
