/*
 * Builds a vertical strip of toggle buttons for picking a layout mode, locking layouting to new
 * entities only, and switching incremental layouting, and reports user choices as property changes
 * on itself. The four standard mode buttons share a ButtonGroup so at most one is on. The
 * interactive organic button sits outside that group; switching it on clears the group and
 * remembers the previous mode, and switching it off restores that mode. The incremental button
 * mirrors IncrementalLayoutSettings for the type of the graph passed to setGraph, through a
 * settings listener that exists only between addNotify and removeNotify.
 */
package com.dalnono.elnero.layout.view;

import com.dalnono.elnero.layout.IncrementalLayoutSettings;
import com.dalnono.elnero.ui.graph.GraphType;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;
import com.dalnono.elnero.util.ui.components.LeftAlignedToggleButton;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

import org.openide.util.ImageUtilities;

import dalrarel.A.J.SA;

/**
 * Vertical toolbar with the layout mode buttons.
 */
public class LayoutViewToolbar extends JToolBar {
    /**
     * Fired when the lock button is clicked, with boolean old and new values, where the new value
     * is isLayoutAll.
     */
    public static final String PROP_ALL_OR_NEW = "layoutAllOrNewChanged"; //NOI18N
    /**
     * Fired with a null old value, which makes PropertyChangeSupport deliver it even when the mode
     * is unchanged.
     */
    public static final String PROP_LAYOUT_MODE = "layoutModeChanged"; //NOI18N
    
    /**
     * Holds only the BLOCK, HIERARCHICAL, CIRCULAR and ORGANIC buttons, so the interactive organic
     * button can be on while the group is empty.
     */
    private final ButtonGroup _modeButtonGroup;
    private final JToggleButton _allOrNewButton;
    private final JToggleButton _incrementalButton;
    private final JToggleButton _interactiveOrganicButton;
    /**
     * Every mode button in creation order, with interactive organic last; getLayoutMode relies on
     * this order so that a selected grouped button is reported before the interactive one.
     */
    private final List<JToggleButton> _modeButtons;
    private SA _graph;
    private IncrementalListener _incrementalListener;
    /**
     * Mode restored when interactive organic is switched off; it starts as BLOCK and is replaced
     * each time interactive organic is switched on while a grouped mode is selected.
     */
    private LayoutMode _oldMode = LayoutMode.BLOCK;
    
    /**
     * When hideOnceOffButtons is true, the lock, incremental and four grouped buttons are still
     * built and tracked in _modeButtons but not added, so only the interactive organic button
     * shows. No mode button starts selected, so getLayoutMode returns null until one is chosen.
     */
    public LayoutViewToolbar(boolean hideOnceOffButtons) {
        this._modeButtonGroup = new ButtonGroup();
        this._modeButtons = new ArrayList<JToggleButton>();
        
        setOrientation(JToolBar.VERTICAL);
        Dimension d = new Dimension(10, 10);
        setMinimumSize(d);
        setBorder(new EmptyBorder(0, 0, 0, 0));
        setMargin(new Insets(0, 0, 0, 0));

        // Selected means locked, so isLayoutAll is the inverse of this button's selection.
        _allOrNewButton = new LeftAlignedToggleButton();
        _allOrNewButton.setIcon(ImageUtilities.loadImageIcon("com/dalnono/elnero/layout/resources/Unlocked.png", false));
        _allOrNewButton.setSelectedIcon(ImageUtilities.loadImageIcon("com/dalnono/elnero/layout/resources/Locked.png", false));
        _allOrNewButton.addActionListener(new AllOrNewButtonListener());
        _allOrNewButton.setToolTipText("Locks/unlocks the layouting. When locked, the layouting will only be done on new entities; existing entities will remain in place.");
        _allOrNewButton.setFocusPainted(false);
        _allOrNewButton.setFocusable(false);
        if(!hideOnceOffButtons)
            add(_allOrNewButton);
        
        _incrementalButton = new LeftAlignedToggleButton();
        _incrementalButton.setIcon(ImageUtilities.loadImageIcon("com/dalnono/elnero/layout/resources/IncrementalNo.png", false));
        _incrementalButton.setSelectedIcon(ImageUtilities.loadImageIcon("com/dalnono/elnero/layout/resources/IncrementalYes.png", false));
        _incrementalButton.addActionListener(new IncrementalButtonListener());
        _incrementalButton.setToolTipText("<html>Toggle between full or incremental layouting when transforms return.<br>" +
                "Incremental layouting reduces the distances that nodes move during a layout when there are more than 60 nodes in the graph.<br>" +
                "Incremental layouting only works for the Block and Hierarchic layouts.</html>");
        _incrementalButton.setFocusPainted(false);
        _incrementalButton.setFocusable(false);
        _incrementalButton.setEnabled(true);
        if(!hideOnceOffButtons)
            add(_incrementalButton);

        LayoutButtonListener toggleListener = new LayoutButtonListener();
        addLayoutMode(LayoutMode.BLOCK, toggleListener, _modeButtonGroup, hideOnceOffButtons);
        addLayoutMode(LayoutMode.HIERARCHICAL, toggleListener, _modeButtonGroup, hideOnceOffButtons);
        addLayoutMode(LayoutMode.CIRCULAR, toggleListener, _modeButtonGroup, hideOnceOffButtons);
        addLayoutMode(LayoutMode.ORGANIC, toggleListener, _modeButtonGroup, hideOnceOffButtons);
        
        // A null group and a false hide flag make this button independent of the grouped ones and
        // always visible.
        _interactiveOrganicButton = addLayoutMode(LayoutMode.INTERACTIVE_ORGANIC, toggleListener, null, false);
    }
    
