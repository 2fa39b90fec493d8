/*
 * Ribbon band of check boxes that choose which link labels are shown and whether link properties
 * may change link appearance. The label choices are stored in the shared ShowLabels object, while
 * the appearance choice is a boolean module preference. Any change, whether from these boxes or
 * from a ShowLabels change event, runs updateLinks. That method walks every open graph editor,
 * refreshes the LinkEdgeRealizer of each link from its ElneroLink and then re-runs
 * PlaceLabelsAction. The Show All box is hidden, yet it is kept in step with the Custom and
 * Transform boxes through ShowLabels.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.view2d.LinkEdgeRealizer;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.openide.util.NbPreferences;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
import org.pushingpixels.flamingo.api.ribbon.JFlowRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonComponent;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.J.SA;
import dalrarel.A.J.q;

public class LinksRibbonBand extends JFlowRibbonBand implements ItemListener
{
    /**
     * Key under this module's NbPreferences node; getPropsUsedForAppearance reads it with a
     * default of true, so appearance follows properties until a user turns it off.
     */
    private static final String PREF_PROPS_FOR_APPEARANCE = "propertiesCanChangeLinkAppearance";
    private JCheckBox _checkBoxManual = null;
    private JCheckBox _checkBoxTransform = null;
    private JCheckBox _checkBoxAll = null;
    private JCheckBox _checkBoxUseProperties;

    public LinksRibbonBand()
    {
        super("Links", null);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        JPanel backgoundPanel = new JPanel();
        backgoundPanel.setBackground(new Color(198, 206, 213));
        backgoundPanel.setOpaque(false);
        backgoundPanel.setLayout(new BoxLayout(backgoundPanel, BoxLayout.Y_AXIS));
        panel.add(backgoundPanel);
        
        ShowLabels showLinkLabelsForSelected = ShowLabels.instance();
        // A label setting changed in the View tab's band re-renders the open graphs too.
        showLinkLabelsForSelected.addChangeListener(e -> updateLinks());
        _checkBoxAll = new JCheckBox("Show All Link Labels", showLinkLabelsForSelected.isShowLabelsForAllLinks());
        // Each box takes the default check-box font in plain style, derived from a throwaway
        // JCheckBox.
        _checkBoxAll.setFont(new JCheckBox().getFont().deriveFont(Font.PLAIN));
        _checkBoxAll.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
        _checkBoxAll.setOpaque(false);
        _checkBoxAll.addItemListener(this);
        _checkBoxAll.setForeground(UIManager.getColor("Button.foreground"));
        // Hidden, but itemStateChanged still reads and sets it, so its state stays consistent with
        // the Custom and Transform boxes.
        _checkBoxAll.setVisible(false);
        backgoundPanel.add(_checkBoxAll);
        
        final JPanel innerPanel = new JPanel();
        innerPanel.setOpaque(false);
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
        backgoundPanel.add(innerPanel);

        _checkBoxManual = new JCheckBox("Show Custom Link Labels", showLinkLabelsForSelected.isShowLabelsForManualLinks());
        _checkBoxManual.setFont(new JCheckBox().getFont().deriveFont(Font.PLAIN));
        _checkBoxManual.setToolTipText("Show custom link labels");
        _checkBoxManual.setOpaque(false);
        _checkBoxManual.addItemListener(this);
        _checkBoxManual.setForeground(UIManager.getColor("Button.foreground"));
        _checkBoxManual.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);

        _checkBoxTransform = new JCheckBox("Show Transform Link Labels", showLinkLabelsForSelected.isShowLabelsForTransformLinks());
        _checkBoxTransform.setFont(new JCheckBox().getFont().deriveFont(Font.PLAIN));
        _checkBoxTransform.setToolTipText("Show transform link labels");
        _checkBoxTransform.setOpaque(false);
        _checkBoxTransform.addItemListener(this);
        _checkBoxTransform.setForeground(UIManager.getColor("Button.foreground"));
        _checkBoxTransform.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
        
        // The starting state comes from the stored preference, which is true when it has never
        // been written.
        _checkBoxUseProperties = new JCheckBox("Properties Affect Appearance", getPropsUsedForAppearance());
        _checkBoxUseProperties.setFont(new JCheckBox().getFont().deriveFont(Font.PLAIN));
        _checkBoxUseProperties.setToolTipText("Let the weight and/or other properties of a link influence its appearance");
        _checkBoxUseProperties.setOpaque(false);
        _checkBoxUseProperties.addItemListener(this);
        _checkBoxUseProperties.setForeground(UIManager.getColor("Button.foreground"));
        _checkBoxUseProperties.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);

        innerPanel.add(_checkBoxManual);
        innerPanel.add(_checkBoxTransform);
        innerPanel.add(_checkBoxUseProperties);

        JRibbonComponent component = new JRibbonComponent(panel);
        this.addFlowComponent(component);
        List policyList = new ArrayList<>();
        policyList.add(new CoreRibbonResizePolicies.FlowThreeRows(getControlPanel()));
        setResizePolicies(policyList);        
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // For a check box, the event item is the box itself, so the reference comparisons below
        // identify which box changed.
        Object source = e.getItem();
        
        ShowLabels showLabels = ShowLabels.instance();
        if (source == _checkBoxManual) {
            showLabels.setShowLabelsForManualLinks(_checkBoxManual.isSelected());
            // The All box is re-read from ShowLabels after the change rather than copied from this
            // box. Calling setSelected on another box fires itemStateChanged again whenever its
            // state actually flips, so a single click can run this method, and updateLinks, more
            // than once.
            _checkBoxAll.setSelected(showLabels.isShowLabelsForAllLinks());
            updateLinks();
        } else if (source == _checkBoxTransform) {
            showLabels.setShowLabelsForTransformLinks(_checkBoxTransform.isSelected());
            _checkBoxAll.setSelected(showLabels.isShowLabelsForAllLinks());
            updateLinks();
        } else if (source == _checkBoxAll) {
            showLabels.setShowLabelsForAllLinks(_checkBoxAll.isSelected());
            // Both specific boxes are re-read from ShowLabels, so they follow whatever values
            // setShowLabelsForAllLinks leaves behind.
            _checkBoxManual.setSelected(showLabels.isShowLabelsForManualLinks());
            _checkBoxTransform.setSelected(showLabels.isShowLabelsForTransformLinks());
            updateLinks();
        } else if (source == _checkBoxUseProperties) {
            // Compares with the stored preference, so a setSelected that leaves the value
            // unchanged neither writes the preference nor refreshes the graphs.
            boolean oldVal = getPropsUsedForAppearance();
            boolean newVal = _checkBoxUseProperties.isSelected();
            if(oldVal != newVal) {
                getPreferences().putBoolean(PREF_PROPS_FOR_APPEARANCE, _checkBoxUseProperties.isSelected());
                updateLinks();
            }
        }
    }
    
    private Preferences getPreferences() {
        return NbPreferences.forModule(LinksRibbonBand.class);
    }
    
    private boolean getPropsUsedForAppearance() {
        return getPreferences().getBoolean(PREF_PROPS_FOR_APPEARANCE, true);
    }

    /**
     * Refreshes every open editor whose lookup gives a GraphViewCookie with a non-null view graph
     * of type SA; an editor that fails any of these checks is skipped without notice.
     */
    private void updateLinks() {
        GraphEditorRegistry topComponents = GraphEditorRegistry.getDefault();
        Set<TopComponent> top = topComponents.getOpen();
        for (TopComponent topComponent : top) {
            if (topComponent != null) {
                GraphViewCookie cookie = topComponent.getLookup().lookup(GraphViewCookie.class);
                if (cookie != null) {
                    GraphView graphView = cookie.getGraphView();
                    if (graphView != null) {
                        D graph = graphView.getViewGraph();
                        if (graph instanceof SA) {
                            SA graph2D = (SA) graph;
                            GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph2D);
                            // Links come from the store behind the view graph and are matched to
                            // their edges through the wrapper; a link with no edge in this view is
                            // skipped.
                            Map<LinkID, ElneroLink> links = GraphStoreHelper.getLinks(graph);
                            for (Map.Entry<LinkID, ElneroLink> entry : links.entrySet()) {
                                LinkID edgeId = entry.getKey();
                                ElneroLink link = entry.getValue();
                                H edge = wrapper.edge(edgeId);
                                if (edge != null) {
                                    q realizer = graph2D.X(edge);
                                    // Only LinkEdgeRealizer instances are refreshed from the
                                    // ElneroLink; any other realizer is left as is.
                                    if (realizer instanceof LinkEdgeRealizer) {
                                        LinkEdgeRealizer linkEdgeRealizer = (LinkEdgeRealizer) realizer;
                                        linkEdgeRealizer.update(link);
                                    }
                                }
                            }

                            // Runs once per refreshed graph, after that graph's realizers have
                            // been updated, with a null event.
                            PlaceLabelsAction placeLabelsAction = SystemAction.get(PlaceLabelsAction.class);
                            placeLabelsAction.actionPerformed(null);
                        }
                    }
                }

            }
        }
    }
}
