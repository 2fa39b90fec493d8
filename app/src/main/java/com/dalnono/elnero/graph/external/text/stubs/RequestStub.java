/*
 * Root "mtg" element of a request, with each operation kind in its own list. Both the XML and the
 * JSON binding fill these fields. TextGraphXTranslator.translateRequest reads all five lists
 * through the getters and merges them into one ordered list.
 */
package com.dalnono.elnero.graph.external.text.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.util.ListUtil;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "mtg", strict = false)
public class RequestStub {
    /**
     * inline = true means the operation elements sit directly under "mtg" with no wrapping
     * element. type tells the XML parser which class to build for each entry.
     */
    @ElementList(required = false, inline = true, type=RequestGraphsStub.class)
    @SerializedName("xgraphs")
    private List<RequestGraphsStub> _graphsList;
    @ElementList(required = false, inline = true, type=RequestGraphStub.class)
    @SerializedName("xgraph")
    private List<RequestGraphStub> _graphList;
    @ElementList(required = false, inline = true, type=RequestUpdateStub.class)
    @SerializedName("xupdate")
    private List<RequestUpdateStub> _updateList;
    @ElementList(required = false, inline = true, type=RequestRemoveStub.class)
    @SerializedName("xremove")
    private List<RequestRemoveStub> _removeList;
    @ElementList(required = false, inline = true, type=RequestNewGraphStub.class)
    @SerializedName("xnewgraph")
    private List<RequestNewGraphStub> _newGraphList;
    
    /**
     * Getters go through ListUtil.get, so callers never read the raw fields. translateRequest
     * depends on this for kinds the request leaves out.
     */
    public List<RequestGraphsStub> getGraphsList() {
        return ListUtil.get(_graphsList);
    }

    public List<RequestGraphStub> getGraphList() {
        return ListUtil.get(_graphList);
    }

    public List<RequestUpdateStub> getUpdateList() {
        return ListUtil.get(_updateList);
    }
    
    public List<RequestRemoveStub> getRemoveList() {
        return ListUtil.get(_removeList);
    }
    
    public List<RequestNewGraphStub> getNewGraphList() {
        return ListUtil.get(_newGraphList);
    }
}
