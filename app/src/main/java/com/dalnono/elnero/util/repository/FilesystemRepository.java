/*
 * Stores items of one type as files with a fixed extension in a folder under the platform's
 * configuration root, mirrored in a map keyed by each item's name. The constructor loads every
 * matching file through the subclass's load(FileObject). add, update and remove write or delete
 * files under the repository lock, keep the map in step, and fire listener events after the lock
 * is released. Files are matched to items by a stored name attribute rather than by file name,
 * because file names are derived from item names and made unique. I/O failures are reported
 * through the platform exception handler instead of being thrown; add and update then fire no
 * event.
 */
package com.dalnono.elnero.util.repository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

public abstract class FilesystemRepository<T> extends ObservableRepository<T> {

    private static final Logger LOG = Logger.getLogger(FilesystemRepository.class.getName());

    /**
     * File attribute holding the item's name; getFile finds an item's file by this value, so a
     * matching file lacking it is still loaded but never found, and update then writes a new file.
     */
    private static final String NAME_ATTR = "name";

    private final String folderPath;
    private final String extension;
    private final Map<String, T> items = new HashMap<>();

    /**
     * The constructor calls load(), which calls the subclass's load(FileObject) and getName before
     * the subclass constructor body runs, so those methods must not rely on fields the subclass
     * sets itself.
     */
    public FilesystemRepository(final String folderPath, final String extension) {
        checkNonNull("folderPath", folderPath);
        checkNonNull("extension", extension);

        this.folderPath = folderPath;
        // Stored lowercased, so every file this repository creates gets a lowercase extension.
        this.extension = extension.toLowerCase();

        load();
    }

    /**
     * Load an item from the specified file.
     *
     * @param file the file to load the item from
     *
     * @return the item
     */
    protected abstract T load(final FileObject file) throws Exception;

    /**
     * Save the item to the specified file.
     *
     * @param item the item to save
     * @param file the file to save to
     */
    protected abstract void save(final T item, final FileObject file) throws Exception;

    public String getFolderPath() {
        return this.folderPath;
    }

    public String getExtension() {
        return this.extension;
    }

    @Override
    public synchronized List<T> getAll() {
        // Returns a copy in HashMap order, which is unspecified; later changes to the repository
        // do not affect it.
        return new ArrayList<>(this.items.values());
    }

    @Override
    public synchronized Optional<T> get(final String itemName) {
        return Optional.ofNullable(this.items.get(itemName));
    }

    /**
     * A name that is already present throws IllegalArgumentException. If the folder or file cannot
     * be created or saving fails, the caller gets no error and no event fires. The event fires
     * after the lock is released, so other threads are not blocked while listeners run.
     */
    @Override
    public void add(final T item) {
        checkNonNull("item", item);

        boolean added = false;
        synchronized (this) {
            // Compares against every stored name, so getName must return the same string for an
            // item on each call.
            if (this.items.keySet().stream().anyMatch((name) -> name.equals(getName(item)))) {
                throw new IllegalArgumentException("Item with name already exists: " + getName(item));
            }

            added = addItem(item);
        }

        if (added) {
            fireItemAdded(item);
        }
    }

    /**
     * Both add and update call this while holding the repository lock. It returns true only when
     * the folder exists, a new file was created and the item was saved into it.
     */
    protected boolean addItem(final T item) {

        // Make it possible to modify 'added' in the lambda expression
        final AtomicBoolean added = new AtomicBoolean(false);

        // Only save the file if the folder could be created
        getOrCreateFolder().ifPresent((folder) -> {

            // Only add the item to the map if we could create a unique file
            createUniqueFile(folder, item).ifPresent((file) -> {
                try {
                    // Save the item to the file
                    saveItem(item, file);
                    added.set(true);

                } catch (final Exception ex) {
                    Exceptions.printStackTrace(Exceptions.attachMessage(ex, "Failed to save item: " + getName(item)));
                }
            });
        });

        return added.get();
    }

    /**
     * The steps run in order: content, then name attribute, then map. If save throws, the
     * attribute and the map stay as they were; on success, an item already stored under the same
     * name is replaced.
     */
    protected void saveItem(final T item, final FileObject file) throws Exception {
        String itemName = getName(item);

        save(item, file);
        file.setAttribute(NAME_ATTR, itemName);

        this.items.put(itemName, item);
    }

