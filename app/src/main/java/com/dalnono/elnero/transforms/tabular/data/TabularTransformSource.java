/*
 * Holds one tabular transform set as an immutable value and derives transform definitions from it.
 * The constructor validates its arguments and copies the file and transform lists into
 * unmodifiable lists. Each set-, add- or remove-style method therefore builds a fresh instance
 * from the current getters plus one changed value, rather than altering this one. Transform
 * definitions are built lazily by TabularTransformDefinitionFactory on the first getTransforms
 * call and kept in the one mutable field. Lookups from a definition back to its TabularTransform
 * compare each transform's generated name with the requested one.
 */
package com.dalnono.elnero.transforms.tabular.data;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.gen.TransformSource;
import com.dalnono.elnero.transforms.tabular.TabularTransformDefinitionFactory;
import com.dalnono.elnero.util.Args;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Represents a tabular transform set. Instances are immutable; the setters return modified copies.
 * <p>
 * A tabular transform set contains all the data needed to derive transform definitions. A transform definition can be
 * converted back to a tabular transform (on which for example the links and the reverse information are stored) by
 * its name.
 *
 * @see #getTransforms() 
 * @see TransformSource
 * @see TransformDefinition
 */
public class TabularTransformSource extends TransformSource {
    private final String tabularGraphName;
    private final List<String> sourceFiles;
    private final List<TabularTransform> transforms;
    private final TabularTransformEntityNames entityNames;
    private final boolean searchFavorited;

    /**
     * Lazily filled cache of definitions and the only non-final field, read and written only
     * inside the synchronized getTransforms. Copies made by the setters start with it null, so
     * each copy rebuilds definitions from its own transforms.
     */
    private List<TransformDefinition> transformDefinitions;

    public TabularTransformSource(String name, String displayName, String tabularGraphName,
            List<String> sourceFiles, List<TabularTransform> transforms, TabularTransformEntityNames entityNames,
            boolean searchFavorited) {
        // Java requires super to come first in a constructor, so the name and display name reach
        // TransformSource before they are checked below.
        super(name, displayName);
        Args.notNullOrBlank(name, "name");
        Args.notNullOrBlank(displayName, "displayName");
        Args.notNullOrBlank(tabularGraphName, "tabularGraphName");
        Args.notNull(sourceFiles, "sourceFiles");
        Args.notNull(transforms, "transforms");
        Args.notNull(entityNames, "entityNames");

        this.tabularGraphName = tabularGraphName;
        // These are defensive copies: later changes to the caller's lists don't show through, and
        // the getters can hand out these lists directly because they can't be modified.
        this.sourceFiles = Collections.unmodifiableList(new ArrayList<>(sourceFiles));
        this.transforms = Collections.unmodifiableList(new ArrayList<>(transforms));
        this.entityNames = entityNames;
        this.searchFavorited = searchFavorited;
    }

    public String getTabularGraphName() {
        return tabularGraphName;
    }

    public List<String> getSourceFiles() {
        return sourceFiles;
    }

    public List<TabularTransform> getTabularTransforms() {
        return transforms;
    }

    public TabularTransformEntityNames getEntityNames() {
        return entityNames;
    }

    public boolean isSearchFavorited() {
        return searchFavorited;
    }

    /**
     * Gets a cached list of transform definition instances for this tabular transform set. The tabular transforms are
     * converted to transform definition instances on the first call.
     *
     * @return A list of transform definition instances.
     *
     * @see #getTabularTransforms() 
     */
    public synchronized List<TransformDefinition> getTransforms() {
        // Synchronization stops two threads from both seeing null and building the definitions
        // twice. The factory receives this instance, so it sees the same transforms, entity names
        // and graph name that the getters return.
        if (transformDefinitions == null) {
            TabularTransformDefinitionFactory factory = new TabularTransformDefinitionFactory(this);
            transformDefinitions = factory.createTransforms();
        }
        return transformDefinitions;
    }

    public Optional<TabularTransform> getTabularTransform(TransformDescriptor transform) {
        Args.notNull(transform, "transform");
        return getTabularTransform(transform.getName());
    }