    @Override
    public void addSeparator() {
        // The requested x is replaced by 0, so in this vertical toolbar the separator always
        // starts at the left edge.
        Separator s = new Separator(null) {
            @Override
            public void setBounds(int x, int y, int width, int height) {
                super.setBounds(0, y, width, height);
            }
        };
        s.setBorder(new EmptyBorder(0, 0, 0, 0));
        s.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        add(s);
    }

    /**
     * Resyncs the incremental button at once for the new graph's type; with a null graph the
     * button is left as it was.
     */
    public void setGraph(SA graph) {
        this._graph = graph;
        updateIncremental();
    }

    /**
     * The settings listener is registered only while the toolbar is displayable; the resync here
     * picks up setting changes made while it was not.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        _incrementalListener = new IncrementalListener();
        IncrementalLayoutSettings.getDefault().addPropertyChangeListener(_incrementalListener);
        updateIncremental();
    }

    /**
     * Unregisters the listener added in addNotify, so the two calls must come in pairs.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        IncrementalLayoutSettings.getDefault().removePropertyChangeListener(_incrementalListener);
        _incrementalListener = null;
    }
    
    /**
     * The mode name builds the icon path with spaces removed (a name "Foo Bar" gives
     * LayoutFooBar.png). It also forms the tooltip and becomes the action command that
     * LayoutMode.getMode and setLayoutMode match against.
     */
    private JToggleButton addLayoutMode(LayoutMode mode, LayoutButtonListener toggleListener, ButtonGroup theModeButtonGroup, boolean hideOnceOffButtons) {
        String name = mode.getName();
        JToggleButton toggleButton = new LeftAlignedToggleButton();
        toggleButton.setIcon(ImageUtilities.loadImageIcon("com/dalnono/elnero/layout/resources/Layout" + name.replaceAll(" ", "") + ".png", false));
        String tooltip = "Set layout mode to " + name;
        toggleButton.setToolTipText(tooltip);
        toggleButton.setFocusPainted(false);
        toggleButton.setActionCommand(name);
        toggleButton.addActionListener(toggleListener);
        toggleButton.setFocusable(false);
        if(theModeButtonGroup != null)
            theModeButtonGroup.add(toggleButton);
        if(!hideOnceOffButtons)
            add(toggleButton);
        _modeButtons.add(toggleButton);
        return toggleButton;
    }
    
