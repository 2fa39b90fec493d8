/*
 * Describes one change to a participant (joined, left or changed) together with the presence and
 * room status that came with it. Event types are plain int constants, and the static factories
 * choose the type. A left event carries a null presence and RoomStatusCode.None.
 */
package com.dalnono.elnero.collab;

public class ParticipantEvent {
    /**
     * Possible values of getEventType. Callers compare against these constants.
     */
    public static final int CHANGED = 0;
    public static final int JOINED = 1;
    public static final int LEFT = 2;

    private Participant _participant;
    private int _eventType;
    private ParticipantPresence _presence;
    private RoomStatusCode _roomStatusCode;

    public ParticipantEvent(int type, Participant participant) {
        // Used for events that carry no presence information, as getLeft does.
        this(type, participant, null, RoomStatusCode.None);
    }

    public ParticipantEvent(int type, Participant participant, ParticipantPresence presence,
            RoomStatusCode code) {
        _eventType = type;
        _participant = participant;
        _presence = presence;
        _roomStatusCode = code;
    }

    public Participant getParticipant() {
        return _participant;
    }

    public int getEventType() {
        return _eventType;
    }

    public ParticipantPresence getPresence() {
        return _presence;
    }

    public static ParticipantEvent getJoined(Participant participant, 
            ParticipantPresence presence, RoomStatusCode status) {
        return new ParticipantEvent(JOINED, participant, presence, status);
    }

    public static ParticipantEvent getLeft(Participant participant) {
        return new ParticipantEvent(LEFT, participant);
    }

    public static ParticipantEvent getChanged(Participant participant, ParticipantPresence presence, RoomStatusCode status) {
        return new ParticipantEvent(CHANGED, participant, presence, status);
    }

    public RoomStatusCode getRoomStatusCode() {
        return _roomStatusCode;
    }
}
