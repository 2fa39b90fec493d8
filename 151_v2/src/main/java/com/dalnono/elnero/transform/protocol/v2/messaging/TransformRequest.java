/*
 * Maps the transform protocol's request message to and from XML through Simple XML annotations.
 * The message has a required Entities list, an optional TransformFields list of named text fields
 * and an optional Limits element with soft and hard limits. The list getters create an empty list
 * on first call. Callers can therefore add to them directly, whether the object was built in code
 * or read from XML where the optional list was absent.
 */
package com.dalnono.elnero.transform.protocol.v2.messaging;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "ElneroTransformRequestMessage")
public class TransformRequest {

    @ElementList(name = "Entities", type = EntityDescriptor.class)
    private Collection<EntityDescriptor> _entities;

    @ElementList(name = "TransformFields", type = Input.class, required = false)
    private Collection<Input> _inputs;

    /**
     * Starts as a zero Limit from the constructor, so getLimits returns null only after
     * setLimits(null).
     */
    private Limit _limits;

    /**
     * Creates a new TransformRequest instance.
     */
    public TransformRequest() {
        _limits = new Limit();
    }

    /**
     * Simple XML reads and writes a method property only when its getter and setter are annotated
     * with the same name.
     */
    @Element(name = "Limits", required = false)
    public Limit getLimits() {
        return _limits;
    }

    @Element(name = "Limits", required = false)
    public void setLimits(Limit limit) {
        _limits = limit;
    }

    public Collection<EntityDescriptor> getEntities() {
        if (_entities == null) {
            _entities = new ArrayList<EntityDescriptor>();
        }
        return _entities;
    }

    public Collection<Input> getInputs() {
        if(_inputs == null) {
            _inputs = new ArrayList<Input>();
        }
        return _inputs;
    }

    @Override
    public String toString() {
        // Only the entities are printed, each followed by a newline; inputs and limits are left
        // out.
        StringBuffer sb = new StringBuffer();
        for (EntityDescriptor entity : getEntities()) {
            sb.append(entity.toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Serialized as a Field element whose Name attribute fills _name and whose text content fills
     * _value.
     */
    @Root(name = "Field")
    public static class Input {
        private String _name;
        private String _value;

        @Text
        public String getValue() {
            return _value;
        }

        @Text
        public void setValue(String val) {
            _value = val;
        }

        @Attribute(name = "Name")
        public String getName() {
            return _name;
        }

        @Attribute(name = "Name")
        public void setName(String name) {
            _name = name;
        }
    }

    public static class Limit {
        private int _hard;
        private int _soft;

        public Limit() {
            this(0, 0);
        }

        /**
         * Arguments come soft first, then hard, so new Limit(10, 50) serializes as SoftLimit="10"
         * HardLimit="50". Both attributes are required whenever a Limits element is present.
         */
        public Limit(int soft, int hard) {
            _hard = hard;
            _soft = soft;
        }

        @Attribute(name = "SoftLimit")
        public int getSoftLimit() {
            return _soft;
        }

        @Attribute(name = "SoftLimit")
        public void setSoftLimit(int soft) {
            _soft = soft;
        }

        @Attribute(name = "HardLimit")
        public int getHardLimit() {
            return _hard;
        }

        @Attribute(name = "HardLimit")
        public void setHardLimit(int hard) {
            _hard = hard;
        }
    }
}
