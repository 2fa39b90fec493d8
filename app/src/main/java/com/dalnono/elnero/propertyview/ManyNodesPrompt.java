/*
 * Message panel with a centered label above a show button, colored from the look-and-feel
 * property-sheet keys. setNodeCountWarning displays the selected item count with the button
 * visible, so the user can still ask for the combined properties. setNodeCountError displays the
 * count with the button hidden. Pressing the button asks the owning view to update its selected
 * nodes.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.util.ColorUtilities;
import com.dalnono.elnero.util.ui.fonts.FontUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class ManyNodesPrompt extends JPanel {
    private PropertyViewTopComponent _view = null;
    private JLabel _label;
    private JButton _showButton;
    
    public ManyNodesPrompt(PropertyViewTopComponent view) {
        _view = view;
        // The components must exist before they are styled below and before either setter runs,
        // since both setters dereference the label and the button.
        initComponents();
        
        UIDefaults laf = UIManager.getLookAndFeelDefaults();
        setBackground(laf.getColor("prop-sheet-panel-bg"));
        _label.setForeground(laf.getColor("prop-sheet-fg"));
        _label.setFont(FontUtils.defaultScaled(0.5f));
    }
    
    public void setNodeCountWarning(int nodeCount){
        // The count is inserted into HTML markup. The warning word is colored from a look-and-feel
        // key, which ColorUtilities encodes into the font color attribute.
        _label.setText("<html><center><font color=\"" + ColorUtilities.encode(UIManager.getLookAndFeelDefaults().getColor("7-dark-red")) + "\"><b>Warning:</b></font> Showing the combined properties of <b>" + nodeCount + "</b> items may take a while</center></html>");
        _showButton.setVisible(true);
    }
    
    public void setNodeCountError(int nodeCount){
        _label.setText("<html><center><b>Too many selected items to display properties (total of " + nodeCount + " items).</b></center></html>");
        _showButton.setVisible(false);
    }
    
    private void initComponents(){
        _label = new JLabel();
        _showButton = new JButton();
        
        setAlignmentX(Component.LEFT_ALIGNMENT);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        _label.setHorizontalAlignment(SwingConstants.CENTER);
        _label.setText(NbBundle.getMessage(ManyNodesPrompt.class, "ManyNodesPrompt._label.text"));
        _label.setAlignmentX(Component.CENTER_ALIGNMENT);
        _label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _label.setHorizontalTextPosition(SwingConstants.CENTER);
        add(_label);
        
        _showButton.setText(NbBundle.getMessage(ManyNodesPrompt.class, "ManyNodesPrompt._showButton.text"));
        _showButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        _showButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showButtonActionPerformed(evt);
            }
        });
        add(_showButton);
    }
    
    private void showButtonActionPerformed(ActionEvent evt) {
        // A panel built with a null view ignores the button. A GraphStoreException from the update
        // is only printed through Exceptions.printStackTrace and is not rethrown.
        if (_view != null) {
            try {
                _view.updateSelectedNodes(false);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
      
}
