/*
 * A Swing panel for editing machine code. It combines a text editor, a toolbar with format,
 * comment and compile actions, a tree of transform servers and their transforms filtered by input
 * entity type, and a compilation output pane that can be collapsed. The constructor lays
 * everything out after initComponents, fills the type combo, and installs a root node built from
 * this control. Picking a type in the combo rebuilds the tree. A repeating timer then re-expands
 * the server nodes that were open before, once their loading placeholders are gone. Compilation
 * output goes through a NetBeans InputOutput whose container provider places the output component
 * in the bottom half of the message split.
 */
package com.dalnono.elnero.automation.view.editor;

import com.dalnono.elnero.automation.CompilationException;
import com.dalnono.elnero.automation.MachineCompilation;
import com.dalnono.elnero.automation.MachineCompiler;
import com.dalnono.elnero.automation.MachineCompilerOptions;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.transform.manager.nodes.TransformProperties;
import com.dalnono.elnero.typing.descriptor.TypeSpecDisplayNameComparator;
import com.dalnono.elnero.util.ui.components.LabelWithBackground;
import com.dalnono.elnero.util.ui.components.ElneroSpecComboRenderer;
import com.dalnono.elnero.util.ui.outline.OutlineViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.IOColorPrint;
import org.openide.windows.IOContainer;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

public class MachineEditorControl extends javax.swing.JPanel implements ExplorerManager.Provider
{
    /**
     * Created by EditorHelper in the constructor and also handed to InsertTextAction, so text
     * inserted elsewhere lands in this editor.
     */
    private JEditorPane _editor;
    private OutlineViewPanel _view = new OutlineViewPanel("Transforms");
    private ExplorerManager _explorer = new ExplorerManager();
    private InputOutput _io;
    private SingleIOControl _ioControl;
    /**
     * A value of -1 means the user has never collapsed the pane, so restoreMessages falls back to
     * a proportional split.
     */
    private int _lastDividerLocation = -1;
    /**
     * True while the message split divider is pushed to its far end, hiding the output.
     */
    private boolean _collapsed;
    /**
     * Holds the string "<Any>" first, then ElneroEntitySpec items. TasNode reads the current
     * selection through getSelectedOption to decide which transforms to list.
     */
    private final JComboBox _types;

    /**
     * Stays null until the first filter change. It is stopped before being replaced, so at most
     * one timer polls the tree at a time.
     */
    private Timer _waitTimer = null;
    /**
     * Display names of the top-level nodes that were expanded when the filter last changed. Names
     * are used because the tree is rebuilt with new node objects.
     */
    private List<String> _expandedNodes;
    
