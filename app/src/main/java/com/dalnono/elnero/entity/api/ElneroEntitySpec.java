/*
 * Describes an entity type. On top of the property and group data kept by ElneroPartSpec, it holds
 * a conversion order, a list of base type names, a converter, an overlay set and an optional image
 * expression. Every type except the root "elnero.Unknown" gets the root as its base by default;
 * the base list is filled lazily on first read, or when it is set to null or empty. equals and
 * hashCode use the type name alone, while isCopy compares every field and then defers to the
 * superclass. mergeWith folds another spec's properties and special properties into this one.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.OverlayDescriptorSet;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.util.ListMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.openide.util.Utilities;

public class ElneroEntitySpec extends ElneroPartSpec<EntityID, ElneroEntity> {
    public static final String ROOT_ENTITY_SPEC = "elnero.Unknown";
    /**
     * Starts at Integer.MAX_VALUE until setConversionOrder is called; the copy constructor carries
     * it over and isCopy compares it.
     */
    private int conversionOrder = Integer.MAX_VALUE;
    /**
     * Null until first needed; getBaseEntitySpecs fills it through initBaseEntitySpecs.
     */
    private List<String> baseEntitySpecs;
    private EntityConverter converter;
    private OverlayDescriptorSet overlaySet;
    private String imageExpression;

    public ElneroEntitySpec() {
    }
    
    public ElneroEntitySpec(String name, DisplayDescriptorCollection properties) {
        super(name, properties);
    }

    public ElneroEntitySpec(String name, DisplayDescriptorCollection properties, GroupDefinitions groups) {
        super(name, properties, groups);
    }

    public ElneroEntitySpec(String name, PropertyConfiguration properties) {
        super(name, properties);
    }

    public ElneroEntitySpec(ElneroEntitySpec other) {
        super(other);
        conversionOrder = other.getConversionOrder();
        // Reading through the getter first fills the other spec's list if it is still null, and
        // the new ArrayList keeps this copy apart from the source's list.
        baseEntitySpecs = new ArrayList<String>(other.getBaseEntitySpecs());
        converter = other.getConverter();
        
        OverlayDescriptorSet otherOverlays = other.getOverlaySet();
        // The overlay set gets its own copy, and null stays null.
        overlaySet = (otherOverlays == null) ? null : new OverlayDescriptorSet(otherOverlays);
        
        // The Optional is unwrapped back to the raw field form, where null means no image
        // expression.
        imageExpression = other.getImageExpression().orElse(null);
    }

    @Override
    public boolean isCopy(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ElneroEntitySpec)) {
            return false;
        }
        final ElneroEntitySpec other = (ElneroEntitySpec) obj;
        if (this.getConversionOrder() != other.getConversionOrder()) {
            return false;
        }
        // Sizes are checked first so the element loop below never indexes past the shorter list.
        if (this.getBaseEntitySpecs().size() != other.getBaseEntitySpecs().size()) {
            return false;
        }
        if (!Objects.equals(this.imageExpression, other.imageExpression)) {
            return false;
        }
        // Order matters here: the same base names in a different order make the specs differ.
        for (int i = 0; i < this.getBaseEntitySpecs().size(); i++) {
            if (!Utilities.compareObjects(this.getBaseEntitySpecs().get(i), other.getBaseEntitySpecs().get(i))) {
                return false;
            }
        }
        if(!Objects.equals(this.overlaySet, other.overlaySet))
            return false;
        // The superclass compares its own state only after all the fields here match.
        return super.isCopy(other);
    }

    /**
     * Built lazily; a type other than the root gets the single base "elnero.Unknown". The
     * returned list is read-only.
     */
    public List<String> getBaseEntitySpecs() {
        if (baseEntitySpecs == null) {
            initBaseEntitySpecs();
        }
        return Collections.unmodifiableList(baseEntitySpecs);
    }

    public void setBaseEntitySpecs(List<String> baseEntitySpecs) {
        // The root entity type does not have base entities.
        if(!getTypeName().equals(ROOT_ENTITY_SPEC)) {
            if (baseEntitySpecs == null || baseEntitySpecs.isEmpty()) {
                // Null or empty input falls back to the default list, so a non-root type never
                // ends up with no base.
                initBaseEntitySpecs();
            } else {
                // The caller's list is stored as given, not copied.
                this.baseEntitySpecs = baseEntitySpecs;
            }
        }
    }
    
    private void initBaseEntitySpecs(){
        baseEntitySpecs = new ArrayList<String>();
        
        // The base type is extended by all types except itself
        if (!getTypeName().equals(ROOT_ENTITY_SPEC)) {
            baseEntitySpecs.add(ROOT_ENTITY_SPEC);
        }
    }

    public void setImageExpression(String imgExpr) {
        // StringUtils.isBlank is true for null, empty and whitespace-only text, so each of these
        // clears the expression.
        if(StringUtils.isBlank(imgExpr))
            imgExpr = null;
        imageExpression = imgExpr;
    }
    
    public Optional<String> getImageExpression() {
        return Optional.ofNullable(imageExpression);
    }
    
    @Override
    public int hashCode() {
        int hash = 3;
        // Only the type name feeds the hash, which matches equals; a type named "a" hashes to 23 *
        // 3 + 97 = 166.
        hash = 23 * hash + (this.getTypeName() != null ? this.getTypeName().hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a subclass instance with the same type name is not equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ElneroEntitySpec other = (ElneroEntitySpec) obj;
        return this.getTypeName() == null ? other.getTypeName() == null : this.getTypeName().equals(other.getTypeName());
    }

    public <ID extends Guid, T extends ElneroPart<ID>> boolean equals(ElneroPartSpec<ID, T> spec) {
        // This overload takes any part spec and compares type names only; it throws
        // NullPointerException if spec or its type name is null.
        return spec.getTypeName().equals(this.getTypeName());
    }
    
    public EntityConverter getConverter() {
        return converter;
    }

    public void setConverter(EntityConverter entityConverter) {
        this.converter = entityConverter;
    }

    public int getConversionOrder() {
        return conversionOrder;
    }

    public void setConversionOrder(int matchingOrder) {
        this.conversionOrder = matchingOrder;
    }

    public void mergeWith(ElneroEntitySpec other) {
        DisplayDescriptorCollection properties = this.getProperties();
        DisplayDescriptorCollection otherProperties = other.getProperties();
        for (DisplayDescriptor otherProperty : otherProperties) {
            // Null entries are skipped, and properties already present, as judged by contains, are
            // not added twice.
            if (otherProperty != null && !properties.contains(otherProperty)) {
                properties.add(otherProperty);
            }
        }
        
        if (other._specialProperties != null && !other._specialProperties.isEmpty()) {
            ListMap mergeSpecial = new ListMap();
            // The other spec's entries go in first and this spec's entries last, so this spec's
            // values are applied over them.
            mergeSpecial.putAll(other._specialProperties);
            if (_specialProperties != null) {
                mergeSpecial.putAll(_specialProperties);
            }
            _specialProperties = mergeSpecial;
            
            // The image expression and overlays from the other spec are taken only inside this
            // branch, that is when it has special properties; an image expression already set here
            // is kept.
            if(imageExpression == null)
                imageExpression = other.imageExpression;
            
            if(other.overlaySet != null) {
                // A fresh copy is made when this spec had none, so the two specs do not share one
                // set.
                if(overlaySet == null)
                    overlaySet = new OverlayDescriptorSet(other.overlaySet);
                else
                    overlaySet.addAll(other.overlaySet);
            }
        }
    }
    
    public OverlayDescriptorSet getOverlaySet() {
        return overlaySet;
    }

    public void setOverlaySet(OverlayDescriptorSet overlaySet) {
        this.overlaySet = overlaySet;
    }
}
