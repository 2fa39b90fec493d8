/*
 * Builds the dialog content shown when an entity from a source graph matches one in a destination
 * graph. The user picks skip, keep both or merge, and for a merge one of four part strategies. The
 * constructor stores both graphs and entities, builds the Swing components, sets up the "do for
 * all" box from the remaining count, and fills the two side slots with entity views. Callers may
 * preset choices through the setters before showing the panel and read them back through the
 * getters afterwards. updateStrategyRadioButtons ties the enabled state of the strategy buttons to
 * whether merge is selected; both the setters and the choice buttons' listeners call it.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.GraphWrapper;
import com.dalnono.elnero.merging.PartMergeStrategy;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

/**
 * Dialog content with two entity views side by side, the merge choice below, and an optional "do
 * for all" box.
 */
public class MergeOptionsPanel extends JPanel
{
    /**
     * The graphs and entities are kept only to build the two entity views in the constructor; no
     * other method reads them.
     */
    private GraphWrapper _destGraph;
    private GraphWrapper _srcGraph;
    private ElneroEntity _srcEntity;
    private ElneroEntity _destEntity;

    /**
     * Every component below is created in initComponents, so each stays null until the constructor
     * has called it.
     */
    private JCheckBox _doForAllCheckBox;
    private JRadioButton _keepBothRadioButton;
    private JRadioButton _keepOriginalRadioButton;
    private JRadioButton _mergeRadioButton;
    private JPanel _newPanel;
    private JPanel _originalPanel;
    private JRadioButton _preferNewRadioButton;
    private JRadioButton _preferOriginalRadioButton;
    private JRadioButton _replaceRadioButton;
    private JRadioButton _skipRadioButton;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;

    /**
     * remaining counts the matches still waiting after this one; for example, 3 gives the box text
     * "Do this for all remaining matches (3)", while 0 or any negative value hides the box.
     */
    public MergeOptionsPanel(GraphWrapper destGraph, GraphWrapper srcGraph, ElneroEntity destEntity, ElneroEntity srcEntity, int remaining)
    {
        _destGraph = destGraph;
        _srcGraph = srcGraph;
        _destEntity = destEntity;
        _srcEntity = srcEntity;

        initComponents();
        
        // The box always starts unchecked, whatever the bundle text or the remaining count.
        _doForAllCheckBox.setSelected(false);
        // If no matches remain, the box is hidden, so isDoForAll stays false for the last match.
        if(remaining > 0)
        {
            // This replaces the bundle text set in initComponents, so it must run after that call.
            _doForAllCheckBox.setText("Do this for all remaining matches (" + remaining + ")");
        }
        else
        {
            _doForAllCheckBox.setVisible(false);
        }

        // Both calls pass the destination graph as the third argument; the entity's own graph is
        // the second.
        populateEntityPanel(_originalPanel, _destGraph, _destGraph, _destEntity, "Original");
        populateEntityPanel(_newPanel, _srcGraph, _destGraph, _srcEntity, "New");
    }
    
    /**
     * The three choice buttons share one ButtonGroup, so selecting one here clears whichever was
     * selected before.
     */
    public void setSkipEntities()
    {
        _skipRadioButton.setSelected(true);
        // Selecting a button from code does not fire its action listener, so the strategy buttons
        // are refreshed here by hand.
        updateStrategyRadioButtons();
    }

    public void setKeepBothEntities()
    {
        _keepBothRadioButton.setSelected(true);
        updateStrategyRadioButtons();
    }

    public void setMergeEntities()
    {
        _mergeRadioButton.setSelected(true);
        updateStrategyRadioButtons();
    }
    
    /**
     * These getters read the live button state, so they give the user's final choice only when
     * called after the dialog has closed.
     */
    public boolean isSkipEntity()
    {
        return _skipRadioButton.isSelected();
    }

    public boolean isKeepBothEntity()
    {
        return _keepBothRadioButton.isSelected();
    }
    
    /**
     * Besides answering the caller, this is the test that updateStrategyRadioButtons uses to
     * enable or disable the four strategy buttons.
     */
    public boolean isMergeEntities()
    {
        return _mergeRadioButton.isSelected();
    }
    
