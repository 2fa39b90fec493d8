/*
 * Edits the attachments held in a property bag through an explorer-backed outline, with a details
 * box below it and action buttons above it. setAttachments wraps a new Attachments value, built
 * from the caller's, in a one-property bag. setPropertyBag picks a root node for that bag, and
 * getAttachments reads the value back out. A single listener reacts to the explorer manager and to
 * the bag, so every selection change or bag change reruns the refresh of the details box and
 * button states. In cancellable mode a chosen entity image waits in _newEntityImage until
 * applyNewEntityImageAttachment runs; otherwise it is applied at once. The row renderer reads that
 * same field to pick the highlighted row.
 */
package com.dalnono.elnero.typing.editing.controls;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.PropertyBag;
import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.editing.AttachmentUtils;
import com.dalnono.elnero.typing.editing.GenericPropertyBag;
import com.dalnono.elnero.typing.editing.attachments.AttachmentNode;
import com.dalnono.elnero.typing.editing.attachments.AttachmentsAddAction;
import com.dalnono.elnero.typing.editing.attachments.AttachmentsNode;
import com.dalnono.elnero.typing.editing.attachments.AttachmentsPropertiesNode;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.util.FileSize;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.netbeans.swing.outline.RenderDataProvider;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.OutlineView;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.WeakListeners;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

/**
 * Swing editor for the attachments of a ElneroPart, shown as an outline tree with an info box
 * (thumbnail, name, size, type) below it and action buttons above. The entity-image and Base64
 * buttons only act when the part is a ElneroEntity.
 */
