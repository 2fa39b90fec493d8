/*
 * Offers a settings sub-panel with one checkbox that mirrors the analytics flag in
 * AnalyticsOptions, above an HTML text explaining it. update copies the stored flag into the
 * checkbox, applyChange writes the checkbox back, and setChangeListener reports each click to the
 * options host. The nested Provider lets the miscellaneous options section create the panel
 * through its factory interface.
 */
package com.dalnono.elnero.util.ui.options.analytics;

import com.elnero.analytics.options.AnalyticsOptions;
import com.dalnono.elnero.util.ui.options.OptionsSubPanel;
import com.dalnono.elnero.util.ui.options.misc.MiscellaneousSubPanelFactory;

import org.openide.util.NbBundle;

public final class AnalyticsOptionPanel extends OptionsSubPanel {

  /**
   * Creates new form AnalyticsOptionPanel
   */
  public AnalyticsOptionPanel() {
    initComponents();
  }

  /**
   * Returns the checkbox state, not the stored option, so it can differ from AnalyticsOptions
   * until applyChange runs.
   */
  public boolean isAnalyticsEnabled() {
    return analyticsEnabledCheckBox.isSelected();
  }

  @Override
  public String getTitle() {
    return NbBundle.getMessage(AnalyticsOptionPanel.class, "AnalyticsOptionPanel.title");
  }

  @Override
  public void update() {
    // A freshly created panel shows an unchecked box until this is called.
    analyticsEnabledCheckBox.setSelected(AnalyticsOptions.getDefault().isAnalyticsEnabled());
  }

  @Override
  public void applyChange() {
    AnalyticsOptions.getDefault().setAnalyticsEnabled(isAnalyticsEnabled());
  }

  @Override
  public void setChangeListener(SettingChangeListener listener) {
    // Each call adds another listener and keeps earlier ones, so calling it twice reports every
    // click twice.
    analyticsEnabledCheckBox.addActionListener(e -> listener.settingChanged());
  }

  public static class Provider implements MiscellaneousSubPanelFactory {

    @Override
    public AnalyticsOptionPanel create() {
      // Every call builds a separate panel with its own checkbox.
      return new AnalyticsOptionPanel();
    }
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    analyticsEnabledCheckBox = new javax.swing.JCheckBox();
    javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane();
    javax.swing.JEditorPane editorPane = new javax.swing.JEditorPane();

    // Mnemonics.setLocalizedText sets the label and turns a mnemonic marker in the bundle text
    // into the keyboard shortcut.
    org.openide.awt.Mnemonics.setLocalizedText(analyticsEnabledCheckBox, org.openide.util.NbBundle.getMessage(AnalyticsOptionPanel.class, "AnalyticsOptionPanel.analyticsEnabledCheckBox.text")); // NOI18N

    scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    // With both scrollbars disabled, the pane never scrolls, and the 85-pixel minimum height keeps
    // room for the explanatory text.
    scrollPane.setMinimumSize(new java.awt.Dimension(6, 85));

    // The content type is set before the text, so the bundle string is rendered as HTML.
    editorPane.setContentType("text/html");
    editorPane.setText(org.openide.util.NbBundle.getMessage(AnalyticsOptionPanel.class, "AnalyticsOptionPanel.editorPane.text")); // NOI18N
    scrollPane.setViewportView(editorPane);

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    setLayout(layout);
    // Horizontally the scroll pane can shrink to zero and stretch to the full width. The checkbox
    // is followed by a flexible gap of up to 103 pixels preferred, so it stays at the left edge.
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addComponent(scrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
            .addContainerGap())
          .addGroup(layout.createSequentialGroup()
            .addComponent(analyticsEnabledCheckBox)
            .addGap(0, 103, Short.MAX_VALUE)))
        )
    );
    // Vertically the checkbox comes first, then a related gap, and the scroll pane takes all
    // remaining height.
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addComponent(analyticsEnabledCheckBox)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addContainerGap())
    );
  }

  /**
   * The checkbox is the only component kept as a field because update, applyChange and
   * setChangeListener need it after construction; the scroll and editor panes stay local to
   * initComponents.
   */
  private javax.swing.JCheckBox analyticsEnabledCheckBox;
}
