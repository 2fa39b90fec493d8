/*
 * Builds the dialog's table of entities to merge: each selected entity becomes a node shown in an
 * OutlineView with a primary-entity checkbox column and incoming and outgoing link counts. The
 * nodes are created once in the constructor, handed out by MergeChildFactory and wrapped in
 * MergeFilterNode, which strips their actions and adds PrimaryEntityProperty. That property reads
 * and writes the shared _primaryEntity field, so checking one row moves the primary and every
 * other row then reads false. A checkbox below the table holds the link-merge flag.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.OutlineView;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

public class MergeEntitiesPanel extends TopComponent implements ExplorerManager.Provider, Lookup.Provider {

    private final ExplorerManager _explorer;
    private final Lookup _lookup;
    private final AbstractNode _rootNode;
    private final MergeEntitiesPanel.MergeChildFactory _childFactory;
    private final List<Node> _nodes;
    /**
     * Entity currently chosen as primary; it starts as the first node's entity and is changed by
     * PrimaryEntityProperty or setPrimaryEntity.
     */
    private ElneroEntity _primaryEntity;
    private JCheckBox _mergeLinksCheckBox;
    private OutlineView _outlineView;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JTextArea jTextArea1;

    public MergeEntitiesPanel(GraphID graphID, Set<EntityID> entities) {
        _explorer = new ExplorerManager();
        _nodes = createNetBeansNodes(graphID, entities);
        // The first node in the set's iteration order becomes the default primary; an empty entity
        // set makes get(0) throw, so at least one entity is required.
        _primaryEntity = _nodes.get(0).getLookup().lookup(ElneroEntity.class);
        initComponents();
        _outlineView.getOutline().setRootVisible(false);
        // Column 0 is the tree column, so the three property columns sit at indices 1 to 3:
        // primary entity, incoming links, outgoing links.
        _outlineView.setPropertyColumns(
                PrimaryEntityProperty.NAME, PrimaryEntityProperty.HTML_DISPLAYNAME,
                "elnero.fixed.incominglinks", "<html><center>Incoming<br>Links</center></html>",
                "elnero.fixed.outgoinglinks", "<html><center>Outgoing<br>Links</center></html>"
        );

        _outlineView.setDragSource(false); //Prevent dragging nodes to other TCs
        TableColumnModel columns = _outlineView.getOutline().getColumnModel();
        // Each of the three property columns is capped at 70 pixels, which leaves the remaining
        // width to the entity column.
        TableColumn column = columns.getColumn(1);
        column.setMinWidth(20);
        column.setMaxWidth(70);
        column.setPreferredWidth(70);
        column = columns.getColumn(2);
        column.setMinWidth(20);
        column.setMaxWidth(70);
        column.setPreferredWidth(70);
        column = columns.getColumn(3);
        column.setMinWidth(20);
        column.setMaxWidth(70);
        column.setPreferredWidth(70);

        // Without this, the table rebuilds its columns from the model when the structure changes,
        // and the widths set above would be lost.
        _outlineView.getOutline().setAutoCreateColumnsFromModel(false);
        // The two-line HTML headers need extra height; the header viewport can be replaced, so the
        // height of 35 is applied again each time it changes.
        _outlineView.addPropertyChangeListener("columnHeader", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                JViewport columnHeader = _outlineView.getColumnHeader();
                if (columnHeader != null) {
                    columnHeader.setPreferredSize(new Dimension(0, 35));
                }
            }
        });

        AbstractAction emptyAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
        // Clipboard and delete keys are bound to a do-nothing action, so they cannot act on the
        // listed entity nodes.
        ActionMap map = this.getActionMap();
        map.put("copy-to-clipboard", emptyAction);
        map.put("cut-to-clipboard", emptyAction);
        map.put("paste-from-clipboard", emptyAction);
        map.put("delete", emptyAction);
        
        // The lookup carries the explorer's selected nodes and the action map above, and becomes
        // this component's lookup.
        _lookup = ExplorerUtils.createLookup(_explorer, map);
        associateLookup(_lookup);
        
        _childFactory = new MergeEntitiesPanel.MergeChildFactory();
        // Passing true lets the factory compute the children asynchronously.
        _rootNode = new AbstractNode(Children.create(_childFactory, true));
        _explorer.setRootContext(_rootNode);
    }

    public ElneroEntity getPrimaryEntity() {
        return _primaryEntity;
    }
    
    public void setPrimaryEntity(ElneroEntity entity) {
        _primaryEntity = entity;
    }
    
    public boolean isMergeLinks() {
        return _mergeLinksCheckBox.isSelected();
    }
    
    public void setMergeLinks(boolean mergeLinks) {
        _mergeLinksCheckBox.setSelected(mergeLinks);
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return _explorer;
    }

    @Override
    public Lookup getLookup() {
        return _lookup;
    }

    @Override
    protected void componentActivated() {
        // Explorer actions are turned on only while this component is active, and turned off again
        // when it is deactivated.
        ExplorerUtils.activateActions(_explorer, true);
    }

    @Override
    protected void componentDeactivated() {
        ExplorerUtils.activateActions(_explorer, false);
    }
    
    @Override
    public int getPersistenceType() {
        // The window system never saves this dialog panel between sessions.
        return TopComponent.PERSISTENCE_NEVER;
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        _outlineView = new org.openide.explorer.view.OutlineView("Entity");
        jTextArea1 = new javax.swing.JTextArea();
        jPanel1 = new javax.swing.JPanel();
        _mergeLinksCheckBox = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 0, 10));
        setLayout(new java.awt.BorderLayout());

        _outlineView.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        add(_outlineView, java.awt.BorderLayout.CENTER);

        jTextArea1.setEditable(false);
        jTextArea1.setColumns(20);
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(1);
        jTextArea1.setText(org.openide.util.NbBundle.getMessage(MergeEntitiesPanel.class, "MergeEntitiesPanel.jTextArea1.text")); // NOI18N
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 5, 0));
        jTextArea1.setOpaque(false);
        add(jTextArea1, java.awt.BorderLayout.NORTH);

        jPanel1.setLayout(new java.awt.BorderLayout());

        _mergeLinksCheckBox.setText(org.openide.util.NbBundle.getMessage(MergeEntitiesPanel.class, "MergeEntitiesPanel._mergeLinksCheckBox.text")); // NOI18N
        _mergeLinksCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanel1.add(_mergeLinksCheckBox, java.awt.BorderLayout.CENTER);

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getSize()-1f));
        jLabel1.setText(org.openide.util.NbBundle.getMessage(MergeEntitiesPanel.class, "MergeEntitiesPanel.jLabel1.text")); // NOI18N
        jPanel1.add(jLabel1, java.awt.BorderLayout.EAST);

        add(jPanel1, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>

    private List<Node> createNetBeansNodes(GraphID graphID, Set<EntityID> entities) {
        List<Node> nbNodes = new ArrayList<>();
        // A single cache instance is shared by every node built here.
        BulkQueryEntityCache cache = new BulkQueryEntityCache(graphID, entities);

        for (EntityID entity : entities) {
            nbNodes.add(new EntityNode(graphID, entity, cache));
        }
        return nbNodes;
    }

    private class MergeChildFactory extends ChildFactory<Node> {

        @Override
        protected boolean createKeys(List<Node> toPopulate) {
            // Hands out the nodes built in the constructor; returning true marks the key list as
            // complete.
            toPopulate.addAll(_nodes);
            return true;
        }

        @Override
        protected MergeEntitiesPanel.MergeFilterNode createNodeForKey(Node key) {
            return new MergeFilterNode(key);
        }
    }
    
    /**
     * Wraps each entity node, offers no actions so the rows have no context menu entries, and
     * appends the primary-entity property.
     */
    private class MergeFilterNode extends GraphFilterNode {

        public MergeFilterNode(Node original) {
            super(original);
        }

        @SuppressWarnings("override")
        @Override
        public SystemAction[] getActions() {
            return new SystemAction[0];
        }
        
        @Override
        public Node.PropertySet[] getPropertySets() {
            Node.PropertySet[] propertySets = super.getPropertySets();
            ((Sheet.Set)propertySets[0]).put(new PrimaryEntityProperty(this));
            return propertySets;
        }
    } 
    
    /**
     * Boolean property that backs the checkbox column.
     */
    private class PrimaryEntityProperty extends NodePropertySupport.ReadWrite{
        public static final String NAME = "PrimaryEntity";
        public static final String DISPLAYNAME = "Primary Entity";
        public static final String HTML_DISPLAYNAME = "<html><center>Primary<br>Entity</center></html>";
        
        public PrimaryEntityProperty(Node node) {
            super(node, NAME, Boolean.TYPE, DISPLAYNAME, "Primary entity selection");
        }

        @Override
        public Object getValue() throws IllegalAccessException, InvocationTargetException {
            // A row reads true when its node's entity equals the current primary.
            return node().getLookup().lookup(ElneroEntity.class).equals(_primaryEntity);
        }

        @Override
        public void setValue(Object val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Only a true value changes anything; unchecking a row is ignored, so the primary
            // moves only when another row is checked.
            if(val instanceof Boolean){
                Boolean primary = (Boolean) val;
                if(primary){
                    _primaryEntity = node().getLookup().lookup(ElneroEntity.class);
                }
            }
        }
    }
}
