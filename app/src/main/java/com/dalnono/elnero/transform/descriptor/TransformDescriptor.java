/*
 * Holds the metadata describing one transform: its name and base, display and help text,
 * ownership, default sets, input properties, output entity types, input constraint, stealth level
 * and protocol version. Identity is the name alone. equals, hashCode and compareTo read only the
 * name, so two descriptors that differ in every other detail are still the same key in a set or
 * map. isCopy is the full field-by-field comparison. Inputs and output entities are created lazily
 * by their getters. Both the copy constructor and isCopy call those getters, so an unset
 * collection and an empty one behave alike there. Most other fields are plain properties with no
 * checks.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.util.ListSet;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

/**
 * Descriptor for a transform. Each transform contains an input property descriptor collection, which
 * specifies the allowed inputs.
 * 
 */
public class TransformDescriptor implements Comparable<TransformDescriptor>{
    /**
     * The identity of the descriptor: equals, hashCode, compareTo and toString all use only this
     * field.
     */
    private String _name;
    private String _base;
    private boolean _abstract = false;
    private boolean _template = false;
    private boolean _requireDisplayInfo;
    /**
     * Defaults to Public, but the setter can make it null. getVisibility hides a null by returning
     * Public; isCopy reads the raw field and does not.
     */
    private Visibility _visibility = Visibility.Public;
    private String _displayName;
    private String _description;
    private String _helpUrl;
    private String _helpText;
    private String _author;
    private String _owner;
    private String _disclaimer;
    private String _locationRelevance;
    private String _version;
    /**
     * The copy constructor, getter and setter all pass the same array object along, so changing an
     * element shows through every holder. isCopy compares contents with Arrays.equals.
     */
    private String[] _defaultSets;
    /**
     * Null until a constructor with inputs or getProperties sets it, so read it through
     * getProperties rather than directly.
     */
    private DisplayDescriptorCollection _inputs;
    private Set<String> _outputEntities;
    private Constraint _inputConstraint;
    private String _transformAdapterClass;
    private StealthLevel _stealthLevel;
    /**
     * Read only by getMatchingRule; no other method here uses it.
     */
    private MatchingRuleDescriptor _matchingRule;
    /**
     * Set only by the protocol-version constructor and the copy constructor; there is no setter.
     */
    private ProtocolVersion _protocolVersion;
    private String _authenticator;
    
    /**
     * Inputs and default sets are shared with the source, while the output entity set is copied
     * into a new ListSet; the matching rule is not copied and stays null.
     */
    protected TransformDescriptor(TransformDescriptor sd){
        // Passing sd.getProperties() rather than the raw field means a source with no inputs gets
        // an empty list created, and source and copy then share that one list.
        this(sd.getTransformAdapterClass(), sd.getName(), sd.getBaseName(), sd.getProperties());
        _abstract = sd._abstract;
        _template = sd._template;
        _visibility = sd._visibility;
        _displayName = sd._displayName;
        _description = sd._description;
        _helpUrl = sd._helpUrl;
        _helpText = sd._helpText;
        _author = sd._author;
        _owner = sd._owner;
        _disclaimer = sd._disclaimer;
        _locationRelevance = sd._locationRelevance;
        _version = sd._version;
        _defaultSets = sd._defaultSets;
        _requireDisplayInfo = sd._requireDisplayInfo;
        _stealthLevel = sd._stealthLevel;
        // getOutputEntities on the source creates its set if missing, so the source is left
        // holding a non-null set after being copied.
        _outputEntities = new ListSet<String>(sd.getOutputEntities());
        _inputConstraint = sd._inputConstraint;
        _protocolVersion = sd._protocolVersion;
        _authenticator = sd._authenticator;
    }
    
    public TransformDescriptor(String transformAdapterClass, String name, String base) {
        // Inputs start null and are created empty on first call to getProperties.
        this(transformAdapterClass, name, base, null);
    }
    
    /**
     * Stores the arguments as given. Every other field keeps its default: not abstract, not
     * template, Public visibility, and null elsewhere.
     */
    public TransformDescriptor(String transformAdapterClass, String name, String base, DisplayDescriptorCollection inputs) {
        _name = name;
        _inputs = inputs;
        _base = base;
        _transformAdapterClass = transformAdapterClass;
    }

