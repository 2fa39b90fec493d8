/*
 * Holds one Button parsed from XML, with required id and text attributes and an optional url that
 * is exposed as an Optional.
 */
package com.dalnono.elnero.notifications.data;

import java.util.Optional;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Button", strict = false)
public class ServerNotificationButton {
    @Attribute(name = "id")
    private String id;
    @Attribute(name = "text")
    private String text;
    @Attribute(name = "url", required = false)
    private String url;

    public ServerNotificationButton() {
    }

    /**
     * Leaves url null, so getUrl is empty; the shared close button in ServerNotification is built
     * this way.
     */
    public ServerNotificationButton(String id, String text) {
        this(id, text, null);
    }
    
    public ServerNotificationButton(String id, String text, String url) {
        this.id = id;
        this.text = text;
        this.url = url;
    }
  
    public String getId() {
        return id;
    }
    
    public String getText() {
        return text;
    }

    public Optional<String> getUrl() {
        return Optional.ofNullable(url);
    }

    /**
     * Returns only the label, so any display that relies on toString shows the button text.
     */
    @Override
    public String toString() {
        return text;
    }
}