    /**
     * A null or unlisted strategy leaves the current selection unchanged.
     */
    public void setMergeStrategy(PartMergeStrategy strategy)
    {
        // Each test calls equals on the constant rather than on the argument, so a null strategy
        // matches nothing and throws no exception. This only changes the selection; whether the
        // buttons are enabled still depends on the choice buttons.
        if(PartMergeStrategy.PreferNew.equals(strategy))
        {
            _preferNewRadioButton.setSelected(true);
        }
        else if (PartMergeStrategy.PreferOriginal.equals(strategy))
        {
            _preferOriginalRadioButton.setSelected(true);
        }
        else if (PartMergeStrategy.Replace.equals(strategy))
        {
            _replaceRadioButton.setSelected(true);
        }
        else if (PartMergeStrategy.KeepOriginal.equals(strategy))
        {
            _keepOriginalRadioButton.setSelected(true);
        }
    }

    /**
     * This returns null if no strategy button is selected, which storeSettings saves as prefer
     * new.
     */
    public PartMergeStrategy getMergeStrategy()
    {
        // The four strategy buttons share one ButtonGroup, so at most one of them is selected and
        // the order of these tests never changes the result. No strategy button is selected when
        // the panel is built, so this falls through to null until setMergeStrategy or a click
        // selects one.
        if(_preferNewRadioButton.isSelected())
        {
            return PartMergeStrategy.PreferNew;
        }
        else if(_preferOriginalRadioButton.isSelected())
        {
            return PartMergeStrategy.PreferOriginal;
        }
        else if(_replaceRadioButton.isSelected())
        {
            return PartMergeStrategy.Replace;
        }
        else if(_keepOriginalRadioButton.isSelected())
        {
            return PartMergeStrategy.KeepOriginal;
        }
        
        return null;
    }
    
    public boolean isDoForAll()
    {
        return _doForAllCheckBox.isSelected();
    }

