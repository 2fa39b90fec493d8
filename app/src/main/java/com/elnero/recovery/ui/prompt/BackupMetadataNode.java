/*
 * A leaf node that shows one backup in a checkable tree. Its check state reads and writes the
 * selected-for-recovery flag on the BackupMetadata, so ticking a node changes what RecoveryPrompt
 * will recover. Backups that were already recovered can't be toggled and get a bold, brighter
 * colour in their HTML name. The property sheet has one read-only "Last Backup" column, and its
 * cells are coloured the same way.
 */
package com.elnero.recovery.ui.prompt;

import com.elnero.recovery.ui.BackupMetadata;
import com.dalnono.elnero.util.ColorUtilities;
import com.dalnono.elnero.util.ui.outline.NodePropertySupport;

import java.awt.Color;
import java.awt.Image;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.openide.explorer.view.CheckableNode;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Node to display backup metadata info
 */
public class BackupMetadataNode extends AbstractNode implements CheckableNode {

    /**
     * The property name under which the last-backup column is registered in the sheet.
     */
    public static final String PROPERTY_LAST_BACKUP_NAME = "last_backup";
    /**
     * A single formatter is shared by every node and is used to build each LastBackupTime string.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

    private final BackupMetadata metadata;

    public BackupMetadataNode(BackupMetadata metadata) {
        this(metadata, new InstanceContent());
    }

    /**
     * The lookup holds both the metadata and the node itself, so either can be found through the
     * node's lookup. The content is filled after super() because the lookup must be handed to the
     * superclass constructor first.
     */
    protected BackupMetadataNode(BackupMetadata metadata, InstanceContent content) {
        super(Children.LEAF, new AbstractLookup(content));
        content.add(metadata);
        content.add(this);

        this.metadata = metadata;
    }

    @Override
    public String getDisplayName() {
        return metadata.getName();
    }

    @Override
    public String getHtmlDisplayName() {
        return decorateDisplayName(getDisplayName());
    }

    @Override
    public String getShortDescription() {
        return getDisplayName();
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    /**
     * The checkbox is greyed out once a backup has been recovered successfully, which freezes its
     * selection state.
     */
    @Override
    public boolean isCheckEnabled() {
        return !metadata.isRecoveredSuccessfully();
    }

    /**
     * The selection is not kept in the node; it lives in the metadata, so changes made elsewhere
     * show up here.
     */
    @Override
    public Boolean isSelected() {
        return metadata.isSelectedForRecovery();
    }

    @Override
    public void setSelected(Boolean value) {
        metadata.setSelectedForRecovery(value);
    }

    /**
     * Every icon type returns the same image, and the opened icon reuses it.
     */
    @Override
    public Image getIcon(int type) {
        String iconPath = "/com/elnero/recovery/ui/prompt/recovered-graph.png";
        return ImageUtilities.loadImage(iconPath);
    }

    @Override
    public Image getOpenedIcon(int type) {
        return this.getIcon(type);
    }

    /**
     * The default sheet gets one properties set with one entry, the last-backup time.
     */
    @Override
    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = Sheet.createPropertiesSet();
        set.put(new LastBackupTime(this));
        sheet.put(set);
        return sheet;
    }

    /**
     * Builds an HTML string: the name wrapped in a font colour tag, and also in bold when the
     * backup is recovered. For example, a recovered name N becomes html, b, font, N and the
     * closing tags in that order. Percent signs are doubled first.
     */
    private String decorateDisplayName(String displayName) {
        if (displayName != null) {
            displayName = displayName.replace("%", "%%");
        }

        StringBuilder sb = new StringBuilder(displayName);
        UIDefaults laf = UIManager.getLookAndFeelDefaults();

        // The recovered colour is a look-and-feel colour brightened twice. Inserting the font tag
        // before the bold tag puts the bold tag outermost.
        if (metadata.isRecoveredSuccessfully()) {
            Color recoveredColor = laf.getColor("7-black-green").brighter().brighter();
            String htmlColorTag = htmlColorTag(recoveredColor);
            sb.insert(0, htmlColorTag);
            sb.append("</font>");
            sb.insert(0, "<b>");
            sb.append("</b>");
        } else {
            Color color = laf.getColor("7-black");
            String htmlColorTag = htmlColorTag(color);
            sb.insert(0, htmlColorTag);
            sb.append("</font>");
        }

        // The html wrapper goes on last so it encloses all the other tags.
        sb.insert(0, "<html>");
        sb.append("</html>");

        return sb.toString();
    }

    private String htmlColorTag(Color color) {
        return "<font color=\"" + ColorUtilities.encode(color) + "\">";
    }

    /**
     * A property whose display name, tooltip and value are all the formatted backup time. It is
     * coloured through the enclosing node's decorateDisplayName, so it follows the node's
     * recovered state.
     */
    private class LastBackupTime extends NodePropertySupport.ReadOnly<String> {

        private final String dateString;

        public LastBackupTime(Node node) {
            super(node, PROPERTY_LAST_BACKUP_NAME, String.class, "Last Backup", "Last Backup");
            // The suppressCustomEditor hint stops the property sheet from offering a custom editor
            // for this read-only text.
            this.setValue("suppressCustomEditor", Boolean.TRUE);
            // The time is formatted once, when the property is built, so a later change to the
            // backup time is not shown until the sheet is created again.
            dateString = DATE_FORMAT.format(metadata.getLastBackupTime());
        }

        @Override
        public String getDisplayName() {
            return dateString;
        }

        @Override
        public String getHtmlDisplayName() {
            return decorateDisplayName(getDisplayName());
        }

        @Override
        public String getShortDescription() {
            return dateString;
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            return dateString;
        }

    }

}
