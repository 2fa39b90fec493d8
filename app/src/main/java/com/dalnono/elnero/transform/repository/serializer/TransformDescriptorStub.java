/*
 * Maps the ElneroTransform XML element to and from Java fields through Simple XML annotations, as
 * the intermediate form that TransformDescriptorSerializer reads into and writes out of. Each
 * field carries one attribute or child element; most are optional, and absent ones stay null,
 * false or 0. Several accessors convert between lists of reference elements and plain strings, so
 * callers see base names, default set names and output type names instead of the nested Extends,
 * Set and Entity stubs. Those nested classes have no-argument constructors for the framework to
 * call while reading.
 */
package com.dalnono.elnero.transform.repository.serializer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * XML shape of a ElneroTransform. strict=false lets unknown elements and attributes be ignored
 * when reading.
 */
@Root(name = "ElneroTransform", strict = false)
public class TransformDescriptorStub {
    /**
     * name and displayName are the only attributes without required=false, so Simple's default of
     * required applies and a document lacking either fails to read.
     */
    @Attribute(name = "name")
    private String _name;
    @Attribute(name = "displayName")
    private String _displayName;
    @Element(name = "Properties", required = false)
    private PropertiesStub _properties;
    /**
     * Holds only the base transform name; getBaseName and setBaseName hide this wrapper from
     * callers.
     */
    @Element(name = "Extends", required = false)
    private ExtendsStub _extends;
    /**
     * Each entry is an Entity element with a type attribute. The serializer fills this list
     * through the live list that getInputConstraints returns.
     */
    @ElementList(name = "InputConstraints", type = EntityReferenceStub.class, required = false)
    private List<EntityReferenceStub> _inputConstraints;
    @ElementList(name = "OutputEntities", type = EntityReferenceStub.class, required = false)
    private List<EntityReferenceStub> _outputEntities;
    /**
     * Optional primitive attributes read as false when absent.
     */
    @Attribute(name = "abstract", required = false)
    private boolean _abstract;
    @Attribute(name = "template", required = false)
    private boolean _template;
    @Attribute(name = "visibility", required = false)
    private String _visibility;
    @Attribute(name = "description", required = false)
    private String _description;
    @Attribute(name = "helpURL", required = false)
    private String _helpUrl;
    /**
     * data=true writes the help text as a CDATA section, so markup inside it needs no escaping;
     * the disclaimer below is handled the same way.
     */
    @Element(name = "Help", data = true, required = false)
    private String _helpText;
    @Attribute(name = "author", required = false)
    private String _author;
    @Attribute(name = "owner", required = false)
    private String _owner;
    @Element(name = "Disclaimer", data = true, required = false)
    private String _disclaimer;
    @Attribute(name = "locationRelevance", required = false)
    private String _locationRelevance;
    @Attribute(name = "version", required = false)
    private String _version;
    @ElementList(name = "defaultSets", type = SetReferenceStub.class, required = false)
    private List<SetReferenceStub> _defaultSets;
    @Attribute(name = "requireDisplayInfo", required = false)
    private boolean _requireDisplayInfo;
    /**
     * An absent element leaves 0, which is also the level the serializer writes for a descriptor
     * with no stealth level.
     */
    @Element(name = "StealthLevel", required = false)
    private int _stealthLevel;
    
    @Element(name = "Authenticator", required = false)
    private String _authenticator;

    @Element(name = "InputType", required = false)
    private String _inputType;

    @Element(name = "ProtocolVersion", required = false)
    private String _protocolVersion;

    @Element(name = "PropertyConstraintsType", required = false)
    private String _propertyConstraintsType;

    /**
     * Plain string entries that the serializer uses only together with _propertyConstraintsType,
     * as the flat property constraint.
     */
    @ElementList(name = "InputPropertyConstraints", required = false)
    private List<String> _inputPropertyConstraints;

    /**
     * Root of the recursive constraint tree; when it is set, the serializer reads it in preference
     * to _inputConstraints.
     */
    @Element(name = "TransformConstraint", required = false)
    private TransformConstraintStub _transformConstraint;
            
    /**
     * Returns null when there is no Extends element.
     */
    public String getBaseName() {
        if (_extends != null)
            return _extends.getTransform();
        return null;
    }

