/*
 * Turns the wildcard file patterns of each tabular source into the list of matching files, and
 * then into file importers. Each pattern is split into a base directory and a glob. The directory
 * is walked, and files whose path relative to it matches the glob are kept. Invalid patterns
 * become warnings and walk errors become printed stack traces; neither stops the run.
 */
package com.dalnono.elnero.tabular.transforms.run;

import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporterFactory;
import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;

public class TabularTransformImporterFactory {

    private static final Logger LOG = Logger.getLogger(TabularTransformImporterFactory.class.getName());

    private final TransformRunContext ctx;

    public TabularTransformImporterFactory(TransformRunContext ctx) {
        Args.notNull(ctx, "ctx");

        this.ctx = ctx;
    }

    public Map<TabularTransformSource, List<TabularGraphFileImporter>> getImporters(List<TabularTransformSource> sources) throws IOException {
        Args.notNullOrEmpty(sources, "sources");

        Map<TabularTransformSource, List<File>> files = getFiles(sources);
        return getImporters(files);
    }

    private Map<TabularTransformSource, List<TabularGraphFileImporter>> getImporters(Map<TabularTransformSource, List<File>> files) {
        return files.entrySet().stream().collect(Collectors.toMap(entry -> entry.getKey(), entry -> getImportersForFiles(entry.getValue())));
    }

    private Map<TabularTransformSource, List<File>> getFiles(List<TabularTransformSource> sources) throws IOException {
        // Sources are map keys, so a source listed twice, equal by equals, makes toMap throw
        // IllegalStateException.
        return sources.stream().collect(Collectors.toMap(Function.identity(), source -> listFiles(source)));
    }

    private List<File> listFiles(TabularTransformSource source) {
        List<String> fileStrings = source.getSourceFiles();

        // A LinkedHashSet keeps a file matched by several patterns only once, in the order it was
        // first found.
        Set<File> files = new LinkedHashSet<>();
        for (String fileString : fileStrings) {
            LOG.log(Level.FINE, "File string: {0}", fileString);

            String basePath = getBasePath(fileString);
            LOG.log(Level.FINE, "   Base path: {0}", basePath);

            // Rejects patterns the regex could not split, such as *.csv with no directory before
            // the wildcard, and patterns that end in a separator and so leave no glob.
            if (fileString.equals(basePath) || !(basePath.endsWith("\\") || basePath.endsWith("/"))) {
                warn("Invalid wildcard file path: " + fileString);
                continue;
            }

            Path baseDir = Paths.get(basePath);
            if (baseDir == null || !Files.isDirectory(baseDir)) {
                warn("Invalid base path: " + basePath);
                continue;
            }

            // For C:\data\*.csv the base is C:\data\ and the glob is *.csv. Backslashes become '/'
            // because a glob treats a backslash as an escape. The glob is matched against paths
            // relative to the base, and '*' does not cross directories, so *.csv matches only
            // files directly in the base directory.
            String glob = fileString.substring(basePath.length()).replace('\\', '/');
            LOG.log(Level.FINE, "Glob: {0}", glob);
            PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
            try {
                Files.walk(baseDir).filter(path -> {
                    LOG.log(Level.FINER, "   Path: {0}", path);

                    Path relativePath = baseDir.relativize(path);
                    LOG.log(Level.FINER, "   Relative path: {0}", relativePath);

                    // Directories are excluded, including the base directory itself, which the
                    // walk also returns.
                    return Files.isRegularFile(path) && pathMatcher.matches(relativePath);
                }).peek(path -> {
                    LOG.log(Level.FINE, "   Matched file: {0}", path);
                }).forEachOrdered(path -> files.add(path.toFile()));
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return new ArrayList<>(files);
    }

    private List<TabularGraphFileImporter> getImportersForFiles(List<File> files) {
        return TabularGraphFileImporterFactory.createImporters(files);
    }

    // Keeps everything up to and including the last path separator before the first wildcard
    private String getBasePath(String fileString) {
        // A path with no wildcard, such as /data/a.csv, yields /data/, so a single file can be
        // named literally.
        return fileString.replaceFirst("^([^\\*]+[\\\\/]).*$", "$1");
    }

    private void warn(String msg) {
        // Warnings reach the user as transform results through the run's callback.
        ctx.getCallback().resultReceived(TransformResult.warning(msg));
    }
}
