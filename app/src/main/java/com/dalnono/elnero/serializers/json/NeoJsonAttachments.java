/*
 * Immutable record that ties one part to its attachments and to firstIndex. firstIndex is the
 * running offset that NeoJsonAttachmentsFactory assigns so that each part's attachments continue
 * on from those of earlier parts.
 */
package com.dalnono.elnero.serializers.json;

import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.typing.types.Attachments;

public class NeoJsonAttachments {
    private final ElneroPart part;
    private final Attachments attachments;
    private final int firstIndex;

    public NeoJsonAttachments(ElneroPart part, Attachments attachments, int firstIndex) {
        this.part = part;
        this.attachments = attachments;
        this.firstIndex = firstIndex;
    }

    public ElneroPart getPart() {
        return part;
    }

    public Attachments getAttachments() {
        return attachments;
    }

    public int getFirstIndex() {
        return firstIndex;
    }
}
