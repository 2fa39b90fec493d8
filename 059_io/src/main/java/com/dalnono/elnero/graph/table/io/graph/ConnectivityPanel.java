/*
 * Swing panel in which the user edits links between table entities drawn as a graph.
 * setTabularGraph rebuilds the view with one node per entity and one edge per link. It records
 * each entity's node in _entityMap and each link's edge in _linkMap. The user can draw new edges,
 * which a graph listener numbers with the lowest free index. The user can also delete selected
 * edges through DeleteLinksAction. getLinksRemoved and getLinksAdded compare the view's current
 * edges with _linkMap and update the map as they go, so each change is reported once.
 * setTabularGraph must run before either of them.
 */
package com.dalnono.elnero.graph.table.io.graph;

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
import dalrarel.A.G.JA;
import dalrarel.A.G.l;
import dalrarel.A.I.BA;
import dalrarel.A.I.D;
import dalrarel.A.I.OA;
import dalrarel.A.I.QA;
import dalrarel.A.I.S;
import dalrarel.A.I.dA;
import dalrarel.A.I.fB;
import dalrarel.A.I.o;
import dalrarel.A.I.q;
import dalrarel.A.I.rA;
import dalrarel.A.I.uB;
import dalrarel.A.I.yB;

public class ConnectivityPanel  extends JPanel
{
    private S _graphView;
    /**
     * Filled by addEntities and searched in reverse by getEntity when a drawn edge becomes a link.
     */
    private Map<TabularGraphEntity, Y> _entityMap;
    /**
     * Starts with the table's links. The two getters trim and extend it to match the edges in the
     * view.
     */
    private Map<TabularGraphLink, H> _linkMap;
    private JPanel _graphViewPanel;
    private JButton _layoutButton;
    private JButton _zoomButton;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JTextArea jTextArea1;

    public ConnectivityPanel()
    {
        initComponents();
        
        _graphView = new S();
        registerViewActions();
        _graphView.J(true);
        _graphView.putClientProperty("selectionbox.linecolor", new Color(35, 106, 109));
        _graphView.putClientProperty("selectionbox.fillcolor", new Color(217, 242, 241, 70));
        // The edit mode allows only edge drawing. Nodes, labels, ports and sizes stay fixed.
        _graphView.D(createEditMode());
        _graphViewPanel.add(_graphView);

        _layoutButton.setToolTipText("Layout Graph");
        _zoomButton.setToolTipText("Zoom to Fit");
    }

    private void registerViewActions()
    {
        yB vimf = new yB(_graphView);
        ActionMap amap = _graphView.Ë().getActionMap();
        if (amap != null)
        {
            // The DELETE_SELECTION key is mapped to DeleteLinksAction, and the input map built by
            // vimf from amap becomes the view's focused input map. If there is no action map,
            // neither is installed.
            amap.put("DELETE_SELECTION", SystemAction.get(DeleteLinksAction.class));
            InputMap imap = vimf.A(amap);
            _graphView.Ë().setInputMap(JComponent.WHEN_FOCUSED, imap);
        }
        _graphView.Ë().addMouseWheelListener(MouseWheelZoomListener.getInstance());
    }

    private rA createEditMode()
    {
        rA editMode = new rA();
        editMode.allowBendCreation(false);
        editMode.allowEdgeCreation(true);
        editMode.allowLabelSelection(false);
        editMode.allowMoveLabels(false);
        editMode.allowMovePorts(false);
        editMode.allowNodeCreation(false);
        editMode.allowNodeEditing(false);
        editMode.allowResizeNodes(false);
        editMode.setSelectionBoxMode(new SelectionBoxViewMode());
        fB edgeCreateMode = editMode.getCreateEdgeMode();
        // Self-loops are turned off only when the edge-creation mode is a uB. That stops an entity
        // from being linked to itself.
        if ((Object) edgeCreateMode instanceof uB)
        {
            ((uB) (Object) edgeCreateMode).allowSelfloopCreation(false);
        }
        return editMode;
    }
    
