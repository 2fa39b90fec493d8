/*
 * Builds the hub's top strip: a title, a clear-filters button, a text search, display and sort
 * toolbars, and a horizontally scrolling row of tag groups, one per tag type. The constructor
 * takes the layout built by initComponents and swaps its two placeholder panels for the search
 * panel and the right-hand toolbars, all of which share the HubSeedManager. setHubSeeds rebuilds
 * the tag row from a HubSeeds, grouping every seed's tag values under their tag type. While the
 * panel is displayable, it listens to the HubFilterManager singleton so that a "filtersCleared"
 * event also empties the search text and resets the display toolbar.
 */
package com.dalnono.elnero.seeds.ui.hub;

import com.bulenkov.darcula.ui.DarculaButtonUI;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedTagType;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.ui.DisplayFilterToolbar;
import com.dalnono.elnero.seeds.ui.HubFilterManager;
import com.dalnono.elnero.seeds.ui.HubSeedsHomePanel;
import com.dalnono.elnero.seeds.ui.SortToolbar;
import com.dalnono.elnero.seeds.ui.analytics.SearchHubItemEvent;
import com.dalnono.elnero.util.ui.button.CollapseExpandButton;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;
import com.dalnono.elnero.util.ui.outline.TextQuickFilter;
import com.dalnono.elnero.util.ui.search.SearchPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.border.EmptyBorder;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * A HubFilterPanel is the top panel that contains the list of available tags.
 * The available tags can be filtered using a text field.
 */
public class HubFilterPanel extends JPanel {
    /**
     * Preference key handed to the CollapseExpandButton, which initComponents builds together with
     * centerPanel.
     */
    private static final String PREF_EXPANDED = "elnero.hub.filter.expanded";

    /**
     * Read once when the class loads, so the three colours below stay fixed for every instance.
     */
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    private static final Color FILTERS_BG = LAF.getColor("hub-partners-bg");
    private static final Color DIVIDER_VERTICAL_BG = LAF.getColor("hub-divider-vertical-bg");
    private static final Color DIVIDER_HORIZONTAL_BG = LAF.getColor("hub-divider-horizontal-bg");

    private final SearchPanel searchPanel;
    private final TextQuickFilter hubFilter;
    private final DisplayFilterToolbar displayFilterToolbar;
    private final SortToolbar sortToolbar;
    /**
     * Non-null only between addNotify and removeNotify.
     */
    private PropertyChangeListener filterListener;

    /**
     * Creates a new HubFilterPanel.
     *
     * @param manager The manager for the hub seeds.
     * @param verticalScrollBar Main hub container scrollbar, we steal mousewheel
     * scrolling events from this
     */
    public HubFilterPanel(HubSeedsHomePanel homePanel, HubSeedManager manager, JScrollBar verticalScrollBar) {
        // Must run first, because it creates every panel and button that the following lines
        // style, fill or remove.
        initComponents();
        setBackground(FILTERS_BG);
        northPanel.setBackground(FILTERS_BG);
        northCenterPanel.setBackground(FILTERS_BG);

        // The side padding of the north strip equals the hub's own side padding, so the title
        // lines up with the hub content below it.
        northPanel.setBorder(new EmptyBorder(0, HubSeedsHomePanel.HUB_PADDING_SIDES, 0, HubSeedsHomePanel.HUB_PADDING_SIDES));
        northCenterPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

        titleLabel.setFont(getFontScaled("hub-sections-title-font"));

        // A transparent viewport lets FILTERS_BG show behind the tag row.
        scrollPane.getViewport().setOpaque(false);

        //FILTERS
        collapseButton.putClientProperty("inHubPanel", Boolean.TRUE);
        clearFiltersButton.putClientProperty("inHubPanel", Boolean.TRUE);
        clearFiltersButton.setForeground(DarculaButtonUI.getButtonColorHub());

        // The quick filter lowercases whatever is typed into searchPanel and passes it to the same
        // manager the toolbars use.
        hubFilter = new HubQuickFilter(manager);
        searchPanel = new SearchPanel(homePanel, hubFilter);
        // Minimum width is 125 px; preferred width is 200 px, with the panel's own preferred
        // height kept.
        searchPanel.setMinimumSize(new Dimension(125, 10));
        searchPanel.setPreferredSize(new Dimension(200, searchPanel.getPreferredSize().height));
        // Grid column 2 is the cell that initComponents reserved with searchPlaceholder; removing
        // the placeholder on the next line leaves only the real search panel in that cell.
        northCenterPanel.add(searchPanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(6, 6, 6, 6), 0, 0));
        northCenterPanel.remove(searchPlaceholder);

