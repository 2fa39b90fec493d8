/*
 * Shows a TabularGraph's entities as nodes and its links as edges in an editable diagram, then
 * reports which links the user removed or drew. setTabularGraph builds a fresh graph through
 * addEntities and then addLinks, recording each pairing in _entityMap and _linkMap. It also
 * installs a listener that names new edges and toggles the fourth tab of the caller's tabbed pane,
 * then lays out and fits the view. getLinksRemoved and getLinksAdded compare the live edges with
 * _linkMap and update it, so they must follow setTabularGraph. Toolbar buttons rerun a layout
 * through layoutGraph with morph set to true.
 */
package com.dalnono.elnero.graph.table.ui.graph;

import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraphLink;
import com.dalnono.elnero.ui.graph.view2d.MacOSXEditMode;
import com.dalnono.elnero.ui.graph.view2d.MouseWheelZoomListener;
import com.dalnono.elnero.ui.graph.view2d.layout.ElneroLayouter;
import com.dalnono.elnero.util.ui.components.MatteBorderLeft;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

import dalrarel.A.A.A;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.A.__;
import dalrarel.A.G.NA;
import dalrarel.A.G.O.F;
import dalrarel.A.G.n;
import dalrarel.A.J.CC;
import dalrarel.A.J.DA;
import dalrarel.A.J.E;
import dalrarel.A.J.GC;
import dalrarel.A.J.QA;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.mB;
import dalrarel.A.J.q;
import dalrarel.A.J.s;
import dalrarel.A.J.wA;

public class ConnectivityPanel extends javax.swing.JPanel {
    private U _graphView;
    /**
     * Each entity of the current table mapped to its node; rebuilt by addEntities, and scanned in
     * reverse by getEntity to turn edge endpoints back into entities.
     */
    private Map<TabularGraphEntity, Y> _entityMap;
    /**
     * Baseline of known links: filled by addLinks, pruned by getLinksRemoved and extended by
     * getLinksAdded, so each removal or addition is reported only once.
     */
    private Map<TabularGraphLink, H> _linkMap;
    private JButton _blockLayoutButton;
    private JButton _circularLayoutButton;
    private JPanel _graphViewPanel;
    private JButton _hierarchicalLayoutButton;
    private JButton _wrapLayoutButton;
    private JButton _zoomButton;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JTextArea jTextArea1;

    public ConnectivityPanel() {
        // Must come first, because it creates _graphViewPanel and the buttons used below.
        initComponents();
        
        _graphView = new U();
        // Needs _graphView assigned, since the bindings go on its canvas component.
        registerViewActions();
        _graphView.setAntialiasedPainting(true);
        _graphView.putClientProperty("selectionbox.linecolor", new Color(35, 106, 109));
        _graphView.putClientProperty("selectionbox.fillcolor", new Color(217, 242, 241, 70));
        // The mode from createEditMode limits what mouse editing can do in the view.
        _graphView.addViewMode(createEditMode());
        _graphViewPanel.add(_graphView);
        
        _blockLayoutButton.setToolTipText("Block Layout");
        _hierarchicalLayoutButton.setToolTipText("Hierarchical Layout");
        _circularLayoutButton.setToolTipText("Circular Layout");
        _wrapLayoutButton.setToolTipText("Wrap Layout");
        _zoomButton.setToolTipText("Zoom to Fit");
        
        // Hidden, but still wired in initComponents, so its handler works if the button is shown
        // again.
        _hierarchicalLayoutButton.setVisible(false);
        
    }
    
    /**
     * DELETE_SELECTION maps to the DeleteLinksAction instance, and the InputMap that GC builds
     * from this ActionMap is installed for when the canvas has focus. With no ActionMap no keys
     * are bound, but wheel zoom is still added.
     */
    private void registerViewActions() {
        GC actions = new GC(_graphView);
        ActionMap amap = _graphView.getCanvasComponent().getActionMap();
        if (amap != null) {
            amap.put("DELETE_SELECTION", SystemAction.get(DeleteLinksAction.class));
            InputMap imap = actions.A(amap);
            _graphView.getCanvasComponent().setInputMap(JComponent.WHEN_FOCUSED, imap);
        }
        
        // Support for zooming using mousewheel
        _graphView.getCanvasComponent().addMouseWheelListener(new MouseWheelZoomListener());
    }

