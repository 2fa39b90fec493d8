/*
 * Maps a Notice XML element onto a notification that has a required title attribute and Content
 * child, plus optional width, height and Buttons list. Unknown attributes and elements are skipped
 * because strict is false. The getters wrap the optional size attributes in Optional, and
 * getButtons supplies a default button when the notice lists none.
 */
package com.dalnono.elnero.notifications.data;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Notice", strict = false)
public class ServerNotification {
    /**
     * One shared instance serves every notice without buttons, returned inside an immutable
     * single-element list, so callers must not modify that list.
     */
    private final static ServerNotificationButton CLOSE_BUTTON = new ServerNotificationButton("close", "Close");
    
    @Attribute(name = "title")
    private String title;
    @Attribute(name = "width", required = false)
    private Integer width;
    @Attribute(name = "height", required = false) 
    private Integer height;
    @Element(name = "Content")
    private ServerNotificationContent content;
    @ElementList(name = "Buttons", required = false)
    private List<ServerNotificationButton> buttons;

    /**
     * The no-argument constructor leaves every field null until the XML library fills them in from
     * the parsed element.
     */
    public ServerNotification() {
    }
    
    public ServerNotification(String title, Integer width, Integer height, ServerNotificationContent content, List<ServerNotificationButton> buttons) {
        this.title = title;
        this.width = width;
        this.height = height;
        this.content = content;
        this.buttons = buttons;
    }
    
    public String getTitle() {
        return title;
    }

    public Optional<Integer> getWidth() {
        return Optional.ofNullable(width);
    }

    public Optional<Integer> getHeight() {
        return Optional.ofNullable(height);
    }

    public ServerNotificationContent getContent() {
        return content;
    }

    // Falls back to a single close button when the notice defines none.
    public List<ServerNotificationButton> getButtons() {
        // An empty Buttons element counts the same as a missing one, so both get the close-only
        // fallback.
        return buttons != null && !buttons.isEmpty() ? buttons : Collections.singletonList(CLOSE_BUTTON);
    }        
}
