/*
 * Converts V2 response notifications into TransformMessage objects. Each message gets the current
 * date, a severity mapped from the notification's type string, its text, the given code and a
 * newly built button list. The collection overload applies the single-notification overload to
 * each entry in iteration order.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.protocol.v2api.messaging.AdditionalInfoButton;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

class NotificationTranslator
{
    public NotificationTranslator()
    {
    }

    public TransformMessage translate(TransformResponse.Notification from, int code, Collection<AdditionalInfoButton> additionalInfoButtonCollection)
    {
        return new TransformMessage(
                new Date(),
                translate(from.getType()),
                from.getValue(),
                code,
                translateButtons(additionalInfoButtonCollection)
        );
    }

    /**
     * Uses an exact, case-sensitive match: Debug to Debug, Inform to Info, PartialError to Warning
     * and FatalError to Error. Null or any other string throws IllegalArgumentException, which
     * also aborts translation of the whole collection.
     */
    private TransformMessage.Severity translate(String s) 
    {
        if(s == null)
            throw new IllegalArgumentException("Type cannot be null");
        
        if(s.equals("Debug"))
            return TransformMessage.Severity.Debug;
        else if(s.equals("Inform"))
            return TransformMessage.Severity.Info;
        else if(s.equals("PartialError"))
            return TransformMessage.Severity.Warning;
        else if(s.equals("FatalError"))
            return TransformMessage.Severity.Error;
        else
            throw new IllegalArgumentException("Invalid type " + s);
    }

    private List<TransformMessage.MessageButton> translateButtons(Collection<AdditionalInfoButton> additionalInfoButtonCollection){
        // Called once per notification, so messages never share a button list.
        List<TransformMessage.MessageButton> messageButtonList = new ArrayList<>();

        for (AdditionalInfoButton btn : additionalInfoButtonCollection){
            // An empty URL Optional becomes a null button URL.
            messageButtonList.add(new TransformMessage.MessageButton(btn.getId(), btn.getText(), btn.getUrl().orElse(null)));
        }
        return messageButtonList;
    }

    public List<TransformMessage> translate(Collection<TransformResponse.Notification> from, int code, Collection<AdditionalInfoButton> additionalInfoButtonCollection) {
        // Null or empty input yields a new empty list, never null.
        if (from == null || from.size() == 0)
            return new ArrayList<TransformMessage>(0);

        List<TransformMessage> results = new ArrayList<TransformMessage>(from.size());
        for (TransformResponse.Notification n : from)
            results.add(translate(n, code, additionalInfoButtonCollection));

        return results;
    }
}
