/*
 * Shows a transform source by name: a heading with the importer's icon, a read-only name field
 * with a rename button, and tabs for files, entities and links. The panel never keeps the source
 * object; every method fetches it from the repository by name. While the panel is displayed, a
 * repository listener refreshes the name and all three sub-panels on any event. Renaming goes
 * through a repository update, so the new display name reaches the field by that same refresh
 * path.
 */
package com.dalnono.elnero.transforms.tabular.ui.details;

import com.dalnono.elnero.graph.table.io.TabularGraphFileImporterFactory;
import com.dalnono.elnero.transforms.tabular.TabularTransformSourceRepository;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.transforms.tabular.ui.details.entities.TabularTransformEntitiesPanel;
import com.dalnono.elnero.transforms.tabular.ui.details.files.TabularFilesPanel;
import com.dalnono.elnero.transforms.tabular.ui.details.links.TabularTransformLinksPanel;
import com.dalnono.elnero.typing.editing.form.InputFormController;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.repository.FunctionalRepositoryListener;
import com.dalnono.elnero.util.repository.RepositoryEvent;
import com.dalnono.elnero.util.ui.components.HeadingTextAndIcon;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class TabularTransformSourceDetailsPanel extends JPanel {

  /**
   * The three sub-panels are created once and refreshed through setTabularSource.
   */
  private final TabularFilesPanel filesPanel = new TabularFilesPanel();
  private final TabularTransformEntitiesPanel entitiesPanel = new TabularTransformEntitiesPanel();
  private final TabularTransformLinksPanel transformsPanel = new TabularTransformLinksPanel();
  /**
   * Key for every repository lookup; the rename button changes only the display name, so this key
   * stays valid.
   */
  private final String transformSourceName;
  /**
   * Set only while the panel is in a displayed hierarchy, between addNotify and removeNotify.
   */
  private FunctionalRepositoryListener listener;

  public TabularTransformSourceDetailsPanel(String transformSourceName) {
    Args.notNullOrBlank(transformSourceName, "transformSourceName");

    this.transformSourceName = transformSourceName;

    // Must run first, because it creates the tab containers that the sub-panels are added to.
    initComponents();

    filesTabPanel.add(filesPanel);
    entitiesTabPanel.add(entitiesPanel);
    transformsTabPanel.add(transformsPanel);

    setBackground(ElneroLAF.getLookAndFeelDefaults().getColor("3-main-dark-color"));

    initHeadingPanel();

    // The initial fill throws IllegalStateException if no source with this name is in the
    // repository.
    updateAll();
  }

  @Override
  public void addNotify() {
    super.addNotify();

    // Every repository event triggers a full refresh, even when it concerns another source; if
    // this source has been removed, the refresh throws from getTransformSource.
    listener = (RepositoryEvent repositoryEvent) -> {
      updateAll();
    };
    TabularTransformSourceRepository.getInstance().addRepositoryListener(listener);
  }

  @Override
  public void removeNotify() {
    // Detaching the listener before super ends updates once the panel leaves the screen, so the
    // repository no longer holds a reference to it.
    TabularTransformSourceRepository.getInstance().removeRepositoryListener(listener);
    listener = null;

    super.removeNotify();
  }

  private void initHeadingPanel() {
    TabularTransformSource transformSource = getTransformSource();
    headingTextIcon.setText("Customize column to entity mappings and links between the entities that will be used to generate transforms.");
    headingTextIcon.setInsets(new Insets(0, 0, 6, 0));

    if (transformSource != null) {
      List<String> txSourceFiles = transformSource.getSourceFiles();
      // The icon comes from the importer factory that matches the first file; if no factory
      // matches, no icon is added.
      if (txSourceFiles.size() > 0) {
        File dsf = new File(txSourceFiles.get(0));
        Optional<TabularGraphFileImporterFactory> importerFactoryOpt = TabularGraphFileImporterFactory.get(dsf);

        if (importerFactoryOpt.isPresent()) {
          headingTextIcon.addIcon(importerFactoryOpt.get().getImageIcon());
        }
      }
    }
  }

  private void updateAll() {
    TabularTransformSource transformSource = getTransformSource();

    // Overwrites the placeholder text set in initComponents.
    nameTextField.setText(transformSource.getDisplayName());

    filesPanel.setTabularSource(transformSource);
    entitiesPanel.setTabularSource(transformSource);
    transformsPanel.setTabularSource(transformSource);
  }

  private TabularTransformSource getTransformSource() {
    return TabularTransformSourceRepository.getInstance().get(transformSourceName)
            .orElseThrow(() -> new IllegalStateException("Transform Source no longer exist: " + transformSourceName));
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    headingTextIcon = new HeadingTextAndIcon();
    namePanel = new JPanel();
    nameLabel = new JLabel();
    nameTextField = new JTextField();
    nameButton = new JButton();
    tabPane = new JTabbedPane();
    filesTabPanel = new JPanel();
    entitiesTabPanel = new JPanel();
    transformsTabPanel = new JPanel();

    // Single-column grid: heading, name row, then tabs; only the tab pane has weight, so it takes
    // all extra space.
    setLayout(new GridBagLayout());

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    add(headingTextIcon, gridBagConstraints);

    namePanel.setLayout(new GridBagLayout());

    Mnemonics.setLocalizedText(nameLabel, NbBundle.getMessage(TabularTransformSourceDetailsPanel.class, "TabularTransformSourceDetailsPanel.nameLabel.text")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(3, 6, 3, 3);
    namePanel.add(nameLabel, gridBagConstraints);

    // The field is read-only, so renaming happens only through the button.
    nameTextField.setEditable(false);
    nameTextField.setText(NbBundle.getMessage(TabularTransformSourceDetailsPanel.class, "TabularTransformSourceDetailsPanel.nameTextField.text")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    namePanel.add(nameTextField, gridBagConstraints);

    Mnemonics.setLocalizedText(nameButton, NbBundle.getMessage(TabularTransformSourceDetailsPanel.class, "TabularTransformSourceDetailsPanel.nameButton.text")); // NOI18N
    nameButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        nameButtonActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(6, 3, 6, 6);
    namePanel.add(nameButton, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(6, 0, 6, 0);
    add(namePanel, gridBagConstraints);

    filesTabPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    // This preferred size drives the initial size of the surrounding dialog's content.
    filesTabPanel.setPreferredSize(new Dimension(600, 400));
    filesTabPanel.setLayout(new BorderLayout());
    tabPane.addTab(NbBundle.getMessage(TabularTransformSourceDetailsPanel.class, "TabularTransformSourceDetailsPanel.filesTabPanel.TabConstraints.tabTitle"), filesTabPanel); // NOI18N

    entitiesTabPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    entitiesTabPanel.setLayout(new BorderLayout(6, 6));
    tabPane.addTab(NbBundle.getMessage(TabularTransformSourceDetailsPanel.class, "TabularTransformSourceDetailsPanel.entitiesTabPanel.TabConstraints.tabTitle"), entitiesTabPanel); // NOI18N

    transformsTabPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    transformsTabPanel.setLayout(new BorderLayout(6, 6));
    tabPane.addTab(NbBundle.getMessage(TabularTransformSourceDetailsPanel.class, "TabularTransformSourceDetailsPanel.transformsTabPanel.TabConstraints.tabTitle"), transformsTabPanel); // NOI18N

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(tabPane, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Opens a one-field form prefilled with the current display name; on OK, the result of
   * setDisplayName is passed to a repository update, and the listener then refreshes the field.
   */
  private void nameButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_nameButtonActionPerformed
    TabularTransformSource transformSource = getTransformSource();
    String propName = "Name";
    InputFormController controller = new InputFormController(propName, transformSource.getDisplayName());
    DialogDescriptor dialogDescriptor = new EditDialogDescriptor("Edit Transform Source Name", controller, true);
    Object result = DialogDisplayer.getDefault().notify(dialogDescriptor);

    if (NotifyDescriptor.OK_OPTION.equals(result)) {
      try {
        // The form returns the entered text under the same property name it was created with.
        String displayName = (String) controller.getValue(propName);
        TabularTransformSourceRepository.getInstance().update(transformSource.setDisplayName(displayName));
      } catch (Exception ex) {
        Exceptions.printStackTrace(ex);
      }
    }
  }//GEN-LAST:event_nameButtonActionPerformed


  // Variables declaration//GEN-BEGIN:variables
  private JPanel entitiesTabPanel;
  private JPanel filesTabPanel;
  private HeadingTextAndIcon headingTextIcon;
  private JButton nameButton;
  private JLabel nameLabel;
  private JPanel namePanel;
  private JTextField nameTextField;
  private JTabbedPane tabPane;
  private JPanel transformsTabPanel;
  // End of variables declaration//GEN-END:variables
}
