/*
 * Implements an entity on top of GenericPart that adds a weight, an image expression, a cached
 * image key and a lazily created set of overlays. The constructors that take a type name set
 * weight to 0, while the ID-only constructor leaves it null, so getWeight falls back to 0. The
 * copy constructor carries all four fields over from any ElneroEntity: createClone keeps the ID
 * and createCopy assigns a fresh one. An "image" change fires when the expression itself changes,
 * or when the property it names is updated.
 */
package com.dalnono.elnero.core;

import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.openide.util.Utilities;

public class GenericEntity extends GenericPart<EntityID> implements ElneroEntity {

    private Integer weight;
    private String imageExpr;
    private Object imageKeyCached;
    private OverlayDescriptorSet overlaySet;

    public GenericEntity(EntityID id) {
        super(id);
    }

    public GenericEntity(EntityID id, String typeName, PropertyDescriptorCollection props) {
        super(id, typeName, props);
        initialize();
    }

    public GenericEntity(EntityID id, String typeName) {
        super(id, typeName);
        initialize();
    }

    public GenericEntity(ElneroEntity orig) {
        super(orig);
        imageExpr = orig.getImageExpression().orElse(null);
        weight = orig.getWeightValue().orElse(null);

        imageKeyCached = orig.getCachedImageKey().orElse(null);

        //copy overlays
        OverlayDescriptorSet otherOverlays = orig.getOverlaySet();
        // Overlays are added one by one, so this entity gets its own set holding the same
        // descriptors. An empty source set leaves overlaySet null here.
        if (otherOverlays != null && !otherOverlays.isEmpty()) {
            otherOverlays.forEach(overlay -> addOverlay(overlay));
        }
    }

    private void initialize() {
        weight = 0;
        imageExpr = null;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return createClone();
    }

    @Override
    public GenericEntity createCopy() {
        GenericEntity ent = new GenericEntity(this);
        // Unlike createClone, this gives the result a new ID, so it is a distinct entity with the
        // same content.
        ent.setId(EntityID.create());
        return ent;
    }

    @Override
    public GenericEntity createClone() {
        return new GenericEntity(this);
    }

    @Override
    public boolean isCopy(ElneroPart<EntityID> o) {
        if (o instanceof GenericEntity) {
            GenericEntity oe = (GenericEntity) o;
            // Only the entity-level fields are compared here, and the remaining checks are left to
            // GenericPart's isCopy.
            if (Utilities.compareObjects(imageExpr, oe.imageExpr) &&
                    Utilities.compareObjects(weight, oe.weight) &&
                    Utilities.compareObjects(overlaySet, oe.overlaySet)) {
                return super.isCopy(o);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public Optional<Integer> getWeightValue() {
        return Optional.ofNullable(weight);
    }

    @Override
    public int getWeight() {
        return getWeightValue().orElse(0);
    }

    @Override
    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    @Override
    public Optional<String> getImageExpression() {
        return Optional.ofNullable(imageExpr);
    }

    @Override
    public Optional<String> getNonBlankImageExpression() {
        return getImageExpression().filter(StringUtils::isNotBlank);
    }

    @Override
    public void setImageExpression(String img) {
        // Setting the same value again, null to null included, fires nothing.
        if (!Objects.equals(imageExpr, img)) {
            imageExpr = img;
            firePropertyChange("image");
        }
    }

    @Override
    public Optional<Object> getCachedImageKey() {
        return Optional.ofNullable(imageKeyCached);
    }

    @Override
    public void setCachedImageKey(Object imgKey) {
        // A blank string key is stored as null, so "" or "  " makes getCachedImageKey return
        // empty.
        if (imgKey instanceof String && StringUtils.isBlank((String) imgKey)) {
            imgKey = null;
        }
        this.imageKeyCached = imgKey;
    }

    @Override
    protected void checkSpecialPropertyUpdate(PropertyDescriptor prop) {
        super.checkSpecialPropertyUpdate(prop);
        // imageExpr is matched against property names. Example: with imageExpr "icon", an update
        // of property "icon" also fires "image".
        if (prop.getName().equals(imageExpr)) {
            firePropertyChange("image");
        }
    }

    @Override
    public void addOverlay(OverlayDescriptor overlay) {
        // The set is created on first use, so getOverlaySet returns null until an overlay is
        // added.
        if (overlaySet == null) {
            overlaySet = new OverlayDescriptorSet();
        }
        overlaySet.add(overlay);
    }

    @Override
    public OverlayDescriptorSet getOverlaySet() {
        return overlaySet;
    }
}
