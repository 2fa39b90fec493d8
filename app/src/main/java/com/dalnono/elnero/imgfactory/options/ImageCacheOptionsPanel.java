/*
 * Options sub-panel with a read-only explanatory text and one checkbox tied to
 * ImageCacheSerializer's enabled flag. update copies the stored flag into the checkbox, and
 * applyChange writes the checkbox state back. setChangeListener tells the options framework when
 * the user toggles the box, and Provider lets the files options factory build instances.
 * initComponents runs in the constructor, so the checkbox exists before update, applyChange or
 * setChangeListener dereference it.
 */
package com.dalnono.elnero.imgfactory.options;

import com.dalnono.elnero.imgfactory.serialization.ImageCacheSerializer;
import com.dalnono.elnero.util.ui.options.OptionsSubPanel;
import com.dalnono.elnero.util.ui.options.files.FilesSubPanelFactory;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

final class ImageCacheOptionsPanel extends OptionsSubPanel {
    private JCheckBox embedImagesCheckBox;
    private JTextArea textArea;

    public ImageCacheOptionsPanel() {
        initComponents();
    }

    /**
     * The title comes from the bundle key next to this class.
     */
    public String getTitle() {
        return NbBundle.getMessage(ImageCacheOptionsPanel.class, "ImageCacheOptionsPanel.title");
    }

    public void update() {
        embedImagesCheckBox.setSelected(ImageCacheSerializer.isEnabled());
    }

    public void applyChange() {
        ImageCacheSerializer.setEnabled(embedImagesCheckBox.isSelected());
    }

    public void setChangeListener(OptionsSubPanel.SettingChangeListener listener) {
        // Each call adds another listener. The listener only signals that something changed;
        // applyChange does the saving.
        embedImagesCheckBox.addActionListener(evt -> listener.settingChanged());
    }
    
    /**
     * Builds a fresh panel on every create call.
     */
    public static class Provider implements FilesSubPanelFactory {
        @Override
        public ImageCacheOptionsPanel create() {
            return new ImageCacheOptionsPanel();
        }
    }

    private void initComponents() {
        textArea = new JTextArea();
        embedImagesCheckBox = new JCheckBox();

        textArea.setEditable(false);
        // The background matches the panel so the non-editable text area reads like a label.
        textArea.setBackground(UIManager.getLookAndFeelDefaults().getColor("Panel.background"));
        textArea.setColumns(20);
        textArea.setLineWrap(true);
        textArea.setText(NbBundle.getMessage(ImageCacheOptionsPanel.class, "ImageCacheOptionsPanel.textArea.text"));
        textArea.setWrapStyleWord(true);
        textArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Mnemonics.setLocalizedText takes the mnemonic marker out of the bundle text and sets the
        // key.
        Mnemonics.setLocalizedText(embedImagesCheckBox, NbBundle.getMessage(ImageCacheOptionsPanel.class, "ImageCacheOptionsPanel.embedImagesCheckBox.text"));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the checkbox sits at the left with a stretchable gap after it, and the
        // text area spans the width between the container gaps.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(embedImagesCheckBox)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(textArea))
                .addContainerGap())
        );
        // Vertically, the text area keeps its preferred height, a related gap separates it from
        // the checkbox, and any extra space goes to the bottom gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(textArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(embedImagesCheckBox)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
}
