/*
 * Drives repeated reconnect attempts. start runs the subclass's doWork on a private single-thread
 * RequestProcessor. Afterwards it either returns the progress state to NONE, when connected or
 * cancelled, or enters WAITING, where a one-second Swing timer counts down and then calls start
 * again. Each failed attempt adds 10 seconds to the wait, and only cancel resets it to zero.
 * State, progress and remaining seconds are published through the shared ReconnectProgress for
 * listeners.
 */
package com.dalnono.elnero.chatapi.reconnect;

import com.dalnono.elnero.util.NormalException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.openide.util.RequestProcessor;

/**
 * Implements a simple base class for reconnect controllers.
 */
public abstract class AbstractReconnectController implements ReconnectController {
    private ReconnectProgress _progress;
    /**
     * Volatile because cancel sets it from one thread while the processor thread reads it.
     */
    private volatile boolean _cancelled;
    private RequestProcessor.Task _task;
    private RequestProcessor _rp;
    /**
     * Cumulative backoff: after three failed attempts it holds 30.
     */
    private int _waitSeconds;
    private Timer _waitTimer;
    
    /**
     * Creates a new instance of AbstractReconnectController
     */
    public AbstractReconnectController() {
        _progress = new ReconnectProgress();
        _progress.setDescription("Reconnecting");
        _cancelled = false;
        _waitSeconds = 0;
    }
    
    protected abstract void doWork() throws Exception;
    
    protected abstract boolean isConnected();
    
    public void start() {
        // Calling start while WAITING is allowed, because that is how the timer retries;
        // stopWaiting below then discards the countdown.
        if(_progress.getState() == ReconnectState.RECONNECTING) {
            throw new IllegalStateException("Already trying to reconnect.");
        }
        _cancelled = false;
        stopWaiting();
        // A negative value marks the progress as indeterminate.
        _progress.setProgress(-1);
        _progress.setState(ReconnectState.RECONNECTING);
        _task = getProcessor().create(new Runnable() {
            public void run() {
                try {
                    _progress.setProgressText("Initializing");
                    if(!_cancelled) {
                        doWork();
                    }
                }
                catch(Exception ex) {
                    // Failures that follow a cancel are not reported.
                    if(!_cancelled) {
                        NormalException.showStackTrace(ex);
                    }
                }
                
                // Checked whether or not doWork threw, so a failed attempt falls through to
                // waiting.
                if(isConnected() || _cancelled) {
                    _progress.setState(ReconnectState.NONE);
                }
                else {
                    startWaiting();
                }
            }
        });
        _task.schedule(0);
    }
    
    private void startWaiting() {
        if(_progress.getState() == ReconnectState.WAITING) {
            throw new IllegalStateException("Already waiting to reconnect.");
        }
        // each failed attempt waits 10 seconds longer before retrying
        _waitSeconds += 10;
        _progress.setState(ReconnectState.WAITING);
        _progress.setWaitTime(_waitSeconds);
        // The listener keeps its own copy of the count, so ticking never changes _waitSeconds.
        _waitTimer = new Timer(1000, new WaitTimerListener(_waitSeconds));
        _waitTimer.setRepeats(true);
        _waitTimer.start();
    }
    
    private void stopWaiting() {
        if(_waitTimer != null) {
            _waitTimer.stop();
            _waitTimer = null;
        }
    }

    public boolean cancel() {
        System.out.println("CANCELLED");
        stopWaiting();
        _waitSeconds = 0;
        // A RECONNECTING state is left alone here; the running task sets NONE once it sees the
        // cancelled flag.
        if(_progress.getState() == ReconnectState.WAITING) {
            _progress.setState(ReconnectState.NONE);
        }
        _cancelled = true;
        if(_task != null) {
            _task.cancel();
        }
        return true;
    }
    
    public boolean isCancelled() {
        return _cancelled;
    }
    
    public ReconnectProgress getReconnectProgress() {
        return _progress;
    }
    
    private RequestProcessor getProcessor() {
        if(_rp == null) {
            // One thread, created interruptible so that _task.cancel can interrupt a doWork
            // already in progress.
            _rp = new RequestProcessor(toString(), 1, true);
        }
        return _rp;
    }
    
    private class WaitTimerListener implements ActionListener {
        private int _secondsLeft;
        
        private WaitTimerListener(int waitSeconds) {
            _secondsLeft = waitSeconds;
        }

        public void actionPerformed(ActionEvent e) {
            _secondsLeft--;
            // With a 10-second wait, ticks one to nine show 9 down to 1, and the tenth tick
            // reaches 0 and retries.
            if(_secondsLeft > 0) {
                _progress.setWaitTime(_secondsLeft);
            }
            else {
                // Runs on the event dispatch thread while WAITING, so the RECONNECTING check in
                // start passes.
                start();
            }
        }
    }
}
