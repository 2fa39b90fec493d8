package com.dalnono.elnero.runviews.favs;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.runregistry.RunProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The run view's favorites group: a provider handing over new favorites tells the views to refresh.
 */
public class RunFavoritesProviderTest {

    @Test
    public void newFavoritesTellTheViews() {
        RunFavoritesProvider favorites = new RunFavoritesProvider();
        List<String> events = new ArrayList<>();
        favorites.addPropertyChangeListener(e -> events.add(e.getPropertyName()));

        // An empty list still counts as new favorites: exactly one PROP_ITEMS_CHANGED event is
        // expected, not none and not one per item.
        favorites.setFavorites(new RunFavoritesProvider(), Collections.emptyList());

        assertEquals(List.of(RunProvider.PROP_ITEMS_CHANGED), events);
    }
}
