/*
 * Builds the final first-run wizard page: a title, explanatory text, a link to the user guide and
 * a set of action choices, whose selected action the controller reads through getNextStep.
 * initComponents lays out the page with placeholder radio buttons. The constructor then replaces
 * those placeholders with an ActionOptionsPanel and styles the guide link from the look-and-feel
 * defaults.
 */
package com.dalnono.elnero.welcome.wizard;

import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.ui.ActionOptionsPanel;
import com.dalnono.elnero.util.ui.LinkLabel;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIDefaults;

import org.openide.awt.HtmlBrowser;
import org.openide.awt.Mnemonics;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class ReadySetGoControl extends javax.swing.JPanel {
    /**
     * Created once in the constructor; getNextStep delegates to it, so the page's answer is
     * whatever this panel reports as selected.
     */
    private final ActionOptionsPanel _actionOptionsPanel;

    public ReadySetGoControl() {
        initComponents();
        
        // Actions from the "Elnero/FirstRunActions" folder replace the placeholder radio buttons.
        // This must come after initComponents, which is where those placeholders are added.
        _actionOptionsPanel = new ActionOptionsPanel("Elnero/FirstRunActions");
        // removeAll clears both generated radio buttons; with the BorderLayout set in
        // initComponents, the single add with no constraint places the action panel in the center.
        _optionsPanel.removeAll();
        _optionsPanel.add(_actionOptionsPanel);
        
        // The link colours come from the Elnero look-and-feel defaults, not the link label's own
        // defaults.
        UIDefaults laf = ElneroLAF.getLookAndFeelDefaults();
        _guideLinkLabel.setForeground(laf.getColor("Link.foreground"));
        _guideLinkLabel.setHighlightColor(laf.getColor("link-highlight-fg"));
        // The listener ignores its event and is registered only once, so each click makes one
        // attempt to open the guide.
        _guideLinkLabel.addActionListener(ignored -> {
            try {
                // The URL is built from the current ElneroUrl on each click. A malformed URL is
                // only printed and no browser opens.
                URL url = new URL(ElneroUrl.getCurrent().getGotoCtasUserGuide());
                HtmlBrowser.URLDisplayer.getDefault().showURL(url);
            } catch (MalformedURLException ex) {
                Exceptions.printStackTrace(ex);
            }
        });
    }
    
    /**
     * ReadySetGoController reads this when it stores its settings, and ReadySetGoSegment runs the
     * result at finish.
     */
    public Action getNextStep(){
        return _actionOptionsPanel.getSelected();
    }

    /**
     * Lays out a single GridBag column: the bold title in row 0, text in rows 1 and 3, a label
     * with the guide link beside it in row 2, and the options panel in row 4. gridy, not the order
     * of the add calls, decides where each row appears.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        JLabel jLabel3 = new JLabel();
        JLabel jLabel8 = new JLabel();
        JLabel jLabel9 = new JLabel();
        _optionsPanel = new JPanel();
        JRadioButton jRadioButton1 = new JRadioButton();
        JRadioButton jRadioButton2 = new JRadioButton();
        jLabel1 = new JLabel();
        _guideLinkLabel = new LinkLabel();

        setLayout(new java.awt.GridBagLayout());

        Mnemonics.setLocalizedText(jLabel3, NbBundle.getMessage(ReadySetGoControl.class, "ReadySetGoControl.jLabel3.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 0);
        add(jLabel3, gridBagConstraints);

        // The title keeps its existing style, adds bold and grows by one point, so a plain
        // 12-point font becomes bold 13-point.
        jLabel8.setFont(jLabel8.getFont().deriveFont(jLabel8.getFont().getStyle() | java.awt.Font.BOLD, jLabel8.getFont().getSize()+1));
        Mnemonics.setLocalizedText(jLabel8, NbBundle.getMessage(ReadySetGoControl.class, "ReadySetGoControl.jLabel8.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        add(jLabel8, gridBagConstraints);

        Mnemonics.setLocalizedText(jLabel9, NbBundle.getMessage(ReadySetGoControl.class, "ReadySetGoControl.jLabel9.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(16, 10, 0, 0);
        add(jLabel9, gridBagConstraints);

        _optionsPanel.setLayout(new java.awt.BorderLayout());

        Mnemonics.setLocalizedText(jRadioButton1, NbBundle.getMessage(ReadySetGoControl.class, "ReadySetGoControl.jRadioButton1.text")); // NOI18N
        // "First" and "Before" are BorderLayout's PAGE_START and LINE_START constants; the
        // constructor removes both buttons after layout.
        _optionsPanel.add(jRadioButton1, "First");

        Mnemonics.setLocalizedText(jRadioButton2, NbBundle.getMessage(ReadySetGoControl.class, "ReadySetGoControl.jRadioButton2.text")); // NOI18N
        _optionsPanel.add(jRadioButton2, "Before");

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // Only the options panel has weights, so it takes all spare space while the rows above
        // keep their natural height.
        gridBagConstraints.weighty = 1.0;
        // A left inset of 26 indents the choices 16 pixels beyond the 10 used by the labels.
        gridBagConstraints.insets = new java.awt.Insets(6, 26, 0, 0);
        add(_optionsPanel, gridBagConstraints);

        Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(ReadySetGoControl.class, "ReadySetGoControl.jLabel1.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(16, 10, 0, 0);
        // The label takes column 0 and the link column 1 with a 3-pixel gap, so the link follows
        // the label on the same row.
        add(jLabel1, gridBagConstraints);

        Mnemonics.setLocalizedText(_guideLinkLabel, NbBundle.getMessage(ReadySetGoControl.class, "ReadySetGoControl._guideLinkLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(16, 3, 0, 0);
        add(_guideLinkLabel, gridBagConstraints);
    }// </editor-fold>

    /**
     * _optionsPanel and _guideLinkLabel are fields because the constructor changes them after
     * initComponents; the other generated components are locals.
     */
    private JPanel _optionsPanel;
    private LinkLabel _guideLinkLabel;
    private JLabel jLabel1;
}
