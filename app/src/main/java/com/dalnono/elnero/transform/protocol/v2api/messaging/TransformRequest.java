/*
 * Defines the XML request sent to a transform: the input entities, optional named field values,
 * and soft and hard limits. Entity and field lists are created lazily on first access so that
 * callers can fill them. Limits start as 0 and 0 unless the caller or the message sets them.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "ElneroTransformRequestMessage", strict = false)
public class TransformRequest {
    /**
     * Initialized at construction, so getLimits returns a Limit with both values 0 until setLimits
     * replaces it.
     */
    private Limit _limits = new Limit();
    /**
     * Entities is required, so reading a request without an Entities element fails.
     */
    @ElementList(name = "Entities", type = EntityDescriptor.class)
    private Collection<EntityDescriptor> _entities;
    @ElementList(name = "TransformFields", type = Input.class, required = false)
    private Collection<Input> _inputs;

    public TransformRequest(){
    }

    /**
     * The getter and setter share the same annotation, which Simple XML needs in order to treat
     * them as one optional Limits property.
     */
    @Element(name = "Limits", required = false)
     public Limit getLimits() {
        return _limits;
    }

    @Element(name = "Limits", required = false)
    public void setLimits(Limit limits) {
        this._limits = limits;
    }

    /**
     * Creates the list on first call; the same list is returned afterwards, so entities added to
     * it become part of the request.
     */
    public Collection<EntityDescriptor> getEntities() {
        if (this._entities == null) {
            this._entities = new ArrayList<EntityDescriptor>();
        }
        return this._entities;
    }

    public Collection<Input> getInputs() {
        if (this._inputs == null) {
            this._inputs = new ArrayList<Input>();
        }

        return this._inputs;
    }

    /**
     * Joins each entity's own toString output, with a newline after every entity. Two entities A
     * and B give "A\nB\n", and no entities give an empty string.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (EntityDescriptor entity : getEntities()) {
            buffer.append(entity.toString());
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /**
     * A Field element whose Name attribute names the field and whose text content is its value.
     */
    @Root(name = "Field", strict = false)
    public static class Input {
        private String _name;
        private String _value;

        @Text
        public String getValue() {
            return _value;
        }

        @Text
        public void setValue(String value) {
            _value = value;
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

    /**
     * Soft and hard limits written as required attributes of the Limits element.
     */
    public static class Limit {


        private int _hard;
        private int _soft;


        public Limit() {
            this(0, 0);
        }

        /**
         * Takes the soft limit first and the hard limit second: new Limit(10, 50) gives a soft
         * limit of 10 and a hard limit of 50.
         */
        public Limit(int soft, int hard) {
            this._hard = hard;
            this._soft = soft;
        }

        @Attribute(name = "SoftLimit")
        public int getSoftLimit() {
            return _soft;
        }

        @Attribute(name = "SoftLimit")
        public void setSoftLimit(int soft) {
            this._soft = soft;
        }

        @Attribute(name = "HardLimit")
        public int getHardLimit() {
            return _hard;
        }

        @Attribute(name = "HardLimit")
        public void setHardLimit(int hard) {
            this._hard = hard;
        }
    }


}
