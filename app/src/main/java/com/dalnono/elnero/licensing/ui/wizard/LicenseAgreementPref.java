/*
 * Serializable record store that maps a string key to an Item of three strings. Jackson field
 * visibility ANY on both classes lets Jackson read and write the private fields directly.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class LicenseAgreementPref implements Serializable {

    private Map<String, Item> itemMap = new HashMap<>();

    /**
     * Returns null when no Item was stored under the key.
     */
    public Item getItem(String eula) {
        return itemMap.get(eula);
    }

    /**
     * A second put under the same key replaces the earlier Item.
     */
    public void putItem(String eula, Item item) {
        itemMap.put(eula, item);
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Item implements Serializable {

        private String itemDate;
        private String itemVersion;
        private String recordedDate;

        /**
         * Gives Jackson a no-argument constructor, so it can create an empty Item before filling
         * in its fields.
         */
        private Item() {
        }

        public Item(String itemDate, String itemVersion, String recordedDate) {
            this.itemDate = itemDate;
            this.itemVersion = itemVersion;
            this.recordedDate = recordedDate;
        }

        public String getItemDate() {
            return itemDate;
        }

        public void setItemDate(String itemDate) {
            this.itemDate = itemDate;
        }

        public String getItemVersion() {
            return itemVersion;
        }

        public void setItemVersion(String itemVersion) {
            this.itemVersion = itemVersion;
        }

        public String getRecordedDate() {
            return recordedDate;
        }

        public void setRecordedDate(String recordedDate) {
            this.recordedDate = recordedDate;
        }
    }
}
