/*
 * Shows an original entity beside a new one and lets the user pick whether to skip the match, keep
 * both entities, or merge them, and, when merging, which of four part-merge strategies to use. The
 * constructor builds the widgets in initComponents, then puts a MergeEntityPanel view into each of
 * the two empty side panels. The three action buttons share one ButtonGroup and the four strategy
 * buttons share another. Selecting an action by click or by setter runs
 * updateStrategyRadioButtons, which enables the strategy buttons only while merge is chosen. Until
 * that first runs, the strategy buttons are enabled. Callers read the choice back through the
 * is... getters, getMergeStrategy and isDoForAll.
 */
package com.dalnono.elnero.ui.graph.merge;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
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

public class MergeOptionsPanel extends JPanel {
    /**
     * Kept only so the constructor can pass them on to populateEntityPanel; nothing reads them
     * after that.
     */
    private final GraphID _destGraphID;
    private final GraphID _srcGraphID;
    private final ElneroEntity _srcEntity;
    private final ElneroEntity _destEntity;
    
    /**
     * remaining is the number of matches still to be shown after this one; it decides whether the
     * "do for all" checkbox is offered.
     */
    public MergeOptionsPanel(GraphID destGraphID, GraphID srcGraphID, 
            ElneroEntity destEntity, ElneroEntity srcEntity, int remaining
    ) {
        _destGraphID = destGraphID;
        _srcGraphID = srcGraphID;
        _destEntity = destEntity;
        _srcEntity = srcEntity;
        // Must run first: it creates every widget the lines below touch, and it gives the checkbox
        // its bundle text, which the next lines may replace.
        initComponents();
        // The checkbox is cleared even when it is about to be hidden, so isDoForAll reports false
        // for the last match.
        _doForAllCheckBox.setSelected(false);
        if(remaining > 0) {
            // For example, remaining 3 gives "Do this for all remaining matches (3)", replacing
            // the bundle text set in initComponents.
            _doForAllCheckBox.setText("Do this for all remaining matches (" + remaining + ")");
        } else {
            _doForAllCheckBox.setVisible(false);
        }
        
        // Both views get the destination graph as registry graph; the original side shows the
        // destination entity from the destination graph, and the new side shows the source entity
        // from the source graph.
        populateEntityPanel(_originalPanel, _destGraphID, _destGraphID, _destEntity, "Original");
        populateEntityPanel(_newPanel, _srcGraphID, _destGraphID, _srcEntity, "New");
    }
    
    /**
     * setSelected on a radio button fires no ActionEvent, so the listeners from initComponents do
     * not run here; each setter therefore refreshes the strategy buttons itself.
     */
    public void setSkipEntities() {
        _skipRadioButton.setSelected(true);
        updateStrategyRadioButtons();
    }
    
    public void setKeepBothEntities() {
        _keepBothRadioButton.setSelected(true);
        updateStrategyRadioButtons();
    }
    
    public void setMergeEntities() {
        _mergeRadioButton.setSelected(true);
        updateStrategyRadioButtons();
    }
    
    /**
     * The three action buttons are in one ButtonGroup, so at most one of these getters returns
     * true, and all return false before any action is chosen.
     */
    public boolean isSkipEntity() {
        return _skipRadioButton.isSelected();
    }
    
    public boolean isKeepBothEntity() {
        return _keepBothRadioButton.isSelected();
    }
    
    public boolean isMergeEntities() {
        return _mergeRadioButton.isSelected();
    }
    
    /**
     * A null or unmatched value matches no branch and leaves the current selection alone, because
     * equals is called on the constant. The enabled state of the strategy buttons is not changed
     * here.
     */
    public void setMergeStrategy(final PartMergeStrategy strat) {
        if(PartMergeStrategy.PreferNew.equals(strat)) {
            _preferNewRadioButton.setSelected(true);
        } else if(PartMergeStrategy.PreferOriginal.equals(strat)) {
            _preferOriginalRadioButton.setSelected(true);
        } else if(PartMergeStrategy.Replace.equals(strat)) {
            _replaceRadioButton.setSelected(true);
        } else if(PartMergeStrategy.KeepOriginal.equals(strat)) { 
            _keepOriginalRadioButton.setSelected(true);
        }
    }
    
    /**
     * A strategy button stays selected after it is disabled, so this can return a strategy even
     * while skip or keep both is chosen; it returns null only when none of the four was ever
     * selected.
     */
    public PartMergeStrategy getMergeStrategy() {
        if (_preferNewRadioButton.isSelected()) {
            return PartMergeStrategy.PreferNew;
        } else if (_preferOriginalRadioButton.isSelected()) {
            return PartMergeStrategy.PreferOriginal;
        } else if (_replaceRadioButton.isSelected()) {
            return PartMergeStrategy.Replace;
        } else if (_keepOriginalRadioButton.isSelected()) {
            return PartMergeStrategy.KeepOriginal;
        } else {
            return null;
        }
    }
    
    public boolean isDoForAll() {
        return _doForAllCheckBox.isSelected();
    }
    