    /**
     * Of the edits listed, only edge creation is allowed, so the user can draw links but cannot
     * add bends, create, edit or resize nodes, or move labels or ports. Box selection goes through
     * SelectionBoxViewMode.
     */
    private wA createEditMode() {
        wA mode = new MacOSXEditMode();

        mode.allowBendCreation(false);
        mode.allowEdgeCreation(true);
        mode.allowLabelSelection(false);
        mode.allowMoveLabels(false);
        mode.allowMovePorts(false);
        mode.allowNodeCreation(false);
        mode.allowNodeEditing(false);
        mode.allowResizeNodes(false);
        mode.setSelectionBoxMode(new SelectionBoxViewMode());
        
        mB createEdgeMode = mode.getCreateEdgeMode();
        // Self-loops are switched off only when the edge-creation mode is a CC; any other mode is
        // left unchanged.
        if (createEdgeMode instanceof CC) {
            ((CC) createEdgeMode).allowSelfloopCreation(false);
        }
        return mode;
    }

    /**
     * Replaces any shown graph with a new one built from tabularGraph, which must not be null.
     * mcTabbedPane may be null, and it is touched only if it has at least four tabs, so index 3
     * exists.
     */
    public void setTabularGraph(TabularGraph tabularGraph, JTabbedPane mcTabbedPane) {
        if(mcTabbedPane != null && mcTabbedPane.getTabCount() >= 4) {
            // The fourth tab starts enabled exactly when the table already has links.
            if(tabularGraph.getLinks().size() > 0) {
                mcTabbedPane.setEnabledAt(3, true);
            } else {
                mcTabbedPane.setEnabledAt(3, false);
            }
        }
        
        SA graph2D = new SA();
        _graphView.setGraph2D(graph2D);
        // Entities go before links because addLinks looks up each endpoint in the _entityMap that
        // addEntities fills.
        addEntities(tabularGraph);
        addLinks(tabularGraph);
        
        // Registered after loading, so only events raised later reach it; each call to
        // setTabularGraph registers it on a new graph.
        graph2D.A((__) ge -> {
            // Give a newly drawn edge the next free numeric name
            if (ge.C() == 1){
                H edge = (H) ge.A();
                // Uses the same decimal naming as loaded links, which getLinksAdded later parses
                // back into a link index.
                graph2D.A(edge, getNextName(graph2D));
            }
            
            // Enable the fourth tab only while links are present
            if(ge.C() == 1 || ge.C() == 5) {
                if(mcTabbedPane != null && mcTabbedPane.getTabCount() >= 4) {
                    // Counts the edges in the live graph at the time of the event, not the table's
                    // original links.
                    if(graph2D.Ó().size() > 0) {
                        mcTabbedPane.setEnabledAt(3, true);
                    } else {
                        mcTabbedPane.setEnabledAt(3, false);
                    }
                }
            }
        });
        
        // The first layout is not morphed, and the layouter chosen depends on the loaded nodes.
        layoutGraph(false, getDefaultLayouter());
        // Fitting is queued to run after events already waiting on the event dispatch thread
        // instead of right after the layout.
        SwingUtilities.invokeLater(this::zoomToFit);
    }
    
    /**
     * Returns the smallest positive integer, as a string, that no edge uses as its name. Example:
     * with edges named 1, 2 and 4 it tries 1 and 2, finds both taken, and returns 3. Each
     * candidate rescans every edge, so cost grows with the square of the edge count.
     */
    private String getNextName(SA graph2D){
        String name = null;
        int i = 0;
        do {            
            String candidate = Integer.toString(++i);
            H e = getEdge(graph2D, candidate);
            if(e == null){
                name = candidate;
            }
        } while (name == null);
        
        return name;
    }
    
    /**
     * Linear scan that returns the first edge whose name equals the given string, or null. Calling
     * equals on name means an edge whose name is null simply fails to match.
     */
    private H getEdge(SA graph2D, final String name){
        Z edges = graph2D.u();
        while (edges.ok()) {
            H e = edges.D();
            if(name.equals(graph2D.Y(e))){
                return e;
            }
            edges.next();
        }
        return null;
    }
    
    /**
     * Creates one node per entity in list order, attaching the entity and its one-based position;
     * the first entity gets index 1.
     */
    private void addEntities(TabularGraph tabularGraph) {
        SA g2D = _graphView.getGraph2D();
        List<TabularGraphEntity> entities = tabularGraph.getEntities();
        _entityMap = new HashMap<>();
        
        // Set the default node realizer for the nodes created below
        Y node;

        // The cast on each node's realizer below relies on this default being in place before any
        // node is created.
        g2D.B(ConnectivityNodeRealizer.create());
        int index = 0;
        for (TabularGraphEntity entity : entities) {
            index++;
            node = g2D.w();
            ConnectivityNodeRealizer nr = (ConnectivityNodeRealizer) g2D.f(node);
            
            // Set the user data. This data Object can be retrieved when using
            // the node for different purposes including displaying the properties.
            nr.setUserData(entity);
            nr.setEntityIndex(index);
            
            // Set the node name and label text
            g2D.A(node, getEntityName(tabularGraph, entity));
            
            // Add mapping between TabularGraphEntity and Y
            _entityMap.put(entity, node);
        }
    }