    /**
     * With a file found by name attribute, that file is overwritten and the map entry replaced,
     * including when the map lacked the item, which is only logged. With no file, addItem creates
     * a fresh file even if the map already holds the item. In both cases a success fires a change
     * event, never an add event.
     */
    @Override
    public void update(final T item) {
        checkNonNull("item", item);

        boolean updated = false;
        synchronized (this) {
            String itemName = getName(item);
            T cachedItem = this.items.get(itemName);

            Optional<FileObject> fileOpt = getFile(itemName);
            if (cachedItem == null && fileOpt.isPresent()) {
                LOG.log(Level.SEVERE,
                        "Item does not exist to update (but file does), will be added: item={0}, file={1}",
                        new Object[]{
                            itemName,
                            fileOpt.get().getPath()
                        });
            }
            if (!fileOpt.isPresent()) {
                LOG.log(Level.SEVERE, "File does not exist for item to update, will be created: {0}", itemName);
                updated = addItem(item);

            } else {
                FileObject file = fileOpt.get();
                try {
                    saveItem(item, file);
                    updated = true;

                } catch (final Exception ex) {
                    Exceptions.printStackTrace(Exceptions.attachMessage(ex, "Failed to update item: " + itemName));
                }
            }
        }

        if (updated) {
            fireItemChanged(item);
        }
    }

    /**
     * Deletes the file if one is found and drops the map entry if one exists, logging any mismatch
     * between the two. A removal event fires only when the map held the item, carries the stored
     * instance rather than the argument, and fires even if deleting the file failed.
     */
    @Override
    public void remove(final T item) {
        checkNonNull("item", item);

        T removedItem = null;
        synchronized (this) {

            String itemName = getName(item);
            T cachedItem = this.items.get(itemName);
            Optional<FileObject> fileOpt = getFile(itemName);
            if (cachedItem == null && !fileOpt.isPresent()) {
                LOG.log(Level.SEVERE, "Repository does not contain item to remove: {0}", itemName);

            } else if (cachedItem == null) {
                LOG.log(Level.SEVERE,
                        "Item does not exist to remove (but file does): item={0}, file={1}",
                        new Object[]{
                            itemName,
                            fileOpt.get().getPath()
                        });

            } else if (!fileOpt.isPresent()) {
                LOG.log(Level.SEVERE, "File does not exist for item to remove: {0}", itemName);

            }

            if (fileOpt.isPresent()) {
                FileObject file = fileOpt.get();
                try {
                    file.delete();

                } catch (final Exception ex) {
                    Exceptions.printStackTrace(Exceptions.attachMessage(ex, "Failed to delete file: " + file.getPath()));
                }
            }

            if (cachedItem != null) {
                removedItem = this.items.remove(itemName);
            }
        }

        if (removedItem != null) {
            fireItemRemoved(removedItem);
        }
    }

    /**
     * Clears the map and loads each file again without firing events; a file that fails is
     * reported and skipped. When two files yield the same name, the one listed later in the folder
     * wins.
     */
    protected void load() {
        this.items.clear();
        getFiles().forEach((file) -> {
            try {
                T item = load(file);
                this.items.put(getName(item), item);

            } catch (final Exception ex) {
                Exceptions.printStackTrace(Exceptions.attachMessage(ex, "Failed to load item: " + file.getPath()));
            }
        });
    }

    /**
     * Lists the folder again on each call and may create it; the result is empty when the folder
     * is unavailable. getFile reads the attribute of every file, so update and remove cost more as
     * the folder grows.
     */
    private List<FileObject> getFiles() {
        List<FileObject> files = new ArrayList<>();
        getOrCreateFolder().ifPresent((folder) -> {
            for (FileObject file : folder.getChildren()) {
                if (file.hasExt(this.extension)) {
                    files.add(file);
                }
            }
        });
        return files;
    }

    private Optional<FileObject> getFile(final String itemName) {
        return getFiles().stream().filter((file) -> itemName.equals(file.getAttribute(NAME_ATTR))).findFirst();
    }

    /**
     * Reports the failure and returns empty, so callers skip their file work instead of failing.
     */
    private Optional<FileObject> getOrCreateFolder() {
        FileObject folder = null;
        try {
            folder = getOrCreateFolder(this.folderPath);

        } catch (final Exception ex) {
            Exceptions.printStackTrace(Exceptions.attachMessage(ex, "Failed to get or create repository folder: " + this.folderPath));
        }

        return Optional.ofNullable(folder);
    }

    private FileObject getOrCreateFolder(final String folder) throws IOException {
        // The path is resolved against the configuration root, and createFolder also creates any
        // missing parent folders along it.
        return FileUtil.createFolder(FileUtil.getConfigRoot(), folder);
    }

    private Optional<FileObject> createUniqueFile(final FileObject folder, final T item) {
        FileObject file = null;

        // Create a unique name
        String name = getName(item).toLowerCase().replace(' ', '_').replaceAll("[^\\w]", "");
        String filename = FileUtil.findFreeFileName(folder, name, this.extension);

        try {
            file = FileUtil.createData(folder, filename + "." + this.extension);

        } catch (final IOException ex) {
            Exceptions.printStackTrace(Exceptions.attachMessage(ex, "Failed to create file: " + filename));
        }

        return Optional.ofNullable(file);
    }

    /**
     * Throws IllegalStateException rather than NullPointerException, with the argument's name in
     * the message.
     */
    private void checkNonNull(final String variableName, final Object value) {
        if (value == null) {
            throw new IllegalStateException(variableName + " may not be null");
        }
    }
}
