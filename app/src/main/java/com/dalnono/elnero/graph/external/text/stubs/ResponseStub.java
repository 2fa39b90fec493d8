/*
 * Root "mtg" element of a reply. It mirrors RequestStub with one list per operation kind, plus an
 * optional error element. addAll sorts a mixed result list into the typed lists by runtime class,
 * each add keeping the list ListUtil.add returns, so fields stay null until their first entry.
 */
package com.dalnono.elnero.graph.external.text.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.graph.external.api.GraphXException;
import com.dalnono.elnero.serializers.compact.stubs.ErrorStub;
import com.dalnono.elnero.serializers.compact.stubs.OrderedStub;
import com.dalnono.elnero.serializers.util.ListUtil;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "mtg", strict = false)
public class ResponseStub {
    @ElementList(required = false, inline = true, type=ResponseGraphsStub.class)
    @SerializedName("xgraphs")
    private List<ResponseGraphsStub> _graphsList;
    @ElementList(required = false, inline = true, type=ResponseGraphStub.class)
    @SerializedName("xgraph")
    private List<ResponseGraphStub> _graphList;
    @ElementList(required = false, inline = true, type=ResponseUpdateStub.class)
    @SerializedName("xupdate")
    private List<ResponseUpdateStub> _updateList;
    @ElementList(required = false, inline = true, type=ResponseRemoveStub.class)
    @SerializedName("xremove")
    private List<ResponseRemoveStub> _removeList;
    @ElementList(required = false, inline = true, type=ResponseNewGraphStub.class)
    @SerializedName("xnewgraph")
    private List<ResponseNewGraphStub> _newGraphList;
    /**
     * Optional; a single element rather than a list.
     */
    @Element(name = "error", required = false)
    @SerializedName("error")
    private ErrorStub _error;

    public ErrorStub getError() {
        return _error;
    }

    public void setError(ErrorStub error) {
        _error = error;
    }
    
    /**
     * Entries are matched against the five supported reply classes in turn. Any other type throws,
     * and stubs placed before it in the list stay added. Within each typed list, input order is
     * kept.
     */
    public void addAll(List<OrderedStub> stubs) throws GraphXException {
        for (OrderedStub stub : stubs) {
            if(stub instanceof ResponseGraphsStub)
                add((ResponseGraphsStub) stub);
            else if(stub instanceof ResponseGraphStub)
                add((ResponseGraphStub) stub);
            else if(stub instanceof ResponseUpdateStub)
                add((ResponseUpdateStub) stub);
            else if(stub instanceof ResponseRemoveStub)
                add((ResponseRemoveStub) stub);
            else if(stub instanceof ResponseNewGraphStub)
                add((ResponseNewGraphStub) stub);
            else
                throw new GraphXException("Unknown response: " + stub.getClass().getSimpleName());
        }
    }
    
    public void add(ResponseGraphsStub stub) {
        _graphsList = ListUtil.add(_graphsList, stub);
    }

    public void add(ResponseGraphStub stub) {
        _graphList = ListUtil.add(_graphList, stub);
    }

    public void add(ResponseUpdateStub stub) {
        _updateList = ListUtil.add(_updateList, stub);
    }

    public void add(ResponseRemoveStub stub) {
        _removeList = ListUtil.add(_removeList, stub);
    }

    public void add(ResponseNewGraphStub stub) {
        _newGraphList = ListUtil.add(_newGraphList, stub);
    }
}
