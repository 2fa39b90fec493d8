/*
 * Builds, for one graph, a map from part ID to that part's attachments and their starting position
 * in one running numbering. Parts come from GraphStoreHelper, and each uses only its first
 * Attachments-typed property. The LinkedHashMap keeps the order in which parts are visited, so
 * offsets rise in map order.
 */
package com.dalnono.elnero.serializers.json;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.types.Attachments;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NeoJsonAttachmentsFactory {
    public Map<Guid, NeoJsonAttachments> getAttachments(GraphID graphID) {
        Map<Guid, NeoJsonAttachments> attachments = new LinkedHashMap<>();
        AtomicInteger attsIndex = new AtomicInteger();
        Collection<? extends ElneroPart> entities = GraphStoreHelper.getElneroEntitiesWithAttachments(graphID);
        addAttachments(attachments, entities, attsIndex);

        return attachments;
    }

    private void addAttachments(Map<Guid, NeoJsonAttachments> attachments, Collection<? extends ElneroPart> parts, AtomicInteger attsIndex) {
        for (ElneroPart part : parts) {
            Attachments atts = getFirstAttachments(part);
            // A part with no usable attachments gets no entry and does not move the counter.
            if (atts != null) {
                NeoJsonAttachments jsonAtts = new NeoJsonAttachments(part, atts, attsIndex.get());
                attachments.put(part.getID(), jsonAtts);
                // The start is recorded before the counter advances. For example, parts with 2 and
                // 3 attachments start at 0 and 2, and the counter ends at 5.
                attsIndex.addAndGet(atts.size());
            }
        }
    }

    private Attachments getFirstAttachments(ElneroPart part) {
        PropertyDescriptorCollection properties = part.getProperties();
        for (PropertyDescriptor pd : properties) {
            if (Attachments.class.equals(pd.getType())) {
                Object value = part.getValue(pd);
                // A property typed as Attachments whose value is null or of another class is
                // skipped, and the search moves on to the next property.
                if (value instanceof Attachments) {
                    return (Attachments) value;
                }
            }
        }

        return null;
    }
}
