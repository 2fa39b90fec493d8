/*
 * Maps a string key to a map of named icons, where each Icon pairs one image per IconSize with a
 * set of alias strings.
 */
package com.dalnono.elnero.serializers.compact;

import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.IconSize;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IconCollection extends HashMap<String, Map<String, IconCollection.Icon>> {

    public static class Icon {

        private final Map<IconSize, Image> images;
        private final Set<String> aliases;

        /**
         * Both arguments must be non-null and are stored as given, so later changes to the passed
         * map or set show through the getters.
         */
        public Icon(Map<IconSize, Image> images, Set<String> aliases) {
            Args.notNull(images, "images");
            Args.notNull(aliases, "aliases");
            this.images = images;
            this.aliases = aliases;
        }

        public Map<IconSize, Image> getImages() {
            return images;
        }

        public Set<String> getAliases() {
            return aliases;
        }
    }
}
