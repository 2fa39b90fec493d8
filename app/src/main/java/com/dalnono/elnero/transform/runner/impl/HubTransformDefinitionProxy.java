/*
 * Wraps a transform definition so that some of its input properties read and write global hub-seed
 * settings instead of the transform's own values. The constructor builds a merged property list
 * and a map from each property to the DataSource that holds its value. The list starts with the
 * global properties of the server's hub seeds whose names the transform also declares, followed by
 * the transform's own remaining properties, which are backed by the delegate. getValue, setValue
 * and the popup logic go through that map, and a write to a global source saves the hub-seed
 * settings and turns its popup off in related transforms. Every other member forwards to the
 * wrapped definition.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.transform.descriptor.Constraint;
import com.dalnono.elnero.transform.descriptor.Popup;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.Status;
import com.dalnono.elnero.transform.descriptor.StealthLevel;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.Visibility;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.StringUtilities;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HubTransformDefinitionProxy extends TransformDefinition {

    /**
     * The wrapped definition. It is also the DataSource for every property not taken over by a hub
     * seed, which is how setValue tells local writes from global ones.
     */
    private final TransformDefinition _delegate;
    /**
     * Hub seeds for the server given to the constructor, fixed at construction; each one is saved
     * on any global write.
     */
    private final List<HubSeedDescriptor> _hubSeeds;
    /**
     * Merged property list returned by getProperties, built once in the constructor.
     */
    private final DisplayDescriptorCollection _properties;
    /**
     * Source of each merged property's value; a descriptor missing from this map reads as null and
     * its writes are dropped.
     */
    private final Map<PropertyDescriptor,DataSource> _data;

    /**
     * Hub seeds are walked in the registry's order, and a property already in the list is skipped,
     * so the first seed that supplies it decides its source. For example, suppose the transform
     * declares "a" and "b" and a seed's global properties are "a" and "c". Then "a" is taken from
     * that seed's settings, "c" is dropped because the transform lacks it, and "b" is added
     * afterwards from the transform itself.
     */
    HubTransformDefinitionProxy(TransformDefinition transform, TransformServerInfo server) {
        super(transform, transform);
        _delegate = transform;
        _hubSeeds = HubSeedRegistry.getDefault().getHubSeeds(server);
        _properties = new DisplayDescriptorList();
        _data = new HashMap<>();
        HubSeedSettings settings = HubSeedSettings.getDefault();
        DisplayDescriptorCollection txProperties = _delegate.getProperties();
        for (HubSeedDescriptor hubSeed : _hubSeeds) {
            DataSource dataSource = settings.getGlobalTransformSettings(hubSeed);
            DisplayDescriptorCollection hubProperties = settings.getGlobalTransformProperties(hubSeed);
            // A seed with no global properties returns null here and is skipped; null entries
            // inside the collection are skipped as well.
            if (hubProperties != null) {
                for (DisplayDescriptor hubProperty : hubProperties) {
                    if (hubProperty != null && !_properties.contains(hubProperty) && txProperties.contains(hubProperty.getName())) {
                        _properties.add(hubProperty);
                        _data.put(hubProperty, dataSource);
                    }
                }
            }
        }
        // Own properties come second, so a property the list already contains keeps the hub seed
        // as its source.
        for (DisplayDescriptor property : txProperties) {
            if (property != null && !_properties.contains(property)) {
                _properties.add(property);
                _data.put(property, _delegate);
            }
        }
    }

    @Override
    public DisplayDescriptorCollection getProperties() {
        return _properties;
    }

    /**
     * Keeps the order of getProperties and returns a new list on each call.
     */
    @Override
    public DisplayDescriptorCollection getPopupProperties(DataSource additionalValues) {
        DisplayDescriptorCollection popups = new DisplayDescriptorList();
        for (DisplayDescriptor dd : getProperties()) {
            if (dd != null && showPopup(dd, additionalValues)) {
                popups.add(dd);
            }
        }
        return popups;
    }

    /**
     * Hidden properties never pop up, and Popup.Yes on the delegate always does. Otherwise the
     * popup shows only for a non-nullable property with no usable value: both the current value,
     * including getValue's default fallback, and the value in additionalValues must be null or an
     * empty string. For example, a non-nullable property with default "" and nothing in
     * additionalValues pops up, but if additionalValues holds "abc" it does not.
     */
    private boolean showPopup(PropertyDescriptor descriptor, DataSource additionalValues) {
        if (descriptor != null && !descriptor.isHidden()) {
            Popup value = _delegate.getPopup(descriptor);
            if (value == Popup.Yes) {
                return true;
            } else {
                DisplayDescriptor dd = getProperties().get(descriptor.getName());
                if (dd != null) {
                    // The && chain reaches additionalValues only for a non-nullable property whose
                    // current value is empty, so additionalValues must be non-null whenever that
                    // case can occur.
                    return !dd.isNullable() && isNull(getValue(dd)) && isNull(additionalValues.getValue(descriptor));
                } else {
                    // Cannot determine if it should be nullable, so show it
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The default replaces only a null value, not an empty string. It is taken from the merged
     * descriptor with the same name, which for a hub-backed property is the hub seed's descriptor.
     */
    @Override
    public Object getValue(PropertyDescriptor descriptor) {
        DataSource dataSource = _data.get(descriptor);
        if (dataSource != null) {
            Object value = dataSource.getValue(descriptor);
            if (value == null) {
                DisplayDescriptor dd = getProperties().get(descriptor.getName());
                if (dd != null) {
                    return dd.getDefaultValue();
                }
            }
            return value;
        }
        return null;
    }

    /**
     * The write goes to the property's own source. A source other than the delegate is a global
     * hub-seed setting, so every seed for this server is saved, not only the one owning the
     * property, and the popup is then switched off. Unmapped descriptors are ignored.
     */
    @Override
    public void setValue(PropertyDescriptor descriptor, Object value) {
        DataSource dataSource = _data.get(descriptor);
        if (dataSource != null) {
            dataSource.setValue(descriptor, value);
            if (!dataSource.equals(_delegate)) {
                // Global prop set, save settings and disable popup for all transforms
                HubSeedSettings settings = HubSeedSettings.getDefault();
                _hubSeeds.forEach(settings::save);
                disablePopupForAllTransformsWithGlobalInput(descriptor);
            }
        }
    }

    /**
     * Sets Popup.No on each transform registered under any of this proxy's hub seeds that declares
     * a property of the same name; a transform listed under several seeds is set once per seed.
     */
    private void disablePopupForAllTransformsWithGlobalInput(PropertyDescriptor descriptor) {
        HubSeedRegistry registry = HubSeedRegistry.getDefault();
        _hubSeeds.stream()
                .flatMap(hubSeed -> registry.getTransforms(hubSeed).stream())
                .filter(transform -> transform.getProperties().get(descriptor.getName()) != null)
                .forEach(transform -> transform.setPopup(descriptor, Popup.No));
    }

    /**
     * From here on, each override except isNull forwards to the wrapped definition unchanged, so
     * popup and visibility settings are stored on the delegate, not on the proxy.
     */
    @Override
    public Popup getPopup(PropertyDescriptor descriptor) {
        return _delegate.getPopup(descriptor);
    }

    @Override
    public void setPopup(PropertyDescriptor descriptor, Popup value) {
        _delegate.setPopup(descriptor, value);
    }

    @Override
    public Visibility getVisibility(PropertyDescriptor descriptor) {
        return _delegate.getVisibility(descriptor);
    }

    @Override
    public void setVisibility(PropertyDescriptor descriptor, Visibility mode) {
        _delegate.setVisibility(descriptor, mode);
    }

    @Override
    public boolean isEnabled() {
        return _delegate.isEnabled();
    }

    @Override
    public void setEnabled(boolean value) {
        _delegate.setEnabled(value);
    }

    @Override
    public boolean isDisclaimerAccepted() {
        return _delegate.isDisclaimerAccepted();
    }

    @Override
    public void setDisclaimerAccepted(boolean value) {
        _delegate.setDisclaimerAccepted(value);
    }

    @Override
    public boolean showHelp() {
        return _delegate.showHelp();
    }

    @Override
    public void setShowHelp(boolean value) {
        _delegate.setShowHelp(value);
    }

    @Override
    public Status getStatus() {
        return _delegate.getStatus();
    }

    @Override
    public String getHtmlDisplayName() {
        return _delegate.getHtmlDisplayName();
    }

    @Override
    public String getRepositoryName() {
        return _delegate.getRepositoryName();
    }

    @Override
    public void setRepositoryName(String repositoryName) {
        _delegate.setRepositoryName(repositoryName);
    }

    @Override
    public boolean isRunWithAll() {
        return _delegate.isRunWithAll();
    }

    @Override
    public void setRunWithAll(boolean runWithAll) {
        _delegate.setRunWithAll(runWithAll);
    }

    @Override
    public boolean isFavorite() {
        return _delegate.isFavorite();
    }

    @Override
    public void setFavorite(boolean favorite) {
        _delegate.setFavorite(favorite);
    }

    /**
     * Hashing and all three equals overloads use the delegate, so a proxy hashes like its
     * delegate, and proxy.equals(delegate) holds whenever the delegate equals itself.
     */
    @Override
    public int hashCode() {
        return _delegate.hashCode();
    }

    @Override
    public boolean equals(TransformDefinition td) {
        return _delegate.equals(td);
    }

    @Override
    public boolean equals(Object obj) {
        return _delegate.equals(obj);
    }

    @Override
    public boolean isDirty() {
        return _delegate.isDirty();
    }

    @Override
    public void markClean() {
        _delegate.markClean();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        _delegate.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        _delegate.removePropertyChangeListener(pcl);
    }

    @Override
    public String getName() {
        return _delegate.getName();
    }

    @Override
    public String toString() {
        return _delegate.toString();
    }

    @Override
    public String getBaseName() {
        return _delegate.getBaseName();
    }

    @Override
    public void setBaseName(String uniqueName) {
        _delegate.setBaseName(uniqueName);
    }

    @Override
    public Constraint getInputConstraint() {
        return _delegate.getInputConstraint();
    }

    @Override
    public void setInputConstraint(Constraint c) {
        _delegate.setInputConstraint(c);
    }

    @Override
    public Set<String> getOutputEntities() {
        return _delegate.getOutputEntities();
    }

    @Override
    public boolean isAbstract() {
        return _delegate.isAbstract();
    }

    @Override
    public void setAbstract(boolean value) {
        _delegate.setAbstract(value);
    }

    @Override
    public String getDisplayName() {
        return _delegate.getDisplayName();
    }

    @Override
    public void setDisplayName(String displayName) {
        _delegate.setDisplayName(displayName);
    }

    @Override
    public String getDescription() {
        return _delegate.getDescription();
    }

    @Override
    public void setDescription(String description) {
        _delegate.setDescription(description);
    }

    @Override
    public String getHelpUrl() {
        return _delegate.getHelpUrl();
    }

    @Override
    public void setHelpUrl(String helpUrl) {
        _delegate.setHelpUrl(helpUrl);
    }

    @Override
    public String getHelpText() {
        return _delegate.getHelpText();
    }

    @Override
    public void setHelpText(String helpText) {
        _delegate.setHelpText(helpText);
    }

    @Override
    public String getAuthor() {
        return _delegate.getAuthor();
    }

    @Override
    public void setAuthor(String author) {
        _delegate.setAuthor(author);
    }

    @Override
    public String getOwner() {
        return _delegate.getOwner();
    }

    @Override
    public void setOwner(String owner) {
        _delegate.setOwner(owner);
    }

    @Override
    public String getDisclaimer() {
        return _delegate.getDisclaimer();
    }

    @Override
    public void setDisclaimer(String disclaimer) {
        _delegate.setDisclaimer(disclaimer);
    }

    @Override
    public String getLocationRelevance() {
        return _delegate.getLocationRelevance();
    }

    @Override
    public void setLocationRelevance(String locationRelevance) {
        _delegate.setLocationRelevance(locationRelevance);
    }

    @Override
    public String getVersion() {
        return _delegate.getVersion();
    }

    @Override
    public void setVersion(String version) {
        _delegate.setVersion(version);
    }

    @Override
    public String[] getDefaultSets() {
        return _delegate.getDefaultSets();
    }

    @Override
    public void setDefaultSets(String[] defaultSets) {
        _delegate.setDefaultSets(defaultSets);
    }

    @Override
    public boolean isRequireDisplayInfo() {
        return _delegate.isRequireDisplayInfo();
    }

    @Override
    public void setRequireDisplayInfo(boolean requireDisplayInfo) {
        _delegate.setRequireDisplayInfo(requireDisplayInfo);
    }

    @Override
    public StealthLevel getStealthLevel() {
        return _delegate.getStealthLevel();
    }

    @Override
    public void setStealthLevel(StealthLevel stealthLevel) {
        _delegate.setStealthLevel(stealthLevel);
    }

    @Override
    public boolean isTemplate() {
        return _delegate.isTemplate();
    }

    @Override
    public void setTemplate(boolean template) {
        _delegate.setTemplate(template);
    }

    @Override
    public Visibility getVisibility() {
        return _delegate.getVisibility();
    }

    @Override
    public void setVisibility(Visibility visibility) {
        _delegate.setVisibility(visibility);
    }

    @Override
    public boolean equals(TransformDescriptor td) {
        return _delegate.equals(td);
    }

    @Override
    public ProtocolVersion getProtocolVersion() {
        return _delegate.getProtocolVersion();
    }

    @Override
    public int compareTo(TransformDescriptor o) {
        return _delegate.compareTo(o);
    }

    @Override
    public MatchingRuleDescriptor getMatchingRule() {
        return _delegate.getMatchingRule();
    }

    @Override
    public void setMatchingRule(MatchingRuleDescriptor rule) {
        _delegate.setMatchingRule(rule);
    }

    @Override
    public String getAuthenticator() {
        return _delegate.getAuthenticator();
    }

    @Override
    public void setAuthenticator(String authenticator) {
        _delegate.setAuthenticator(authenticator);
    }

    @Override
    public boolean isCopy(TransformDescriptor descriptor) {
        return _delegate.isCopy(descriptor);
    }

    /**
     * Treats an empty string like null, so blank text counts as missing in showPopup; any other
     * non-null object counts as a value.
     */
    private boolean isNull(Object o) {
        if (o instanceof String) {
            return StringUtilities.isNullOrEmpty((String)o);
        }
        return o == null;
    }
}
