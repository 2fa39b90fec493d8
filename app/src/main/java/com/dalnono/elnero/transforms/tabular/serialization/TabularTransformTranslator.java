/*
 * Converts between TabularTransformSource and its XML stub tree in both directions, with one
 * overloaded translate per level: source, transform list, single transform and entity names.
 * Reading goes from the root stub down: file entries become strings, each Transform stub becomes a
 * TabularTransform, and EntityName stubs become a map keyed by first column. It then builds the
 * immutable source through its validating constructor. Writing walks the same levels in reverse,
 * creating stubs whose setters escape text and turn false flags into null.
 */
package com.dalnono.elnero.transforms.tabular.serialization;

import com.dalnono.elnero.transforms.tabular.data.TabularTransform;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformEntityNames;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

class TabularTransformTranslator {
    public TabularTransformSource translate(TabularTransformSourceStub stub) {
        Args.notNull(stub, "stub");

        String name = stub.getName();
        String displayName = stub.getDisplayName();
        String tabularGraphName = stub.getTabularGraphName();

        // The stub getters return empty objects for missing elements, so these calls never receive
        // null from a file that omits Files, Transforms or EntityNames.
        List<String> sourceFiles = translateFilesStub(stub.getSourceFiles());
        List<TabularTransform> transforms = translate(stub.getTransforms());
        TabularTransformEntityNames entityNames = translate(stub.getEntityNames());
        boolean searchFavorited = stub.isSearchFavorited();

        // The constructor's checks run here, so a file whose values break them fails during read
        // rather than later.
        return new TabularTransformSource(name, displayName, tabularGraphName, sourceFiles, transforms, entityNames,
                searchFavorited);
    }

    public TabularTransformSourceStub translate(TabularTransformSource txSource) {
        Args.notNull(txSource, "txSource");

        TabularTransformSourceStub stub = new TabularTransformSourceStub();
        stub.setName(txSource.getName());
        stub.setDisplayName(txSource.getDisplayName());
        stub.setTabularGraphName(txSource.getTabularGraphName());
        stub.setSourceFiles(translateFiles(txSource.getSourceFiles()));
        stub.setTransforms(translateTransforms(txSource.getTabularTransforms()));
        stub.setEntityNames(translate(txSource.getEntityNames()));
        stub.setSearchFavorited(txSource.isSearchFavorited());
        return stub;
    }

    private List<TabularTransform> translate(TabularTransformsStub stub) {
        Args.notNull(stub, "stub");
        return stub.getTransforms().stream()
                .map(this::translate)
                .collect(Collectors.toList());
    }

    private TabularTransform translate(TabularTransformStub stub) {
        Args.notNull(stub, "stub");

        List<Integer> linkIndexes = stub.getLinkIndexes();
        boolean reverse = stub.isReverse();
        boolean favorite = stub.isFavorite();

        return new TabularTransform(linkIndexes, reverse, favorite);
    }

    private TabularTransformEntityNames translate(EntityNamesStub stub) {
        Args.notNull(stub, "stub");
        // Collectors.toMap throws IllegalStateException if two EntityName elements share a first
        // column, and it rejects a null name. Otherwise each first column maps to its unescaped
        // name.
        return new TabularTransformEntityNames(stub.getEntityNames().stream()
                .collect(Collectors.toMap(
                        entityName -> entityName.getFirstColumn(),
                        entityName -> entityName.getName()
                )));
    }

    private List<TransformSourceFileStub> translateFiles(List<String> sourceFiles) {
        Args.notNull(sourceFiles, "sourceFiles");
        // Blank entries are skipped, so a source holding blank file entries is written without
        // them and reads back without them.
        return sourceFiles.stream()
                .filter(StringUtils::isNotBlank)
                .map(filesText -> {
                    TransformSourceFileStub stub = new TransformSourceFileStub();
                    stub.setFilesText(filesText);
                    return stub;
                })
                .collect(Collectors.toList());
    }

    private TabularTransformsStub translateTransforms(List<TabularTransform> transforms) {
        Args.notNull(transforms, "transforms");
        List<TabularTransformStub> transformStubs = transforms.stream()
                .map(this::translate)
                .collect(Collectors.toList());

        TabularTransformsStub stub = new TabularTransformsStub();
        stub.setTransforms(transformStubs);
        return stub;
    }

    private TabularTransformStub translate(TabularTransform transform) {
        Args.notNull(transform, "transform");

        TabularTransformStub stub = new TabularTransformStub();
        stub.setLinkIndexes(transform.getLinkIndexes());
        stub.setReverse(transform.isReverse());
        stub.setFavorite(transform.isFavorite());
        return stub;
    }

    private EntityNamesStub translate(TabularTransformEntityNames entityNames) {
        Args.notNull(entityNames, "entityNames");
        // The key set comes from a HashMap copy, so entity names are written in hash order, not in
        // the order they were read.
        List<EntityNameStub> entityNameStubs = entityNames.getFirstColumns().stream()
                .map(firstColumn -> translate(entityNames, firstColumn))
                .collect(Collectors.toList());

        EntityNamesStub stub = new EntityNamesStub();
        stub.setEntityNames(entityNameStubs);
        return stub;
    }

    private EntityNameStub translate(TabularTransformEntityNames entityNames, int firstColumn) {
        Args.notNull(entityNames, "entityNames");
        EntityNameStub stub = new EntityNameStub();
        stub.setFirstColumn(firstColumn);
        // firstColumn is taken from the same key set, so the lookup targets an existing entry;
        // get() unwraps it without a fallback.
        stub.setName(entityNames.getName(firstColumn).get());
        return stub;
    }

    private List<String> translateFilesStub(List<TransformSourceFileStub> sourceFiles) {
        Args.notNull(sourceFiles, "sourceFiles");
        // Each entry's text is unescaped by getFilesText, and entries keep their document order.
        return sourceFiles.stream()
                .map(stub -> stub.getFilesText())
                .collect(Collectors.toList());
    }
}
