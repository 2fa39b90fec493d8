/*
 * Builds tabular transform sources from imported files and registers their graphs in the shared
 * mapping registry. The list overload derives a unique name from the first file. The private
 * create then detects entities and sequential-tree links on that file, names each entity by its
 * first column, and hands off to createForEntitiesAndLinks. recreate skips detection: it drops the
 * old mapping entry, optionally rebuilds links, and regenerates transforms using the source's
 * existing name, files, entity names and favorite flag. Every path ends in
 * createForEntitiesAndLinks, which stamps the graph's saved date and puts it into the mapping
 * registry.
 */
package com.dalnono.elnero.transforms.tabular.ui;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.EntityDetector;
import com.dalnono.elnero.graph.table.io.TableHeaders;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraph;
import com.dalnono.elnero.graph.table.io.links.ConnectivityOptions;
import com.dalnono.elnero.graph.table.io.links.LinkConnector;
import com.dalnono.elnero.transform.gen.TransformSourceRegistry;
import com.dalnono.elnero.transforms.tabular.TabularTransformFactory;
import com.dalnono.elnero.transforms.tabular.data.TabularTransform;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformEntityNames;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultTabularTransformSourceCreator extends TabularTransformSourceCreator {

  @Override
  public TabularTransformSource create(File file) throws Exception {
    Args.notNull(file, "file");

    TabularGraph tabularGraph = new DefaultTabularGraph();
    // Only the path is passed on, and the fresh graph stays unnamed until the list overload names
    // it.
    return create(tabularGraph, Collections.singletonList(file.getPath()));
  }

  @Override
  public TabularTransformSource create(TabularGraph tabularGraph, List<String> files) throws Exception {
    Args.notNull(tabularGraph, "tabularGraph");
    Args.notNull(files, "files");

    // Only the first path is used for naming, entity detection and headers; an empty list fails
    // here with IllegalArgumentException.
    File firstFile = files.stream()
            .map(File::new)
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException("files may not be empty"));

    String fileNoExtension = toDisplayName(firstFile);
    String displayName = fileNoExtension;
    String name = toName(displayName);

    // The postfix is pre-incremented, so the first retry is 2: if "sales" is taken, "sales.csv"
    // becomes "sales2", then "sales3".
    int postfix = 1;
    // Uniqueness is checked on the stripped name, so display names "my-data" and "mydata" collide
    // and the second gets a postfix.
    while (TransformSourceRegistry.getInstance().get(name).isPresent()) {
      displayName = fileNoExtension + ++postfix;
      name = toName(displayName);
    }

    // The graph is named before creation so that the graph put into the mapping registry carries
    // the source's name.
    tabularGraph.setName(name);

    // New sources always start not favorited.
    return create(tabularGraph, name, displayName, files, false);
  }

  @Override
  public TabularTransformSource recreate(TabularTransformSource txSource, TabularGraph tabularGraph, boolean resetLinks) throws Exception {
    Args.notNull(txSource, "txSource");
    Args.notNull(tabularGraph, "tabularGraph");

    String tabularGraphName = txSource.getTabularGraphName();
    // The old entry is dropped first; createForEntitiesAndLinks registers the passed graph again
    // afterwards.
    MappingRegistry.getDefault().remove(tabularGraphName);

    // With resetLinks false, the links already on the passed graph are kept as they are.
    if (resetLinks) {
      LinkConnector linkConnector = new LinkConnector();
      linkConnector.createLinks(tabularGraph, ConnectivityOptions.SEQUENTIAL_TREE);
    }

    // Entity names are reused from the existing source, because no entity detection runs on this
    // path.
    return createForEntitiesAndLinks(tabularGraph, txSource.getName(), txSource.getDisplayName(), txSource.getSourceFiles(), txSource.getEntityNames(), txSource.isSearchFavorited());
  }

  private String toDisplayName(File file) {
    Args.notNull(file, "file");
    // Keeps the characters before the first dot, so "sales.2020.csv" gives "sales"; a name without
    // a dot is kept whole, and one starting with a dot does not match and stays unchanged.
    return file.getName().replaceFirst("^([^.]+).*$", "$1");
  }

  private static String toName(String displayName) {
    Args.notNullOrBlank(displayName, "displayName");
    // Drops every character that is not a letter, digit or underscore: "My Data-1" becomes
    // "MyData1".
    return displayName.replaceAll("[^\\w]", "");
  }

  private TabularTransformSource create(TabularGraph tabularGraph, String name, String displayName, List<String> files, boolean searchFavorited) throws IOException {
    Args.notNull(tabularGraph, "tabularGraph");
    Args.notNullOrBlank(name, "name");
    Args.notNullOrBlank(displayName, "displayName");
    Args.notNullOrEmpty(files, "files");

    String firstFile = files.get(0);
    // Only the first file is inspected; the remaining paths are only stored on the source.
    EntityDetector.getInstance().detectEntities(tabularGraph, new File(firstFile));
    LinkConnector linkConnector = new LinkConnector();
    // Links are built after detection so the graph already holds the entities they connect.
    linkConnector.createLinks(tabularGraph, ConnectivityOptions.SEQUENTIAL_TREE);

    TabularTransformEntityNames entityNames = createEntityNames(tabularGraph, firstFile);

    return createForEntitiesAndLinks(tabularGraph, name, displayName, files, entityNames, searchFavorited);
  }

  private TabularTransformEntityNames createEntityNames(TabularGraph tabularGraph, String sourceFile) {
    Args.notNullOrBlank(sourceFile, "sourceFile");

    Map<Integer, String> entityNames = new HashMap<>();
    TableHeaders headers = new TableHeaders(tabularGraph, sourceFile);
    for (TabularGraphEntity entity : tabularGraph.getEntities()) {
      ElneroEntitySpec spec = EntityRegistry.getDefault().get(entity.getEntitySpecName());
      // The name falls back from the header display name, to the registered spec's display name,
      // to the raw spec name when no spec is registered.
      String specDisplayName = spec == null ? entity.getEntitySpecName() : spec.getDisplayName();
      String entityNameStr = headers.getHeaderDisplayName(entity).orElse(specDisplayName);
      // Names are keyed by each entity's first column index; if two entities share that index, the
      // later one in iteration order overwrites the earlier.
      entityNames.put(entity.getColumns()[0], entityNameStr);

    }
    return new TabularTransformEntityNames(entityNames);
  }

  private TabularTransformSource createForEntitiesAndLinks(TabularGraph tabularGraph, String name, String displayName, List<String> files, TabularTransformEntityNames entityNames, boolean searchFavorited) throws IOException {
    List<TabularTransform> tabularTxs = generateTransforms(tabularGraph, displayName, entityNames);
    // The date is stamped before registration, so the registered graph carries it.
    tabularGraph.setSavedDate(new Date());
    MappingRegistry.getDefault().put(tabularGraph);
    TabularTransformSource txSource = new TabularTransformSource(name, displayName, name, files,
            tabularTxs, entityNames, searchFavorited);
    return txSource;
  }

  /**
   * The factory builds the transforms from the graph's entities and links together with the
   * per-column entity names.
   */
  private List<TabularTransform> generateTransforms(TabularGraph tabularGraph, String displayName, TabularTransformEntityNames names) throws IOException {
    TabularTransformFactory factory = new TabularTransformFactory(tabularGraph, names);
    return factory.generateTabularTransforms();
  }

}
