package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapping panel for links: the selected columns become properties of the link picked in the
 * "Map to" list.
 */
public class LinkMappingPanel extends MappingPanel
{
    private static final String HINT_UNMAPPED = "To add columns to a link: Select \"Unmapped\" columns that should be mapped to a link and then select the link from the \"Map to\" list.";
    private static final String HINT_MAPPED_ONE = "To modify a link: To add or remove a column from the selected link hold down <Ctrl> and click on the column. To change the property mapping change the appropriate value in the \"Property\" column above.";
    private static final String HINT_MAPPED_MANY = "To unmap columns: Click the \"Unmap column(s)\" button to unmap the selected columns.";

    public LinkMappingPanel()
    {
        super(new LinkSampleTableModel(), new LinkPropertyTableModel());
    }

    @Override
    protected List getMappableItems()
    {
        // The combo lists only links already in the graph when setTabularGraphAndSampleFile fills
        // it; sorted by toString, which the inherited getDisplayName also shows.
        List<TabularGraphLink> links = new ArrayList<>(getTabularGraph().getLinks());
        links.sort((o1, o2) -> o1.toString().compareToIgnoreCase(o2.toString()));
        return links;
    }

    @Override
    protected Object getItem(int column)
    {
        return TabularGraphUtils.getLink(getTabularGraph(), column);
    }

    @Override
    protected List getItems(int[] columns)
    {
        return TabularGraphUtils.getLinks(getTabularGraph(), columns);
    }

    @Override
    protected Object getMappedItem(Object item)
    {
        // The combo holds the links themselves, so a link maps to itself.
        return item;
    }

    @Override
    protected void onComboChanged(Object item)
    {
        // Adds the selected columns to an existing link instead of creating one.
        getTabularGraph().addColumns((TabularGraphLink) item, getSelectedColumns());
    }

    @Override
    protected void removeColumns(int[] columns)
    {
        getTabularGraph().removeColumnsFromLinks(columns);
    }

    @Override
    protected String getHint(int state)
    {
        // Any state other than unmapped or mapped one gets the many hint.
        return state == STATE_UNMAPPED ? HINT_UNMAPPED : state == STATE_MAPPED_ONE ? HINT_MAPPED_ONE : HINT_MAPPED_MANY;
    }
}
