package com.dalnono.elnero.transform.protocol.v2;

import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.protocol.v2.messaging.TransformResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Translates messages from the V2 protocol to a message the client understands.
 *
 */
class NotificationTranslator {
    /**
     * Creates a new instance of {@link NotificationTranslator}.
     */
    public NotificationTranslator()
    {
    }
    
    /**
     * Translates a message from one version to the other.
     * 
     * @param info Info message from the older version.
     * @return Message that can be used in the newer version.
     */
    public TransformMessage translate(TransformResponse.Notification info)
    {
        return new TransformMessage(new Date(), translate(info.getType()), info.getValue());
    }
    
    private TransformMessage.Severity translate(String type)
    {
        // A null or unrecognised type throws rather than falling back to a default severity, so
        // one bad notification aborts translation of the whole collection.
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null");
        }
        if (type.equals("Debug")) {
            return TransformMessage.Severity.Debug;
        } else if (type.equals("Inform")) {
            return TransformMessage.Severity.Info;
        } else if (type.equals("PartialError")) {
            return TransformMessage.Severity.Warning;
        } else if (type.equals("FatalError")) {
            return TransformMessage.Severity.Error;
        } else {
            throw new IllegalArgumentException("Invalid type " + type);
        }
    }

    /**
     * Never returns null; a null or empty collection yields a new empty list, and the result keeps
     * the collection's iteration order.
     */
    public List<TransformMessage> translate(Collection<TransformResponse.Notification> notes) {
        if(notes != null && notes.size() != 0) {
            List<TransformMessage> messages = new ArrayList(notes.size());

            for(TransformResponse.Notification note : notes) {
                messages.add(translate(note));
            }

            return messages;
        } else {
            return new ArrayList(0);
        }
    }

}