        // Display and sort selectors
        JToolBar rightToolbar = new JToolBar();
        // A fixed, transparent toolbar, so only the two selector toolbars are visible against
        // FILTERS_BG.
        rightToolbar.setFloatable(false);
        rightToolbar.setBorder(new EmptyBorder(0, 0, 0, 0));
        rightToolbar.setOpaque(false);
        rightToolbar.setBackground(FILTERS_BG);
        displayFilterToolbar = new DisplayFilterToolbar(manager);
        displayFilterToolbar.setBackground(FILTERS_BG);
        displayFilterToolbar.putClientProperty("inHubPanel", Boolean.TRUE);
        rightToolbar.add(displayFilterToolbar);
        // A 15 px gap separates the display selector from the sort selector.
        Component strut = Box.createHorizontalStrut(15);
        strut.setBackground(FILTERS_BG);
        rightToolbar.add(strut);
        sortToolbar = new SortToolbar(manager);
        sortToolbar.setBackground(FILTERS_BG);
        sortToolbar.putClientProperty("inHubPanel", Boolean.TRUE);
        rightToolbar.add(sortToolbar);
        // Column 3 has weightx 1.0 and takes all spare width, while the BorderLayout.EAST wrapper
        // keeps the toolbar at its preferred width, pinned to the right edge.
        JPanel rightToolbarWrapper = new JPanel(new BorderLayout(0, 0));
        rightToolbarWrapper.setOpaque(false);
        rightToolbarWrapper.setBackground(FILTERS_BG);
        rightToolbarWrapper.add(rightToolbar, BorderLayout.EAST);
        northCenterPanel.add(rightToolbarWrapper, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
        northCenterPanel.remove(displaySortPlaceholder);

        // A 2 px horizontal line across the full width of the south strip.
        JPanel divider = new JPanel();
        divider.setBackground(DIVIDER_HORIZONTAL_BG);
        Dimension dividerDimension = new Dimension(Integer.MAX_VALUE, 2);
        divider.setMaximumSize(dividerDimension);
        divider.setPreferredSize(dividerDimension);
        // The left matte border, drawn in FILTERS_BG and HUB_PADDING_SIDES wide, makes the line
        // start indented; the empty right border on southPanel does the same on the right.
        divider.setBorder(BorderFactory.createMatteBorder(0, HubSeedsHomePanel.HUB_PADDING_SIDES, 0, 0, FILTERS_BG));
        southPanel.add(divider, BorderLayout.SOUTH);
        southPanel.setBorder(new EmptyBorder(0, 0, 0, HubSeedsHomePanel.HUB_PADDING_SIDES));

        //Mouse wheel scroll events can't go to the scrollbars so handle them manually
        scrollPane.setWheelScrollingEnabled(false);
        // With built-in wheel scrolling off, this listener moves either this pane's horizontal bar
        // or the outer hub's vertical bar.
        JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();
        scrollPane.addMouseWheelListener(new ScrollMouseWheelListener(horizontalScrollBar, verticalScrollBar));
    }

    @Override
    public void addNotify() {
        // A fresh listener is registered each time the panel joins a displayable hierarchy.
        super.addNotify();
        filterListener = new FilterChangeListener();
        HubFilterManager.getInstance().addChangeListener(filterListener);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Unregisters the instance created in addNotify, and the next line drops it, so the
        // singleton manager no longer holds a reference to this panel once it is removed.
        HubFilterManager.getInstance().removeChangeListener(filterListener);
        filterListener = null;
    }

