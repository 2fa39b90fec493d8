/*
 * Defines the XML reply to a transform request: the resulting entities, optional user-facing
 * messages, and optional additional info holding buttons. Entity and message lists are created
 * lazily on access, and the additional info is exposed as an Optional rather than as a possibly
 * null object.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "ElneroTransformResponseMessage", strict = false)
public class TransformResponse {
    /**
     * Required, so a response without an Entities element fails to read; an optional UIMessages
     * list stays null until getMessages replaces it.
     */
    @ElementList(name = "Entities", type = EntityDescriptor.class)
    private Collection<EntityDescriptor> _entities;
    @ElementList(name = "UIMessages", type = Notification.class, required = false)
    private Collection<Notification> _messages;
    @Element(name = "AdditionalInfo", required = false)
    private AdditionalInfo _additionalInfo;


    public Collection<EntityDescriptor> getEntities() {
        if (this._entities == null) {
            this._entities = new ArrayList<EntityDescriptor>();
        }
        return this._entities;
    }

    public Collection<Notification> getMessages() {
        if (this._messages == null) {
            this._messages = new ArrayList<Notification>();
        }
        return this._messages;
    }
    
    /**
     * Returns an empty Optional when the response had no AdditionalInfo element.
     */
    public Optional<AdditionalInfo> getAdditionalInfo() {
        return Optional.ofNullable(_additionalInfo);
    }

    /**
     * Produces the same one-line-per-entity layout as the request's toString.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        for (EntityDescriptor entity : getEntities()) {
            buffer.append(entity.toString());
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /**
     * A UIMessage element: the MessageType attribute is the type, and the text content is the
     * message.
     */
    @Root(name = "UIMessage", strict = false)
    public static class Notification {
        private String _type;
        private String _value;

        @Text
        public String getValue() {
            return _value;
        }

        @Text
        public void setValue(String value) {
            _value = value;
        }

        @Attribute(name = "MessageType")
        public String getType() {
            return _type;
        }

        @Attribute(name = "MessageType")
        public void setType(String type) {
            _type = type;
        }
    }
    
    @Root(name = "AdditionalInfo", strict = false)
    public static class AdditionalInfo {
        @ElementList(name = "Buttons", type = AdditionalInfoButton.class, required = false)
        private Collection<AdditionalInfoButton> _buttons;
        
        /**
         * Returns the stored collection only when it holds at least one button. Otherwise it
         * returns a new empty list that is not stored, so adding to that list leaves this object
         * unchanged.
         */
        public Collection<AdditionalInfoButton> getButtons(){
            return _buttons != null && !_buttons.isEmpty() ? _buttons : new ArrayList<>();
        }
    }
}
