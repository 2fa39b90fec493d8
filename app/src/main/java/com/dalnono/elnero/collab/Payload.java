/*
 * Holds one typed message body with its id, sender and optional timestamp. A non-null timestamp
 * marks the payload as historic; the four-argument constructor passes null, so such payloads count
 * as live.
 */
package com.dalnono.elnero.collab;

import java.util.Date;

/**
 * A payload.
 */
public class Payload {
    private String _type;
    private String _body;
    private Participant _from;
    private String _id;
    private Date _date;

    public Payload(String id, Participant from, String type, String body) {
        this(id, from, type, body, null);
    }
    
    public Payload(String id, Participant from, String type, String body, Date timestamp) {
        _type = type;
        _id = id;
        _body = body;
        _from = from;
        _date = timestamp;
    }

    public String getType() {
        return _type;
    }

    /**
     * Exact, case-sensitive comparison of the type string.
     */
    public boolean isType(String type) {
        return _type.equals(type);
    }

    public String getBody() {
        return _body;
    }

    public Participant getFrom() {
        return _from;
    }

    public String getID() {
        return _id;
    }

    public Date getTimestamp() {
        return _date;
    }

    public boolean isHistoric() {
        return _date != null;
    }
}