    /**
     * A descriptor of the given protocol version; it names no adapter class.
     */
    public TransformDescriptor(String name, String base, DisplayDescriptorCollection inputs, ProtocolVersion protocolVersion) {
        this(null, name, base, inputs);
        _protocolVersion = protocolVersion;
    }

    public String getName() {
        return _name;
    }

    public ProtocolVersion getProtocolVersion() {
        return _protocolVersion;
    }

    public String getAuthenticator() {
        return _authenticator;
    }

    public void setAuthenticator(String authenticator) {
        _authenticator = authenticator;
    }
    
    @Override
    public String toString() {
        return _name;
    }

    public DisplayDescriptorCollection getProperties() {
        // Lazily creates an empty list so callers never receive null.
        if(_inputs == null)
            _inputs = new DisplayDescriptorList();
        return _inputs;
    }

    public String getBaseName() {
        return _base;
    }
    
    public void setBaseName(String base){
        _base = base;
    }

    public Constraint getInputConstraint() {
        return _inputConstraint;
    }
    
    public void setInputConstraint(Constraint constraint){
        _inputConstraint = constraint;
    }

    public Set<String> getOutputEntities() {
        // Lazily created, so callers can add output entities to the returned set directly.
        if(_outputEntities == null){
            _outputEntities = new ListSet<String>();
        }
        return _outputEntities;
    }

    public boolean isAbstract() {
        return _abstract;
    }

    public void setAbstract(boolean abstract1) {
        _abstract = abstract1;
    }

    public String getDisplayName() {
        return _displayName;
    }
    
