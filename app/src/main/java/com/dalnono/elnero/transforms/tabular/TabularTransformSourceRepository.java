/*
 * Stores tabular transform sources as files in a filesystem repository and converts each to and
 * from bytes with TabularTransformSerializer. Constructing the repository also publishes it as the
 * static instance that getInstance returns. The settings updater uses that instance to save
 * changed sources.
 */
package com.dalnono.elnero.transforms.tabular;

import com.dalnono.elnero.transform.gen.TransformSourceRepository;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.transforms.tabular.serialization.TabularTransformSerializer;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.repository.FilesystemRepository;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileObject;

/**
 * Keeps tabular sources as ".tabds" files under "Elnero/TransformSource/Tabular", read and
 * written through TabularTransformSerializer.
 */
public class TabularTransformSourceRepository
        extends FilesystemRepository<TabularTransformSource>
        implements TransformSourceRepository<TabularTransformSource> {

    private static final Logger LOG = Logger.getLogger(TabularTransformSourceRepository.class.getName());
    private static final String FOLDER = "Elnero/TransformSource/Tabular";
    private static final String EXT = "tabds";

    /**
     * Holds the most recently constructed repository; getInstance returns null until one has been
     * created.
     */
    private static TabularTransformSourceRepository INSTANCE;

    public TabularTransformSourceRepository() {
        super(FOLDER, EXT);

        setInstance();
    }

    public static TabularTransformSourceRepository getInstance() {
        return INSTANCE;
    }

    private void setInstance() {
        INSTANCE = this;
    }

    @Override
    public String getName(TabularTransformSource item) {
        Args.notNull(item, "item");
        return item.getName();
    }

    @Override
    public String getDisplayName(TabularTransformSource item) {
        Args.notNull(item, "item");
        return item.getDisplayName();
    }

    @Override
    protected void save(TabularTransformSource txSource, FileObject file) throws Exception {
        Args.notNull(txSource, "txSource");
        Args.notNull(file, "file");

        TabularTransformSerializer serializer = new TabularTransformSerializer();
        // try-with-resources closes the file stream before the debug copy below is made, including
        // when write throws.
        try (OutputStream os = file.getOutputStream()) {
            serializer.write(txSource, os);
        }

        // At FINE level the source is serialized a second time into memory just for the log
        // message, so the file is never read back.
        if (LOG.isLoggable(Level.FINE)) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            serializer.write(txSource, os);
            // The in-memory bytes are decoded as UTF-8 for the log text.
            LOG.log(Level.FINE, "Saved Tabular Transform:\n{0}", os.toString(StandardCharsets.UTF_8.name()));
        }
    }

    @Override
    protected TabularTransformSource load(FileObject file) throws Exception {
        Args.notNull(file, "file");

        TabularTransformSerializer serializer = new TabularTransformSerializer();
        // The stream is closed even when read throws, and the exception propagates to the caller
        // of load.
        try (InputStream is = file.getInputStream()) {
            return serializer.read(is);
        }
    }
}