    /**
     * Adds one edge per link and names it with the link's own index rather than its list position,
     * so getNextName later skips those numbers.
     */
    private void addLinks(TabularGraph tabularGraph) {
        SA g2D = _graphView.getGraph2D();
        List<TabularGraphLink> links = tabularGraph.getLinks();
        _linkMap = new HashMap<>();
        
        // Set the default edge realizer for the edges created below
        s er;
        er = createEdgeRealizer();
        g2D.A(er);
        for (TabularGraphLink link : links) {
            // Both endpoints must be entities loaded by addEntities; a missing entity gives null
            // from Map.get.
            Y sourceNode = _entityMap.get(link.getSource());
            Y targetNode = _entityMap.get(link.getTarget());
            H edge = g2D.A(sourceNode, targetNode);
            
            //Set link name to its index
            g2D.A(edge, Integer.toString(link.getIndex()));
            
            _linkMap.put(link, edge);
        }
    }
    
    /**
     * Edge style shared by loaded and drawn edges: a NakedEdgeRealizer with set source and target
     * arrow styles, smoothed bends, and the default manual link color on both the line and the
     * label text.
     */
    private s createEdgeRealizer() {

        s er;
        er = new NakedEdgeRealizer();
        er.setSourceArrow(E.X);

        er.setSmoothedBends(true);

        er.setTargetArrow(E.f);
        
        er.setLineColor(ElneroLinkSpec.getDefaultManualLinkColor());
        er.getLabel().setTextColor(ElneroLinkSpec.getDefaultManualLinkColor());
        return er;
    }
    
    /**
     * Joins the entity's column labels with commas. Example: names {"Id", "Name", "Email"} with
     * columns {0, 2} give "Id, Email"; with no names, columns {2, 0} give "Column3, Column1". A
     * separator goes before each column whose value differs from the first one.
     */
    private String getEntityName(TabularGraph tabularGraph, TabularGraphEntity entity){
        StringBuilder sb = new StringBuilder();
        //Include the column names, or one-based column numbers if there are none
        String[] columnNames = tabularGraph.getColumnNames();
        int[] columns = entity.getColumns();
        for(int i : columns){
            if(i != columns[0]){
                sb.append(", ");
            }
            if(columnNames != null){
                // Columns are zero-based positions into columnNames.
                sb.append(columnNames[i]);
            }
            else{
                sb.append("Column").append(i + 1);
            }
        }
        
        String name = sb.toString();
        //Truncate too long names
        final int limit = 20;
        // A name longer than 20 characters keeps its first 20 plus "...", so a 25-character name
        // becomes 23 characters; a name of exactly 20 stays unchanged.
        if (name.length() > limit) {
            name = name.substring(0, limit) + "...";
        }
        return name;
    }
    
