/*
 * Service contract for building and rebuilding tabular transform sources. getDefault resolves the
 * implementation through the NetBeans global Lookup, and Lookup returns null when no
 * implementation is registered.
 */
package com.dalnono.elnero.transforms.tabular.ui;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;

import java.io.File;
import java.util.List;

import org.openide.util.Lookup;

public abstract class TabularTransformSourceCreator {

  public static TabularTransformSourceCreator getDefault() {
    return Lookup.getDefault().lookup(TabularTransformSourceCreator.class);
  }

  /**
   * Builds a source from a single file.
   */
  public abstract TabularTransformSource create(File file) throws Exception;

  /**
   * Builds a source from a prepared graph and a list of file paths.
   */
  public abstract TabularTransformSource create(TabularGraph tabularGraph, List<String> files) throws Exception;

  /**
   * Rebuilds an existing source from an edited graph, optionally replacing its links.
   */
  public abstract TabularTransformSource recreate(TabularTransformSource txSource, TabularGraph tabularGraph, boolean resetLinks) throws Exception;

}
