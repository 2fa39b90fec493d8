/*
 * A Swing panel that lets the user pick one of three templates and turns that choice to and from
 * the string keys "macro-template", "timer-template" and "blank-template". The constructor builds
 * every widget once through initComponents. After that, setTemplate and getTemplate read and write
 * only the selection state of the three radio buttons. A ButtonGroup keeps the three choices
 * mutually exclusive. Each radio has a smaller grey description label under it. Macro is the
 * default, both when the panel is built and as the fallback for unknown keys.
 */
package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.util.ui.fonts.FontUtils;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.openide.util.NbBundle;

public class MachineTemplateControl extends JPanel {

    private JRadioButton _blankRadio;
    private JPanel _bodyPanel;
    private JRadioButton _macroRadio;
    private JRadioButton _timerRadio;
    /**
     * Holds the three radios, so selecting one deselects the others; getTemplate relies on this
     * when it tests them one at a time.
     */
    private ButtonGroup buttonGroup1;

    /**
     * The radio fields stay null until initComponents runs, so this call must come before any use
     * of setTemplate or getTemplate.
     */
    public MachineTemplateControl() {
        initComponents();
    }

    /**
     * The comparisons call equals on the literal, so a null template does not throw. Any string
     * other than the timer or blank key, including null or "macro-template", selects the macro
     * radio. For example, setTemplate("foo") leaves getTemplate() returning "macro-template".
     */
    public void setTemplate(String template) {
        if ("timer-template".equals(template))
            _timerRadio.setSelected(true);
        else if ("blank-template".equals(template))
            _blankRadio.setSelected(true);
        else
            _macroRadio.setSelected(true);
    }
    
    /**
     * Tests the timer radio first, then the blank radio, and falls back to the macro key. This
     * mirrors setTemplate, so setTemplate(getTemplate()) keeps the current choice.
     */
    public String getTemplate() {
        if (_timerRadio.isSelected())
            return "timer-template";
        else if (_blankRadio.isSelected())
            return "blank-template";
        return "macro-template";
    } 

    /**
     * Lays out a heading label above _bodyPanel. The body is a GridBagLayout whose rows 0 to 5
     * alternate between a radio and its description label.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        buttonGroup1 = new javax.swing.ButtonGroup();
        javax.swing.JLabel jLabel3 = new javax.swing.JLabel();
        _bodyPanel = new javax.swing.JPanel();
        _macroRadio = new javax.swing.JRadioButton();
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        _timerRadio = new javax.swing.JRadioButton();
        javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
        _blankRadio = new javax.swing.JRadioButton();
        javax.swing.JLabel jLabel4 = new javax.swing.JLabel();

        jLabel3.setText(NbBundle.getMessage(MachineTemplateControl.class, "MachineTemplateControl.jLabel3.text")); // NOI18N

        _bodyPanel.setLayout(new java.awt.GridBagLayout());

        buttonGroup1.add(_macroRadio);
        // Starting with macro selected means the group always has one button chosen, which matches
        // the fallback in both setTemplate and getTemplate.
        _macroRadio.setSelected(true);
        _macroRadio.setText(NbBundle.getMessage(MachineTemplateControl.class, "MachineTemplateControl._macroRadio.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // Radios are indented 30 px and descriptions 56 px. The extra 26 px places each
        // description under the radio's text instead of under its circle.
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        _bodyPanel.add(_macroRadio, gridBagConstraints);

        jLabel1.setFont(FontUtils.defaultScaled(-1.0F));
        // Descriptions use a mid-grey foreground and a smaller font, so they read as secondary to
        // the radio text.
        jLabel1.setForeground(new java.awt.Color(102, 102, 102));
        jLabel1.setText(NbBundle.getMessage(MachineTemplateControl.class, "MachineTemplateControl.jLabel1.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 56, 0, 0);
        _bodyPanel.add(jLabel1, gridBagConstraints);

        buttonGroup1.add(_timerRadio);
        _timerRadio.setText(NbBundle.getMessage(MachineTemplateControl.class, "MachineTemplateControl._timerRadio.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // The 26 px top inset on the second and third radios separates each option from the
        // description above it. The first radio at row 0 has no top inset.
        gridBagConstraints.insets = new java.awt.Insets(26, 30, 0, 0);
        _bodyPanel.add(_timerRadio, gridBagConstraints);

        jLabel2.setFont(FontUtils.defaultScaled(-1.0F));
        jLabel2.setForeground(new java.awt.Color(102, 102, 102));
        jLabel2.setText(NbBundle.getMessage(MachineTemplateControl.class, "MachineTemplateControl.jLabel2.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 56, 0, 0);
        _bodyPanel.add(jLabel2, gridBagConstraints);

        buttonGroup1.add(_blankRadio);
        _blankRadio.setText(NbBundle.getMessage(MachineTemplateControl.class, "MachineTemplateControl._blankRadio.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(26, 30, 0, 0);
        _bodyPanel.add(_blankRadio, gridBagConstraints);

        jLabel4.setFont(FontUtils.defaultScaled(-1.0F));
        jLabel4.setForeground(new java.awt.Color(102, 102, 102));
        jLabel4.setText(NbBundle.getMessage(MachineTemplateControl.class, "MachineTemplateControl.jLabel4.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // Only the last row takes weight in both directions, so all spare space in _bodyPanel goes
        // to that cell. With the NORTHWEST anchors, the rows stay packed at the top-left instead
        // of spreading out.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 56, 0, 0);
        _bodyPanel.add(jLabel4, gridBagConstraints);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The heading and the body panel share a leading column between container gaps. The 0 to
        // max gap after the heading lets the row shrink or stretch, while the body panel fills the
        // full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addGap(0, 34, Short.MAX_VALUE))
                    .addComponent(_bodyPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Going down, there is a container gap, the heading, a fixed 27 px gap, and the body panel
        // held at its preferred height. The bottom gap is at least 129 px and absorbs any extra
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addGap(27, 27, 27)
                .addComponent(_bodyPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(129, Short.MAX_VALUE))
        );

    }

}
