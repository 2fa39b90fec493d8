/*
 * Hosts the seed hub as three CardLayout cards: a busy spinner, a scrollable list, and an offline
 * label. refresh fetches seeds on a new thread and posts the result to the event thread. There,
 * setSeeds filters and sorts the seeds, appends items from HubItemProvider lookups and passes the
 * list to the partners and internal panels. _isRefreshing runs from refresh until setSeeds
 * finishes; while it is set, further refreshes and the filter and sort setters are ignored.
 * Registry, data-source and filter listeners are attached in addNotify and detached in
 * removeNotify, and each one triggers a reload.
 */
package com.dalnono.elnero.seeds.ui.hub;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedTag;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.seeds.api.test.TestHubJson;
import com.dalnono.elnero.seeds.api.test.TestHubXml;
import com.dalnono.elnero.seeds.ui.DisplayFilterToolbar;
import com.dalnono.elnero.seeds.ui.HubFilterManager;
import com.dalnono.elnero.seeds.ui.HubItemDescriptor;
import com.dalnono.elnero.seeds.ui.HubItemProvider;
import com.dalnono.elnero.seeds.ui.HubSeedsHomePanel;
import com.dalnono.elnero.seeds.ui.SortToolbar;
import com.dalnono.elnero.transform.gen.TransformSource;
import com.dalnono.elnero.transform.gen.TransformSourceRegistry;
import com.dalnono.elnero.transform.gen.TransformSourceRegistryListener;
import com.dalnono.elnero.util.repository.RepositoryEvent;
import com.dalnono.elnero.util.ui.BusySpinnerPanel;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class HubSeedManager extends JPanel {

    /**
     * These card keys are passed both to add and to _layout.show, so the two uses must stay
     * identical.
     */
    private static final String PROGRESS_VIEW = "progress";
    private static final String SEEDS_VIEW = "seeds";
    private static final String OFFLINE_VIEW = "offline";
    private final CardLayout _layout = new CardLayout();
    private final HubFilterPanel _hubFilterPanel;
    private final HubPartnersPanel _partnersPanel = new HubPartnersPanel();
    private final HubInternalPanel _internalPanel = new HubInternalPanel();
    private final JScrollPane _scrollPane;
    /**
     * Set by refresh and cleared only at the end of setSeeds, on both the seeds branch and the
     * offline branch.
     */
    private boolean _isRefreshing = false;
    private PropertyChangeListener _hubSeedRegistryListener;
    private TransformSourceRegistryListener _datasourceRegistryListener;
    private PropertyChangeListener _filterListener;
    /**
     * Compared as given against lowercased field text; the empty default matches any non-null
     * field.
     */
    private String _filterText = "";
    private DisplayFilterToolbar.DisplayFilter _displayFilter = DisplayFilterToolbar.DisplayFilter.ALL;
    private SortToolbar.Sort _sort = SortToolbar.Sort.DEFAULT;

    public HubSeedManager(HubSeedsHomePanel hubSeedsHomePanel) {
        UIDefaults defaults = ElneroLAF.getLookAndFeelDefaults();
        setBackground(defaults.getColor("home-main-bg"));

        setMinimumSize((new Dimension(935, 100)));
        setPreferredSize((new Dimension(935, 500)));
        setLayout(_layout);
        JLabel errorPane = new JLabel("<Unable to download list of Seeds>");
        errorPane.setForeground(defaults.getColor("7-description-foreground"));
        errorPane.setHorizontalAlignment(JLabel.CENTER);
        BusySpinnerPanel progressPane = new BusySpinnerPanel();

        // This panel tracks the viewport width, so the grids wrap to the visible width instead of
        // scrolling sideways.
        JPanel scrollContentPanel = new ScrollableSeedsPanel();
        _scrollPane = new JScrollPane(scrollContentPanel);
        scrollContentPanel.setLayout(new BorderLayout());

        _hubFilterPanel = new HubFilterPanel(hubSeedsHomePanel, this, _scrollPane.getVerticalScrollBar());
        scrollContentPanel.add(_hubFilterPanel, BorderLayout.NORTH);
        JPanel center = new JPanel(new BorderLayout());
        center.add(_partnersPanel, BorderLayout.NORTH);
        center.add(_internalPanel, BorderLayout.CENTER);
        scrollContentPanel.add(center, BorderLayout.CENTER);

        _scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        _scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        _scrollPane.getViewport().setBackground(defaults.getColor("hub-internal-bg"));

        // CardLayout shows the first card added, so the spinner is visible until the first result
        // arrives.
        add(progressPane, PROGRESS_VIEW);
        add(_scrollPane, SEEDS_VIEW);
        add(errorPane, OFFLINE_VIEW);
        // The first load asks the registry without a redownload, so the spinner card is not
        // explicitly switched to.
        refresh(false);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // New listener instances are created on each attach, so removeNotify can unregister
        // exactly the ones that were added.
        this._hubSeedRegistryListener = new HubSeedRegistryListener();
        HubSeedRegistry.getDefault().addPropertyChangeListener(_hubSeedRegistryListener);

        this._datasourceRegistryListener = new DatasourceListener();
        TransformSourceRegistry.getInstance().addTransformSourceRegistryListener(_datasourceRegistryListener);

        this._filterListener = new FilterChangeListener();
        HubFilterManager.getInstance().addChangeListener(_filterListener);

        // A redownload is requested only when a test hub source is enabled. If the constructor's
        // refresh is still running, this call is dropped.
        refresh(TestHubXml.isEnabled() || TestHubJson.isEnabled());
        // Deferred so the scroll reset runs after the newly attached panel has been laid out.
        SwingUtilities.invokeLater(() -> {
            JScrollBar bar = _scrollPane.getVerticalScrollBar();
            if (bar != null) {
                bar.setValue(0);
            }
        });
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Detaching stops new events, but refreshLater or callback tasks already queued on the
        // event thread still run.
        TransformSourceRegistry.getInstance().removeTransformSourceRegistryListener(_datasourceRegistryListener);
        this._datasourceRegistryListener = null;

        HubSeedRegistry.getDefault().removePropertyChangeListener(_hubSeedRegistryListener);
        this._hubSeedRegistryListener = null;

        HubFilterManager.getInstance().removeChangeListener(_filterListener);
        this._filterListener = null;
    }

    public final void refresh(boolean redownload) {
        // A call made during a refresh is dropped, not queued, so a change that arrives
        // mid-refresh shows only after a later event.
        if (!_isRefreshing) {
            _isRefreshing = true;
            // Only a redownload switches to the spinner; otherwise the current card stays up until
            // the result lands.
            if (redownload) {
                _layout.show(this, PROGRESS_VIEW);
            }
            // Each refresh fetches on its own new thread so the blocking registry call stays off
            // the event thread.
            Thread t = new Thread(new SeedRefresherASync(redownload), "Refresh Seeds");
            t.start();
        }
    }

    public void setFilterText(String filterText) {
        // Like the other setters, this only stores the value; it takes effect on the next setSeeds
        // and is ignored while a refresh runs.
        if (!_isRefreshing) {
            _filterText = filterText;
        }
    }

    public void setDipslayFilter(DisplayFilterToolbar.DisplayFilter displayFilter) {
        if (!_isRefreshing) {
            _displayFilter = displayFilter;
        }
    }

    public void setSort(SortToolbar.Sort sort) {
        if (!_isRefreshing) {
            _sort = sort;
        }
    }

    private void setSeeds(HubSeeds seeds) {
        // A null result, from a failed or empty fetch, shows the offline card.
        if (seeds != null) {
            // Reset counts are computed from the full unfiltered seed list, before filtering, and
            // each panel computes its own.
            List<HubItemDescriptor> resetCountItems = getResetCountItems(seeds);
            int resetCountPartners = _partnersPanel.getResetCount(resetCountItems);
            int resetCountInternal = _internalPanel.getResetCount(resetCountItems);

            List<HubItemDescriptor> items = new ArrayList<>();
            // Filtering happens before sorting. The comparator orders only seed items, and
            // provider items are appended afterwards, so they stay at the end in lookup order.
            items.addAll(seeds.getSeeds().stream().filter(pd -> descriptorMatchesFilter(pd)).map(p -> new SeedItemDescriptor(p)).collect(Collectors.toList()));
            // List.sort is stable, so DEFAULT, where the comparator always returns 0, keeps the
            // registry's order.
            items.sort((d1, d2) -> sort(d1, d2)); // SORT

            Lookup.getDefault().lookupAll(HubItemProvider.class).forEach(itemProvider -> items.addAll(itemProvider.getItems()));
            _hubFilterPanel.setHubSeeds(seeds);
            _partnersPanel.setItems(items, resetCountPartners);
            _internalPanel.setItems(items, resetCountInternal);
            _layout.show(this, SEEDS_VIEW);
        } else {
            _layout.show(this, OFFLINE_VIEW);
        }
        // Clearing this here lets the next refresh start.
        _isRefreshing = false;
    }

    private List<HubItemDescriptor> getResetCountItems(HubSeeds seeds) {
        List<HubItemDescriptor> resetCountItems = new ArrayList<>();
        resetCountItems.addAll(seeds.getSeeds().stream().map(p -> new SeedItemDescriptor(p)).collect(Collectors.toList()));
        return resetCountItems;
    }

    private boolean descriptorMatchesFilter(HubSeedDescriptor pd) {
        // The text filter matches if any of name, description, details or provider name contains
        // it; a tag value match can also set matches. For example, filter "csv" matches a seed
        // tagged "CSV", because field text is lowercased first.
        boolean matches = textMatchesFilter(pd.getDisplayName())
            || textMatchesFilter(pd.getDescription())
            || textMatchesFilter(pd.getDetails())
            || (pd.getProvider() != null && textMatchesFilter(pd.getProvider().getName()));

        List<HubSeedTag> tags = pd.getTags();
        if (tags != null) {
            for (HubSeedTag tag : tags) {
                if (textMatchesFilter(tag.getValue())) {
                    matches = true;
                    break;
                }
            }
        }

        // ALL and any other value leave the text result unchanged; the two install states narrow
        // it using the settings' install record.
        switch (_displayFilter) {
            case INSTALLED:
                matches = matches && HubSeedSettings.getDefault().isInstalled(pd);
                break;
            case NOT_INSTALLED:
                matches = matches && !HubSeedSettings.getDefault().isInstalled(pd);
                break;
        }

        return matches;
    }

    private int sort(HubItemDescriptor d1, HubItemDescriptor d2) {
        if (d1 instanceof SeedItemDescriptor && d2 instanceof SeedItemDescriptor) {
            HubSeedDescriptor hsd1 = ((SeedItemDescriptor) d1).getSeed();
            HubSeedDescriptor hsd2 = ((SeedItemDescriptor) d2).getSeed();
            switch (_sort) {
                case NAME:
                    return hsd1.getDisplayName().compareToIgnoreCase(hsd2.getDisplayName());
                case NEWEST:
                    // The arguments are swapped so later modification dates come first.
                    return hsd2.getModified().compareTo(hsd1.getModified());
            }
        }
        return 0;
    }

    private boolean textMatchesFilter(String text) {
        // A null field never matches, which lets callers pass optional fields directly.
        return text != null && text.toLowerCase().contains(_filterText);
    }

    /**
     * Runs refresh through invokeLater, so the refresh and its _isRefreshing check happen on the
     * event thread.
     */
    private void refreshLater() {
        SwingUtilities.invokeLater(() -> {
            refresh(false);
        });
    }

    private class SeedRefresherASync implements Runnable {

        private final boolean _redownload;

        private SeedRefresherASync(boolean redownload) {
            _redownload = redownload;
        }

        @Override
        public void run() {
            HubSeeds temp = null;
            try {
                // Any Throwable is reported and leaves temp null, which setSeeds turns into the
                // offline card.
                temp = HubSeedRegistry.getDefault().getSeeds(_redownload);
            } catch (Throwable t) {
                Exceptions.printStackTrace(t);
            }
            final HubSeeds seeds = temp;
            // The result goes back to the event thread because setSeeds changes Swing components
            // and the card layout.
            SwingUtilities.invokeLater(new SeedRefreshCallback(seeds));
        }
    }

    private class SeedRefreshCallback implements Runnable {

        private final HubSeeds _seeds;

        public SeedRefreshCallback(HubSeeds seeds) {
            _seeds = seeds;
        }

        @Override
        public void run() {
            setSeeds(_seeds);
        }
    }

    private class HubSeedRegistryListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only the "seedsChanged" property triggers a reload; other registry properties are
            // ignored.
            if ("seedsChanged".equals(evt.getPropertyName())) {
                refreshLater();
            }
        }
    }

    /**
     * Every add, change or removal of a transform source triggers a reload without a redownload.
     */
    private class DatasourceListener implements TransformSourceRegistryListener {
        @Override
        public void onItemAdded(RepositoryEvent<TransformSource> evt) {
            refreshLater();
        }

        @Override
        public void onItemChanged(RepositoryEvent<TransformSource> evt) {
            refreshLater();
        }

        @Override
        public void onItemRemoved(RepositoryEvent<TransformSource> evt) {
            refreshLater();
        }
    }

    private class FilterChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            SwingUtilities.invokeLater(() -> {
                // This bypasses refresh: the fetch runs synchronously on the event thread without
                // a redownload, ignores _isRefreshing, and clears it when setSeeds ends.
                setSeeds(HubSeedRegistry.getDefault().getSeeds(false));
            });
        }
    }

    private class ScrollableSeedsPanel extends JPanel implements Scrollable {

        public ScrollableSeedsPanel() {
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            // Arrow and wheel steps move 16 pixels.
            return 16;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // A page step is the visible extent minus 10 pixels, leaving a small overlap; for
            // example, a viewport 400 pixels high scrolls by 390.
            return (orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width) - 10;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // Tracking the width but not the height gives vertical-only scrolling, which matches
            // HORIZONTAL_SCROLLBAR_NEVER.
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
}