    public Optional<TabularTransform> getTabularTransform(String transformName) {
        Args.notNullOrBlank(transformName, "transformName");
        // This is a linear scan: each transform's name is generated against this source and
        // compared, and the first equal one is returned. An unknown name gives an empty Optional.
        for (TabularTransform tabularTransform : getTabularTransforms()) {
            if (transformName.equals(tabularTransform.getTransformName(this))) {
                return Optional.of(tabularTransform);
            }
        }
        return Optional.empty();
    }

    public TabularTransformSource setDisplayName(String displayName) {
        Args.notNullOrBlank(displayName, "displayName");
        // Rebuilds through the constructor, so the new value passes the same checks and the cached
        // definitions are not carried over.
        return new TabularTransformSource(getName(), displayName, getTabularGraphName(),
                getSourceFiles(), getTabularTransforms(), getEntityNames(), isSearchFavorited());
    }

    public TabularTransformSource setTabularTransforms(List<TabularTransform> tabularTransforms) {
        Args.notNull(tabularTransforms, "tabularTransforms");
        return new TabularTransformSource(getName(), getDisplayName(), getTabularGraphName(),
                getSourceFiles(), tabularTransforms, getEntityNames(), isSearchFavorited());
    }

    public TabularTransformSource removeTabularTransforms(List<TabularTransform> tabularTransforms) {
        Args.notNull(tabularTransforms, "tabularTransforms");
        // removeAll matches with TabularTransform.equals, which compares link indexes and the
        // reverse flag but not favorite. Example: removing links [2,5] not reversed also drops a
        // favorited [2,5] that is not reversed.
        List<TabularTransform> transforms = new ArrayList<>(getTabularTransforms());
        transforms.removeAll(tabularTransforms);
        return new TabularTransformSource(getName(), getDisplayName(), getTabularGraphName(),
                getSourceFiles(), transforms, getEntityNames(), isSearchFavorited());
    }

    public TabularTransformSource setEntityNames(TabularTransformEntityNames entityNames) {
        Args.notNull(entityNames, "entityNames");
        return new TabularTransformSource(getName(), getDisplayName(), getTabularGraphName(),
                getSourceFiles(), getTabularTransforms(), entityNames, isSearchFavorited());
    }

    public TabularTransformSource setSearchFavorited(boolean searchFavorited) {
        return new TabularTransformSource(getName(), getDisplayName(), getTabularGraphName(),
                getSourceFiles(), getTabularTransforms(), getEntityNames(), searchFavorited);
    }

    public TabularTransformSource addSourceFile(String sourceFile) {
        Args.notNullOrBlank(sourceFile, "sourceFile");
        List<String> files = new ArrayList<>(getSourceFiles());
        // Duplicates are not checked, so adding a file that is already present lists it twice.
        files.add(sourceFile);
        return new TabularTransformSource(getName(), getDisplayName(), getTabularGraphName(),
                files, getTabularTransforms(), getEntityNames(), isSearchFavorited());
    }

    public TabularTransformSource removeSourceFile(String sourceFile) {
        Args.notNullOrBlank(sourceFile, "sourceFile");
        List<String> files = new ArrayList<>(getSourceFiles());
        // List.remove(Object) drops only the first equal entry, so a file listed twice keeps one
        // copy; an absent file leaves the list unchanged.
        files.remove(sourceFile);
        return new TabularTransformSource(getName(), getDisplayName(), getTabularGraphName(),
                files, getTabularTransforms(), getEntityNames(), isSearchFavorited());
    }

    public TabularTransformSource removeSourceFiles(List<String> sourceFiles) {
        Args.notNull(sourceFiles, "sourceFiles");
        List<String> files = new ArrayList<>(getSourceFiles());
        // Unlike removeSourceFile, removeAll drops every occurrence of each listed file.
        files.removeAll(sourceFiles);
        return new TabularTransformSource(getName(), getDisplayName(), getTabularGraphName(),
                files, getTabularTransforms(), getEntityNames(), isSearchFavorited());
    }

    public TabularTransformSource setSourceFiles(List<String> files) {
        // Entries here are not checked for blanks; blank entries are skipped later, when the set
        // is translated for writing.
        Args.notNull(files, "files");
        return new TabularTransformSource(getName(), getDisplayName(), getTabularGraphName(),
                files, getTabularTransforms(), getEntityNames(), isSearchFavorited());
    }
}