    /**
     * BorderLayout frame: an instruction label at NORTH; at CENTER a horizontal box with the
     * original panel, a large bold title and the new panel; the option buttons and checkbox at
     * SOUTH.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // The groups are local variables, but each added button's model holds a reference to its
        // group, so the buttons stay mutually exclusive after this method returns.
        ButtonGroup mergeRadioButtonGroup = new ButtonGroup();
        ButtonGroup strategyButtonGroup = new ButtonGroup();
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

        setLayout(new BorderLayout());

        jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.X_AXIS));

        // Placeholder layout: a width that may shrink to 0 and a preferred height of 103.
        // populateEntityPanel later replaces it with a BorderLayout.
        GroupLayout _originalPanelLayout = new GroupLayout(_originalPanel);
        _originalPanel.setLayout(_originalPanelLayout);
        _originalPanelLayout.setHorizontalGroup(
            _originalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        _originalPanelLayout.setVerticalGroup(
            _originalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 103, Short.MAX_VALUE)
        );

        jPanel1.add(_originalPanel);

        jPanel2.setLayout(new BorderLayout());

        // Bold, and 7 points larger than the default label font; for example, 12 becomes 19.
        jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | Font.BOLD, jLabel3.getFont().getSize()+7));
        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel.jLabel3.text")); // NOI18N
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

        jLabel1.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel.jLabel1.text")); // NOI18N
        jPanel3.add(jLabel1, BorderLayout.CENTER);

        add(jPanel3, BorderLayout.NORTH);

        _doForAllCheckBox.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._doForAllCheckBox.text")); // NOI18N

        mergeRadioButtonGroup.add(_keepBothRadioButton);
        _keepBothRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._keepBothRadioButton.text")); // NOI18N
        _keepBothRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _keepBothRadioButtonActionPerformed(evt);
            }
        });

        mergeRadioButtonGroup.add(_mergeRadioButton);
        _mergeRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._mergeRadioButton.text")); // NOI18N
        _mergeRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _mergeRadioButtonActionPerformed(evt);
            }
        });

        jLabel2.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel.jLabel2.text")); // NOI18N

        // The strategy buttons have no listeners, because choosing one has no effect on any other
        // widget.
        strategyButtonGroup.add(_preferNewRadioButton);
        _preferNewRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._preferNewRadioButton.text")); // NOI18N

        strategyButtonGroup.add(_preferOriginalRadioButton);
        _preferOriginalRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._preferOriginalRadioButton.text")); // NOI18N

        strategyButtonGroup.add(_replaceRadioButton);
        _replaceRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._replaceRadioButton.text")); // NOI18N

        strategyButtonGroup.add(_keepOriginalRadioButton);
        _keepOriginalRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._keepOriginalRadioButton.text")); // NOI18N

        // Skip joins the action group, not the strategy group, even though it is built after the
        // strategy buttons.
        mergeRadioButtonGroup.add(_skipRadioButton);
        _skipRadioButton.setText(NbBundle.getMessage(MergeOptionsPanel.class, "MergeOptionsPanel._skipRadioButton.text")); // NOI18N
        _skipRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _skipRadioButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The four strategy buttons sit in a sequential group behind a fixed 21-pixel gap, so they
        // are indented under the action buttons.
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
        // Top to bottom: heading, skip, keep both, merge, then the four strategies, and a wider
        // UNRELATED gap before the checkbox.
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
    }

    /**
     * All three action handlers do the same thing, so the strategy buttons follow whichever action
     * the user clicks.
     */
    private void _mergeRadioButtonActionPerformed(ActionEvent evt) {
        updateStrategyRadioButtons();
    }

    private void _keepBothRadioButtonActionPerformed(ActionEvent evt) {
        updateStrategyRadioButtons();
    }

    private void _skipRadioButtonActionPerformed(ActionEvent evt) {
        updateStrategyRadioButtons();
    }
    
    /**
     * Swaps the placeholder GroupLayout for a BorderLayout. add without a constraint puts the
     * MergeEntityPanel in CENTER, so it fills the side panel.
     */
    private void populateEntityPanel(JPanel panel, GraphID graphID, 
            GraphID registryGraphID, ElneroEntity entity, String title
    ) {
        JPanel p = new MergeEntityPanel(graphID, registryGraphID, entity, title);
        panel.setLayout(new BorderLayout());
        panel.add(p);        
    }

    /**
     * For example, clicking Skip disables all four strategy buttons but keeps their selection, so
     * switching back to Merge restores the strategy chosen before.
     */
    private void updateStrategyRadioButtons() {
        final boolean isMerge = isMergeEntities();
        _preferNewRadioButton.setEnabled(isMerge);
        _preferOriginalRadioButton.setEnabled(isMerge);
        _replaceRadioButton.setEnabled(isMerge);
        _keepOriginalRadioButton.setEnabled(isMerge);
    }

    /**
     * These fields are assigned in initComponents and are null before it runs.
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
    // End of variables declaration//GEN-END:variables
}