    /**
     * Reports mapped links whose edge is no longer in the graph and drops them from _linkMap, so a
     * second call returns an empty list. _linkMap is null until setTabularGraph has run.
     */
    public List<TabularGraphLink> getLinksRemoved() {
        List<TabularGraphLink> links = new ArrayList<>();
        // Fetched once, then checked with contains for each mapped edge.
        A edgeList = _graphView.getGraph2D().Ó();
        Iterator itr = _linkMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<TabularGraphLink, H> entry = (Map.Entry<TabularGraphLink, H>) itr.next();
            H edge = entry.getValue();
            if (!edgeList.contains(edge)) {
                TabularGraphLink link = entry.getKey();
                links.add(link);
                // Removal has to go through the iterator; removing from the HashMap directly while
                // iterating would throw ConcurrentModificationException.
                itr.remove();
            }
        }
        return links;
    }

    /**
     * Each edge without an entry in _linkMap becomes a new DefaultTabularGraphLink between its
     * endpoints' entities and is then recorded in _linkMap, so each drawn edge is returned only
     * once.
     */
    public List<TabularGraphLink> getLinksAdded() {
        List<TabularGraphLink> links = new ArrayList<>();
        SA graph2D = _graphView.getGraph2D();
        Z edges = graph2D.u();
        while (edges.ok()) {
            H edge = edges.D();
            // getLink scans the whole map, so this loop costs the number of edges times the number
            // of mapped links.
            TabularGraphLink link = getLink(edge);
            if (link == null) {
                TabularGraphEntity source = getEntity(edge.X());
                TabularGraphEntity target = getEntity(edge.V());
                // Integer.parseInt below throws NumberFormatException for a name that is not a
                // decimal integer; the names given by addLinks and by the listener in
                // setTabularGraph are decimal.
                DefaultTabularGraphLink newLink = new DefaultTabularGraphLink(source, target);
                //Set the link index from the edge name
                newLink.setIndex(Integer.parseInt(graph2D.Y(edge)));
                links.add(newLink);
                //Add to the map
                _linkMap.put(newLink, edge);
            }
            edges.next();
        }
        return links;
    }
    
    /**
     * Reverse lookup by value, linear in the size of _linkMap; returns null when the edge is not
     * mapped.
     */
    private TabularGraphLink getLink(H edge) {
        for (Map.Entry<TabularGraphLink, H> entry : _linkMap.entrySet()) {
            if (edge.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Same reverse scan for nodes; returns null for a node that belongs to no loaded entity.
     */
    private TabularGraphEntity getEntity(Y node) {
        for (Map.Entry<TabularGraphEntity, Y> entry : _entityMap.entrySet()) {
            if (node.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns F, the layouter the circular button also uses, as soon as any node's C() exceeds 1.
     * Otherwise, including for an empty graph, it returns the wrap layouter.
     */
    private n getDefaultLayouter() {
        dalrarel.A.A.E nodes = _graphView.getGraph2D().¤();
        while (nodes.ok()) {
            Y node = nodes.B();
            if (node.C() > 1) {
                return new F();
            }
            nodes.next();
        }
        return getWrapLayouter();
    }
    
    /**
     * When morph is true, the layout runs through DA with a QA morpher set to smooth the view
     * transform and not keep the zoom factor. When false, NA applies the layouter directly to the
     * graph.
     */
    private void layoutGraph(boolean morph, n layouter) {
        if (morph) {
            QA layoutMorpher = new QA();
            layoutMorpher.setSmoothViewTransform(true);
            layoutMorpher.setKeepZoomFactor(false);
            DA executor = new DA((byte) 3);
            executor.setLayoutMorpher(layoutMorpher);
            executor.doLayout(_graphView, layouter);
        } else {
            new NA(layouter).doLayout(_graphView.getGraph2D());
        }
    }

    /**
     * Fits the content, then refreshes with updateView; used on load and by the zoom button.
     */
    private void zoomToFit() {
        _graphView.fitContent();
        _graphView.updateView();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        _blockLayoutButton = new JButton();
        _hierarchicalLayoutButton = new JButton();
        _circularLayoutButton = new JButton();
        _wrapLayoutButton = new JButton();
        _zoomButton = new JButton();
        _graphViewPanel = new JPanel();
        jPanel2 = new JPanel();
        jTextArea1 = new JTextArea();

        setLayout(new BorderLayout());

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        // Icons load from classpath resources and button texts from the bundle; each button is
        // held at 30 by 25 pixels.
        _blockLayoutButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/graph/table/ui/resources/LayoutBlock.png"))); // NOI18N
        _blockLayoutButton.setText(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel._blockLayoutButton.text")); // NOI18N
        _blockLayoutButton.setPreferredSize(new Dimension(30, 25));
        _blockLayoutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _blockLayoutButtonActionPerformed(evt);
            }
        });
        jPanel1.add(_blockLayoutButton);

        _hierarchicalLayoutButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/graph/table/ui/resources/LayoutHierarchical.png"))); // NOI18N
        _hierarchicalLayoutButton.setText(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel._hierarchicalLayoutButton.text")); // NOI18N
        _hierarchicalLayoutButton.setPreferredSize(new Dimension(30, 25));
        _hierarchicalLayoutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _hierarchicalLayoutButtonActionPerformed(evt);
            }
        });
        jPanel1.add(_hierarchicalLayoutButton);

        _circularLayoutButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/graph/table/ui/resources/LayoutCircular.png"))); // NOI18N
        _circularLayoutButton.setText(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel._circularLayoutButton.text")); // NOI18N
        _circularLayoutButton.setPreferredSize(new Dimension(30, 25));
        _circularLayoutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _circularLayoutButtonActionPerformed(evt);
            }
        });
        jPanel1.add(_circularLayoutButton);

        _wrapLayoutButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/graph/table/ui/resources/LayoutWrap.png"))); // NOI18N
        _wrapLayoutButton.setText(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel._wrapLayoutButton.text")); // NOI18N
        _wrapLayoutButton.setPreferredSize(new Dimension(30, 25));
        _wrapLayoutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _wrapLayoutButtonActionPerformed(evt);
            }
        });
        jPanel1.add(_wrapLayoutButton);

        _zoomButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/graph/table/ui/resources/Zoom.png"))); // NOI18N
        _zoomButton.setText(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel._zoomButton.text")); // NOI18N
        _zoomButton.setPreferredSize(new Dimension(30, 25));
        _zoomButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _zoomButtonActionPerformed(evt);
            }
        });
        jPanel1.add(_zoomButton);

        add(jPanel1, BorderLayout.NORTH);

        // The border color is read from the look-and-feel defaults under a custom key.
        _graphViewPanel.setBorder(BorderFactory.createLineBorder(UIManager.getLookAndFeelDefaults().getColor("darculaMod.borderColor")));
        _graphViewPanel.setPreferredSize(new Dimension(500, 200));
        _graphViewPanel.setLayout(new BorderLayout());
        add(_graphViewPanel, BorderLayout.CENTER);

        // Border width and color come from look-and-feel defaults; UIDefaults.getInt returns 0 if
        // its key holds no Integer.
        jPanel2.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel.jPanel2.border.title"))); // NOI18N

        jPanel2.setLayout(new BorderLayout());

        // Read-only help text, two rows high, wrapped at word boundaries.
        jTextArea1.setEditable(false);
        jTextArea1.setColumns(20);
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(2);
        jTextArea1.setText(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel.jTextArea1.text")); // NOI18N
        jTextArea1.setWrapStyleWord(true);
        jPanel2.add(jTextArea1, BorderLayout.CENTER);

        add(jPanel2, BorderLayout.SOUTH);
        jPanel2.getAccessibleContext().setAccessibleName(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel.jPanel2.AccessibleContext.accessibleName")); // NOI18N
    }// </editor-fold>//GEN-END:initComponents

    private void _hierarchicalLayoutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__hierarchicalLayoutButtonActionPerformed
        // Uses the hierarchical layouter alone, without the wrapper that getWrapLayouter adds
        // around it.
        layoutGraph(true, new dalrarel.A.G.H.C());
    }//GEN-LAST:event__hierarchicalLayoutButtonActionPerformed

    private void _zoomButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__zoomButtonActionPerformed
        zoomToFit();
    }//GEN-LAST:event__zoomButtonActionPerformed

    private void _circularLayoutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__circularLayoutButtonActionPerformed
        layoutGraph(true, new F());
    }//GEN-LAST:event__circularLayoutButtonActionPerformed

    private void _blockLayoutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__blockLayoutButtonActionPerformed
        // Like every button handler, this passes morph as true, unlike the first layout in
        // setTabularGraph.
        layoutGraph(true, new ElneroLayouter());
    }//GEN-LAST:event__blockLayoutButtonActionPerformed

    private void _wrapLayoutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__wrapLayoutButtonActionPerformed
        layoutGraph(true, getWrapLayouter());
    }//GEN-LAST:event__wrapLayoutButtonActionPerformed

    /**
     * Builds a new pair on every call: a dalrarel.A.G.H.C set to orientation 1, serving as the
     * core layouter of a dalrarel.A.G.U. Used by the wrap button and by getDefaultLayouter.
     */
    private dalrarel.A.G.U getWrapLayouter(){
        dalrarel.A.G.H.C hierarchicLayouter = new dalrarel.A.G.H.C();
        hierarchicLayouter.setLayoutOrientation((byte) 1);
        dalrarel.A.G.U lineWrapper = new dalrarel.A.G.U();
        lineWrapper.setCoreLayouter(hierarchicLayouter);
        return lineWrapper;
    }
    
    /**
     * Overrides the bend, highlighted-bend and port painting hooks with empty bodies, so none of
     * them are drawn. createCopy returns this same subclass, so copies keep that behavior.
     */
    private static class NakedEdgeRealizer extends s {

        public NakedEdgeRealizer() {
        }

        private NakedEdgeRealizer(q er) {
            super(er);
        }

        public q createCopy(q er) {
            return new NakedEdgeRealizer(er);
        }

        protected void paintBends(Graphics2D gd) {
        }

        protected void paintHighlightedBends(Graphics2D gd) {
        }

        protected void paintPorts(Graphics2D gd) {
        }
    }
    
}
