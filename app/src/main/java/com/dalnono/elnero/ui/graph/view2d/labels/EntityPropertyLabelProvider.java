/*
 * Builds the custom property labels for a node realizer from the config folder
 * Elnero/EntityLabels/PropertyLabels. Each child file object is read once into an
 * EntityPropertyLabelDescriptor and cached by file object. Each descriptor is then translated into
 * a fresh EntityPropertyLabel bound to the realizer. Realizers that are not
 * LightweightEntityRealizer, or a missing folder, get an empty list.
 */
package com.dalnono.elnero.ui.graph.view2d.labels;

import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

import dalrarel.A.J.BA;
import dalrarel.A.J.gB;

/**
 * Provides custom entity property labels.
 * 
 */
public class EntityPropertyLabelProvider extends EntityLabelProvider {
    /**
     * Descriptor cache keyed by file object; the shown code never removes entries.
     */
    private final Map<FileObject, EntityPropertyLabelDescriptor> _descriptors;
    
    public EntityPropertyLabelProvider() {
        _descriptors = new HashMap<FileObject, EntityPropertyLabelDescriptor>();
    }
    
    @Override
    public List<gB> getLabels(BA nr) {
        List<gB> labels = new ArrayList<gB>();
        FileObject entityLabels;
        
        if (nr instanceof LightweightEntityRealizer) {
            LightweightEntityRealizer entityLabelNR = (LightweightEntityRealizer)nr;
            entityLabels = FileUtil.getConfigFile("Elnero/EntityLabels/PropertyLabels");
            if (entityLabels != null) {
                // Add labels
                labels = createPropertyLabels(entityLabels, entityLabelNR);
            }
        }
        
        return labels;
    }
    
    /**
     * Reader and translator are shared across the folder's children; a child whose label cannot be
     * built is skipped, so the list may be shorter than the folder.
     */
    private ArrayList<gB> createPropertyLabels(FileObject entityLabels, LightweightEntityRealizer entityLabelNR) {
        EntityPropertyLabel label;
        
        ArrayList<gB> labels = new ArrayList<gB>();
        EntityPropertyLabelReader reader = new EntityPropertyLabelReader();
        EntityPropertyLabelTranslator translator = new EntityPropertyLabelTranslator();
        for (FileObject fileObject : entityLabels.getChildren()) {
            label = createPropertyLabel(fileObject, reader, translator);
            if (label != null) {
                label.attach(entityLabelNR);
                labels.add(label);
            }
        }
        
        return labels;
    }
    
    /**
     * A new label is made on every call even for a cached descriptor, since each label is bound to
     * one realizer. Any exception, such as a missing attribute or an unknown model or position, is
     * printed and yields null; a failed read caches nothing, so it is retried next time.
     */
    private EntityPropertyLabel createPropertyLabel(FileObject entityLabel, EntityPropertyLabelReader reader, EntityPropertyLabelTranslator translator) {
        EntityPropertyLabel label = null;
        
        try {
            EntityPropertyLabelDescriptor descriptor = _descriptors.get(entityLabel);
            if (descriptor == null) {
                descriptor = reader.read(entityLabel);
                _descriptors.put(entityLabel, descriptor);
            }
            
            if (descriptor != null) {
                label = translator.translate(descriptor);
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        
        return label;
    }
}
