/*
 * Stub for one graph entity, written as an entity element and under the Gson names for JSON. On
 * top of PartStub's fields it holds per-view positions, a bookmark, a weight, a note, an image
 * expression and a pinned flag. Bookmark and weight are stored as attribute text and converted to
 * Integer on access. The note is a child element built from its text and its visibility.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.util.ListUtil;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "entity")
public class EntityStub extends PartStub {
    /**
     * Holds one pos element per view. The field starts null and addCenter reassigns it from
     * ListUtil.add's result.
     */
    @ElementList(inline = true, type = PositionStub.class, required = false)
    @SerializedName("positions")
    private List<PositionStub> _centers;
    
    @Attribute(required = false, name = "bm")
    @SerializedName("bm")
    private String _bookmark;
    
    @Attribute(required = false, name = "w8")
    @SerializedName("w8")
    private String _weight;

    @Element(required = false, name = "note")
    @SerializedName("note")
    private NoteStub _note;
    
    @Attribute(required = false, name = "img")
    @SerializedName("img")
    private String _imageExpression;
    
    @Attribute(required = false, name = "pinned")
    @SerializedName("pinned")
    private Boolean _pinned;
    
    public void addCenter(PositionStub stub){
        _centers = ListUtil.add(_centers, stub);
    }
    
    public List<PositionStub> getCenters(){
        return ListUtil.get(_centers);
    }
    
    /**
     * Parses the stored text, so w8="5" gives 5. A non-numeric value read from XML makes
     * Integer.parseInt throw NumberFormatException.
     */
    public Integer getWeight(){
        Integer ret = null;
        if(_weight != null){
            ret = Integer.parseInt(_weight);
        }
        return ret;
    }
    
    /**
     * Null clears the field, so the optional attribute is left out when written.
     */
    public void setWeight(Integer weight){
        if(weight == null){
            _weight = null;
        } else{
            _weight = weight.toString();
        }
    }
    
    public Integer getBookmark(){
        Integer ret = null;
        if(_bookmark != null){
            ret = Integer.parseInt(_bookmark);
        }
        return ret;
    }
    
    public void setBookmark(Integer bm){
        if(bm == null){
            _bookmark = null;
        } else{
            _bookmark = bm.toString();
        }
    }
    
    /**
     * If both values are null the note element is dropped. Otherwise a note is created even when
     * only one value is set, and visibility is stored as the text "true" or "false".
     */
    public void setNote(String text, Boolean visible){
        if(visible == null && text == null){
            _note = null;
        } else{
            _note = new NoteStub();
            _note.setText(text);
            _note.setVisible(visible == null ? null : visible.toString());
        }
    }
    
    public boolean isNoteVisibleSet(){
        return _note != null && _note.getVisible() != null;
    }
    
    /**
     * Null when no show attribute is present. Otherwise Boolean.parseBoolean is used, so any text
     * other than "true" (in any case) reads as false.
     */
    public Boolean getNoteVisible(){
        Boolean ret = null;
        if(isNoteVisibleSet()){
            ret = Boolean.parseBoolean(_note.getVisible());
        }
        return ret;
    }
    
    /**
     * A note without text reads as "", which tells "note present but empty" apart from null,
     * meaning no note.
     */
    public String getNoteText(){
        String ret = null;
        if(_note != null){
            ret = _note.getText();
            if(ret == null){
                ret = "";
            }
        }
        return ret; 
    }
    
    public void setImageExpression(String imgExpr){
        _imageExpression = imgExpr;
    }
    
    public String getImageExpression(){
        return _imageExpression;
    }

    public Boolean isPinned() {
        return _pinned;
    }
    
    public void setPinned(Boolean pinned) {
        _pinned = pinned;
    }
    
    /**
     * _pinned and _centers are not checked, so an entity carrying only positions or a pinned flag
     * still counts as data-empty.
     */
    @Override
    public boolean isDataEmpty() {
        return super.isDataEmpty() 
                && _bookmark == null 
                && _imageExpression == null
                && _note == null
                && _weight == null;
    }
}
