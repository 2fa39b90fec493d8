/*
 * Picks a random participant from a fixed list, optionally avoiding some of them. It returns null
 * only when the list itself is empty.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.collab.Participant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

class ParticipantPool {

    private List<Participant> _participants;

    public ParticipantPool(List<Participant> participants) {
        _participants = participants;
    }

    public boolean isEmpty() {
        return _participants.isEmpty();
    }

    public Participant chooseRandom(Participant exclude) {
        return chooseRandom(Collections.singletonList(exclude));
    }

    public Participant chooseRandom() {
        return chooseRandom(Collections.EMPTY_LIST);
    }

    /**
     * Exclusion uses removeAll, so it works by equals. If excluding leaves nobody, the full list
     * is used: a pool of only A that excludes A still returns A.
     */
    public Participant chooseRandom(Collection<Participant> exclude) {
        if (exclude.isEmpty()) {
            return chooseRandomImpl(_participants);
        } else {
            List nue = new ArrayList(_participants.size());
            nue.addAll(_participants);
            nue.removeAll(exclude);
            if (nue.isEmpty()) {
                //Fall back to original participants
                return chooseRandomImpl(_participants);
            } else {
                return chooseRandomImpl(nue);
            }
        }
    }

    private Participant chooseRandomImpl(List<Participant> participants) {
        if (participants.isEmpty()) {
            return null;
        } else {
            Random random = new Random();
            // The index is uniform over 0 to size minus 1.
            return participants.get(random.nextInt(participants.size()));
        }
    }
}
