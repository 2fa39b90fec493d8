/*
 * Maps the root TabularTransformSource element of a transform set file. The name, display and
 * mapping attributes hold the set's name, display name and tabular graph name; they are escaped on
 * set and unescaped on get. The Files, Transforms and EntityNames children are optional, and their
 * getters supply empty objects when absent, so the translator never receives null. The
 * searchFavorited flag is optional too and reads as false when missing.
 */
package com.dalnono.elnero.transforms.tabular.serialization;

import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.XMLEscapeUtils;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "TabularTransformSource", strict = false)
class TabularTransformSourceStub {
    @Attribute(name = "name")
    private String name;
    @Attribute(name = "display")
    private String displayName;
    @Attribute(name = "mapping")
    private String tabularGraphName;
    /**
     * Boxed so that an absent attribute can be told apart from false. The setter stores null for
     * false and isSearchFavorited turns null back into false, so both read the same.
     */
    @Attribute(name = "searchFavorited", required = false)
    private Boolean searchFavorited;
    @ElementList(name = "Files", type = TransformSourceFileStub.class, required = false)
    private List<TransformSourceFileStub> sourceFiles;
    @Element(name = "Transforms", required = false)
    private TabularTransformsStub transforms;
    @Element(name = "EntityNames", required = false)
    private EntityNamesStub entityNames;

    public String getName() {
        return XMLEscapeUtils.unescape(name);
    }

    public void setName(String name) {
        Args.notNullOrBlank(name, "name");
        this.name = XMLEscapeUtils.escape(name);
    }

    public String getDisplayName() {
        return XMLEscapeUtils.unescape(displayName);
    }

    public void setDisplayName(String displayName) {
        Args.notNullOrBlank(displayName, "displayName");
        this.displayName = XMLEscapeUtils.escape(displayName);
    }

    public String getTabularGraphName() {
        return XMLEscapeUtils.unescape(tabularGraphName);
    }

    public void setTabularGraphName(String tabularGraphName) {
        Args.notNullOrBlank(tabularGraphName, "tabularGraphName");
        this.tabularGraphName = XMLEscapeUtils.escape(tabularGraphName);
    }

    public List<TransformSourceFileStub> getSourceFiles() {
        // Returns a fresh empty list when the element is missing. That list is not stored, so
        // adding to it does not change the stub.
        return sourceFiles != null ? sourceFiles : new ArrayList<>();
    }

    public void setSourceFiles(List<TransformSourceFileStub> sourceFiles) {
        this.sourceFiles = sourceFiles;
    }

    public TabularTransformsStub getTransforms() {
        return transforms != null ? transforms : new TabularTransformsStub();
    }

    public void setTransforms(TabularTransformsStub transforms) {
        this.transforms = transforms;
    }

    public EntityNamesStub getEntityNames() {
        return entityNames != null ? entityNames : new EntityNamesStub();
    }

    public void setEntityNames(EntityNamesStub entityNames) {
        this.entityNames = entityNames;
    }

    public boolean isSearchFavorited() {
        return searchFavorited != null ? searchFavorited : false;
    }

    public void setSearchFavorited(boolean searchFavorited) {
        this.searchFavorited = searchFavorited ? true : null;
    }
}
