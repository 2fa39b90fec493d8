package com.dalnono.elnero.serializers.json;

/**
 * One attachment in the JSON form of a graph: its global index, file name and source.
 */
public class AttachmentDto {
    /**
     * The index is the attachment's number across the whole graph, not within one entity.
     */
    private int index;
    private String filename;
    private String source;

    /**
     * The empty constructor, together with the setters, lets the object be filled field by field.
     */
    public AttachmentDto() {
    }

    public AttachmentDto(int index, String filename, String source) {
        this.index = index;
        this.filename = filename;
        this.source = source;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