    /**
     * Replaces the whole tag row; each call starts from an empty filterTypesPanel, so earlier
     * groups never pile up.
     */
    public void setHubSeeds(HubSeeds seeds) {
        filterTypesPanel.removeAll();
        Map<String, Set<String>> tags = getGroupedTags(seeds);
        // Counts every tag type in the map, including types that no seed uses.
        int totalGroups = tags.entrySet().size();
        int groupsCount = 0;
        int dividerWidth = 2;
        int maxGroupHeight = 0;

        // Iteration follows the order in which the tag types were inserted; types with an empty
        // value set produce neither a group nor a divider.
        for (Map.Entry<String, Set<String>> entry : tags.entrySet()) {
            String tagTypeId = entry.getKey();
            Set<String> tagSet = entry.getValue();
            if (!tagSet.isEmpty()) {
                // The key came from seeds.getTagTypes(), so this lookup finds the first tag type
                // with that id.
                HubSeedTagType tagType = getTagType(seeds, tagTypeId);
                HubTagTypePanel tagTypePanel = new HubTagTypePanel();
                tagTypePanel.setOpaque(false);
                tagTypePanel.setTags(tagType.getId(), tagType.getValue(), tagSet);
                filterTypesPanel.add(tagTypePanel);

                // A divider follows a group while the running count is below totalGroups; for
                // example, with three non-empty types, groups 1 and 2 each get a divider and group
                // 3 does not.
                if (++groupsCount < totalGroups) { //so that we don't add a divider after the last item
                    filterTypesPanel.add(new VerticalDivider(dividerWidth));
                }

                // Tracks the tallest group's preferred height, used in the second pass.
                int groupHeight = (tagTypePanel.getPreferredSize() != null ? tagTypePanel.getPreferredSize().height : 0);
                maxGroupHeight = (groupHeight > maxGroupHeight ? groupHeight : maxGroupHeight);//calculate max group height obtained for others align well
            }
        }

        // The second pass runs only after every group exists, because maxGroupHeight is not known
        // until then.
        for (Component component : filterTypesPanel.getComponents()) {
            if (component instanceof VerticalDivider) {
                ((VerticalDivider) component).setPreferredSize(new Dimension(dividerWidth, maxGroupHeight));
            } else if (component instanceof HubTagTypePanel) {
                HubTagTypePanel tagTypePanel = (HubTagTypePanel) component;
                Dimension d = tagTypePanel.getPreferredSize();
                // Groups are widened to at least 236 px; for example, a group at 180x90 becomes
                // 236x90, while one at 300x120 is unchanged.
                tagTypePanel.setPreferredSize(new Dimension(Math.max(d.width, 236), d.height));
            }

        }

        // Children were swapped on a panel that may already be on screen, so the layout must be
        // redone and the panel repainted.
        revalidate();
        repaint();
    }

    /**
     * The LinkedHashMap keeps tag types in the order getTagTypes returns them; each TreeSet sorts
     * its values and drops duplicates. For example, types [A, B] with seed tags A:x, A:x and C:z
     * give {A=[x], B=[]}, because C is not a declared type and is skipped.
     */
    private Map<String, Set<String>> getGroupedTags(HubSeeds seeds) {
        Map<String, Set<String>> tags = new LinkedHashMap<>();
        seeds.getTagTypes().stream().forEach(tt -> tags.put(tt.getId(), new TreeSet<String>()));

        seeds.getSeeds().stream()
                .map(HubSeedDescriptor::getTags)
                .flatMap(Collection::stream)
                .forEach(tag -> {
                    Set<String> tagList = tags.get(tag.getType());
                    if (tagList != null) {
                        tagList.add(tag.getValue());
                    }
                });
        return tags;
    }

    /**
     * Returns the first tag type whose id equals the argument, or null if none does;
     * Objects.equals also matches two null ids.
     */
    private HubSeedTagType getTagType(HubSeeds seeds, String id) {
        for (HubSeedTagType tagType : seeds.getTagTypes()) {
            if (Objects.equals(tagType.getId(), id)) {
                return tagType;
            }
        }
        return null;
    }

    private Font getFontScaled(String key) {
        // Returns the look-and-feel font for the key unchanged.
        return LAF.getFont(key);
    }

