/*
 * Last step of a connection attempt, reported at 90 percent: replays queued participant events and
 * live payloads to the receiver, empties the live queue and moves to StateConnected.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.ParticipantEvent;

class StateApplyLiveQueue extends StateConnecting {    
    @Override
    protected void run() {
        try {
            String progressText = "Applying live queue";
            debug(progressText);
            progress(LogMessageLevel.Info, progressText, 90);

            // Events go first, then all payloads in one batch. The queue is cleared only after
            // both succeed, so a CollaborationException leaves it intact and goes to handleError
            // without advancing.
            for (ParticipantEvent evt : liveQueue().participantEvents()) {
                rx().participantEventReceived(evt);
            }
            
            rx().payloadsReceived(liveQueue().payloads());
            
            liveQueue().clear();
            setNextState(new StateConnected());
        } catch (CollaborationException ex) {
            handleError("Error applying live queue", ex);
        }
    }
}