    /**
     * The panel has three parts: a heading label in the north, the two entity slots with a large
     * label between them in the centre, and the choice, strategy and checkbox controls in the
     * south.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Group 1 holds the skip, keep-both and merge choices, and group 2 holds the four
        // strategies, so one of each can be picked.
        ButtonGroup buttonGroup1 = new ButtonGroup();
        ButtonGroup buttonGroup2 = new ButtonGroup();
        jPanel1 = new JPanel();
        _originalPanel = new JPanel();
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        _newPanel = new JPanel();
        jPanel3 = new JPanel();
        JLabel jLabel1 = new JLabel();
        jPanel4 = new JPanel();
        _doForAllCheckBox = new JCheckBox();
        _keepBothRadioButton = new JRadioButton();
        _mergeRadioButton = new JRadioButton();
        JLabel jLabel2 = new JLabel();
        _preferNewRadioButton = new JRadioButton();
        _preferOriginalRadioButton = new JRadioButton();
        _replaceRadioButton = new JRadioButton();
        _keepOriginalRadioButton = new JRadioButton();
        _skipRadioButton = new JRadioButton();

        // With BorderLayout, the centre row of entity views takes any extra space, while the north
        // label and south controls keep their preferred heights.
        setLayout(new BorderLayout());

        // X_AXIS places the three children left to right in the order they are added: the original
        // entity, the middle label, then the new entity.
        jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.X_AXIS));

        GroupLayout _originalPanelLayout = new GroupLayout(_originalPanel);
        _originalPanel.setLayout(_originalPanelLayout);
        _originalPanelLayout.setHorizontalGroup(
            _originalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        // The 103 height is only a placeholder; populateEntityPanel later replaces this layout
        // with a BorderLayout.
        _originalPanelLayout.setVerticalGroup(
            _originalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 103, Short.MAX_VALUE)
        );

        jPanel1.add(_originalPanel);

        jPanel2.setLayout(new BorderLayout());

        // If the Tahoma family is not installed, Java uses its default logical font but keeps the
        // bold style and the size of 18.
        jLabel3.setFont(new Font("Tahoma", Font.BOLD, 18));
        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel.jLabel3.text"));
        jPanel2.add(jLabel3, BorderLayout.CENTER);

        jPanel1.add(jPanel2);

        GroupLayout _newPanelLayout = new GroupLayout(_newPanel);
        _newPanel.setLayout(_newPanelLayout);
        _newPanelLayout.setHorizontalGroup(
            _newPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        _newPanelLayout.setVerticalGroup(
            _newPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 103, Short.MAX_VALUE)
        );

        jPanel1.add(_newPanel);

        add(jPanel1, BorderLayout.CENTER);

        jPanel3.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel3.setLayout(new BorderLayout());

        jLabel1.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel.jLabel1.text"));
        jPanel3.add(jLabel1, BorderLayout.CENTER);

        add(jPanel3, BorderLayout.NORTH);

        // For a dialog with matches remaining, the constructor overwrites this text with a count.
        _doForAllCheckBox.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._doForAllCheckBox.text"));

        // The skip button is added to this same group further down, so skip, keep both and merge
        // exclude one another even though they are set up apart.
        buttonGroup1.add(_keepBothRadioButton);
        _keepBothRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._keepBothRadioButton.text"));
        // Each choice in group 1 updates whether the strategy buttons are enabled.
        _keepBothRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _keepBothRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(_mergeRadioButton);
        _mergeRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._mergeRadioButton.text"));
        _mergeRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _mergeRadioButtonActionPerformed(evt);
            }
        });

        // This label is the heading placed first in the south controls, above the skip button.
        jLabel2.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel.jLabel2.text"));

        // None of the strategy buttons has a listener; choosing one only changes what
        // getMergeStrategy returns.
        buttonGroup2.add(_preferNewRadioButton);
        _preferNewRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._preferNewRadioButton.text"));

        buttonGroup2.add(_preferOriginalRadioButton);
        _preferOriginalRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._preferOriginalRadioButton.text"));

        buttonGroup2.add(_replaceRadioButton);
        _replaceRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._replaceRadioButton.text"));

        buttonGroup2.add(_keepOriginalRadioButton);
        _keepOriginalRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._keepOriginalRadioButton.text"));

        buttonGroup1.add(_skipRadioButton);
        _skipRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._skipRadioButton.text"));
        _skipRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _skipRadioButtonActionPerformed(evt);
            }
        });

        // Horizontally, every control lines up at the left, and the four strategy buttons are
        // indented by a fixed 21 pixels so they read as options under merge. The trailing gap is
        // at least 62 pixels and may grow.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(_doForAllCheckBox)
                    .addComponent(_skipRadioButton)
                    .addComponent(_mergeRadioButton)
                    .addComponent(_keepBothRadioButton)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(_preferOriginalRadioButton)
                            .addComponent(_preferNewRadioButton)
                            .addComponent(_replaceRadioButton)
                            .addComponent(_keepOriginalRadioButton)))
                    .addComponent(jLabel2))
                .addContainerGap(62, Short.MAX_VALUE))
        );
        // Vertically, the order is heading, skip, keep both, merge, the four strategies, a wider
        // unrelated gap, then the checkbox. When the constructor hides the checkbox, its row gives
        // up its space.
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_skipRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_keepBothRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_mergeRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_preferNewRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_preferOriginalRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_replaceRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_keepOriginalRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(_doForAllCheckBox)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(jPanel4, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Each of the three choice buttons has its own handler, and all three call the same refresh,
     * so the strategy buttons follow every user click.
     */
    private void _mergeRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__mergeRadioButtonActionPerformed
        updateStrategyRadioButtons();
    }//GEN-LAST:event__mergeRadioButtonActionPerformed

    private void _keepBothRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__keepBothRadioButtonActionPerformed
        updateStrategyRadioButtons();
    }//GEN-LAST:event__keepBothRadioButtonActionPerformed

    private void _skipRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__skipRadioButtonActionPerformed
        updateStrategyRadioButtons();
    }//GEN-LAST:event__skipRadioButtonActionPerformed

    /**
     * graph is the graph that owns entity, and destGraph is passed on unchanged beside it. prefix
     * is the label text passed to MergeEntityPanel: "Original" for the destination entity and
     * "New" for the source entity.
     */
    private void populateEntityPanel(JPanel jPanel, GraphWrapper graph, GraphWrapper destGraph, ElneroEntity entity, String prefix)
    {
        MergeEntityPanel entityPanel = new MergeEntityPanel(graph, destGraph, entity, prefix);
        // Replaces the placeholder GroupLayout, so the entity panel fills the slot.
        jPanel.setLayout(new BorderLayout());
        // A component added to a BorderLayout without a constraint goes to CENTER, so the entity
        // view takes the whole slot.
        jPanel.add(entityPanel);
    }

    /**
     * Worked example: with skip selected, isMergeEntities returns false and all four strategy
     * buttons are disabled; switching to merge enables all four again. The panel itself never
     * calls this at construction, so until a setter or a click runs it, the strategy buttons keep
     * their default enabled state.
     */
    private void updateStrategyRadioButtons()
    {
        // Strategies only apply to a merge; for skip or keep both they are disabled but keep their
        // selection, which is still saved.
        boolean enabled = isMergeEntities();
        _preferNewRadioButton.setEnabled(enabled);
        _preferOriginalRadioButton.setEnabled(enabled);
        _replaceRadioButton.setEnabled(enabled);
        _keepOriginalRadioButton.setEnabled(enabled);
    }
}
