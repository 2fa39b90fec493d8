/*
 * A Swing panel that shows a mapping's entities as nodes and its links as edges in an editable
 * view, where the user can draw or delete connections. setTabularGraph builds a fresh graph, fills
 * _entityMap and _linkMap from the mapping, and registers a listener that names new edges and
 * toggles the third tab of the given tabbed pane; it then lays out the graph and zooms. Callers
 * read the user's changes through getLinksRemoved and getLinksAdded, which compare the graph with
 * _linkMap and update it, so each change is reported once. Edge creation is the only editing
 * enabled in the view.
 */
package com.dalnono.elnero.graph.table.ui.graph;

import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraphLink;
import com.dalnono.elnero.ui.graph.view2d.MouseWheelZoomListener;
import com.dalnono.elnero.ui.graph.view2d.NodeRealizerSettings;
import com.dalnono.elnero.ui.graph.view2d.SelectionBoxViewMode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.SystemColor;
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
import javax.swing.border.BevelBorder;

import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

import dalrarel.A.A.A;
import dalrarel.A.A.C;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.A.__;
import dalrarel.A.G.LA;
import dalrarel.A.G.T;
import dalrarel.A.G.m;
import dalrarel.A.I.BA;
import dalrarel.A.I.BC;
import dalrarel.A.I.D;
import dalrarel.A.I.OA;
import dalrarel.A.I.QA;
import dalrarel.A.I.S;
import dalrarel.A.I.dA;
import dalrarel.A.I.iB;
import dalrarel.A.I.o;
import dalrarel.A.I.q;
import dalrarel.A.I.tA;
import dalrarel.A.I.yB;

public class ConnectivityPanel extends JPanel {
    private S _graphView;
    
    /**
     * Maps each entity of the current mapping to the node created for it. It is rebuilt by
     * addEntities, and getEntity uses it for reverse lookups.
     */
    private Map<TabularGraphEntity, Y> _entityMap;
    /**
     * Holds the links known to the panel and their edges. It is filled by addLinks, grows in
     * getLinksAdded and shrinks in getLinksRemoved.
     */
    private Map<TabularGraphLink, H> _linkMap;
    
    public ConnectivityPanel() {
        // initComponents must run first because it creates _graphViewPanel and the buttons that
        // are used below.
        initComponents();
        
        _graphView = new S();
        registerViewActions();
        
        _graphView.J(true);
        _graphView.putClientProperty("selectionbox.linecolor", new Color(35, 106, 109));
        _graphView.putClientProperty("selectionbox.fillcolor", new Color(217, 242, 241, 70));
        _graphView.D(createEditMode());
        
        _graphViewPanel.add(_graphView);
        
        _layoutButton.setToolTipText("Layout Graph");
        _zoomButton.setToolTipText("Zoom to Fit");
    }

    /**
     * Registers DeleteLinksAction under the key "DELETE_SELECTION" in the action map of
     * _graphView.Ë(), then installs the input map built by viewActions.A from that action map for
     * WHEN_FOCUSED. If there is no action map, only the mouse-wheel zoom listener is added.
     */
    private void registerViewActions() {
        BC viewActions = new BC(_graphView);
        ActionMap actions = _graphView.Ë().getActionMap();
        if (actions != null) {
            actions.put("DELETE_SELECTION", SystemAction.get(DeleteLinksAction.class));
            
            final InputMap globalMap = viewActions.A(actions);
            _graphView.Ë().setInputMap(JComponent.WHEN_FOCUSED, globalMap);
        }        
        
        _graphView.Ë().addMouseWheelListener(MouseWheelZoomListener.getInstance());
    }

    /**
     * Every node, label, port and bend edit is turned off and only edge creation is allowed.
     * Self-loops are disabled only when the create-edge mode is a yB.
     */
    private tA createEditMode() {
        tA editMode = new tA();
        editMode.allowBendCreation(false);
        editMode.allowEdgeCreation(true);
        editMode.allowLabelSelection(false);
        editMode.allowMoveLabels(false);
        editMode.allowMovePorts(false);
        editMode.allowNodeCreation(false);
        editMode.allowNodeEditing(false);
        editMode.allowResizeNodes(false);
        editMode.setSelectionBoxMode(new SelectionBoxViewMode());
        iB createEdgeMode = editMode.getCreateEdgeMode();
        if((Object) createEdgeMode instanceof yB){
            ((yB) (Object) createEdgeMode).allowSelfloopCreation(false);
        }
        return editMode;
    }
    