    public void setDisplayName(String displayName){
        _displayName = displayName;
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
     * Returns the stored array itself, which is null until setDefaultSets or the copy constructor
     * fills it.
     */
    public String[] getDefaultSets() {
        return _defaultSets;
    }

    public void setDefaultSets(String[] defaultSets) {
        _defaultSets = defaultSets;
    }

    public boolean isRequireDisplayInfo() {
        return _requireDisplayInfo;
    }

    public void setRequireDisplayInfo(boolean requireDisplayInfo) {
        _requireDisplayInfo = requireDisplayInfo;
    }
    
    public StealthLevel getStealthLevel() {
        return _stealthLevel;
    }
    
    public void setStealthLevel(StealthLevel stealthLevel) {
        _stealthLevel = stealthLevel;
    }

    public boolean isTemplate() {
        return _template;
    }
    
    public void setTemplate(boolean template) {
        _template = template;
    }
    
    public Visibility getVisibility() {
        // A null set through setVisibility still reads back as Public.
        if (_visibility == null) {
            return Visibility.Public;
        } else {
            return _visibility;
        }
    }
    
    public void setVisibility(Visibility visibility) {
        _visibility = visibility;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Only the name takes part, matching equals.
        hash = 89 * hash + (this._name != null ? this._name.hashCode() : 0);
        // Example: the name "a" gives 89 * 7 + 97 = 720, and a null name gives 623.
        return hash;
    }

    /**
     * Compares names only, so descriptors that differ in every other field are still equal. The
     * argument's name must be non-null, since its equals method is called.
     */
    public boolean equals(TransformDescriptor descriptor) {
        if(descriptor == null)
            return false;
        
        return 
            descriptor._name.equals(_name);
    }
    
    @Override
    public boolean equals(Object other) {
        // Dispatches to the typed overload; any object that is not a descriptor, including null,
        // is unequal.
        if(other instanceof TransformDescriptor)
            return equals((TransformDescriptor)other);
        return false;
    }

    /**
     * True when the other descriptor holds the same description as this one, field by field and
     * input by input (deepEquals and the transform input flags), so storing this one again would
     * change nothing. The matching rule is left out: it is not stored and the copy constructor
     * does not copy it.
     */
    public boolean isCopy(TransformDescriptor other) {
        if(other == null)
            return false;
        // Visibility and the booleans are compared with != on the raw fields, so a null visibility
        // differs from Public here even though getVisibility returns Public for both. String,
        // array and object fields use null-safe comparisons.
        if(!Objects.equals(_name, other._name)
                || !Objects.equals(_base, other._base)
                || _abstract != other._abstract
                || _template != other._template
                || _requireDisplayInfo != other._requireDisplayInfo
                || _visibility != other._visibility
                || !Objects.equals(_displayName, other._displayName)
                || !Objects.equals(_description, other._description)
                || !Objects.equals(_helpUrl, other._helpUrl)
                || !Objects.equals(_helpText, other._helpText)
                || !Objects.equals(_author, other._author)
                || !Objects.equals(_owner, other._owner)
                || !Objects.equals(_disclaimer, other._disclaimer)
                || !Objects.equals(_locationRelevance, other._locationRelevance)
                || !Objects.equals(_version, other._version)
                || !Arrays.equals(_defaultSets, other._defaultSets)
                || !Objects.equals(_transformAdapterClass, other._transformAdapterClass)
                || !Objects.equals(_protocolVersion, other._protocolVersion)
                || !Objects.equals(_authenticator, other._authenticator)
                || !isSameStealthLevel(_stealthLevel, other._stealthLevel)
                || !Objects.equals(_inputConstraint, other._inputConstraint)
                || !getOutputEntities().equals(other.getOutputEntities()))
            return false;
        // The getters create empty collections when unset, so a descriptor with no inputs matches
        // one with an empty input list. Calling isCopy can therefore allocate collections on both
        // descriptors, and the output-entity check above does the same.
        DisplayDescriptorCollection inputs = getProperties();
        DisplayDescriptorCollection otherInputs = other.getProperties();
        // Inputs are compared in order, so the same two inputs listed in swapped order make the
        // descriptors differ.
        if(inputs.size() != otherInputs.size())
            return false;
        for(int i = 0; i < inputs.size(); i++) {
            if(!inputs.get(i).deepEquals(otherInputs.get(i))
                    || !isSameTransformFlags(inputs.get(i), otherInputs.get(i)))
                return false;
        }
        return true;
    }

    /**
     * deepEquals compares only the display fields, so the flags of two transform inputs are
     * compared here.
     */
    private static boolean isSameTransformFlags(DisplayDescriptor a, DisplayDescriptor b) {
        // When either input is a plain DisplayDescriptor there are no flags to compare, so this
        // check passes and deepEquals alone decides.
        if(!(a instanceof TransformPropertyDescriptor) || !(b instanceof TransformPropertyDescriptor))
            return true;
        TransformPropertyDescriptor ta = (TransformPropertyDescriptor)a;
        TransformPropertyDescriptor tb = (TransformPropertyDescriptor)b;
        // Compared through the getters, so an unset persistence equals Normal and an unset
        // visibility equals Public.
        return ta.isAbstract() == tb.isAbstract()
                && ta.getPersistence() == tb.getPersistence()
                && ta.getVisibility() == tb.getVisibility()
                && ta.isAuth() == tb.isAuth()
                && ta.isGlobal() == tb.isGlobal();
    }

    /**
     * Integer levels (the only kind read from files) have no equals of their own, so they are
     * compared by number.
     */
    private static boolean isSameStealthLevel(StealthLevel a, StealthLevel b) {
        if(a instanceof IntegerStealthLevel && b instanceof IntegerStealthLevel)
            return ((IntegerStealthLevel)a).getLevelNumber() == ((IntegerStealthLevel)b).getLevelNumber();
        // Mixed kinds, or two non-integer levels, fall back to their own equals; two nulls count
        // as equal.
        return Objects.equals(a, b);
    }

    public String getTransformAdapterClass() {
        return _transformAdapterClass;
    }

    @Override
    public int compareTo(TransformDescriptor tsd) {
        // Null sorts before every descriptor; ordering is by name, consistent with equals.
        if(tsd == null)
            return 1;
        // Names compare by UTF-16 code unit, so "B" (66) sorts before "a" (97).
        return getName().compareTo(tsd.getName());
    }

    public MatchingRuleDescriptor getMatchingRule() {
        return _matchingRule;
    }

    public void setMatchingRule(MatchingRuleDescriptor matchingRule) {
        this._matchingRule = matchingRule;
    }
}
