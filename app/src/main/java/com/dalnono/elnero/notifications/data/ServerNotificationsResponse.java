/*
 * Root of the notice response document, which gathers the Notice entries found under Notices.
 */
package com.dalnono.elnero.notifications.data;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ElneroNoticeResponse", strict = false)
public class ServerNotificationsResponse {
    @ElementList(name = "Notices", required = false) 
    private List<ServerNotification> notifications;

    public List<ServerNotification> getNotifications() {
        // A missing Notices element leaves the field null, so an empty list is returned and
        // callers can iterate without a null check.
        return notifications != null ? notifications : Collections.emptyList();
    }
}
