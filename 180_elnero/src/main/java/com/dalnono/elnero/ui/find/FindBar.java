/*
 * Provides a search toolbar for a graph view. It holds a text field, an entity type drop-down and
 * two check boxes, and passes them to FindSupport.find when Find is clicked or Enter is pressed.
 * The invert button forwards to FindSupport.invertSelection. The close button or Escape only hides
 * the bar, which lets whoever added it react to the hide. Each time the bar is added to a showing
 * hierarchy, keyboard focus moves into the text field.
 */
package com.dalnono.elnero.ui.find;

import com.dalnono.elnero.ui.api.EntityRegistry;
import com.dalnono.elnero.ui.api.ElneroEntitySpec;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.openide.util.Lookup;
import org.openide.util.Utilities;

/**
 * Custom find toolbar for a graph view.
 * 
 */
class FindBar extends JToolBar implements ActionListener, KeyListener, AncestorListener{
    /**
     * Receives every search and invert request; the bar keeps no search state of its own, so each
     * search reads the current field, drop-down and check box values.
     */
    private FindSupport _support;
    private JTextField _field;
    private JCheckBox _includeInfo;
    private JCheckBox _includeFields;
    private JComboBox _types;
    /**
     * Static, so the icon is loaded once when the class loads and shared by every bar created
     * afterwards.
     */
    private static final Image INVERT_SELECTION = Utilities.loadImage("com/dalnono/elnero/ui/resources/FindInvert_16.png");
    
    public FindBar(FindSupport support){
        super();
        
        setLayout(new BorderLayout());

        _field = new JTextField(20);
        _includeInfo = new JCheckBox("Include display info");
        _includeFields = new JCheckBox("Include additional fields");
        
        _support = support;

        this.setAutoscrolls(true);
        this.setRollover(true);

        // The "close" action command is what actionPerformed checks to hide the bar instead of
        // searching.
        JButton close = new JButton(new ImageIcon(Utilities.loadImage("com/dalnono/elnero/ui/resources/close1.png")));
        close.addActionListener(this);
        close.setActionCommand("close");
        close.setBorder(BorderFactory.createEmptyBorder());
        close.setMaximumSize(new Dimension(10, 10));
        close.setAlignmentX(0.5f);
        close.setAlignmentY(0.5f);
        
        JButton find = new JButton("Find");
        JButton toggleSelection = new JButton(new ImageIcon(INVERT_SELECTION));
        
        find.addActionListener(this);
        find.setActionCommand("find");
        toggleSelection.addActionListener(this);
        toggleSelection.setActionCommand("toggleSelection");
        toggleSelection.setToolTipText("Invert the current selection");
        
        // Enter in the field fires an action whose command is neither "close" nor
        // "toggleSelection", so it falls into the search branch just like the Find button; the key
        // listener adds Escape handling.
        _field.addActionListener(this);
        _field.addKeyListener(this);
        
        FlowLayout layoutFlow = new FlowLayout();
        layoutFlow.setHgap(8);
        layoutFlow.setVgap(0);

        JPanel panel = new JPanel(layoutFlow);
        // The list of types is read once, when the bar is built, so entity specs registered later
        // appear only in a bar created after that.
        _types = createEntitiesDropDown();
        JLabel findLabel = new JLabel("Find");
        findLabel.setHorizontalAlignment(SwingConstants.LEFT);
        
        panel.add(toggleSelection);
        panel.add(findLabel);
        panel.add(_field);
        panel.add(_types);
        panel.add(find);
        panel.add(_includeInfo);
        panel.add(_includeFields);
        
        FlowLayout closeFlow = new FlowLayout();
        JPanel closePanel = new JPanel(closeFlow);
        closePanel.add(close);
        
        add(panel, BorderLayout.WEST);
        add(closePanel, BorderLayout.EAST);
        
        // Needed for ancestorAdded, which moves focus into the field whenever the bar becomes part
        // of a visible hierarchy.
        this.addAncestorListener(this);
    }
    
    /**
     * Puts the literal "All" first, then the registry's specs sorted by ID; getTypes depends on
     * that exact "All" string to mean no type filter.
     */
    private JComboBox createEntitiesDropDown(){
        JComboBox comboBox = new JComboBox();
        
        Collection<ElneroEntitySpec> entitySpecs = Lookup.getDefault().lookup(EntityRegistry.class).getAll();
        ArrayList<ElneroEntitySpec> sorted = new ArrayList<ElneroEntitySpec>(entitySpecs);
        Collections.sort(sorted, new SpecComparator());
        
        comboBox.addItem("All");
        for(ElneroEntitySpec spec : sorted)
            comboBox.addItem(spec);
        
        return comboBox;
    }
    
    /**
     * Dispatches on the action command: "close" hides the bar, "toggleSelection" inverts the graph
     * selection, and anything else runs a search with the current inputs.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equals("close")){
            close();
        }
        else if(e.getActionCommand().equals("toggleSelection")){
            _support.invertSelection();
        }else{
            _support.find(_field.getText(), getTypes(), 
                    _includeFields.isSelected(), _includeInfo.isSelected());
        }
    }
    
    /**
     * Hides the bar rather than removing it, so a component listener on the bar can detach it from
     * its parent.
     */
    private void close(){
        setVisible(false);
    }

    /**
     * Turns the drop-down choice into type IDs. "All" returns an empty array, and FindSupport.find
     * treats that as any type. A spec with ID "Person" gives {"Person"}, and no selection also
     * gives an empty array.
     */
    private String[] getTypes() {
        Object[] types = _types.getSelectedObjects();
        ArrayList<String> typeIds = new ArrayList();
        for(Object type : types)
        {
            if("All".equals(type))
                return new String[0];
            typeIds.add(((ElneroEntitySpec)type).getID());
        }
        
        return typeIds.toArray(new String[typeIds.size()]);
    }

    public void keyTyped(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.close();
        }
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.close();
        }
    }

    public void keyReleased(KeyEvent e) {
    }
    
    /**
     * The focus request is deferred to a later event so that it runs after the bar has finished
     * being added; an immediate request can fail while the field is not yet showing.
     */
    public void ancestorAdded(AncestorEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _field.requestFocusInWindow();
            }
        });
    }

    public void ancestorRemoved(AncestorEvent event) {
    }

    public void ancestorMoved(AncestorEvent event) {
    }
    
    /**
     * Orders specs by String.compareTo on their IDs, which is case-sensitive, so "Zeta" sorts
     * before "alpha".
     */
    private class SpecComparator implements Comparator<ElneroEntitySpec>{

        public int compare(ElneroEntitySpec o1, ElneroEntitySpec o2) {
            return o1.getID().compareTo(o2.getID());
        }
    }
}
