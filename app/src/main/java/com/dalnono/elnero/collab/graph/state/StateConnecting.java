/*
 * Base for the states used while joining, all reporting status Connecting. Incoming non-signal
 * payloads are sorted into the history queue or the live queue by their historic flag, for use
 * once a graph is in place. Outgoing payloads are held in the local queue and also added to the
 * graph provider's resolver queue. Timeout adds a one-shot timer that run starts before the
 * state's own work and deinit cancels.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.conn.ConnectionStatus;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.Payload;
import com.dalnono.elnero.collab.PayloadCollection;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

abstract class StateConnecting extends AbstractConnectionState {    
    public StateConnecting() {
        super(ConnectionStatus.Connecting, false);
    }
    
    @Override
    public void payloadsReceived(PayloadCollection payloads) throws CollaborationException {        
        // Signals are neither queued nor handled here; subclasses that need them deal with them
        // after calling this method.
        for(Payload payload : payloads) {
            if(!payload.isType("signal")) {
                if(payload.isHistoric()) {
                    debug(String.format("queueing history: %s - %s", payload.getType(), payload.getID()));
                    historyQueue().add(payload);
                }
                else {
                    debug(String.format("queueing live: %s - %s", payload.getType(), payload.getID()));
                    liveQueue().add(payload);
                }
            }
        }
    }

    @Override
    public void sendPayload(String to, String xml) throws CollaborationException {
        localQueue().sendPayload(to, xml);
        graphProvider().addToResolverQueue(Collections.singleton(xml));
    }
    
    /**
     * run starts the timer before onRun, so the wait is already counting when onRun sends its
     * request. onTimeout runs on the timer's own thread, not on the thread that called run.
     */
    public static abstract class Timeout extends StateConnecting {
        /**
         * One Timer per state instance; java.util.Timer cannot schedule again once cancelled, so
         * startTimer can succeed only once per instance.
         */
        private Timer _timer = new Timer("State timer", false);
        private boolean _cancelled;
        
        public Timeout() {
        }
        
        @Override
        protected void run() {
            startTimer();
            onRun();
        }
        
        @Override
        protected void deinit() {
            cancelTimer();
        }
        
        protected abstract void onRun();
        
        protected abstract long getTimeout();
        
        protected abstract void onTimeout();
        
        private void startTimer() {
            _cancelled = false;
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Locks the state instance, the same monitor cancelTimer holds, so a timeout
                    // racing with deinit fires at most once: whichever takes the lock first sets
                    // _cancelled and the other sees it.
                    synchronized(Timeout.this) {
                        if(!_cancelled) {
                            cancelTimer();
                            onTimeout();
                        }
                    }
                }
            }, getTimeout());
        }
        
        protected synchronized void cancelTimer() {
            _cancelled = true;
            _timer.cancel();
            _timer.purge();
        }
    }
}
