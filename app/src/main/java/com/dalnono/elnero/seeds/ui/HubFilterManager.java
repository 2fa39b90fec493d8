/*
 * Keeps the list of hub seed tags (type and value pairs) that the user has chosen as filters, and
 * stores it in NetBeans module preferences so it survives restarts. Every public change
 * (selecting, deselecting or clearing) updates the in-memory list, writes the whole list back to
 * preferences, and then notifies each registered PropertyChangeListener with only an event name.
 * The query methods read the same list. One shared instance is available through getInstance, and
 * it loads the saved selection when the class is initialized.
 */
package com.dalnono.elnero.seeds.ui;

import com.dalnono.elnero.seeds.api.HubSeedTag;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import org.openide.util.NbPreferences;

public class HubFilterManager {
    /**
     * Event property names sent to listeners; the old and new values are always null, so a
     * listener must query the manager again to see what changed.
     */
    public static final String FILTER_SELECTION_CHANGED = "filterSelected";
    public static final String FILTERS_CLEARED = "filtersCleared";

    private static final Logger LOG = Logger.getLogger(HubFilterManager.class.getName());

    /**
     * Preference key under which the whole selection is stored as one delimited string.
     */
    private static final String PREF_FILTERS = "elnero.hub.filters.selected";
    
    /**
     * Created when the class is initialized, so the saved filters are read from preferences at
     * that point.
     */
    private static final HubFilterManager INSTANCE = new HubFilterManager();

    private final Preferences prefs;
    /**
     * Kept in the order tags were selected; setSelectedInternal checks for an existing match
     * before adding, so each type and value pair appears at most once.
     */
    private final List<HubSeedTag> selected;
    private final List<PropertyChangeListener> listeners;
    
    public HubFilterManager() {
        prefs = NbPreferences.forModule(getClass());
        selected = new LinkedList<>();
        listeners = new LinkedList<>();
        // Must run after selected is created, because load clears and then fills that list.
        load();
    }
    
    public static HubFilterManager getInstance() {
        return INSTANCE;
    }
    
    public void clear() {
        selected.clear();
        save();
        fireChanged(FILTERS_CLEARED);
    }

    /**
     * Groups the selected tags by type; for example, selecting (license, free), (license, paid)
     * and (category, maps) gives {license=[free, paid], category=[maps]}.
     */
    public Map<String, List<HubSeedTag>> getSelectedMap() {
        return selected.stream().collect(Collectors.groupingBy(HubSeedTag::getType));
    }
    
    public boolean anySelected() {
        return !selected.isEmpty();
    }

    public boolean anySelected(String tagType) {
        // Objects.equals lets a null tagType match tags whose type is also null.
        return selected.stream().anyMatch(t -> Objects.equals(tagType, t.getType()));
    }

    public boolean isSelected(String tagType, String tag) {
        return selected.stream().anyMatch(t -> isMatch(t, tagType, tag));
    }
    
    /**
     * Applies the whole list first, then saves and fires one event in total rather than one for
     * each tag.
     */
    public void setSelected(String tagType, List<String> tags, boolean select) {
        tags.forEach(tag -> setSelectedInternal(tagType, tag, select));
        save();
        fireChanged(FILTER_SELECTION_CHANGED);
    }
    
    public void setSelected(String tagType, String tag, boolean select) {
        setSelectedInternal(tagType, tag, select);
        save();
        fireChanged(FILTER_SELECTION_CHANGED);
    }

    /**
     * Selecting adds a new tag only if no matching tag exists yet. Deselecting goes through the
     * iterator so matches can be removed during the loop; it removes every matching entry and does
     * nothing if none match.
     */
    private void setSelectedInternal(String tagType, String tag, boolean select) {
        if (select) {
            if (isSelected(tagType, tag)) {
                LOG.log(Level.FINE, "Tag already selected: {0}->{1}", new Object[]{tagType, tag});
            } else {
                LOG.log(Level.FINE, "Tag selected: {0}->{1}", new Object[]{tagType, tag});
                selected.add(new HubSeedTag(tagType, tag));
            }
        } else {
            Iterator<HubSeedTag> itr = selected.iterator();
            while (itr.hasNext()) {
                HubSeedTag hubSeedTag = itr.next();
                if (isMatch(hubSeedTag, tagType, tag)) {
                    LOG.log(Level.FINE, "Tag unselected: {0}->{1}", new Object[]{tagType, tag});
                    itr.remove();
                }
            }
        }
    }

    public void addChangeListener(PropertyChangeListener changeListener) {
        listeners.add(changeListener);
    }

    public void removeChangeListener(PropertyChangeListener changeListener) {
        listeners.remove(changeListener);
    }

    private boolean isMatch(HubSeedTag hubSeedTag, String tagType, String tag) {
        return Objects.equals(tagType, hubSeedTag.getType()) && Objects.equals(tag, hubSeedTag.getValue());
    }

    /**
     * Rebuilds the selection from the stored string, splitting entries on one separator character
     * and type from value on the other. An entry is kept only when it splits into exactly two
     * tokens, so one whose value is empty (split drops the trailing empty token) or contains a
     * separator is left out.
     */
    private void load() {
        selected.clear();
        String selectedFilters = prefs.get(PREF_FILTERS, "");
        if (!selectedFilters.isEmpty()) {
            // Entries are separated by \u0277, type and value within an entry by \u0278
            String[] typeAndTags = selectedFilters.split("\u0277");
            for (String typeAndTag : typeAndTags) {
                String[] tokens = typeAndTag.split("\u0278");
                if(tokens.length == 2) {
                    selected.add(new HubSeedTag(tokens[0], tokens[1]));
                }
            }
        }
    }
    
    /**
     * Writes the inverse of load's format; an empty selection is stored as an empty string, which
     * load reads back as no filters.
     */
    private void save() {
        String selectedFilters = selected.stream()
                .map(t -> t.getType() + "\u0278" + t.getValue())
                .collect(Collectors.joining("\u0277"));
        prefs.put(PREF_FILTERS, selectedFilters);
    }

    private void fireChanged(String property) {
        // Listeners are called one after another on the calling thread, in the order they were
        // registered.
        listeners.forEach(l -> l.propertyChange(new PropertyChangeEvent(this, property, null, null)));
    }
}
