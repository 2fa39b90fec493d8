/*
 * Turns a notifications response document into its list of notifications. It reads the document
 * into a ServerNotificationsResponse with XmlSerializer and returns that object's list. Parse
 * errors reach the caller as XmlSerializationException.
 */
package com.dalnono.elnero.notifications;

import com.dalnono.elnero.notifications.data.ServerNotification;
import com.dalnono.elnero.notifications.data.ServerNotificationsResponse;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.util.List;

public class ServerNotificationSerializer {

    public List<ServerNotification> read(String xml) throws XmlSerializationException {
        XmlSerializer serializer = new XmlSerializer();
        ServerNotificationsResponse response = serializer.read(ServerNotificationsResponse.class, xml);
        return response.getNotifications();
    }

}