public class AttachmentsEditorPanel extends TopComponent
        implements ExplorerManager.Provider, Lookup.Provider {
    /**
     * Pixel height limit for the details thumbnail. A single image taller than this is re-fetched
     * at this height, and the cascading thumbnail is always exactly this tall.
     */
    private static final int THUMB_HEIGHT = 64;
    /**
     * Label for the Base64 button when the one selected attachment is an image. BASE64_PROP_TEXT
     * is used for any other file type.
     */
    private static final String BASE64_PROP_IMAGE_TEXT = "Set Base64 Property as Entity Image";
    private static final String BASE64_PROP_TEXT = "Set Base64 Property";
    private final ExplorerManager _explorer;
    private final Lookup _lookup;
    /**
     * Shared by the explorer manager and every property bag passed to setPropertyBag. The bag only
     * holds it weakly, so keeping it in a field is what keeps it reachable while the panel lives.
     */
    private final PropertyChangeListener  _listener;
    private final ElneroPart _part;
    /**
     * When true, the entity-image choice is only recorded, and the Base64 button is never enabled.
     */
    private final boolean _cancellable;
    private final Color _descriptionFg = UIManager.getLookAndFeelDefaults().getColor("7-description-foreground");
    /**
     * Optional callback, which may be null. It is fired only after a Base64 property was set
     * successfully.
     */
    private final ActionListener _setBase64Click;
    /**
     * Pending entity-image choice, made in cancellable mode. setAttachments resets it to null, and
     * the row renderer highlights it in place of the entity's current image.
     */
    private Attachment _newEntityImage;

    /**
     * Order matters here: initComponents must create the buttons before setAttachments.
     * setAttachments ends in initialUpdate, which enables or disables those buttons.
     */
    public AttachmentsEditorPanel(ElneroPart part, boolean cancellable, ActionListener evt) {
        _part = part;
        _cancellable = cancellable;
        _newEntityImage = null;

        _listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateSelectionChanged();
            }
        };
        _explorer = new ExplorerManager();
        _explorer.addPropertyChangeListener(_listener);
        _setBase64Click = evt;

        // Every component field below is null until this call returns.
        initComponents();
        _outlineView.getOutline().setRootVisible(false);
        _outlineView.getOutline().setDragEnabled(true);
        // The names come in property-name and display-name pairs. This adds three property columns
        // after the "File" tree column, so the columns are 0 for the tree, 1 for Source, 2 for
        // Size and 3 for Type.
        String[] src = new String[] {
            "Source",
            "Source",
            "Size",
            "Size",
            "Type",
            "Type",
        };

        _outlineView.setPropertyColumns(src);
        TableColumnModel columns = _outlineView.getOutline().getColumnModel();

        // Source may grow freely, while Size and Type, configured next, are capped at 80 pixels.
        TableColumn column = columns.getColumn(1);
        column.setMinWidth(10);
        column.setPreferredWidth(100);

        column = columns.getColumn(2);
        column.setMinWidth(10);
        column.setMaxWidth(80);
        column.setPreferredWidth(60);

        column = columns.getColumn(3);
        column.setMinWidth(10);
        column.setMaxWidth(80);
        column.setPreferredWidth(50);

        // Stops the table from rebuilding its columns when the model changes, which would throw
        // away the widths set above.
        _outlineView.getOutline().setAutoCreateColumnsFromModel(false);

        // Wraps the outline's own renderer so that only the background of the entity-image row
        // changes.
        RenderDataProvider defaultRenderDataProvider = _outlineView.getOutline().getRenderDataProvider();
        RowHighlightRenderProvider newRenderDataProvider = new RowHighlightRenderProvider(defaultRenderDataProvider);
        _outlineView.getOutline().setRenderDataProvider(newRenderDataProvider);

        // Starts with an empty attachments list, so a root context exists and button states are
        // valid before a caller supplies data.
        setAttachments(new Attachments());

        // Binds the explorer's clipboard and delete actions to the standard action keys. The
        // lookup built below carries this map, so global actions can find them.
        ActionMap map = this.getActionMap();
        map.put("copy-to-clipboard", ExplorerUtils.actionCopy(_explorer));
        map.put("cut-to-clipboard", ExplorerUtils.actionCut(_explorer));
        map.put("paste-from-clipboard", ExplorerUtils.actionPaste(_explorer));
        map.put("delete", ExplorerUtils.actionDelete(_explorer, true));

        // "D-" is the platform's default shortcut modifier, so these map to Ctrl or Command plus
        // C, X and V.
        InputMap keys = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        keys.put(Utilities.stringToKey("D-C"), "copy-to-clipboard");
        keys.put(Utilities.stringToKey("D-X"), "cut-to-clipboard");
        keys.put(Utilities.stringToKey("D-V"), "paste-from-clipboard");
        keys.put(KeyStroke.getKeyStroke("DELETE"), "delete");

        // Puts the explorer's selected nodes and the action map above into the component's lookup.
        _lookup = ExplorerUtils.createLookup(_explorer, map);
        associateLookup(_lookup);

        // The outline gets the same clipboard bindings on its own maps, so the table's built-in
        // bindings for those keystrokes do not take over while the table has focus.
        map = _outlineView.getOutline().getActionMap();
        map.put("copy-to-clipboard", ExplorerUtils.actionCopy(_explorer));
        map.put("cut-to-clipboard", ExplorerUtils.actionCut(_explorer));
        map.put("paste-from-clipboard", ExplorerUtils.actionPaste(_explorer));

        keys = _outlineView.getOutline().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        keys.put(Utilities.stringToKey("D-C"), "copy-to-clipboard");
        keys.put(Utilities.stringToKey("D-X"), "cut-to-clipboard");
        keys.put(Utilities.stringToKey("D-V"), "paste-from-clipboard");
        
        // If the part is NOT an entity (e.g the part is a property of an entity), hide the "Set
        // as Entity Image" button to not add clutter
        _entityImageButton.setVisible(_part instanceof ElneroEntity);
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return _explorer;
    }

    @Override
    public Lookup getLookup() {
        return _lookup;
    }

    /**
     * Explorer actions are switched on only while this component is active, and off again in
     * componentDeactivated.
     */
    @Override
    protected void componentActivated() {
        ExplorerUtils.activateActions(_explorer, true);
    }

    @Override
    protected void componentDeactivated() {
        ExplorerUtils.activateActions(_explorer, false);
    }

    /**
     * Ensures the bag has an attachments property, then picks the root node. With one attachments
     * descriptor, an AttachmentsNode for it is the root. With several, an
     * AttachmentsPropertiesNode is the root and has one child per property.
     */
    public final void setPropertyBag(PropertyBag propertyBag){
        if(!AttachmentUtils.hasAttachmentsProperty(propertyBag)){
            AttachmentUtils.addAttachmentsProperty(propertyBag);
        }

        List<PropertyDescriptor> pds = AttachmentUtils.getPropertyDescriptors(propertyBag);
        Node rootNode;
        if(pds.size() == 1){
            rootNode = new AttachmentsNode(propertyBag, pds.get(0), getActionMap());
        }else{
            rootNode = new AttachmentsPropertiesNode(propertyBag);
        }
            
        _explorer.setRootContext(rootNode);
        // The bag gets a weak wrapper, so the bag does not keep this panel alive. Each call
        // registers on the given bag.
        propertyBag.addPropertyChangeListener(WeakListeners.propertyChange(_listener, propertyBag));

        // Unlike a selection refresh, this also re-checks the attach button, since it depends on
        // the root node just set.
        initialUpdate();
    }

    /**
     * The pending entity image belongs to the old list, so it is dropped before the new bag
     * replaces the root.
     */
    public final void setAttachments(Attachments atts){
        _newEntityImage = null;
        GenericPropertyBag propertyBag = new GenericPropertyBag();
        addAttachmentsProperty(propertyBag, atts);
        setPropertyBag(propertyBag);
    }

    /**
     * The property is registered with a single descriptor, then given a new Attachments built from
     * atts.
     */
    private void addAttachmentsProperty(GenericPropertyBag propertyBag, Attachments atts) {
        PropertyDescriptor pd = new PropertyDescriptor(Attachments.class, "Attachments");
        propertyBag.addProperty(pd);
        propertyBag.setValue(pd, new Attachments(atts));
    }
    /**
     * Expects the root bag to hold exactly one property, as bags built by setAttachments do.
     * Otherwise it throws IllegalStateException. The result is a new Attachments built from the
     * bag's current value.
     */
    public Attachments getAttachments() {
        Node root = _explorer.getRootContext();
        PropertyBag propertyBag = root.getLookup().lookup(PropertyBag.class);
        PropertyDescriptorCollection properties = propertyBag.getProperties();
        if (properties.size() != 1) {
            throw new IllegalStateException();
        }
        Iterator iterator = properties.iterator();
        if (iterator.hasNext()) {
            PropertyDescriptor pd = (PropertyDescriptor) iterator.next();
            return new Attachments((Attachments) propertyBag.getValue(pd));
        }

        return null;
    }

        
    /**
     * Has an effect only if an image was chosen in cancellable mode. The cast assumes the part is
     * a ElneroEntity, which is the only case where that choice can be made.
     */
    public void applyNewEntityImageAttachment() {
        if (_newEntityImage != null) {
            AttachmentUtils.setAttachmentAsEntityImage(
                          (ElneroEntity) _part, _newEntityImage);
        }
    }

    /**
     * Builds three regions: the button row at the top, the outline in the centre, and the details
     * box at the bottom. The details box puts the thumbnail on the left and a grid on the right,
     * with right-aligned titles in column 0 and values in column 1.
     */
    private void initComponents() {

        JPanel jPanel1 = new JPanel();
        _thumbnail = new JLabel();
        JPanel jPanel3 = new JPanel();
        _selectedLabel = new JLabel();
        _sizeLabel = new JLabel();
        _typeLabel = new JLabel();
        _selectedTitleLabel = new JLabel();
        _sizeTitleLabel = new JLabel();
        _typeTitleLabel = new JLabel();
        jPanel5 = new JPanel();
        JPanel jPanel4 = new JPanel();
        _outlineView = new OutlineView("File");
        jPanel2 = new JPanel();
        _attachButton = new JButton();
        _deleteButton = new JButton();
        _entityImageButton = new JButton();
        _entityBase64ImageButton = new JButton();

        setLayout(new BorderLayout());

        jPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel1.setLayout(new BorderLayout());

        _thumbnail.setText(NbBundle.getMessage(AttachmentsEditorPanel.class, "AttachmentsEditorPanel._thumbnail.text")); // NOI18N
        _thumbnail.setVerticalAlignment(SwingConstants.TOP);
        jPanel1.add(_thumbnail, BorderLayout.WEST);

        jPanel3.setLayout(new GridBagLayout());

        _selectedLabel.setForeground(_descriptionFg);
        _selectedLabel.setText(NbBundle.getMessage(AttachmentsEditorPanel.class, "AttachmentsEditorPanel._selectedLabel.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        jPanel3.add(_selectedLabel, gridBagConstraints);

        _sizeLabel.setForeground(_descriptionFg);
        _sizeLabel.setText(NbBundle.getMessage(AttachmentsEditorPanel.class, "AttachmentsEditorPanel._sizeLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        jPanel3.add(_sizeLabel, gridBagConstraints);

        _typeLabel.setForeground(_descriptionFg);
        _typeLabel.setText(NbBundle.getMessage(AttachmentsEditorPanel.class, "AttachmentsEditorPanel._typeLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        jPanel3.add(_typeLabel, gridBagConstraints);

        _selectedTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        _selectedTitleLabel.setText(NbBundle.getMessage(AttachmentsEditorPanel.class, "AttachmentsEditorPanel._selectedTitleLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        jPanel3.add(_selectedTitleLabel, gridBagConstraints);

        _sizeTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        _sizeTitleLabel.setText(NbBundle.getMessage(AttachmentsEditorPanel.class, "AttachmentsEditorPanel._sizeTitleLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        jPanel3.add(_sizeTitleLabel, gridBagConstraints);

        _typeTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        _typeTitleLabel.setText(NbBundle.getMessage(AttachmentsEditorPanel.class, "AttachmentsEditorPanel._typeTitleLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        jPanel3.add(_typeTitleLabel, gridBagConstraints);

        // Empty filler panel with no fixed size, used only to soak up spare space in the grid.
        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        // Placed below and to the right of the labels. Its weights of 1.0 take all extra width and
        // height, which keeps the labels packed at the top left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel3.add(jPanel5, gridBagConstraints);

        jPanel1.add(jPanel3, BorderLayout.CENTER);

        add(jPanel1, BorderLayout.SOUTH);

        // Preferred size of the outline area only. The details box and the button row add to it.
        jPanel4.setPreferredSize(new Dimension(450, 300));
        jPanel4.setLayout(new BorderLayout());

        // A one-pixel bottom border, in a look-and-feel colour, separates the outline from the
        // details box below.
        _outlineView.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getLookAndFeelDefaults().getColor("darculaMod.borderColor")));
        jPanel4.add(_outlineView, BorderLayout.CENTER);

        add(jPanel4, BorderLayout.CENTER);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));

        _attachButton.setText(NbBundle.getMessage(AttachmentsEditorPanel.class, "AttachmentsEditorPanel._attachButton.text"));
        _attachButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _attachButtonActionPerformed(evt);
            }
        });
        jPanel2.add(_attachButton);

        _deleteButton.setText(NbBundle.getMessage(AttachmentsEditorPanel.class, "AttachmentsEditorPanel._deleteButton.text"));
        _deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _deleteButtonActionPerformed(evt);
            }
        });
        jPanel2.add(_deleteButton);

        _entityImageButton.setText(NbBundle.getMessage(AttachmentsEditorPanel.class, "AttachmentsEditorPanel._entityImageButton.text"));
        _entityImageButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _entityImageButtonActionPerformed(evt);
            }
        });
        jPanel2.add(_entityImageButton);

        // This text is not taken from the bundle, because updateEntityBase64ImageButton later
        // switches it between the two constants.
        _entityBase64ImageButton.setText(BASE64_PROP_IMAGE_TEXT);
        _entityBase64ImageButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _entityBase64ImageButtonActionPerformed(evt);
            }
        });
        jPanel2.add(_entityBase64ImageButton);

        add(jPanel2, BorderLayout.NORTH);
    }

    /**
     * Runs the add action on the first attachments node. initialUpdate disables this button
     * whenever that node is null.
     */
    private void _attachButtonActionPerformed(ActionEvent evt) {
        AttachmentsAddAction action = SystemAction.get(AttachmentsAddAction.class);
        action.performAction(new Node[]{getFirstAttachmentsNode()});
    }

    /**
     * Runs the same delete action as the Delete key. The true flag makes it ask for confirmation
     * before deleting.
     */
    private void _deleteButtonActionPerformed(ActionEvent evt) {
        ExplorerUtils.actionDelete(_explorer, true).actionPerformed(null);
    }

    /**
     * Uses the first selected attachment. The button is enabled only when exactly one image
     * attachment is selected on an entity part. In cancellable mode the choice is only stored, for
     * applyNewEntityImageAttachment.
     */
    private void _entityImageButtonActionPerformed(ActionEvent evt) {
        Attachment att = getSelectedAttachments().get(0);
        if (_cancellable){
            _newEntityImage = att;
        } else {
           AttachmentUtils.setAttachmentAsEntityImage((ElneroEntity) _part, att);  
        }
    }


    /**
     * Does nothing in cancellable mode. Otherwise it sets the Base64 property on the entity, and
     * only on success forwards the same event to the caller's callback, if one was given.
     */
    private void _entityBase64ImageButtonActionPerformed(ActionEvent evt) {
        Attachment att = getSelectedAttachments().get(0);
        if (!_cancellable){
            Boolean success = AttachmentUtils.setAttachmentAsBase64Prop((ElneroEntity) _part, true, att);
            if (success && _setBase64Click != null) {
                _setBase64Click.actionPerformed(evt);
            }  
        }
    }


    /**
     * Same refresh as a selection change, plus the attach button, which depends only on the root
     * node.
     */
    private void initialUpdate() {
        updateInfoBox();
        updateDeleteButton();
        updateEntityImageButton();
        updateEntityBase64ImageButton();
        _attachButton.setEnabled(getFirstAttachmentsNode() != null);
    }

    private void updateSelectionChanged() {
        updateInfoBox();
        updateDeleteButton();
        updateEntityImageButton();
        updateEntityBase64ImageButton();
    }

    /**
     * Enabled when at least one attachment row is selected. Selected property rows do not count.
     */
    private void updateDeleteButton() {
        _deleteButton.setEnabled(getSelectedAttachments().size() > 0);
    }

    /**
     * Needs an entity part and exactly one selected attachment whose file type is "Image". In
     * every other case the button is disabled.
     */
    private void updateEntityImageButton() {
        boolean enabled = false;
        if(_part instanceof ElneroEntity){
            List<Attachment> selectedAtts = getSelectedAttachments();
            if(selectedAtts.size() == 1){
                Attachment att = selectedAtts.get(0);
                enabled = isImageType(att);
            }
        }
        _entityImageButton.setEnabled(enabled);
    }

    /**
     * Enabled for exactly one selected attachment of any type on an entity part, outside
     * cancellable mode. When the button is disabled, its text keeps its last value.
     */
    private void updateEntityBase64ImageButton() {
        boolean enabled = false;
        if(!_cancellable && (_part instanceof ElneroEntity)){
            List<Attachment> selectedAtts = getSelectedAttachments();
            if(selectedAtts.size() == 1){
                enabled = true;
                _entityBase64ImageButton.setText(isImageType(selectedAtts.get(0)) ? BASE64_PROP_IMAGE_TEXT : BASE64_PROP_TEXT);
            }
        }
        _entityBase64ImageButton.setEnabled(enabled);
    }

    private void updateInfoBox() {
        updateInfoThumbnail();
        updateInfoName();
        updateInfoSize();
        updateInfoType();
    }

    /**
     * With no selection the icon is built from a null image. With several selected, the cascade is
     * used. With one selected, an image taller than THUMB_HEIGHT is fetched again at that height.
     */
    private void updateInfoThumbnail() {
        Image image = null;
        List<Attachment> atts = getSelectedAttachments();
        if (!atts.isEmpty()) {
            if (atts.size() > 1) {
                image = createCascadingThumbnail(atts);
            } else {
                Attachment att = atts.get(0);
                image = ImageFactory.getDefault().getImage(att, null);
                if (image != null && image.getHeight(null) > THUMB_HEIGHT) {
                    image = ImageFactory.getDefault().getImage(att, -1, THUMB_HEIGHT, null);
                }
            }
        }
        _thumbnail.setIcon(ImageUtils.toIcon(image));
    }

    /**
     * One selected attachment shows its file name. Three selected show "3 items selected". With
     * none selected, the total is shown, such as "5 items".
     */
    private void updateInfoName() {
        List<Attachment> atts = getSelectedAttachments();
        String selectedText;
        if (!atts.isEmpty()) {
            if (atts.size() == 1) {
                Attachment att = atts.get(0);
                selectedText = att.getFileName();
            } else {
                selectedText = Integer.toString(atts.size()) + " items selected";
            }
        } else {
            selectedText = Integer.toString(getAttachmentCount()) + " items";
        }
        _selectedLabel.setText(selectedText);
    }

    /**
     * Shows the combined size of the selection, or of all attachments when nothing is selected.
     */
    private void updateInfoSize() {
        List<Attachment> atts = getSelectedAttachments();
        long size;
        if (!atts.isEmpty()) {
            size = AttachmentUtils.getSize(atts);
        } else {
            size = getAttachmentsSize();
        }
        _sizeLabel.setText(new FileSize(size).toString());
    }

    /**
     * One selected attachment shows its own type. Several show their distinct types joined by "/",
     * in HashSet order, so Image and Text give "Image/Text" or "Text/Image". With none selected, a
     * single space keeps the label one text line tall.
     */
    private void updateInfoType() {
        HashSet<String> types = new HashSet<>();
        List<Attachment> atts = getSelectedAttachments();
        String typeStr = " ";
        if (atts.size() == 1) {
            Attachment att = atts.get(0);
            typeStr = getFileType(att);
        } else {
            if (!atts.isEmpty()) {
                for (Iterator<Attachment> it = atts.iterator(); it.hasNext();) {
                    Attachment att = it.next();
                    types.add(getFileType(att));
                }
            }
            if (!types.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Iterator<String> it = types.iterator(); it.hasNext();) {
                    String type = it.next();
                    sb.append(type).append("/");
                }
                // Drops the trailing "/". The set is non-empty here, so at least one character
                // exists to remove.
                typeStr = sb.substring(0, sb.length() - 1);
            }
        }
        _typeLabel.setText(typeStr);
    }

    private String getFileType(Attachment att) {
        return FileUtilities.getFileType(att.getFileName());
    }

    /**
     * Stacks up to three thumbnails, each shifted 10 pixels right and 5 pixels down from the one
     * before. Per-image height is THUMB_HEIGHT minus the total vertical shift. With three images
     * that is 64 - 2*5 = 54, so the last image, drawn at y = 10, ends at y = 64. Width is the
     * widest image plus its x shift. If no image qualifies, null is returned.
     */
    private Image createCascadingThumbnail(List<Attachment> atts) {
        final int MAX_IMAGES = 3;
        final int X_INCREMENT = 10;
        final int Y_INCREMENT = 5;

        int imgCount = Math.min(MAX_IMAGES, atts.size());
        int heightPerImg = THUMB_HEIGHT - (imgCount - 1) * Y_INCREMENT;

        ArrayList<Image> images = new ArrayList<>();
        int width = 0;
        // Attachments with no image, or without four raster bands, are skipped, and later
        // attachments fill their place until imgCount images are collected. The cast assumes the
        // factory returns BufferedImage instances.
        for (int i = 0; images.size() < imgCount && i < atts.size(); i++) {
            Attachment att = atts.get(i);
            Image image = ImageFactory.getDefault().getImage(att, null);
            if (image != null) {
                if (image.getHeight(null) > heightPerImg) {
                    image = ImageFactory.getDefault().getImage(att, -1, heightPerImg, null);
                }
                BufferedImage biImg = (BufferedImage) image;
                if (biImg.getRaster().getNumBands() == 4) {
                    //image must have an alpha channel
                    width = Math.max(width, image.getWidth(null) + (images.size() * X_INCREMENT));
                    images.add(image);
                }
            }
        }

        if (width == 0) {
            return null;
        }

        BufferedImage img = new BufferedImage(width, THUMB_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        int xOffset = 0;
        int yOffset = 0;
        float opacity = 0.8f;
        // The four factors match the four bands required above. Colour bands keep a scale of 1 and
        // alpha is scaled by 0.8, so each layer is 80 percent opaque and the layers below show
        // through.
        RescaleOp rescaleOp = new RescaleOp(new float[]{1f, 1f, 1f, opacity}, new float[4], null);
        for (Iterator<Image> it = images.iterator(); it.hasNext();) {
            final Image image = it.next();
            // Drawn in list order, so later attachments cover earlier ones.
            g.drawImage((BufferedImage) image, rescaleOp, xOffset, yOffset);
            xOffset += X_INCREMENT;
            yOffset += Y_INCREMENT;
        }
        g.dispose();

        return img;
    }

    /**
     * Collects the attachment behind each selected AttachmentNode, in selection order. Any other
     * selected node kind is skipped.
     */
    private List<Attachment> getSelectedAttachments() {
        Node[] selectedNodes = _explorer.getSelectedNodes();
        List<Attachment> atts = new ArrayList<>();
        for (Node node : selectedNodes) {
            if (node instanceof AttachmentNode) {
                atts.add(node.getLookup().lookup(Attachment.class));
            }
        }
        return atts;
    }

    /**
     * Count taken from the root node's property bag, across all of its attachments properties as
     * AttachmentUtils reports them.
     */
    private int getAttachmentCount(){
        Node root = _explorer.getRootContext();
        PropertyBag propertyBag = root.getLookup().lookup(PropertyBag.class);
        return AttachmentUtils.getAttachmentCount(propertyBag);
    }

    private int getAttachmentsSize() {
        Node root = _explorer.getRootContext();
        PropertyBag propertyBag = root.getLookup().lookup(PropertyBag.class);
        return AttachmentUtils.getAttachmentsSize(propertyBag);
    }

    /**
     * If the root is an AttachmentsPropertiesNode, its first child is returned, but only when that
     * child is an AttachmentsNode; otherwise null is returned. Passing true to getNodes asks for
     * the complete child list. Any other root is returned as it is.
     */
    private Node getFirstAttachmentsNode() {
        Node node = _explorer.getRootContext();
        if (node instanceof AttachmentsPropertiesNode) {
            Node[] nodes = node.getChildren().getNodes(true);
            node = null;
            if (nodes.length > 0 && nodes[0] instanceof AttachmentsNode) {
                node = nodes[0];
            }
        }
        return node;
    }

    /**
     * An attachment counts as an image only when FileUtilities classifies its file name as
     * "Image". The file contents are not checked.
     */
    private boolean isImageType(Attachment att) {
        String type = FileUtilities.getFileType(att.getFileName());
        return "Image".equals(type);
    }

  /**
   * Passes every call through to the wrapped provider except getBackground. That one highlights
   * the entity-image row on entity parts: the pending choice if there is one, otherwise the
   * entity's current image attachment.
   */
  private class RowHighlightRenderProvider implements RenderDataProvider{
      private final Color _highlightColor = UIManager.getLookAndFeelDefaults().getColor("darcula.selectionBackground");
      private final RenderDataProvider _delegate;
      
      public RowHighlightRenderProvider(RenderDataProvider delegate) {
          _delegate = delegate;
      }
      
      @Override
      public boolean isHtmlDisplayName(Object o) {
          return _delegate.isHtmlDisplayName(o);
      }

      @Override
      public String getTooltipText(Object o) {
          return _delegate.getTooltipText(o);
      }

      @Override
      public Icon getIcon(Object o) {
          return _delegate.getIcon(o);
      }

      @Override
      public Color getForeground(Object o) {
          return _delegate.getForeground(o);
      }

      @Override
      public String getDisplayName(Object o) {
          return _delegate.getDisplayName(o);
      }

      @Override
      public Color getBackground(Object o) {
          if(_part instanceof ElneroEntity){
              ElneroEntity entity = (ElneroEntity)_part;
              // Maps the outline's row object back to its node. Only attachment rows can be
              // highlighted.
              Node node = Visualizer.findNode(o);
              if(node instanceof AttachmentNode){
                  Attachment att = node.getLookup().lookup(Attachment.class);
                  boolean isEntityImage;
                  if(_newEntityImage != null){
                    isEntityImage = att.equals(_newEntityImage);
                  }else{
                    isEntityImage = att.equals(AttachmentUtils.getEntityImageAttachment(entity));
                  }
                  if(isEntityImage){
                      return _highlightColor;
                  }
              }
          }
          return _delegate.getBackground(o);
      }
      
  }

    /**
     * These fields are assigned in initComponents and are null until it has run.
     */
    private JButton _attachButton;
    private JButton _deleteButton;
    private JButton _entityBase64ImageButton;
    private JButton _entityImageButton;
    private OutlineView _outlineView;
    private JLabel _selectedLabel;
    private JLabel _selectedTitleLabel;
    private JLabel _sizeLabel;
    private JLabel _sizeTitleLabel;
    private JLabel _thumbnail;
    private JLabel _typeLabel;
    private JLabel _typeTitleLabel;
    private JPanel jPanel2;
    private JPanel jPanel5;
}
