/*
 * Holds one entity's attachment data as read from JSON: an int primary and a list of attachment
 * records. The no-argument constructor and setters let Jackson's convertValue fill it in.
 */
package com.dalnono.elnero.serializers.json;

import java.util.List;

public class AttachmentsDto {
    private int primary;
    private List<AttachmentDto> attachments;

    public AttachmentsDto() {
    }

    public AttachmentsDto(int primary, List<AttachmentDto> attachments) {
        this.primary = primary;
        this.attachments = attachments;
    }

    public int getPrimary() {
        return primary;
    }

    public void setPrimary(int primary) {
        this.primary = primary;
    }

    public List<AttachmentDto> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentDto> attachments) {
        this.attachments = attachments;
    }
}
