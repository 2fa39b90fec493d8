/*
 * Collects the events of one V3 transform run into a single TransformRunResultPage. Entity events
 * (add, update, delete) and link events (add, delete) go to that page. Status messages instead go
 * straight to the context callback as TransformResults. Added entities and links are translated
 * with V3ProtocolTranslator using the factories and transform from the run context. Every link is
 * stamped with one run date taken when the processor is built. done() hands back the page without
 * resetting it.
 */
package com.dalnono.elnero.transform.protocol.v3.api;

import com.elnero.tx3.java.api.execution.Entity;
import com.elnero.tx3.java.api.execution.Link;
import com.elnero.tx3.java.api.execution.StatusMessage;
import com.elnero.tx3.java.api.execution.TransformRunEntityEvent;
import com.elnero.tx3.java.api.execution.TransformRunLinkEvent;
import com.elnero.tx3.java.api.execution.TransformRunStatusMessageEvent;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.typing.types.DateTime;

import java.util.logging.Logger;

public class TransformRunResultProcessor {

    private static final Logger LOG = Logger.getLogger(RemoteTransformAdapterV3.class.getName());

    private final TransformRunContext ctx;
    /**
     * Created once per processor, so every link from one run carries the same run date.
     */
    private final DateTime transformRunDate = new DateTime();
    private final TransformRunResultPage page = new TransformRunResultPage();

    TransformRunResultProcessor(TransformRunContext ctx) {
        this.ctx = ctx;
        // Popup errors are switched off as soon as the processor is built, before any event is
        // handled.
        this.ctx.getTransformsContext().disablePopupErrors();
    }

    /**
     * Returns the same page instance each time; events handled after this call still change it.
     */
    protected TransformRunResultPage done() {
        return page;
    }

    /**
     * Only ADD can throw TypeInstantiationException; unknown event types are logged and ignored.
     */
    protected void handle(TransformRunEntityEvent entityEvent) throws TypeInstantiationException {
        switch (entityEvent.getEventType()) {
            case ADD:
                handleEntityAdded(entityEvent.getEntity());
                break;
            case UPDATE:
                handleEntityUpdated(entityEvent.getEntity());
                break;
            case DELETE:
                handleEntityRemoved(entityEvent.getEntity());
                break;
            default:
                LOG.warning(String.format("%s is not supported at the moment", entityEvent.getEventType()));
                break;
        }
    }

    /**
     * Link UPDATE events fall to the default branch and are only logged.
     */
    protected void handle(TransformRunLinkEvent linkEvent) {
        switch (linkEvent.getEventType()) {
            case ADD:
                handleLinkAdded(linkEvent.getLink());
                break;
            case DELETE:
                handleLinkDeleted(linkEvent.getLink());
                break;
            default:
                LOG.warning(String.format("%s is not supported at the moment", linkEvent.getEventType()));
                break;
        }
    }

    protected void handle(TransformRunStatusMessageEvent messageEvent) {
        switch (messageEvent.getEventType()) {
            case ADD:
                handleStatusMessageAdded(messageEvent.getStatusMessage());
                break;
            default:
                LOG.warning(String.format("%s is not supported at the moment", messageEvent.getEventType()));
                break;
        }
    }

    private void handleStatusMessageAdded(StatusMessage statusMessage) {
        TransformResult result = null;
        // INFO carries progress, WARNING only text, and ERROR a code as a non-interrupting error;
        // for any other type no result is sent.
        switch (statusMessage.getType()) {
            case INFO:
                result = TransformResult.info(statusMessage.getText(), statusMessage.getProgress());
                break;
            case WARNING:
                result = TransformResult.warning(statusMessage.getText());
                break;
            case ERROR:
                result = TransformResult.nonInterruptingError(statusMessage.getText(), statusMessage.getCode());
                break;
            default:
                LOG.warning(() -> "Unsupported status message type received: " + statusMessage.getState());
                break;
        }

        if (result != null) {
            this.ctx.getCallback().resultReceived(result);
        }
    }

    private void handleEntityAdded(Entity entity) throws TypeInstantiationException {
        EntityFactory factory = this.ctx.getEntityFactory();
        EntityRegistry entityRegistry = this.ctx.getEntityRegistry();
        ElneroEntity elneroEntity = V3ProtocolTranslator.translate(entity, factory, entityRegistry);
        page.addNewEntity(elneroEntity);
    }

    private void handleEntityUpdated(Entity entity) {
        // Updates pass the raw wire property list to the page untranslated, keyed by the parsed
        // entity ID.
        page.updateEntity(EntityID.parse(entity.getId()), entity.getProperties());
    }

    private void handleEntityRemoved(Entity entity) {
        EntityID entityId = EntityID.parse(entity.getId());
        page.deleteEntity(entityId);
    }

    private void handleLinkAdded(Link link) {
        ElneroLink elneroLink = V3ProtocolTranslator.translate(link, this.ctx.getLinkFactory(), this.ctx.getTransform(), transformRunDate);
        EntityID sourceEntityId = EntityID.parse(link.getSourceId());
        EntityID targetEntityId = EntityID.parse(link.getTargetId());
        // A reversed link is added with its ends swapped: a wire link from A to B marked reversed
        // is added as B to A.
        if (elneroLink.isReversed()) {
            page.addNewLink(elneroLink, targetEntityId, sourceEntityId);
        } else {
            page.addNewLink(elneroLink, sourceEntityId, targetEntityId);
        }
    }

    private void handleLinkDeleted(Link link) {
        LinkID linkId = LinkID.parse(link.getId());
        page.deleteLink(linkId);
    }
}