    /**
     * The flag is inverted because selected means new entities only. setSelected does not produce
     * an ActionEvent, so no PROP_ALL_OR_NEW is fired.
     */
    public void setLayoutAll(boolean layoutAll){
        _allOrNewButton.setSelected(!layoutAll);
    }
    
    public boolean isLayoutAll(){
        return !_allOrNewButton.isSelected();
    }
    
    /**
     * Selects the first button whose action command equals the mode's name, and through the group
     * this deselects the other grouped buttons. A mode with no match changes nothing, a null mode
     * throws NullPointerException, and no event is fired.
     */
    public void setLayoutMode(LayoutMode mode){
        for (JToggleButton button : _modeButtons) {
            if(mode.getName().equals(button.getActionCommand())){
                button.setSelected(true);
                break;
            }
        }
    }
    
    public LayoutMode getLayoutMode(){
        for (JToggleButton button : _modeButtons) {
            if(button.isSelected()){
                return LayoutMode.getMode(button.getActionCommand());
            }
        }
        return null;
    }

    /**
     * Does nothing if the button already has the requested state. Otherwise it applies the same
     * save-or-restore step as a click, and fires PROP_LAYOUT_MODE only when fireChange is true.
     */
    public void setInteractiveSelected(boolean selected, boolean fireChange) {
        if(selected != _interactiveOrganicButton.isSelected()){
            _interactiveOrganicButton.setSelected(selected);
            onInteractiveChanged();
            if(fireChange)
                firePropertyChange(PROP_LAYOUT_MODE, null, getLayoutMode());
        }
    }
    
    public boolean isInteractiveSelected(){
        return _interactiveOrganicButton.isSelected();
    }
    
    /**
     * On switch-on, getLayoutMode still sees the grouped selection, because grouped buttons are
     * checked first, so that mode is saved before the group is cleared. If no grouped button was
     * on, current is INTERACTIVE_ORGANIC and _oldMode keeps its earlier value.
     */
    private void onInteractiveChanged(){
        if(_interactiveOrganicButton.isSelected()){
            LayoutMode current = getLayoutMode();
            if(!LayoutMode.INTERACTIVE_ORGANIC.equals(current))
                _oldMode = current;
            _modeButtonGroup.clearSelection();
        }
        else{
            setLayoutMode(_oldMode);
        }
    }

    /**
     * Changes the button only when it differs from the setting stored for the graph's GraphType.
     * It uses setSelected, so IncrementalButtonListener is not triggered and the value is not
     * written back.
     */
    private void updateIncremental() {
        if(_graph != null) {
            boolean incremental = IncrementalLayoutSettings.getDefault().isIncremental(GraphType.getType(_graph));
            boolean selected = _incrementalButton.isSelected();
            if(incremental != selected) {
                _incrementalButton.setSelected(incremental);
            }
        }
    }
    
    private class LayoutButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            LayoutMode mode = LayoutMode.getMode(e.getActionCommand());
            // Incremental layouting is offered only for BLOCK and HIERARCHICAL; every other mode
            // disables the button.
            boolean enabled = mode == LayoutMode.BLOCK || mode == LayoutMode.HIERARCHICAL;
            _incrementalButton.setEnabled(enabled);
            
            // Swing has already toggled the clicked button, so for interactive organic its new
            // state decides between saving and restoring; a grouped click only needs the
            // interactive button turned off.
            if(LayoutMode.INTERACTIVE_ORGANIC.equals(mode))
                onInteractiveChanged();
            else
                _interactiveOrganicButton.setSelected(false);
            
            firePropertyChange(PROP_LAYOUT_MODE, null, getLayoutMode());
        }
    }
    
    private class AllOrNewButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            firePropertyChange(PROP_ALL_OR_NEW, !isLayoutAll(), isLayoutAll());
        }
    }
    
    private class IncrementalButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Without a graph there is no type to store the setting under, so the click changes
            // only the button.
            if(_graph != null) {
                IncrementalLayoutSettings.getDefault().setIncremental(GraphType.getType(_graph), _incrementalButton.isSelected());
            }
        }
    }
    
    private class IncrementalListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A change to any key resyncs the button for the current graph.
            updateIncremental();
        }
    }
}