    public void setTabularGraph(TabularGraph tabularGraph, final JTabbedPane mcTabbedPane){        
        // enable connectivity tab
        if(mcTabbedPane.getTabCount() >= 3){
            if(tabularGraph.getLinks().size()>0){
                mcTabbedPane.setEnabledAt(2, true);
            }else{
                mcTabbedPane.setEnabledAt(2, false);
            }
        }
        
        final QA graph2D = new QA();
        _graphView.A(graph2D);
        
        // Entities must be added before links, because addLinks looks up the endpoints of each
        // edge in _entityMap.
        addEntities(tabularGraph);
        addLinks(tabularGraph);
         
        // The listener is attached after the initial links are added, so those edges keep their
        // link index as text and are not renamed through getNextName.
        graph2D.A(new __() {
            public void onGraphEvent(C e) {
                // event type 1: edge created
                if (e.C() == 1) {
                    H edge = (H) e.A();
                    graph2D.A(edge, getNextName(graph2D));
                }
                
                // enable/disable the links tab of the mapping configurator (1: edge created, 5: edge removed)
                if(e.C() == 1 || e.C() == 5){
                    if( graph2D.ë().size()>0){
                        mcTabbedPane.setEnabledAt(2, true);
                    }else{
                        mcTabbedPane.setEnabledAt(2, false);
                    }
                }
            }
        });
        layoutGraph(false);
        // zoomToFit is queued on the event thread, so it runs after the current event finishes
        // rather than during this call.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                zoomToFit();
            }
        });
    }
    
    /**
     * Returns the smallest positive integer, as text, for which getEdge finds no edge with that
     * text. For example, with edges "1" and "3" it tries "1" (taken) and then "2", and returns
     * "2". The loop ends because the number of edges is finite.
     */
    private String getNextName(QA graph) {
        String name = null;
        int i = 0;
        do {
            i++;
            String nextName = Integer.toString(i);
            if(getEdge(graph, nextName) == null){
                name = nextName;
            }
        } while (name == null);

        return name;
    }

    private H getEdge(final QA graph, final String edgeLabel) {        
        // Walks the cursor with ok/edge/next and compares graph.Y(edge) with the label; it returns
        // null when no edge matches.
        Z cursor = graph.Ì();
        while (cursor.ok()) {
            H edge = cursor.edge();
            String edgeText = graph.Y(edge);
            if(edgeLabel.equals(edgeText)){
                return edge;
            }
            cursor.next();
        }
        return null;
    }
    
    private void addEntities(TabularGraph tabularGraph){
        QA graph = _graphView.H();
        List<TabularGraphEntity> entities = tabularGraph.getEntities();
        
        // Each call replaces the map, so entries from an earlier mapping are dropped.
        _entityMap = new HashMap<TabularGraphEntity, Y>();

        graph.B(ConnectivityNodeRealizer.create());
        int i=0;
        for(TabularGraphEntity entity : entities){
            i++;
            Y newNode = graph.Î();
            ConnectivityNodeRealizer nr = (ConnectivityNodeRealizer) graph.f(newNode);
            nr.setUserData(entity);
            // The entity index is 1-based in list order: the first entity gets 1.
            nr.setEntityIndex(i);
            graph.A(newNode, getEntityName(tabularGraph, entity));
            _entityMap.put(entity, newNode);
        }
    }
    
    private void addLinks(TabularGraph tabularGraph){
        QA graph = _graphView.H();
        List<TabularGraphLink> links = tabularGraph.getLinks();
        
        _linkMap = new HashMap<TabularGraphLink, H>();
        
        // Set before the loop, so every edge created below gets the settings from
        // createEdgeRealizer.
        graph.A(createEdgeRealizer());
        
        for(TabularGraphLink link : links){
            H newEdge = graph.A(_entityMap.get(link.getSource()), _entityMap.get(link.getTarget())); 
            // The edge text is the link index in decimal; getLinksAdded later parses edge text
            // back with Integer.parseInt.
            graph.A(newEdge, Integer.toString(link.getIndex()));
            _linkMap.put(link, newEdge);
        }
    }
    
    private q createEdgeRealizer() {
        q defaultEdge = new NakedEdgeRealizer();
        defaultEdge.setSourceArrow(D.X);
        defaultEdge.setSmoothedBends(true);
        defaultEdge.setTargetArrow(D.f);
        defaultEdge.setLineColor(ElneroLinkSpec.getDefaultManualLinkColor());
        defaultEdge.getLabel().setTextColor(ElneroLinkSpec.getDefaultManualLinkColor());
        // The selection colour and stroke are set through the class q, not through defaultEdge.
        q.setSelectionColor(NodeRealizerSettings.getDefault().getLinkSelectionColor());
        q.setSelectionStroke(dA.D);
        return defaultEdge;
    }   
    
    /**
     * Joins the names of the entity's columns with ", " and cuts the result to 20 characters plus
     * "...". For example, "First Name" and "Last Name" give "First Name, Last Name" (21
     * characters), which becomes "First Name, Last Nam...". An entity with no columns gives an
     * empty string.
     */
    private String getEntityName(TabularGraph tabularGraph, TabularGraphEntity entity){
        StringBuilder entityName = new StringBuilder();        
        String[] tabularGraphColumnNames = tabularGraph.getColumnNames();
        int[] entityCols = entity.getColumns();
        
        for(int col : entityCols){
            if(col!=entityCols[0]){
                entityName.append(", ");
            }
            entityName.append(tabularGraphColumnNames[col]);
        }
        
        String stringEntityName = entityName.toString();
        
        final int maxlen = 20;
        if(stringEntityName.length() > maxlen){
            stringEntityName = stringEntityName.substring(0, maxlen) + "...";
        }

        return stringEntityName;
    }
    
    /**
     * A known link counts as removed when its edge is not in selectedEdges. Removed entries are
     * taken out of _linkMap through the iterator, so a second call does not report them again.
     */
    public List<TabularGraphLink> getLinksRemoved(){        
        List<TabularGraphLink> linksRemoved = new ArrayList<TabularGraphLink>();
        
        A selectedEdges = _graphView.H().ë();
        Iterator<Map.Entry<TabularGraphLink, H>> it = _linkMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<TabularGraphLink, H> entry = it.next();
            if(!selectedEdges.contains(entry.getValue())){
                linksRemoved.add(entry.getKey());
                it.remove();
            }
        }
        
        return linksRemoved;
    }
    
    /**
     * Every edge with no entry in _linkMap becomes a new DefaultTabularGraphLink between the
     * entities found for edge.X() and edge.V(), with its index parsed from the edge text. Edge
     * text that is not an integer throws NumberFormatException. Each new link is put into
     * _linkMap, so it is reported once.
     */
    public List<TabularGraphLink> getLinksAdded(){
        List<TabularGraphLink> linksAdded = new ArrayList<TabularGraphLink>();
        
        QA graph = _graphView.H();
        
        DefaultTabularGraphLink link;        
        TabularGraphEntity sourceEntity, targetEntity;
        
        Z cursor = graph.Ì();
        while(cursor.ok()){
            H edge = cursor.edge();
            if(getLink(edge) == null){                
                sourceEntity = getEntity(edge.X());
                targetEntity = getEntity(edge.V());
                link = new DefaultTabularGraphLink(sourceEntity, targetEntity);
                link.setIndex(Integer.parseInt(graph.Y(edge)));
                linksAdded.add(link);
                _linkMap.put(link, edge);
            }
            
            cursor.next();
        }

        return linksAdded;
    }
    
    /**
     * Reverse lookup by linear scan over _linkMap; returns null for an edge that no link owns.
     */
    private TabularGraphLink getLink(H edge){
        for(Map.Entry<TabularGraphLink, H> entry : _linkMap.entrySet()){
            if(edge.equals(entry.getValue())){
                return entry.getKey();
            }
        }
        return null;
    }
    
    /**
     * Reverse lookup by linear scan over _entityMap; returns null for a node without an entity.
     */
    private TabularGraphEntity getEntity(Y node){
        for(Map.Entry<TabularGraphEntity, Y> entry : _entityMap.entrySet()){
            if(node.equals(entry.getValue())){
                return entry.getKey();
            }
        }
        return null;
    }
    
    private m getLayouter(){
        dalrarel.A.G.G.C core = new dalrarel.A.G.G.C();
        core.E((byte) 1);
        
        T hier = new T();
        hier.setCoreLayouter(core);
        hier.ļ(true);
        hier.ñ(600.0);
        return hier;
    }
    
    /**
     * The animated path is used by the layout button; it keeps the zoom factor and turns off the
     * smooth view transform. The initial load applies the layout directly to the graph, without
     * animation.
     */
    private void layoutGraph(boolean animated){
        if(animated){
            OA morpher = new OA();
            morpher.setSmoothViewTransform(false);
            morpher.setKeepZoomFactor(true);
            
            BA animator = new BA((byte) 3);
            animator.setLayoutMorpher(morpher);

            animator.doLayout(_graphView, getLayouter());
        }else{
            new LA(getLayouter()).doLayout(_graphView.H());
        }
    }
    
    private void zoomToFit(){
        _graphView.Þ();
        _graphView.I();
    }
    
    /**
     * Empty overrides for bends, highlighted bends and ports, so these edges draw none of them.
     * createCopy returns the same subclass, so copies keep this drawing behaviour.
     */
    private static class NakedEdgeRealizer extends q{
        public NakedEdgeRealizer() {
        }        
        
        private NakedEdgeRealizer(o other){
            super(other);
        }
        
        @Override
        public o createCopy(o context) {
            return new NakedEdgeRealizer(context);
        }

        @Override
        protected void paintBends(Graphics2D gfx) {
        }

        @Override
        protected void paintHighlightedBends(Graphics2D gfx) {
        }

        @Override
        protected void paintPorts(Graphics2D gfx) {
        }  
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        _layoutButton = new JButton();
        _zoomButton = new JButton();
        _graphViewPanel = new JPanel();
        jPanel2 = new JPanel();
        jTextArea1 = new JTextArea();

        // The buttons go NORTH, the graph view panel goes CENTER so that it gets the remaining
        // space, and the help text goes SOUTH.
        setLayout(new BorderLayout());

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        _layoutButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/graph/table/ui/resources/LayoutHierarchical.png"))); // NOI18N
        _layoutButton.setText(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel._layoutButton.text")); // NOI18N
        _layoutButton.setPreferredSize(new Dimension(30, 25));
        _layoutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _layoutButtonActionPerformed(evt);
            }
        });
        jPanel1.add(_layoutButton);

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

        _graphViewPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        _graphViewPanel.setPreferredSize(new Dimension(500, 200));
        _graphViewPanel.setLayout(new BorderLayout());
        add(_graphViewPanel, BorderLayout.CENTER);

        jPanel2.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel.jPanel2.border.title"))); // NOI18N
        jPanel2.setLayout(new BorderLayout());

        jTextArea1.setBackground(SystemColor.control);
        jTextArea1.setColumns(20);
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(2);
        jTextArea1.setText(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel.jTextArea1.text")); // NOI18N
        jTextArea1.setWrapStyleWord(true);
        jPanel2.add(jTextArea1, BorderLayout.CENTER);

        add(jPanel2, BorderLayout.SOUTH);
        jPanel2.getAccessibleContext().setAccessibleName(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel.jPanel2.AccessibleContext.accessibleName")); // NOI18N
    }// </editor-fold>//GEN-END:initComponents

    private void _layoutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__layoutButtonActionPerformed
        // The animated layout runs first, and zoomToFit then fits the view.
        layoutGraph(true);
        zoomToFit();
    }//GEN-LAST:event__layoutButtonActionPerformed

    private void _zoomButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__zoomButtonActionPerformed
        zoomToFit();
    }//GEN-LAST:event__zoomButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton _layoutButton;
    /**
     * The constructor adds _graphView here; the panel's BorderLayout lets the view fill it.
     */
    private JPanel _graphViewPanel;
    private JButton _zoomButton;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JTextArea jTextArea1;
    // End of variables declaration//GEN-END:variables
}
