/*
 * Defines the contract for an entity part identified by an EntityID: copy and clone creation, an
 * optional weight, an image expression with a cached image key, and a set of overlays. FLAVOR lets
 * entities be carried through AWT data transfer.
 */
package com.dalnono.elnero.core;

import java.awt.datatransfer.DataFlavor;
import java.util.Optional;

public interface ElneroEntity extends ElneroPart<EntityID> {

    public static final String PROP_IMAGE = "image";
    public static final DataFlavor FLAVOR = new DataFlavor(ElneroEntity.class, "Elnero Entity");

    ElneroEntity createCopy();

    ElneroEntity createClone();

    Optional<Integer> getWeightValue();

    int getWeight();

    void setWeight(Integer weight);
    
    public Optional<String> getImageExpression();
    public Optional<String> getNonBlankImageExpression();

    public void setImageExpression(String imageExpr);
    
    public void addOverlay(OverlayDescriptor overlay);
    public OverlayDescriptorSet getOverlaySet();

    public void setCachedImageKey(Object imageKey);

    public Optional<Object> getCachedImageKey();
}