    public void setTabularGraph(TabularGraph table)
    {
        // A new graph is made on each call, and the entity and link maps are rebuilt with it.
        // Entities must be added before links, because addLinks looks up nodes in _entityMap.
        final QA graph = new QA();
        _graphView.A(graph);
        addEntities(table);
        addLinks(table);
        // The listener is added after the table's links are loaded, so those edges keep their own
        // index strings. Only edges drawn later get a generated name.
        graph.A(new __()
        {

            @Override
            public void onGraphEvent(C e)
            {
                // 1 is the edge creation event type
                if(e.C() == 1)
                {
                    H edge = (H) e.A();
                    graph.A(edge, getNextName(graph));
                }
            }
        });
        layoutGraph(false);
        // Deferred with invokeLater, so the zoom runs after events already queued on the event
        // thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                zoomToFit();
            }
        });
    }

    /**
     * Counts up from 1 and returns the first decimal string that no edge already carries. With
     * edges "1", "2" and "4" it returns "3". Each try scans every edge.
     */
    private String getNextName(QA graph)
    {
        String name = null;
        int i = 0;
        do
        {
            i++;
            String next = Integer.toString(i);
            H edge = getEdge(graph, next);
            if(edge == null)
            {
                name = next;
            }
        }
        while(name==null);
        
        return name;
    }

    /**
     * Linear scan that returns the first edge whose graph.Y value equals index, or null if no edge
     * matches.
     */
    private H getEdge(QA graph, String index)
    {
        Z ec = graph.É();
        while(ec.ok())
        {
            H edge = ec.edge();
            if(index.equals(graph.Y(edge)))
            {
                return edge;
            }
            ec.next();
        }
        return null;
    }
    
    private void addEntities(TabularGraph table)
    {
        QA graph2D = _graphView.H();
        List<TabularGraphEntity> entities = table.getEntities();
        _entityMap = new HashMap<TabularGraphEntity, Y>();
        // The realizer from create() is handed to graph2D before any node is made. The cast below
        // relies on each new node carrying a ConnectivityNodeRealizer.
        graph2D.B(ConnectivityNodeRealizer.create());
        int i = 0;
        for (TabularGraphEntity entity : entities)
        {
            // Incremented before use, so the first entity shows index 1, matching the default link
            // numbering in the controller.
            i++;
            Y node = graph2D.Ë();
            ConnectivityNodeRealizer ir = (ConnectivityNodeRealizer)graph2D.f(node);
            ir.setUserData(entity);
            ir.setEntityIndex(i);
            // The node text is the entity's column headers from getEntityName.
            graph2D.A(node, getEntityName(table, entity));
            _entityMap.put(entity, node);
        }
    }
    
    private void addLinks(TabularGraph table)
    {
        QA graph2D = _graphView.H();
        List<TabularGraphLink> links = table.getLinks();
        _linkMap = new HashMap<TabularGraphLink, H>();
        // The edge realizer is handed over before the loop, as the node realizer is for nodes.
        graph2D.A(createEdgeRealizer());
        
        for (TabularGraphLink link : links)
        {
            H edge = graph2D.A(_entityMap.get(link.getSource()), _entityMap.get(link.getTarget()));
            // The link index is stored as a decimal string. getLinksAdded parses it back, and
            // getNextName skips it.
            graph2D.A(edge, Integer.toString(link.getIndex()));
            _linkMap.put(link, edge);
        }
    }
    
    /**
     * The line and label both use the manual link colour. Selection colour and stroke are set
     * through static methods on q.
     */
    private q createEdgeRealizer()
    {
        q er = new NakedEdgeRealizer();
        er.setSourceArrow(D.X);
        er.setSmoothedBends(true);
        er.setTargetArrow(D.f);
        er.setLineColor(ElneroLinkSpec.getDefaultManualLinkColor());
        er.getLabel().setTextColor(ElneroLinkSpec.getDefaultManualLinkColor());
        q.setSelectionColor(NodeRealizerSettings.getDefault().getLinkSelectionColor());
        q.setSelectionStroke(dA.D);
        
        return er;
    }

    /**
     * Joins the headers of the entity's columns with ", " and cuts the result to 20 characters
     * plus "...". Columns {0, 2} with headers "Name", "Phone", "Email" give "Name, Email". A
     * 25-character result becomes its first 20 characters followed by "...".
     */
    private String getEntityName(TabularGraph table, TabularGraphEntity entity)
    {
        StringBuilder sb = new StringBuilder();
        String[] columnHeaders = table.getColumnNames();
        int[] columns = entity.getColumns();
        for (int i : columns)
        {
            if(i != columns[0])
            {
                sb.append(", ");
            }
            sb.append(columnHeaders[i]);
        }

        String name = sb.toString();
        int maxLength = 20;
        if(name.length() > maxLength)
        {
            name = name.substring(0, maxLength) + "...";
        }

        return name;
    }

    /**
     * Each mapped link whose edge is no longer among the view's edges is returned and dropped from
     * _linkMap, so a second call returns an empty list. iterator.remove is used because removing
     * through the map itself during iteration would throw ConcurrentModificationException.
     */
    public List<TabularGraphLink> getLinksRemoved()
    {
        List<TabularGraphLink> removed = new ArrayList<TabularGraphLink>();
        A edges = _graphView.H().è();
        Iterator<Map.Entry<TabularGraphLink, H>> iterator = _linkMap.entrySet().iterator();
        while(iterator.hasNext())
        {
            Map.Entry<TabularGraphLink, H> entry = iterator.next();
            if(!edges.contains(entry.getValue()))
            {
                removed.add(entry.getKey());
                iterator.remove();
            }
        }
        
        return removed;
    }

    /**
     * Each edge with no entry in _linkMap becomes a new DefaultTabularGraphLink. Its ends are
     * resolved back to entities through _entityMap, and its index is parsed from the edge's
     * decimal string given by getNextName. The new link is put into _linkMap, so later calls do
     * not report it again.
     */
    public List<TabularGraphLink> getLinksAdded()
    {
        List<TabularGraphLink> links = new ArrayList<TabularGraphLink>();
        QA graph = _graphView.H();
        Z edges = graph.É();
        while(edges.ok())
        {
            H edge = edges.edge();
            TabularGraphLink tgl = getLink(edge );
            if(tgl == null)
            {
                TabularGraphEntity source = getEntity(edge.X());
                TabularGraphEntity target = getEntity(edge.V());
                DefaultTabularGraphLink dtgl = new DefaultTabularGraphLink(source, target);
                dtgl.setIndex(Integer.parseInt(graph.Y(edge)));
                links.add(dtgl);
                _linkMap.put(dtgl,edge);
            }
            edges.next();
        }
        
        return links;
    }

    /**
     * Reverse lookup by linear scan, with null meaning the edge came from the user rather than the
     * table.
     */
    private TabularGraphLink getLink(H edge)
    {
        for(Map.Entry<TabularGraphLink, H> entry : _linkMap.entrySet())
        {
            if(edge.equals(entry.getValue()))
            {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Reverse lookup in _entityMap by linear scan. It returns null for a node that was not created
     * by addEntities.
     */
    private TabularGraphEntity getEntity(Y node)
    {
        for(Map.Entry<TabularGraphEntity, Y> entry : _entityMap.entrySet())
        {
            if(node.equals(entry.getValue()))
            {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * A new layouter is built on every call. It is shared by the animated and direct paths of
     * layoutGraph.
     */
    private l getLayouter()
    {
        dalrarel.A.G.G.C coreLayouter = new dalrarel.A.G.G.C();
        coreLayouter.D((byte) 1);
        dalrarel.A.G.S layouter = new dalrarel.A.G.S();
        layouter.setCoreLayouter(coreLayouter);
        layouter.Ģ(true);
        layouter.Ñ(600.0);
        return layouter;
    }

    private void layoutGraph(boolean animated)
    {
        // The animated path, used by the layout button, runs through vle with a morpher that keeps
        // the zoom factor and does not smooth the view transform. The direct path, used when the
        // graph is loaded, applies the layouter straight to the view's graph.
        if(animated)
        {
            // Do the layout
            OA vcLayoutMorpher = new OA();
            vcLayoutMorpher.setSmoothViewTransform(false);
            vcLayoutMorpher.setKeepZoomFactor(true);
            BA vle = new BA((byte) 3);
            vle.setLayoutMorpher(vcLayoutMorpher);
            vle.doLayout(_graphView, getLayouter());
        }
        else
        {
            JA glc = new JA(getLayouter());
            glc.doLayout(_graphView.H());
        }
    }
    
    /**
     * Called after loading the graph, after the animated layout, and by the zoom button.
     */
    private void zoomToFit()
    {
        _graphView.Þ();
        _graphView.I();
    }

    /**
     * Toolbar with the layout and zoom buttons at the top, the graph view in the centre with a
     * preferred size of 500x200, and a titled help text at the bottom. Button texts, the help text
     * and the border title come from the bundle.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new JPanel();
        _layoutButton = new JButton();
        _zoomButton = new JButton();
        _graphViewPanel = new JPanel();
        jPanel2 = new JPanel();
        jTextArea1 = new JTextArea();

        setLayout(new BorderLayout());

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        _layoutButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/graph/table/io/resources/LayoutHierarchical.png")));
        _layoutButton.setText(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel._layoutButton.text"));
        _layoutButton.setPreferredSize(new Dimension(30, 25));
        _layoutButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _layoutButtonActionPerformed(evt);
            }
        });

        jPanel1.add(_layoutButton);

        _zoomButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/graph/table/io/resources/Zoom.png")));
        _zoomButton.setText(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel._zoomButton.text"));
        _zoomButton.setPreferredSize(new Dimension(30, 25));
        _zoomButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _zoomButtonActionPerformed(evt);
            }
        });

        jPanel1.add(_zoomButton);

        add(jPanel1, BorderLayout.NORTH);

        _graphViewPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        _graphViewPanel.setPreferredSize(new Dimension(500, 200));
        _graphViewPanel.setLayout(new BorderLayout());
        add(_graphViewPanel, BorderLayout.CENTER);

        jPanel2.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel.jPanel2.border.title")));
        jPanel2.setLayout(new BorderLayout());

        jTextArea1.setBackground(SystemColor.control);
        jTextArea1.setColumns(20);
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(2);
        jTextArea1.setText(NbBundle.getMessage(ConnectivityPanel.class, "ConnectivityPanel.jTextArea1.text"));
        jTextArea1.setWrapStyleWord(true);
        jPanel2.add(jTextArea1, BorderLayout.CENTER);

        add(jPanel2, BorderLayout.SOUTH);
    }//GEN-END:initComponents

    private void _layoutButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event__layoutButtonActionPerformed
    {//GEN-HEADEREND:event__layoutButtonActionPerformed
        // A fresh layout can move nodes out of view, so the view is fitted again afterwards.
        layoutGraph(true);
        zoomToFit();
    }//GEN-LAST:event__layoutButtonActionPerformed

    private void _zoomButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event__zoomButtonActionPerformed
    {//GEN-HEADEREND:event__zoomButtonActionPerformed
        zoomToFit();
    }//GEN-LAST:event__zoomButtonActionPerformed



    /**
     * Edge realizer whose bend, highlighted-bend and port painting are empty overrides, so only
     * the line, arrows and label are drawn. createCopy returns the same subclass, so copies made
     * by the graph keep this behaviour.
     */
    private static class NakedEdgeRealizer extends q
    {
        public NakedEdgeRealizer()
        {
            super();
        }
        
        private NakedEdgeRealizer(o realizer)
        {
            super(realizer);
        }
        
        @Override
        public o createCopy(o r)
        {
            return new NakedEdgeRealizer(r);
        }
        
        @Override
        protected void paintBends(Graphics2D arg0)
        {
        }

        @Override
        protected void paintHighlightedBends(Graphics2D arg0)
        {
        }

        @Override
        protected void paintPorts(Graphics2D arg0)
        {
        }
        
    }
    
}
