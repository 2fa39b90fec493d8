/*
 * Describes one graph file found by a search: the folder and file name that locate it, its graph
 * metadata, and the parts that matched, each pairing an ElneroPart with a snippet of the matching
 * text. The actions rebuild the file's location as new File(folderPath, graphName).
 */
package com.dalnono.elnero.find.files;

import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.graph.metadata.GraphMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a Find in files implementation.
 *
 *
 */
public class FindInFilesResult {

    public static class Part {
        private ElneroPart _part;
        private String _snippet;
        
        public ElneroPart getPart() {
            return _part;
        }
        
        public void setPart(ElneroPart entity) {
            _part = entity;
        }
        
        public String getMatchSnippet() {
            return _snippet;
        }
        
        public void setMatchSnippet(String snippet) {
            _snippet = snippet;
        }
    }

    private String _folderPath;
    private String _graphName;
    private GraphMetadata _graphMetaData;
    /**
     * Created empty in the constructor and never replaced; getMatchedParts returns this same list,
     * so parts are added by changing it in place.
     */
    private final List<Part> _matchedParts;


    public FindInFilesResult() {
        _matchedParts = new ArrayList<>();
    }

    public String getFolderPath() {
        return _folderPath;
    }

    public void setFolderPath(String folderPath) {
        _folderPath = folderPath;
    }

    public String getGraphName() {
        return _graphName;
    }

    public void setGraphName(String graphName) {
        _graphName = graphName;
    }

    public GraphMetadata getGraphMetaData() {
        return _graphMetaData;
    }

    public void setGraphMetaData(GraphMetadata graphMetaData) {
        _graphMetaData = graphMetaData;
    }


    public List<Part> getMatchedParts() {
        return _matchedParts;
    }

}