    public MachineEditorControl()
    {
        // Must run first: it creates _toolbar, _mainPanel, _transformPanel and the split panes
        // used below.
        initComponents();
        
        _editor = EditorHelper.createEditingComponent();
        InsertTextAction.setEditor(_editor);
        JScrollPane scroll = new JScrollPane(_editor);
        _toolbar.add(EditorHelper.getFormatAction(_editor));
        _toolbar.add(EditorHelper.getToggleCommentAction(_editor));
        _toolbar.addSeparator();
        _toolbar.add(new CompileAction());
        _toolbar.setFloatable(false);
        
        _mainPanel.add(scroll, BorderLayout.CENTER);
        
        // Shows one property column besides the tree. Column 1 is that input-constraint column,
        // since column 0 of an Outline is the tree itself.
        _view.getView().setProperties(new Node.Property[]{new TransformProperties.InputConstraint(Node.EMPTY)});
        _view.getView().getOutline().getColumnModel().getColumn(1).setPreferredWidth(40);
        _view.removeFromToolbarLeft();
        _view.addToToolbarRight(Box.createHorizontalGlue());

        JPanel centrePanel = new JPanel(new GridBagLayout());
        LabelWithBackground filterLabel = new LabelWithBackground("Filter by input:");
        GridBagConstraints bc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 2, 1, 0), 5, 0);
        centrePanel.add(filterLabel, bc); 
        _types = new JComboBox<>();
        _types.setRenderer(new ElneroSpecComboRenderer());
        // Runs after _types exists, because it reads the selection. It runs before the item
        // listener is added, so this first fill selects "<Any>" without triggering a tree rebuild.
        updateTypes();
        bc = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 0, 1, 2), 30, 0);
        centrePanel.add(_types, bc);
        bc = new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(1, 0, 0, 0), 0, 0);
        centrePanel.add(_view, bc);
        
        _transformPanel.add(centrePanel, BorderLayout.CENTER);
        
        // Caps the size at 1200x600 but keeps a 200 px margin on smaller screens. For example,
        // usable bounds of 1366x768 give 1166 wide and 568 high, and the divider at 1166 - 250 =
        // 916 leaves 250 px for the transform panel.
        int preferredHeight = Math.min(600, Utilities.getUsableScreenBounds().height - 200);
        int preferredWidth = Math.min(1200, Utilities.getUsableScreenBounds().width - 200);
        _view.getView().setAllowedDragActions(DnDConstants.ACTION_COPY_OR_MOVE);
        // Replaces the fixed 670 set in initComponents.
        _mainSplit.setDividerLocation(preferredWidth - 250);
        _mainSplit.setPreferredSize(new Dimension(preferredWidth, preferredHeight));

        // With the asynchronous flag set to true, the factory computes its children on a
        // background thread and shows a wait node until they are ready.
        Node root = new AbstractNode(Children.create(new AllTasesChildFactory(this), true));
        _explorer.setRootContext(root);
        
        // Needed because `this` inside the anonymous listener refers to the listener, not to the
        // panel.
        final MachineEditorControl thisForAnon = this;
        _types.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one, so reacting only to SELECTED rebuilds the tree once.
                if(event.getStateChange() == ItemEvent.SELECTED)
                {
                    // Stops a timer still polling the previous tree, so it does not expand nodes
                    // using the names about to be overwritten.
                    if(_waitTimer != null)
                    {
                        _waitTimer.stop();
                    }

                    //Save what nodes are expanded
                    _expandedNodes = new ArrayList<>();
                    // The expanded state must be read before the root is replaced, because the old
                    // nodes are dropped with it.
                    Node[] nodes = _explorer.getRootContext().getChildren().getNodes();
                    for(Node node : nodes)
                    {
                        if(_view.getView().isExpanded(node)) {
                            _expandedNodes.add(node.getDisplayName());
                        }
                    }

                    // Update tas list and transform defs for the new filter selection
                    _explorer.setRootContext(new AbstractNode(Children.create(new AllTasesChildFactory(thisForAnon), true)));
                    
                    //Create a timer to check when the node is actually fully loaded.
                    //Then if the original node had it expanded, then expand it.
                    _waitTimer = new Timer(50, new WaitTimerListener());
                    // Fires every 50 ms until a tick finds no loading placeholder among the
                    // top-level nodes.
                    _waitTimer.setRepeats(true);
                    _waitTimer.start();
                }
            }
        });

        _ioControl = new SingleIOControl();
        _messageSplit.setBottomComponent(_ioControl);
        // Wrapping CompilationIOProvider in an IOContainer makes the output component live inside
        // this panel rather than in a separate output window.
        IOContainer container = IOContainer.create(new CompilationIOProvider());
        // The collapse action is passed as the output's toolbar action. The output implementation
        // hands it to the container through setToolbarActions, which puts it on _ioControl's
        // toolbar.
        _io = IOProvider.getDefault().getIO("Compilation Output", new Action[]{new CollapseMessagesAction()}, container);
        _lastDividerLocation = -1;
        // Integer.MAX_VALUE is clamped by JSplitPane to its maximum, so the pane starts hidden.
        // With _lastDividerLocation at -1, the first restore uses the 0.7 proportion.
        _messageSplit.setDividerLocation(Integer.MAX_VALUE);
        _collapsed = true;
    }
    
    /**
     * On each tick it walks the top-level nodes in order. It stops at the first loading
     * placeholder, and expands every earlier node whose name was recorded as expanded. Nodes
     * before the placeholder may be expanded again on later ticks.
     */
    private class WaitTimerListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e) {
            boolean finishedLoading = true;

            Node[] nodes = _explorer.getRootContext().getChildren().getNodes();
            for (Node node : nodes) {
                String displayName = node.getDisplayName();
                // The match is on the exact display name, so a loading node with any other text
                // counts as loaded and the timer stops early.
                if("Getting TAS information...".equals(displayName))
                {
                    finishedLoading = false;
                    break;
                }
                else
                {
                    if(_expandedNodes.contains(node.getDisplayName())) {
                        _view.getView().expandNode(node);
                    }
                }
            }

            // Also true when the root has no children at all, so the timer never runs forever on
            // an empty tree.
            if(finishedLoading) {
                _waitTimer.stop();
            }
        }
    }
    
    private void collapseMessages()
    {
        // The current position is saved so that restoreMessages can return to it.
        _lastDividerLocation = _messageSplit.getDividerLocation();
        _messageSplit.setDividerLocation(Integer.MAX_VALUE);
        _collapsed = true;
    }
    
    /**
     * The divider moves only when the pane is collapsed, so a select while it is already open
     * keeps the user's position. If nothing was saved, 0.7 gives the editor 70 percent of the
     * height.
     */
    private void restoreMessages()
    {
        if(_collapsed)
        {
            if(_lastDividerLocation < 0)
            {
                _messageSplit.setDividerLocation(0.7);
            }
            else
            {
                _messageSplit.setDividerLocation(_lastDividerLocation);
            }
        }
        _collapsed = false;
    }

    /**
     * The outline view inside this panel finds its manager by asking its ancestors for an
     * ExplorerManager.Provider, so this is what binds the tree to _explorer.
     */
    @Override
    public ExplorerManager getExplorerManager()
    {
        return _explorer;
    }
    
    /** Creates and lays out the form's components.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        _mainSplit = new JSplitPane();
        _transformPanel = new JPanel();
        jLabel1 = new JLabel();
        _messageSplit = new JSplitPane();
        _mainPanel = new JPanel();
        _toolbar = new JToolBar();

        setLayout(new BorderLayout());

        _mainSplit.setDividerLocation(670);

        _transformPanel.setLayout(new BorderLayout());

        jLabel1.setText(NbBundle.getMessage(MachineEditorControl.class, "MachineEditorControl.jLabel1.text")); // NOI18N
        jLabel1.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
        _transformPanel.add(jLabel1, BorderLayout.NORTH);

        _mainSplit.setRightComponent(_transformPanel);

        _messageSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);

        _mainPanel.setLayout(new BorderLayout());
        _messageSplit.setLeftComponent(_mainPanel);

        _mainSplit.setLeftComponent(_messageSplit);

        add(_mainSplit, BorderLayout.CENTER);

        _toolbar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getLookAndFeelDefaults().getColor("darculaMod.borderColor")));
        _toolbar.setRollover(true);
        add(_toolbar, BorderLayout.NORTH);
    }// </editor-fold>//GEN-END:initComponents
    
    public void setText(String s)
    {
        _editor.setText(s);
        // Moves the caret to the start so the view shows the top of the text rather than the end.
        _editor.setCaretPosition(0);
    }
    
    public String getText()
    {
        return _editor.getText();
    }
    
    /**
     * Read-only mode also hides the toolbar and the transform tree, so neither compiling nor the
     * transform list is offered.
     */
    public void setReadOnly(boolean ro)
    {
        _editor.setEditable(!ro);
        _toolbar.setVisible(!ro);
        _transformPanel.setVisible(!ro);
    }
    
    /**
     * Prints progress to the embedded output. On failure it prints the compiler message in the
     * theme's red and rethrows. If printing throws IOException, the exception is logged and
     * whatever compilation had been assigned is returned, which is null if the failure came before
     * compiling.
     */
    public MachineCompilation compileMachine() throws CompilationException
    {
        MachineCompilation compilation = null;
        try
        {
            _io.select();
            IOColorPrint.print(_io, "Compiling machine...\n", Color.black);
            try
            {
                compilation = MachineCompiler.getDefault().compile(getText(), MachineCompilerOptions.DEFAULT);
                IOColorPrint.print(_io, "Success\n", new Color(34, 177, 76));
            }
            catch(CompilationException ce)
            {
                IOColorPrint.print(_io, ce.getMessage() + "\n", UIManager.getLookAndFeelDefaults().getColor("7-red"));
                throw ce;
            }
        }
        catch(IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return compilation;
    }

    /**
     * Collects the distinct type names of all registered entity specs and resolves each back to a
     * spec. The specs are sorted and listed after "<Any>". For example, specs with type names A, B
     * and A give the set {A, B}, which becomes three entries: "<Any>", then A and B in
     * display-name order.
     */
    private void updateTypes(){
        Object selected = getSelectedOption();

        Set<String> types = new HashSet<>();
        EntityRegistry entities = EntityRegistry.getDefault();
        Collection<ElneroEntitySpec> allSpecs = entities.getAll();
        ElneroEntitySpec[] entityArray = allSpecs.toArray(
                new ElneroEntitySpec[allSpecs.size()]);

        for (ElneroEntitySpec spec : entityArray)
        {
            types.add(spec.getTypeName());
        }

        List<ElneroEntitySpec> specs = getSortedSpecs(entities, types);

        Object[] all = new Object[specs.size() + 1];
        all[0] = "<Any>";

        // Pre-increment puts the first spec at index 1, right after "<Any>".
        int i = 0;

        for(ElneroEntitySpec spec : specs) {
            all[++i] = spec;
        }

        setOptions(all);
        // The previous selection is restored only if an equal item is still present. Otherwise the
        // index 0 selection made by setOptions, which is "<Any>", stays.
        for(Object option : all)
        {
            if(option.equals(selected)) {
                setSelectedOption(selected);
                break;
            }
        }
    }

    /**
     * Type names with no registered spec are dropped. The order comes only from
     * TypeSpecDisplayNameComparator, so the iteration order of the input set does not matter.
     */
    public static List<ElneroEntitySpec> getSortedSpecs(EntityRegistry entities, Set<String> types){
        List<ElneroEntitySpec> list = new ArrayList<>();
        for(String typeName : types){
            ElneroEntitySpec spec = entities.get(typeName);
            if (spec != null)
                list.add(spec);
        }
        Collections.sort(list, new TypeSpecDisplayNameComparator());
        return list;
    }

    public Object getSelectedOption(){
        return _types.getSelectedItem();
    }
    
    public void setSelectedOption(Object o){
        _types.setSelectedItem(o);
    }
    
    /**
     * Returns a snapshot of the combo items in display order.
     */
    public Object[] getOptions(){
        Object[] result = new Object[_types.getItemCount()];
        for (int i = 0; i < result.length; i++)
            result[i] = _types.getItemAt(i);
        
        return result;
    }
    
    /**
     * Replaces every item and selects the first. An empty array leaves the combo with nothing
     * selected, which getSelectedType would then treat like "<Any>".
     */
    public void setOptions(Object[] options){
        _types.removeAllItems();
        for(Object option : options)
            _types.addItem(option);
        
        if (options.length > 0)
            _types.setSelectedIndex(0);
    }
    
    /**
     * The CompilationException is swallowed here because compileMachine has already printed its
     * message to the output pane.
     */
    private class CompileAction extends AbstractAction
    {
        public CompileAction()
        {
            super("Compile", new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/automation/resources/Tick.png")));
            putValue(SHORT_DESCRIPTION, "Compile the machine code");
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                compileMachine();
            }
            catch(CompilationException ce)
            {
            }
        }
    }
    
    /**
     * Container for the compilation output. It swaps the output component into _ioControl and
     * reopens the collapsed pane when the output is selected. Window-level requests such as open,
     * activate, title and icon are ignored, because the output lives inside this panel.
     */
    private class CompilationIOProvider implements  IOContainer.Provider
    {
        public void open()
        {
        }

        public void requestActive()
        {
        }

        public void requestVisible()
        {
        }

        public boolean isActivated()
        {
            return false;
        }

        public void add(JComponent comp, IOContainer.CallBacks callbacks)
        {
            // The callbacks are not kept; only the component is shown.
            _ioControl.setMainComponent(comp);
        }

        public void remove(JComponent comp)
        {
            _ioControl.setMainComponent(null);
        }

        public void select(JComponent comp)
        {
            restoreMessages();
        }

        public JComponent getSelected()
        {
            return _ioControl.getMainComponent();
        }

        public void setTitle(JComponent comp, String name)
        {
        }

        public void setToolTipText(JComponent comp, String text)
        {
        }

        public void setIcon(JComponent comp, Icon icon)
        {
        }

        public void setToolbarActions(JComponent comp, Action[] toolbarActions)
        {
            _ioControl.setActions(toolbarActions);
        }

        public boolean isCloseable(JComponent comp)
        {
            return true;
        }

    }
    
    /**
     * Offered on the output's own toolbar. It saves the divider position before hiding the pane,
     * so the next restore returns to it.
     */
    private class CollapseMessagesAction extends AbstractAction
    {
        public CollapseMessagesAction()
        {
            super("Collapse", new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/automation/resources/Collapse.png")));
            
            putValue(SHORT_DESCRIPTION, "Collapse this output window");
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            collapseMessages();
        }

    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel _mainPanel;
    private JSplitPane _mainSplit;
    private JSplitPane _messageSplit;
    private JToolBar _toolbar;
    private JPanel _transformPanel;
    private JLabel jLabel1;
    // End of variables declaration//GEN-END:variables
    
}