    /**
     * Creates the Extends holder on first use, so a stub built in memory gains that element once a
     * base name is set, even when the name is null.
     */
    public void setBaseName(String value) {
        if (_extends == null) {
            _extends = new ExtendsStub();
        }
        _extends.setTransform(value);
    }
    
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String display) {
        _displayName = display;
    }
    
    public PropertiesStub getProperties() {
        return _properties;
    }

    public void setProperties(PropertiesStub properties) {
        _properties = properties;
    }
    
    /**
     * Created on demand and never null. Callers add to the returned list directly, so it must stay
     * the stub's own list rather than a copy.
     */
    public List<EntityReferenceStub> getInputConstraints() {
        if (_inputConstraints == null) {
            _inputConstraints = new LinkedList<EntityReferenceStub>();
        }
        return _inputConstraints;
    }

    /**
     * Returns a new list on each call, so changes to it do not reach the stub. Entries whose type
     * attribute is absent are skipped.
     */
    public Collection<String> getOutputEntities() {
        LinkedList<String> list = new LinkedList<String>();
        if (_outputEntities != null) {
            for (EntityReferenceStub stub : _outputEntities) {
                if (stub.getTypeName() != null) {
                    list.add(stub.getTypeName());
                }
            }
        }
        return list;
    }

    /**
     * Replaces any previous entries; null or empty input leaves an empty list, not null.
     */
    public void setOutputEntities(Collection<String> entities) {
        _outputEntities = new LinkedList<EntityReferenceStub>();
        if (entities != null && entities.size() > 0) {
            for (String s : entities) {
                _outputEntities.add(new EntityReferenceStub(s));
            }
        }
    }

    public boolean isAbstract() {
        return _abstract;
    }

    public void setAbstract(boolean value) {
        _abstract = value;
    }
    
    public String getVisibility() {
        return _visibility;
    }

    public void setVisibility(String visibility) {
        _visibility = visibility;
    }
    
    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }
    
    public String getHelpUrl() {
        return _helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        _helpUrl = helpUrl;
    }
    
    public String getHelpText() {
        return _helpText;
    }

    public void setHelpText(String helpText) {
        _helpText = helpText;
    }

    public String getAuthor() {
        return _author;
    }

    public void setAuthor(String author) {
        _author = author;
    }

    public String getOwner() {
        return _owner;
    }

    public void setOwner(String owner) {
        _owner = owner;
    }
    
    public String getDisclaimer() {
        return _disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        _disclaimer = disclaimer;
    }
    
    public String getLocationRelevance() {
        return _locationRelevance;
    }

    public void setLocationRelevance(String locationRelevance) {
        _locationRelevance = locationRelevance;
    }
    
    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    /**
     * Names are copied in element order, and a missing defaultSets element gives an empty array,
     * never null. For example, two Set elements named a and b yield {a, b}.
     */
    public String[] getDefaultSets() {
        if (_defaultSets == null) {
            return new String[0];
        }
        
        String[] sets = new String[_defaultSets.size()];
        int i = 0;
        for (SetReferenceStub stub : _defaultSets) {
            sets[i] = stub.getName();
            i++;
        }
        return sets;
    }

    /**
     * Replaces the list; a null array leaves it empty, so getDefaultSets returns an empty array in
     * that case too.
     */
    public void setDefaultSets(String[] defaultSets) {
        _defaultSets = new LinkedList<SetReferenceStub>();
        if (defaultSets != null) {
            for (String s : defaultSets) {
                _defaultSets.add(new SetReferenceStub(s));
            }
        }
    }
    
    public boolean requiresDisplayInfo() {
        return _requireDisplayInfo;
    }

    public void setRequireDisplayInfo(boolean requireDisplayInfo) {
        _requireDisplayInfo = requireDisplayInfo;
    }

    public int getStealthLevel() {
        return _stealthLevel;
    }

    public void setStealthLevel(int stealthLevel) {
        _stealthLevel = stealthLevel;
    }

    public boolean isTemplate() {
        return _template;
    }

    public void setTemplate(boolean template) {
        _template = template;
    }

    public String getProtocolVersion() {
        return _protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        _protocolVersion = protocolVersion;
    }

    public String getAuthenticator() {
        return _authenticator;
    }

    public void setAuthenticator(String authenticator) {
        _authenticator = authenticator;
    }

    public String getInputType() {
        return _inputType;
    }

    public void setInputType(String inputType) {
        _inputType = inputType;
    }

    /**
     * Returned as stored, so it is null when the element was absent.
     */
    public List<String> getInputPropertyConstraints() {
        return _inputPropertyConstraints;
    }

    public void setInputPropertyConstraints(List<String> inputPropertyConstraints) {
        _inputPropertyConstraints = inputPropertyConstraints;
    }

    public String getInputPropertyConstraintsType() {
        return _propertyConstraintsType;
    }

    public void setInputPropertyConstraintsType(String propertyConstraintsType) {
        _propertyConstraintsType = propertyConstraintsType;
    }

    public TransformConstraintStub getTransformConstraint() {
        return _transformConstraint;
    }

    /**
     * The parameter has the same name as the field, which is why the assignment needs this.
     */
    public void setTransformConstraint(TransformConstraintStub _transformConstraint) {
        this._transformConstraint = _transformConstraint;
    }
    
    
    /**
     * transform is a required attribute, so an Extends element without it fails to read.
     */
    @Root(name = "Extends", strict = false)
    static class ExtendsStub {
        @Attribute(name = "transform")
        private String _transform;
        
        public ExtendsStub() {
        }

        public String getTransform() {
            return _transform;
        }

        public void setTransform(String transform) {
            _transform = transform;
        }
    }
    
    /**
     * The name attribute is required, and getDefaultSets copies it into its array.
     */
    @Root(name="Set", strict=false)
    static class SetReferenceStub {
        @Attribute(name="name", required=true)
        private String _setName;

        public SetReferenceStub() {
        }

        public SetReferenceStub(String setName) {
            _setName = setName;
        }
        
        public String getName() {
            return _setName;
        }

        public void setName(String setName) {
            _setName = setName;
        }

    }
    
    /**
     * type is optional, which is why getOutputEntities checks each name for null.
     */
    @Root(name="Entity", strict=false)
    static class EntityReferenceStub {
        @Attribute(name="type", required=false)
        private String _typeName;

        public EntityReferenceStub() {
        }

        public EntityReferenceStub(String type) {
            _typeName = type;
        }
        
        public String getTypeName() {
            return _typeName;
        }

        public void setTypeName(String typeName) {
            _typeName = typeName;
        }
    }
}
