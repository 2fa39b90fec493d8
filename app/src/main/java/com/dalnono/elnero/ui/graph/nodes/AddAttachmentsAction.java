/*
 * Attaches files to the selected entities of the top graph. The inner delegate's inherited perform
 * and attachFiles call back into attachFile, which uses attach to add each Attachment to the
 * entity's attachments property. The menu path works on clones and compares each one with a
 * snapshot to update modified info and record a graph transaction. The public perform overloads
 * pass entities or files straight to the delegate without that step.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.editing.AbstractAddAttachmentsAction;
import com.dalnono.elnero.typing.editing.AttachmentUtils;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.actions.TopGraphEntitySelectionAction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.SimilarStrings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AddAttachmentsAction extends TopGraphEntitySelectionAction {

    private final MyAddAttachmentsAction _delegate = new MyAddAttachmentsAction();

    public AddAttachmentsAction() {
        putValue("position", 700);
    }

    @Override
    public String getName() {
        return "Attach";
    }

    @Override
    protected void actionPerformed() {
        GraphID graphID = getTopGraphID();
        // Entities are looked up for the selected model entity IDs; if there are none, nothing
        // happens.
        List<ElneroEntity> entities = new ArrayList<>(GraphStoreHelper.getElneroEntities(graphID, getSelectedModelEntities()));
        if(!entities.isEmpty()) {
            // From here on the delegate edits clones, not the entities the store returned.
            entities = entities.stream().map(ElneroEntity::createClone).collect(Collectors.toList());
            Map<ElneroEntity, ElneroEntity> entityMap = new HashMap<>();
            // Each key is a second clone taken before editing and maps to the clone that will be
            // edited, giving a before/after pair for each entity.
            for (ElneroEntity entity : entities) {
                entityMap.put(entity.createClone(), entity);
            }

            _delegate.perform(entities);

            String user = GraphUser.getUser(graphID);
            for (Map.Entry<ElneroEntity, ElneroEntity> entry : entityMap.entrySet()) {
                ElneroEntity after = entry.getValue();
                // Only entities that are no longer a copy of their snapshot, meaning something was
                // attached, get their modified info updated for the graph's user.
                if (!entry.getKey().isCopy((ElneroPart) after)) {
                    ModifiedHelper.updateModified(user, (ElneroPart) after);
                }
            }

            // The %s placeholder lets SimilarStrings build both wordings, for example "Add
            // attachment(s) to …" and "Remove attachment(s) from …".
            String descriptionStr = "%s " + GraphTransactionHelper.getDescriptionForEntities(graphID, entities, true);
            SimilarStrings description = new SimilarStrings(descriptionStr, "Add attachment(s) to", "Remove attachment(s) from");
            GraphTransactionHelper.doEntitiesChanged(graphID, description, entityMap);
        }
    }

    /**
     * Unlike actionPerformed, this overload edits the given entity directly and records no
     * transaction or modified info.
     */
    public void perform(ElneroEntity entity) {
        List<ElneroEntity> entities = new ArrayList<>(1);
        entities.add(entity);
        _delegate.perform(entities);
    }

    /**
     * Gets the entity's attachments property, creating it if it is absent, then adds the
     * attachment to it.
     */
    private void attach(ElneroEntity entity, Attachment att) {
        PropertyDescriptor pd = AttachmentUtils.getOrCreateAttachmentsProperty(entity);
        AttachmentUtils.attach(entity, pd, att);
    }

    public void perform(ElneroEntity entity, List<File> files) {
        List<ElneroEntity> entities = new ArrayList<>(1);
        entities.add(entity);
        _delegate.attachFiles(entities, files);
    }

    public void perform(Map<ElneroEntity, File> files) {
        // The keys are widened to Object to match the delegate's map type; attachFile casts each
        // key back to ElneroEntity.
        Map<Object, File> map = new HashMap<>();
        for (Map.Entry<ElneroEntity, File> entry : files.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        _delegate.attachFiles(map);
    }

    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/resources/AddAttachmentsAction.png";
    }

    /**
     * Supplies the per-file callbacks that the inherited attaching logic invokes.
     */
    private class MyAddAttachmentsAction extends AbstractAddAttachmentsAction {

        public void attachFile(Object obj, File file, FastURL source) throws IOException {
            Attachment att = AttachmentUtils.createAttachment(file, source);
            AddAttachmentsAction.this.attach((ElneroEntity) obj, att);
        }

        /**
         * One Attachment is created for the file and shared by every entity in the list; a null
         * list attaches nothing.
         */
        public void attachFile(List objs, File file, FastURL source) throws IOException {
            if (objs != null) {
                Attachment att = AttachmentUtils.createAttachment(file, source);
                for (Object obj : objs) {
                    AddAttachmentsAction.this.attach((ElneroEntity) obj, att);
                }
            }
        }

        public void done() {
        }

    }
}
