/*
 * Shows an entity's value as an editable node label and turns edits into undoable graph
 * transactions. updateText picks the text from the realizer's entity skeleton, or an entity count
 * for collection nodes. setText parses typed text into a cloned entity and submits a before/after
 * update batch. setTextInternal applies optional length truncation outside edit mode. Drawing and
 * sizing both go through the font-fallback helpers so measured and painted text agree.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityConverter;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.TransactionBatchFactory;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.fonts.FontFallbackStringPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import dalrarel.A.I.L;
import dalrarel.A.I.M;
import dalrarel.A.J.SA;

public class EntityValueLabel extends EditableNodeLabel implements PopupAwareEditMode.EditableLabel {
    private static final Logger LOG = Logger.getLogger(EntityValueLabel.class.getName());
    
    public EntityValueLabel(LightweightEntityRealizer realizer) {
        super(realizer);
    }
    
    @Override
    public final void updateText() {
        // While editing, the raw value string is shown so the user edits the real value. Otherwise
        // the display string is shown, and blank text becomes "<empty>" so the label stays visible
        // and clickable.
        LightweightEntityRealizer realizer = getEntityRealizer();
        ElneroEntity entitySkeleton = realizer.getEntitySkeleton();
        if(entitySkeleton != null) {
            boolean editing = isEditing();
            String text = editing ? entitySkeleton.getValueString() : entitySkeleton.getDisplayString();
            if(text == null) {
                text = "";
            }
            
            if(!editing && text.trim().isEmpty()) {
                text = "<empty>";
            }
            
            setTextInternal(text);
            setEditable(!entitySkeleton.isLabelReadonly());
        } else {
            // A realizer without a skeleton is a collection node, so the label shows how many
            // entities it holds and can never be edited.
            CollectionNodeRenderInfo collectionNodeInfo = realizer.getCollectionNodeInfo();
            if(collectionNodeInfo != null) {
                setTextInternal(Integer.toString(collectionNodeInfo.getEntityCount()));
            }
            setEditable(false);
        }
    }
    
    /**
     * Returns null when there is no entity or no registry for the graph; setText treats a null
     * result as "nothing to update".
     */
    private PropertyDescriptor getValueProperty(ElneroEntity entity) {
        if(entity != null){
            EntityRegistry registry = getRegistry();
            if(registry != null) {
                return InheritanceHelper.getValueProperty(registry, entity, false);
            }
        }
        return null;
    }

    @Override
    public void setText(String text) {
        // The typed text is shown at once, before any conversion; if conversion fails, the label
        // is reset to the old display string further down.
        setTextInternal(text);
        LightweightEntityRealizer realizer = getEntityRealizer();
        if(realizer == null) {
            return;
        }
        
        ElneroEntity entity = null;
        // The entity is re-read from the graph's data store rather than taken from the skeleton. A
        // GraphStoreException leaves entity null, so the method ends with only the label text
        // changed.
        try {
            GraphEntity graphEntity = realizer.getGraphEntity();
            GraphDataStoreReader dataStoreReader = GraphStoreHelper.getDataStoreReader(graphEntity.getGraphID());
            entity = dataStoreReader.getEntity(graphEntity.getID());
        } catch (GraphStoreException ex) {
            // entity not available, nothing to update
        }
        if (entity != null) {
            EntityRegistry registry = getRegistry();
            String beforeStr = InheritanceHelper.getDisplayString(registry, entity);
            PropertyDescriptor pd = getValueProperty(entity);
            if (pd != null) {
                boolean converted = false;
                // Two clones are made: one is the untouched "before" state and one receives the
                // new value. The stored entity itself is never modified here; the change reaches
                // it only through the transaction batch.
                ElneroEntity entityBefore = entity.createClone();
                ElneroEntity entityAfter = entity.createClone();
                if (registry != null) {
                    // A converter registered for this entity type and text gets priority, and the
                    // value property is looked up again with the flag set to true. If a converter
                    // is found, that property replaces pd for the write.
                    PropertyDescriptor valuePd = InheritanceHelper.getValueProperty(registry, entityAfter, true);
                    EntityConverter converter = InheritanceHelper.getConverter(registry, entityAfter, text, valuePd);
                    if (converter != null) {
                        pd = valuePd;
                        try {
                            converter.convertFrom(text, entityAfter, pd, true);
                            converted = true;
                        } catch (IllegalArgumentException e) {
                            NormalException.logStackTrace(e);
                        }
                    }
                }
                // Fallback when there is no registry, no converter, or the converter threw. The
                // text is parsed generically by the property's type, and a null result counts as
                // not converted.
                if (!converted) {
                    try {
                        Object value = Converter.convertFrom(text, pd.getType());
                        if (value != null) {
                            entityAfter.setValue(pd, value, true, true);
                            converted = true;
                        }
                    } catch (IllegalArgumentException e) {
                        NormalException.logStackTrace(e);
                    }
                }

                if (converted) {
                    String afterStr = InheritanceHelper.getDisplayString(registry, entityAfter);
                    String description = "Change entity value from \"%s\" to \"%s\"";

                    // Newlines are flattened and both strings are shortened to the VALUE label
                    // maximum so the undo/redo description stays one short line. The undo
                    // arguments are the do arguments swapped, e.g. "Change entity value from \"a\"
                    // to \"b\"" becomes "from \"b\" to \"a\"".
                    beforeStr = beforeStr.replaceAll("\n", " ").trim();
                    afterStr = afterStr.replaceAll("\n", " ").trim();
                    int maxLength = EntityLabelOptions.getMaxLength(EntityLabelMax.VALUE);
                    beforeStr = StringUtilities.chomp(beforeStr, maxLength);
                    afterStr = StringUtilities.chomp(afterStr, maxLength);
                    Object[] doArgs = new Object[]{beforeStr, afterStr};
                    Object[] undoArgs = new Object[]{afterStr, beforeStr};
                    SimilarStrings descriptions = new SimilarStrings(description, doArgs, undoArgs);

                    // A transaction is only created if the new clone actually differs from the old
                    // one. Typing the same value again therefore adds no undo entry and does not
                    // touch the modified stamp.
                    if (!entityAfter.isCopy(entityBefore)) {
                        ModifiedHelper.updateModified(GraphUser.getUser(getGraph2D()), entityAfter);

                        GraphTransactionBatch batch = TransactionBatchFactory.createEntityUpdateBatch(descriptions, entityBefore, entityAfter);
                        if (!batch.isEmpty()) {
                            GraphID graphID = GraphIDProvider.forGraph(getGraph2D());
                            GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
                        }
                    }
                } else {
                    // Conversion failed, so the optimistic text set at the start is replaced by
                    // the entity's unchanged display string.
                    setTextInternal(beforeStr);
                }
            }
        }
    }
    
    private EntityRegistry getRegistry(){
        SA graph2D = getGraph2D();
        return EntityRegistry.forGraph(graph2D);
    }
    
    /**
     * Truncation happens only outside edit mode and only when the VALUE length option is enabled.
     * An editor therefore always receives the full text, while the displayed label may be cut to
     * the configured number of characters.
     */
    private void setTextInternal(String text) {
        LOG.log(Level.FINE, "text = {0}", text);
        if(!isEditing()) {
            if(EntityLabelOptions.isEnabled(EntityLabelMax.VALUE)) {
                text = StringUtilities.chompLines(text, EntityLabelOptions.getMaxLength(EntityLabelMax.VALUE));
                LOG.log(Level.FINE, "text (truncated) = {0}", text);
            }
        }
        super.setText(text);
    }

    @Override
    protected void paintContent(Graphics2D g, double x, double y, double width, double height) {
        String text = getText();
        
        M textLocation = getTextLocation();
        Font font = getFont();
        
        // The y coordinate is the text location plus the font size because the painter draws from
        // a baseline, not from the top edge.
        float textX = (float) textLocation.A;
        float textY = (float) (textLocation.D + font.getSize2D());

        Color color = getTextColor();
        FontFallbackStringPainter.paint(g,
                text,
                font,
                color,
                textX,
                textY,
                true);
        
        // With FINE logging on, a cyan outline of the content bounds is drawn to help debug label
        // layout.
        if(LOG.isLoggable(Level.FINE)) {
            g.setStroke(new BasicStroke());
            g.setColor(Color.CYAN);
            g.drawRect((int)x, (int)y, (int)(width - 1), (int)(height-1));
        }
    }

    @Override
    public void calculateSize(FontRenderContext frc) {
        boolean original = false;
        if(original) {
            super.calculateSize(frc); 
        }else{
            // The size is measured with the same font-fallback logic used in paintContent, and
            // sizeDirty is cleared so the size is not recomputed until something marks it dirty
            // again.
            Rectangle2D size = NodeLabelUtils.calculateFontFallbackSize(this, frc);
            setContentSize(size.getWidth(), size.getHeight());
            sizeDirty = false;
        }
    }

    public L getTextBox() {
        // The box starts at the origin and has the current content size, so it is relative to the
        // label rather than in graph coordinates.
        return new L(0, 0, getContentWidth(), getContentHeight());
    }
}