    /**
     * Starts with a preferred height of 1; setHubSeeds later raises it to the tallest group's
     * height. The maximum height is unbounded so BoxLayout may stretch it.
     */
    private class VerticalDivider extends JPanel {
        public VerticalDivider(int width) {
            setBackground(DIVIDER_VERTICAL_BG);
            setMaximumSize(new Dimension(width, Integer.MAX_VALUE));
            setPreferredSize(new Dimension(width, 1));
        }

    }

    private class FilterChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Any other property name is ignored.
            if ("filtersCleared".equals(evt.getPropertyName())) {
                // Reset quick search
                if (searchPanel != null) {
                    searchPanel.clear();
                }
                
                // Reset display filter toolbar
                if (displayFilterToolbar != null) {
                    displayFilterToolbar.resetState();
                }
            }
        }
    }
    
    /**
     * Carries the search text from SearchPanel to the manager.
     */
    private static class HubQuickFilter implements TextQuickFilter {

        private final HubSeedManager _manager;
        private String _filterText = "";

        public HubQuickFilter (HubSeedManager manager) {
            _manager = manager;
        }

        @Override
        public String getText() {
            return _filterText;
        }

        @Override
        public void setText(String text) {
            // A null value becomes an empty string; anything else is stored lowercased, so getText
            // returns the lowercased form.
            _filterText = text != null ? text.toLowerCase() : "";
            if (!_filterText.isEmpty()) {
                // The analytics event is sent on every non-empty update, so typing "ab" one
                // character at a time sends it twice.
                SearchHubItemEvent.send();
            }
            // The manager gets the new text at once, while the refresh is queued to the event
            // dispatch thread and runs after the current event finishes.
            _manager.setFilterText(_filterText);
            // Force refresh on the EDT
            SwingUtilities.invokeLater(() -> {
                _manager.refresh(false);
            });
        }

        @Override
        public boolean accept(Object o) {
            // Every object passes this filter; the text reaches the manager only through
            // setFilterText.
            return true;
        }

    }

    /**
     * Turns wheel motion into steps of 16 px per scroll unit, applied to the tag row when it can
     * scroll horizontally and to the outer hub otherwise.
     */
    private static class ScrollMouseWheelListener extends MouseAdapter {

        private final JScrollBar horizontalScrollBar, verticalScrollBar;

        public ScrollMouseWheelListener(JScrollBar horizontalScrollBar, JScrollBar verticalScrollBar) {
            this.horizontalScrollBar = horizontalScrollBar;
            this.verticalScrollBar = verticalScrollBar;
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent evt) {
            // For example, a scroll amount of 3 and a rotation of 1 give 16 * 3 * 1 = 48 px per
            // event.
            int scrollAmount = 16 * evt.getScrollAmount() * Math.abs(evt.getWheelRotation());
            int hValue = horizontalScrollBar.getValue();
            int vValue = verticalScrollBar.getValue();
            // The highest reachable value is the maximum minus the visible extent; for example,
            // 500 - 380 = 120.
            int hMax = horizontalScrollBar.getMaximum() - horizontalScrollBar.getVisibleAmount();
            int vMax = verticalScrollBar.getMaximum() - verticalScrollBar.getVisibleAmount();
            // If the content fits horizontally (hMax <= 0), every wheel event goes to the outer
            // vertical bar instead.
            boolean hVisible = hMax > 0;

            // Positive rotation moves right or down, clamped at the max; with hValue 100, hMax 120
            // and a step of 48, the new value is 120, not 148.
            if (evt.getWheelRotation() >= 1) {
                if (hVisible) {
                    if (hValue < hMax) {
                        hValue = Math.min(hValue + scrollAmount, hMax);
                        horizontalScrollBar.setValue(hValue);
                    }
                } else {
                    if (vValue < vMax) {
                        vValue = Math.min(vValue + scrollAmount, vMax);
                        verticalScrollBar.setValue(vValue);
                    }
                }
            } else if (evt.getWheelRotation() <= -1) {
                if (hVisible) {
                    if (hValue > 0) {
                        hValue = Math.max(hValue - scrollAmount, 0);
                        horizontalScrollBar.setValue(hValue);
                    }
                } else {
                    if (vValue > 0) {
                        vValue = Math.max(vValue - scrollAmount, 0);
                        verticalScrollBar.setValue(vValue);
                    }
                }
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        centerPanel = new JPanel();
        scrollPane = new JScrollPane();
        JPanel scrollViewPanel = new JPanel();
        filterTypesPanel = new JPanel();
        northPanel = new JPanel();
        northCenterPanel = new JPanel();
        titleLabel = new JLabel();
        clearFiltersButton = new JButton();
        searchPlaceholder = new JPanel();
        displaySortPlaceholder = new JPanel();
        // The button is given centerPanel and the PREF_EXPANDED key, and is placed at the east end
        // of northPanel.
        collapseButton = new CollapseExpandButton(centerPanel, PREF_EXPANDED);
        southPanel = new JPanel();

        setLayout(new BorderLayout());

        centerPanel.setOpaque(false);
        centerPanel.setLayout(new BorderLayout());

        // The vertical scrollbar is turned off, so the tag row only ever scrolls horizontally.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setOpaque(false);

        scrollViewPanel.setOpaque(false);
        // A 5 px vertical gap sits above and below the tag row, with no horizontal gap.
        scrollViewPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));

        filterTypesPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
        filterTypesPanel.setOpaque(false);
        // LINE_AXIS lays the tag groups and dividers out side by side in a single row.
        filterTypesPanel.setLayout(new BoxLayout(filterTypesPanel, BoxLayout.LINE_AXIS));
        scrollViewPanel.add(filterTypesPanel);

        scrollPane.setViewportView(scrollViewPanel);

        centerPanel.add(scrollPane, BorderLayout.CENTER);

        add(centerPanel, BorderLayout.CENTER);

        northPanel.setOpaque(false);
        northPanel.setLayout(new BorderLayout(6, 0));

        northCenterPanel.setOpaque(false);
        northCenterPanel.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(titleLabel, NbBundle.getMessage(HubFilterPanel.class, "HubFilterPanel.titleLabel.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 6, 0);
        northCenterPanel.add(titleLabel, gridBagConstraints);

        Mnemonics.setLocalizedText(clearFiltersButton, NbBundle.getMessage(HubFilterPanel.class, "HubFilterPanel.clearFiltersButton.text")); // NOI18N
        clearFiltersButton.setToolTipText(NbBundle.getMessage(HubFilterPanel.class, "HubFilterPanel.clearFiltersButton.toolTipText")); // NOI18N
        clearFiltersButton.setBorderPainted(false);
        clearFiltersButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clearFiltersButtonActionPerformed(evt);
            }
        });
        // gridx is left at its default RELATIVE value, so the button lands in column 1, right
        // after the title.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 10, 6, 6);
        northCenterPanel.add(clearFiltersButton, gridBagConstraints);

        // This placeholder is replaced by searchPanel in the constructor.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        northCenterPanel.add(searchPlaceholder, gridBagConstraints);

        // This placeholder is replaced by the display and sort toolbars in the constructor; its
        // weightx of 1.0 carries over to that replacement cell.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        northCenterPanel.add(displaySortPlaceholder, gridBagConstraints);

        northPanel.add(northCenterPanel, BorderLayout.CENTER);

        Mnemonics.setLocalizedText(collapseButton, NbBundle.getMessage(HubFilterPanel.class, "HubFilterPanel.collapseButton.text")); // NOI18N
        northPanel.add(collapseButton, BorderLayout.EAST);

        add(northPanel, BorderLayout.NORTH);

        southPanel.setOpaque(false);
        southPanel.setLayout(new BorderLayout());
        add(southPanel, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void clearFiltersButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearFiltersButtonActionPerformed
        // Clearing goes through the singleton; a "filtersCleared" event it fires reaches
        // FilterChangeListener, which also empties the search text.
        HubFilterManager.getInstance().clear();
    }//GEN-LAST:event_clearFiltersButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel centerPanel;
    private JButton clearFiltersButton;
    private JButton collapseButton;
    private JPanel displaySortPlaceholder;
    /**
     * The row of tag groups that setHubSeeds rebuilds.
     */
    private JPanel filterTypesPanel;
    private JPanel northCenterPanel;
    private JPanel northPanel;
    private JScrollPane scrollPane;
    private JPanel searchPlaceholder;
    private JPanel southPanel;
    private JLabel titleLabel;
    // End of variables declaration//GEN-END:variables
}
