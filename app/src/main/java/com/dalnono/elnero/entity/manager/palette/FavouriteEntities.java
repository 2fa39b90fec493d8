package com.dalnono.elnero.entity.manager.palette;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.registry.GeneralConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

/**
 * The "Recently Used" category of the entity palette: the folder RecentlyUsed under
 * Elnero/Entities holds copies of the entity spec files of the types last added to a graph, the
 * newest first. The entity registry skips this folder when it loads the specs.
 */
public class FavouriteEntities {

    /**
     * The folder layout is Elnero/Entities/<category>/<type>.entity. The "position" file attribute
     * orders the recent copies.
     */
    private static final String ENTITIES_FOLDER = "Elnero/Entities";
    private static final String ENTITY_EXT = "entity";
    private static final int MAX_RECENT = 10;
    private static FavouriteEntities _instance;

    public static synchronized FavouriteEntities getInstance() {
        if (_instance == null) {
            _instance = new FavouriteEntities();
        }
        return _instance;
    }

    /**
     * Whether the recently used folder holds an entity file of this name.
     */
    public static boolean isFavChild(String name) {
        // Looks without creating the folder. It is false when the name is null or either folder is
        // missing. The name is given without the extension.
        FileObject folder = getFavouritesFolder(false);
        return name != null && folder != null && folder.getFileObject(name, ENTITY_EXT) != null;
    }

    /**
     * The types of the entities move to the top of the recently used list, in the order given.
     */
    public synchronized void addElneroEntities(Collection<ElneroEntity> entities) {
        // Repeated types collapse, but the first-seen order is kept. The first entity's type
        // therefore ends up at position 0.
        Set<String> typeNames = new LinkedHashSet<>();
        for (ElneroEntity entity : entities) {
            typeNames.add(entity.getTypeName());
        }
        try {
            FileObject folder = getFavouritesFolder(true);
            if (folder == null) {
                return;
            }
            // The parent is Elnero/Entities, whose category folders are searched for the spec to
            // copy.
            FileObject root = folder.getParent();
            List<FileObject> recent = new ArrayList<>();
            for (String typeName : typeNames) {
                FileObject existing = folder.getFileObject(typeName, ENTITY_EXT);
                // A type already in the folder reuses its existing copy. It only moves up; its
                // contents are not copied again.
                if (existing == null) {
                    FileObject spec = findSpecFile(root, typeName);
                    if (spec == null) {
                        // A type with no spec in any category is left out without notice.
                        continue;
                    }
                    existing = FileUtil.copyFile(spec, folder, typeName);
                }
                recent.add(existing);
            }
            // Older entries follow the new ones in their previous order. Files with no position
            // attribute sort last.
            for (FileObject child : getOrdered(folder)) {
                if (!recent.contains(child)) {
                    recent.add(child);
                }
            }
            // Example: 2 types not yet in the folder plus 9 existing copies make 11 entries. The
            // first 10 get positions 0 to 9 and the 11th is deleted.
            for (int i = 0; i < recent.size(); i++) {
                if (i < MAX_RECENT) {
                    recent.get(i).setAttribute("position", i);
                } else {
                    recent.get(i).delete();
                }
            }
        } catch (IOException ex) {
            // An IO failure here leaves any copies and positions already written in place.
            Exceptions.printStackTrace(ex);
        }
    }

    private static List<FileObject> getOrdered(FileObject folder) {
        List<FileObject> children = new ArrayList<>(Arrays.asList(folder.getChildren()));
        children.removeIf(FileObject::isFolder);
        children.sort(Comparator.comparingInt(FavouriteEntities::getPosition));
        return children;
    }

    private static int getPosition(FileObject fo) {
        Object pos = fo.getAttribute("position");
        return pos instanceof Integer ? (Integer) pos : Integer.MAX_VALUE;
    }

    /**
     * The spec file of the type in one of the category folders.
     */
    private static FileObject findSpecFile(FileObject root, String typeName) {
        // Only direct child folders are searched, and the first match in enumeration order wins.
        Enumeration<? extends FileObject> categories = root.getFolders(false);
        while (categories.hasMoreElements()) {
            FileObject category = categories.nextElement();
            // The recent folder is skipped so that its own copies are never taken as a source.
            if (!GeneralConstants.FAVOURITES_FOLDER_NAME.equals(category.getName())) {
                FileObject spec = category.getFileObject(typeName, ENTITY_EXT);
                if (spec != null) {
                    return spec;
                }
            }
        }
        return null;
    }

    private static FileObject getFavouritesFolder(boolean create) {
        FileObject root = FileUtil.getConfigFile(ENTITIES_FOLDER);
        if (root == null) {
            return null;
        }
        FileObject folder = root.getFileObject(GeneralConstants.FAVOURITES_FOLDER_NAME);
        if (folder == null && create) {
            try {
                folder = root.createFolder(GeneralConstants.FAVOURITES_FOLDER_NAME);
                // The display name is what the palette shows for this folder. Position 0 puts it
                // first among the categories.
                folder.setAttribute("displayName", GeneralConstants.FAVOURITES_DISPLAY_NAME);
                folder.setAttribute("position", 0);
            } catch (IOException ex) {
                // If a step fails, the folder may be null or exist without these attributes.
                Exceptions.printStackTrace(ex);
            }
        }
        return folder;
    }
}
