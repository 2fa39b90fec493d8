/*
 * Reply listing graphs: one nested entry per graph, each with its number and name.
 */
package com.dalnono.elnero.graph.external.text.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.compact.stubs.OrderedStub;
import com.dalnono.elnero.serializers.util.ListUtil;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "graphs", strict = false)
public class ResponseGraphsStub extends OrderedStub {
    /**
     * Stays null until the first add. ListUtil.add returns the list to keep, so its result must be
     * stored back.
     */
    @ElementList(required = false, inline = true, type = GraphStub.class)
    @SerializedName("graphs")
    private List<GraphStub> _graphs;
    
    public void add(int id, String name) {
        _graphs = ListUtil.add(_graphs, new GraphStub(id, name));
    }
    
    
    /**
     * Output only: the fields are final and set only by the constructor, and both attributes are
     * required in the XML.
     */
    @Root(name = "graph", strict = false)
    private static class GraphStub {
        @Attribute(name = "gid", required = true)
        @SerializedName("gid")
        private final int _gid;

        @Attribute(name = "name", required = true)
        @SerializedName("name")
        private final String _name;

        public GraphStub(int gid, String name) {
            _gid = gid;
            _name = name;
        }

        public int getGid() {
            return _gid;
        }

        public String getName() {
            return _name;
        }
    }
}
