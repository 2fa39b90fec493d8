/*
 * Stub for one graph link, written as a link element. On top of PartStub's fields it holds
 * per-view path elements, from and to strings, optional fromN and toN numbers and a rev flag.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.util.ListUtil;

import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "link", strict = false)
public class LinkStub extends PartStub {
    /**
     * Holds one path element per view. The field starts null and add reassigns it from
     * ListUtil.add.
     */
    @ElementList(inline = true, type = PathStub.class, required = false)
    @SerializedName("paths")
    private List<PathStub> _paths;
    
    @Attribute(required = false, name = "from")
    @SerializedName("from")
    private String _from;
    
    @Attribute(required = false, name = "to")
    @SerializedName("to")
    private String _to;
    
    /**
     * Integer rather than int, so null means the attribute is absent from the element.
     */
    @Attribute(required = false, name = "fromN")
    @SerializedName("fromN")
    private Integer _fromN;
    
    @Attribute(required = false, name = "toN")
    @SerializedName("toN")
    private Integer _toN;
    
    @Attribute(required = false, name = "rev")
    @SerializedName("rev")
    private Boolean _reversed;

    public void add(PathStub stub){
        _paths = ListUtil.add(_paths, stub);
    }

    /**
     * Returns ListUtil.get's result typed as a Collection, where the other stubs return a List.
     */
    public Collection<PathStub> getPaths() {
        return ListUtil.get(_paths);
    }

    public String getFrom() {
        return _from;
    }

    public void setFrom(String from) {
        _from = from;
    }

    public String getTo() {
        return _to;
    }

    public void setTo(String to) {
        _to = to;
    }

    public Integer getFromN() {
        return _fromN;
    }

    public void setFromN(Integer fromN) {
        _fromN = fromN;
    }

    public Integer getToN() {
        return _toN;
    }

    public void setToN(Integer toN) {
        _toN = toN;
    }
    
    /**
     * Null when no rev attribute was read or set.
     */
    public Boolean isReversed() {
        return _reversed;
    }
    
    public void setReversed(Boolean reversed) {
        _reversed = reversed;
    }
    
    /**
     * _paths and _reversed are not checked, so a link holding only paths or a rev flag still
     * counts as data-empty.
     */
    @Override
    public boolean isDataEmpty() {
        return super.isDataEmpty()
                && getFrom() == null 
                && getTo() == null
                && getFromN() == null
                && getToN() == null;
    }
}
