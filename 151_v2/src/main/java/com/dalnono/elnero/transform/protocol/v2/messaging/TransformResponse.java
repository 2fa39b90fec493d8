/*
 * Maps the transform protocol's response message to and from XML: a required Entities list and an
 * optional UIMessages list of typed text notifications. Both getters create an empty list on first
 * call, so a response read without UIMessages still returns an empty collection.
 */
package com.dalnono.elnero.transform.protocol.v2.messaging;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "ElneroTransformResponseMessage")
public class TransformResponse {

    @ElementList(name = "Entities", type = EntityDescriptor.class)
    private Collection<EntityDescriptor> _entities;

    @ElementList(name = "UIMessages", type = Notification.class, required = false)
    private Collection<Notification> _messages;

    public Collection<EntityDescriptor> getEntities() {
        if (_entities == null) {
            _entities = new ArrayList<EntityDescriptor>();
        }
        return _entities;
    }

    public Collection<Notification> getMessages() {
        if (_messages == null) {
            _messages = new ArrayList<Notification>();
        }
        return _messages;
    }

    @Override
    public String toString() {
        // Prints only the entities, each followed by a newline; notifications are omitted.
        StringBuffer sb = new StringBuffer();
        for (EntityDescriptor entity : getEntities()) {
            sb.append(entity.toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Serialized as a UIMessage element, with the type in the MessageType attribute and the
     * message in the element text.
     */
    @Root(name = "UIMessage")
    public static class Notification {
        private String _type;
        private String _value;

        @Text
        public String getValue() {
            return _value;
        }

        @Text
        public void setValue(String val) {
            _value = val;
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
}
