/*
 * A Swing panel that shows and edits a single graph part, either an entity or a link, as a set of
 * tabs. The summary tab holds a header (display name, type, bookmark, entity actions), a
 * thumbnail, a short property form, a notes view and, for entities only, a strip of image
 * attachments. Entities also get Attachments and Notes tabs, and every part gets a tab listing all
 * editable properties. The constructor builds the layout, chooses the properties and loads the
 * images. It then registers a weakly held listener, so later changes to the part refresh the
 * header, thumbnail, image strip, actions and attachment count. Several steps depend on tab
 * positions: for an entity, the summary tab is at index 0, Attachments at 1, Notes at 2 and
 * Properties at 3.
 */
package com.dalnono.elnero.ui.graph.edit;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.imgfactory.parts.LinkImageFactory;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.HighlightStyle;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.TypeSpec;
import com.dalnono.elnero.typing.editing.AttachmentUtils;
import com.dalnono.elnero.typing.editing.ComponentFactories;
import com.dalnono.elnero.typing.editing.controls.AttachmentsEditorPanel;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.ui.graph.nodes.AddAttachmentsAction;
import com.dalnono.elnero.ui.graph.nodes.SpecActionMenuFactory;
import com.dalnono.elnero.util.FileStore;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.CustomButton;
import com.dalnono.elnero.util.ui.LinkLabel;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.image.ImageClickListener;
import com.dalnono.elnero.util.ui.image.ImageStrip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;
import org.openide.util.actions.SystemAction;

public class DetailedEditPanel extends JPanel {
    /**
     * Vertical space budget for the west column. The thumbnail height is what remains after the
     * property summary takes its preferred height: a summary form that prefers 150 pixels leaves a
     * 255-pixel maximum thumbnail height.
     */
    private final int WEST_PANEL_SIZE = 405;
    /**
     * Upper bound on summary entries, checked only while adding linked properties. The
     * display-value and value properties go in first, so with both present at most three linked
     * properties can follow.
     */
    private final int PROP_MAX = 5;
    
    /**
     * Pixel sizes come from IconSize, so the 32 and 48 in the names describe intent and the real
     * values come from that enum.
     */
    private static final int ICON_SIZE_MEDIUM_32 = IconSize.MEDIUM.getSize();
    private static final int ICON_SIZE_LARGE_48 = IconSize.LARGE.getSize();
    /**
     * Fixed square size used as minimum, preferred and maximum for the bookmark, reset and
     * add-attachment buttons, so layouts cannot stretch them.
     */
    private static final Dimension ICON_DIMENSION_MEDIUM = new Dimension(ICON_SIZE_MEDIUM_32, ICON_SIZE_MEDIUM_32);    
    
    /**
     * Maximum thumbnail width passed to the image factory. The height bound is computed in
     * updatePropeties from WEST_PANEL_SIZE.
     */
    private final int THUMBNAIL_SIZE_X = 240;
    /**
     * Set by updatePropeties before updateThumbnail first runs. It stays 0 until then, which is
     * why the constructor builds the properties before loading the thumbnail.
     */
    private int THUMBNAIL_SIZE_Y;
    
    private GraphID _graphID;
    /**
     * The part being shown. Most methods branch on whether it is an ElneroEntity or an ElneroLink
     * and do nothing, or hide parts of the UI, for other kinds.
     */
    private ElneroPart<? extends Guid> _part;
    /**
     * Only created for entities. For links it stays null, and so do the notes panel and the image
     * strip model and renderer.
     */
    private AttachmentsEditorPanel _filesPanel;
    /**
     * Held in a field because the part only gets a weak wrapper around it; this reference keeps
     * the listener alive exactly as long as the panel.
     */
    private PropertyChangeListener _listener;
    private NotesPanel _notesPanel;
    private SummaryImageStripModel _imageStripModel;
    private SummaryImageStripRenderer _imageStripRenderer;
    
    /**
     * Summary form currently in the properties summary panel, kept so a rebuild can remove it
     * before adding a new one.
     */
    private Component _propertyEditor;
    private LinkLabel _morePropertiesLabel;
    /**
     * Stretchable filler that sits below the summary form in the vertical BoxLayout and takes up
     * the leftover height, keeping the form at the top. Its 1000x1000 preferred size is why it is
     * added only after the thumbnail height is measured.
     */
    private final Box.Filler _propertiesSummaryFiller = new Box.Filler(new Dimension(0, 0), new Dimension(1000, 1000), new Dimension(1000, 1000));
    
    private Component _allPropertiesEditControl;
    /**
     * Ensures a property change named "base64" rebuilds the property forms only the first time it
     * is seen while the Attachments tab is selected.
     */
    private boolean base64PropertyAdded = false;

    /**
     * Receives an image that the entity image factory delivers later and puts it into the
     * thumbnail label. updateThumbnail passes a new instance on every call, so a late delivery
     * simply replaces whatever icon is showing.
     */
    private class ThumbnailImageCallback implements ImageCallback {
        @Override
        public void imageReady(Image image) {
            _imageLabel.setIcon(ImageUtils.toIcon(image));
        }
    }

    /**
     * Reacts to every property change on the part by refreshing thumbnail, header, image strip and
     * actions, in that order. For entities it also recomputes the Attachments tab title at index
     * 1.
     */
    private class MyPropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateThumbnail();
            updateHeader();
            updateImageStrip();
            updateActionsButton();
            
            if(_part instanceof ElneroEntity) {
                _tabbedPane.setTitleAt(1, getAttachmentsTabTitle());
                
                // A rebuild is triggered only while the Attachments tab is selected, only for an
                // event named "base64" and only once, guarded by base64PropertyAdded; a null event
                // skips the rebuild.
                if(_tabbedPane.getSelectedIndex() == 1) {
                    if(!base64PropertyAdded && evt != null && "base64".equals(evt.getPropertyName())) {
                        base64PropertyAdded = true;
                        updatePropeties(true);
                    }
                }
            }
        }    
    }
    
    /**
     * Handed to the AttachmentsEditorPanel. It rebuilds both property forms whenever that panel
     * fires while the Attachments tab is selected, with no once-only guard, unlike the property
     * listener.
     */
    private class SetBase64ActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if(_part instanceof ElneroEntity) {
                // Attachments tab is selected
                if(_tabbedPane.getSelectedIndex() == 1) {
                    updatePropeties(true);
                }
            }
        }
    }
    
    /**
     * Shows a wait cursor for the whole build; the finally block restores it even if any step
     * throws.
     */
    public DetailedEditPanel(GraphID graphID, ElneroPart<? extends Guid> part) {
        WindowUtil.showWaitCursor();
        
        try {
            _graphID = graphID;
            _part = part;
            
            initComponents();
            
            // Tab order sets the indexes other code relies on: Attachments is added at index 1 and
            // Notes at index 2, after the summary tab that initComponents adds at index 0.
            if(_part instanceof ElneroEntity) {            
                _filesPanel = new AttachmentsEditorPanel((ElneroPart)_part, false, new SetBase64ActionListener());
                _filesPanel.setPropertyBag(_part);
                _tabbedPane.addTab(getAttachmentsTabTitle(), _filesPanel);
                
                _notesPanel = new NotesPanel(_part);
                _tabbedPane.addTab("Notes", _notesPanel); //NON-NLS
            }

            // Must run after the entity tabs exist, so the all-properties tab lands at index 3. It
            // must also run before updateThumbnail, because it computes THUMBNAIL_SIZE_Y.
            initProperties();
            
            _resetButton.setIcon(new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/ui/graph/edit/reset_normal.png")));
            _resetButton.setRolloverIcon(new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/ui/graph/edit/reset_hover.png")));        
            _addAttachmentsButton.setIcon(new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/ui/graph/edit/add_normal.png")));
            _addAttachmentsButton.setRolloverIcon(new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/ui/graph/edit/add_hover.png")));

            ((BookmarkButton)_bookmarkButton).setColor(BookmarkFactory.getDefault().getColor(_part.getBookmark()));

            // The image strip needs the model and renderer created here, and updateImageStrip
            // feeds it. Links have no attachment strip, so the whole south row, including the
            // reset and add buttons, is hidden.
            if(_part instanceof ElneroEntity) {
                _imageStripModel = new SummaryImageStripModel();
                _imageStripRenderer = new SummaryImageStripRenderer();
                _imageStripPanel.setLayout(new BorderLayout());

                ImageStrip imageStrip = new ImageStrip(_imageStripModel, _imageStripRenderer);
                _imageStripPanel.add(imageStrip);

                // Clicks on strip images are routed to MyImageClickListener, which selects an
                // attachment as the entity image or opens it externally.
                imageStrip.addListener(new MyImageClickListener());
            }else {
                _southPanel.setVisible(false);
            }

            // The summary tab gets its own NotesPanel instance, separate from the one in the Notes
            // tab. For links it is the only notes view.
            _notesSummaryPanel.add(new NotesPanel(part));
            
            UIDefaults laf = UIManager.getLookAndFeelDefaults();
            Color darkerBg = laf.getColor("summary-view-panel-darker-bg");
            // Recolours every JPanel below the west column, meaning the thumbnail area and the
            // property summary, with the look-and-feel colour "summary-view-panel-darker-bg".
            setPanelColor(_westPanel, darkerBg);
            
            // Gives the bookmark button the default background of a freshly created JPanel.
            _bookmarkButton.setBackground(new JPanel().getBackground());
            
            // First fill of the dynamic parts; the same refresh methods are called again later by
            // MyPropertyChangeListener.
            updateActionsButton();
            updateTypeImage();
            updateThumbnail();
            updateHeader();
            updateImageStrip();

            _listener = new MyPropertyChangeListener();
            // WeakListeners wraps the listener so the part does not keep this panel reachable. No
            // explicit removal is needed, and the listener stops firing once the panel and
            // _listener are collected.
            _part.addPropertyChangeListener(WeakListeners.propertyChange(_listener, _part));
        } finally {
            WindowUtil.hideWaitCursor();
        }
    }

    /**
     * Only meaningful for entities. For links _filesPanel is null and no Attachments tab exists.
     */
    public void switchToAttachmentPanel() {
        _tabbedPane.setSelectedComponent(_filesPanel);
    }
    
    /**
     * Walks the component tree depth first and sets the background only on JPanels. It recurses
     * into any other container, but skips a JTabbedPane and everything inside it, so nested tab
     * content keeps its own colours.
     */
    public static void setPanelColor(Container parent, Color color){
        for(Component c : parent.getComponents()){
            if(c instanceof Container  && !(c instanceof JTabbedPane)){
                if(c instanceof JPanel){
                    c.setBackground(color);
                }
                setPanelColor((Container) c, color);
            }
        }
    }
    
    /**
     * Entities use the registry of their own graph, or null when no graph ID was given; links use
     * the default link registry. Callers must cope with a null result, as updateHeader does.
     */
    private SpecRegistry<? extends TypeSpec> getRegistry() {
        SpecRegistry registry = null;
        if (_part instanceof ElneroEntity) {
            if (_graphID != null) {
                registry = EntityRegistry.forGraphID(_graphID);
            }
        }
        else if (_part instanceof ElneroLink) {
            registry = LinkRegistry.getDefault();
        }
        return registry; 
    }
    
    private void initProperties() {
        updatePropeties(false);
    }

    /**
     * Builds the summary form, the optional "More..." link and the all-properties tab. With remove
     * set, it first takes the previous filler, link, tab at index 3 and summary form out, so a
     * rebuild does not duplicate them. That index is correct only for entities, which are the only
     * callers that pass true.
     */
    private void updatePropeties(boolean remove) {
        if(remove) {
            _propertiesSummaryPanel.remove(_propertiesSummaryFiller);
            
            if(_morePropertiesLabel != null) {
                _propertiesSummaryPanel.remove(_morePropertiesLabel);
            }
            
            if(_allPropertiesEditControl != null) {
                _tabbedPane.removeTabAt(3);
            }
            
            if(_propertyEditor != null) {
                _propertiesSummaryPanel.remove(_propertyEditor);
            }
        }
        
        // Pipeline: choose up to PROP_MAX summary properties, extend them to every visible
        // property, drop Attachments-typed entries from both lists, then highlight the
        // display-value and value properties.
        SpecRegistry registry = getRegistry();

        DisplayDescriptorCollection summaryProperties = getSummaryProperties();
        removeAttachmentsProperties(summaryProperties);
        
        DisplayDescriptorCollection allEditableProperties = getAllProperties(summaryProperties);
        removeAttachmentsProperties(allEditableProperties);
        updateHighlighting(registry, allEditableProperties);
        
        // Property groups from the type and its ancestors; both forms use them to arrange their
        // fields.
        GroupDefinitions groups = InheritanceHelper.getAggregatedPropertyGroups(registry, _part.getTypeName());
        
        // Right-aligned so the form lines up with the right-aligned "More..." link in the vertical
        // BoxLayout.
        _propertyEditor = ComponentFactories.form().createEditingComponent(_part, summaryProperties, groups);
        if(_propertyEditor instanceof JComponent) {
            ((JComponent)_propertyEditor).setAlignmentX(RIGHT_ALIGNMENT);
        }
        _propertiesSummaryPanel.add(_propertyEditor);
        
        // Add tab with all editable properties
        _allPropertiesEditControl = ComponentFactories.form(true).createEditingComponent(_part, allEditableProperties, groups);
        // The tab is appended at the end. Because a rebuild first removes index 3, an entity's
        // properties tab goes back to index 3. The title carries the count: 8 editable properties
        // give "Properties (8)".
        _tabbedPane.addTab("Properties (" + allEditableProperties.size() + ")", _allPropertiesEditControl);
        
        // The link appears only when the full list is longer than the summary, for example 3
        // summary entries out of 8. Clicking it jumps to the properties tab.
        if (allEditableProperties.size() > summaryProperties.size()) {
            _morePropertiesLabel = new LinkLabel();
            _morePropertiesLabel.setAlignmentX(RIGHT_ALIGNMENT);
            _morePropertiesLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
            _morePropertiesLabel.setText("More..."); //NON-NLS //NOI18N
            _morePropertiesLabel.setHighlightColor(UIManager.getLookAndFeelDefaults().getColor("summary-view-label-fg-highlight"));
            _morePropertiesLabel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _tabbedPane.setSelectedComponent(_allPropertiesEditControl);
                }
            });
            _propertiesSummaryPanel.add(_morePropertiesLabel);
        }
        // Measured after the form and link are in place but before the filler is added, whose
        // 1000-pixel preferred height would otherwise swamp the result. With a 150-pixel summary
        // the thumbnail may be 255 pixels tall.
        THUMBNAIL_SIZE_Y = WEST_PANEL_SIZE - this._propertiesSummaryPanel.getPreferredSize().height; 
        _propertiesSummaryPanel.add(_propertiesSummaryFiller);
    }
    
    /**
     * Order of the result: the display-value property, then the value property if it is a
     * different descriptor, then properties linked to each of them, until PROP_MAX entries are
     * reached.
     */
    private DisplayDescriptorCollection getSummaryProperties() {
        SpecRegistry registry = getRegistry();
        DisplayDescriptorCollection summaryProperties = new DisplayDescriptorList();

        // The helper returns an Optional. A missing display-value property becomes null here and
        // is simply not added.
        PropertyDescriptor displayValuePd = (PropertyDescriptor) InheritanceHelper.getDisplayValueProperty(registry, _part).orElse(null);
        if (displayValuePd instanceof DisplayDescriptor) {
            summaryProperties.add((DisplayDescriptor)displayValuePd);
        }
        
        PropertyDescriptor valuePd = InheritanceHelper.getValueProperty(registry, _part, true);
        if (valuePd instanceof DisplayDescriptor) {
            // displayValuePd may be null when the part type defines no display-value property.
            if (!Objects.equals(displayValuePd, valuePd)) {
                summaryProperties.add((DisplayDescriptor)valuePd);
            }
        }
        
        DisplayDescriptorCollection properties = InheritanceHelper.getAggregatedProperties(registry, _part.getTypeName());

        // Linked properties are resolved against the aggregated type properties, so only
        // properties the type actually declares can enter the summary.
        if (displayValuePd != null) {
            addDependantProperties(displayValuePd, properties, summaryProperties);
        }
        // Skipped when both are the same descriptor, so the same linked list is not walked twice.
        if (!Objects.equals(displayValuePd, valuePd)) {
            addDependantProperties(valuePd, properties, summaryProperties);
        }
        
        return summaryProperties;
    }
    
    /**
     * Starts from a copy of the summary list so the summary entries come first. It then appends
     * non-hidden type properties, then the part's own non-hidden properties. In each step a name
     * already in the list is skipped, so each name appears once.
     */
    private DisplayDescriptorCollection getAllProperties(DisplayDescriptorCollection summaryProperties) {
        SpecRegistry registry = getRegistry();
        DisplayDescriptorCollection allEditableProperties = new DisplayDescriptorList(summaryProperties);
        
        DisplayDescriptorCollection specProperties = InheritanceHelper.getAggregatedProperties(registry, _part.getTypeName());
        for (DisplayDescriptor dd : specProperties) {
            if (!dd.isHidden() && !allEditableProperties.contains(dd.getName())) {
                allEditableProperties.add(dd);
            }
        }

        // Covers properties the part carries that the type spec does not declare. Each is wrapped
        // in a new DisplayDescriptor, copying an existing display descriptor where there is one,
        // so the list holds only DisplayDescriptors.
        PropertyDescriptorCollection partPds = _part.getProperties();
        for (PropertyDescriptor pd : partPds) {
            if (!pd.isHidden() && !allEditableProperties.contains(pd.getName())) {
                DisplayDescriptor dd;
                if (pd instanceof DisplayDescriptor) {
                    dd = new DisplayDescriptor((DisplayDescriptor) pd);
                } else {
                    dd = new DisplayDescriptor(pd);
                }
                allEditableProperties.add(dd);
            }
        }

        return allEditableProperties;
    }
    
    /**
     * For each linked property in order, it finds the equal descriptor in the aggregated list and
     * adds it if it is not already present. Linked properties the type does not declare are
     * ignored. The size check runs before each entry, so with 2 entries already present and 5
     * links, at most 3 are added.
     */
    private void addDependantProperties(PropertyDescriptor displayValuePd, DisplayDescriptorCollection properties, DisplayDescriptorCollection editProperties) {
        List linkedProperties = displayValuePd.getLinkedProperties();
        for (PropertyDescriptor pd : (List<PropertyDescriptor>)linkedProperties) {
            if (editProperties.size() >= PROP_MAX) {
                return;
            }
            for (DisplayDescriptor dd : properties) {
                if (dd.equals(pd)) {
                    if (!editProperties.contains(dd)) {
                        editProperties.add(dd);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Uses the iterator's own remove so entries can be dropped while walking the collection.
     * Attachments-typed properties therefore appear in neither form; attachments are edited in the
     * Attachments tab.
     */
    private void removeAttachmentsProperties(DisplayDescriptorCollection properties) {
        Iterator it = properties.iterator();
        while (it.hasNext()) {
            DisplayDescriptor dd = (DisplayDescriptor) it.next();
            if (Attachments.class.equals(dd.getType())) {
                it.remove();
            }
        }
    }
    
    /**
     * The display-value property gets Medium and the value property High. If one descriptor is
     * both, the second check runs last, so High wins.
     */
    private void updateHighlighting(SpecRegistry<? extends TypeSpec> registry, DisplayDescriptorCollection properties) {
        PropertyDescriptor valueProperty = InheritanceHelper.getValueProperty(registry, _part, true);
        PropertyDescriptor displayValueProperty = InheritanceHelper.getDisplayValueProperty(registry, _part).orElse(null);
        for (DisplayDescriptor dd : properties) {
            if (dd.equals(displayValueProperty)) {
                dd.setHighlight(HighlightStyle.Medium);
            }
            if (dd.equals(valueProperty)) {
                dd.setHighlight(HighlightStyle.High);
            }
        }
    }

    private void updateActionsButton() {
        ElneroEntity entity = null;
        if(_part instanceof ElneroEntity) {
            entity = (ElneroEntity)_part;
        }
        // Clears the panel for every part kind, including the initial label placed there by
        // initComponents, so that label is gone after the first call, even for links.
        _actionsPanel.removeAll();
        
        if(entity != null) {            
            EntityRegistry registry = (EntityRegistry)getRegistry();
            
            List entities = new ArrayList();
            entities.add(entity);
            
            // The action menu factory receives a one-element list, so only actions that apply to
            // this single entity are offered.
            List actions = new SpecActionMenuFactory().getActions(registry, entities);

            UIDefaults laf = UIManager.getLookAndFeelDefaults();
            for (Object o : actions){
                Action action = (Action)o;
                LinkLabel ll = new LinkLabel();
                ll.setForeground(laf.getColor("summary-view-label-fg"));
                ll.setHighlightColor(laf.getColor("summary-view-label-fg-highlight"));
                ll.addActionListener(action);
                // "Name" is the key behind Action.NAME. Any non-String value falls back to a fixed
                // caption.
                Object name = action.getValue("Name"); //NON-NLS
                if(name instanceof String) {
                    ll.setText((String)name);
                }else {
                    ll.setText("Unnamed Action"); //NON-NLS //NOI18N
                }
                
                // A 5-pixel strut before each link spaces the vertical list.
                _actionsPanel.add(Box.createVerticalStrut(5));
                _actionsPanel.add(ll);
            }
        }
    }

    /**
     * The header shows the part's display string, or "<empty>" when it is null or empty. The raw
     * type name appears in brackets, and the type's display name is shown above it, falling back
     * to the raw name when there is no registry or no spec for the type.
     */
    private void updateHeader() {
        String displayName = InheritanceHelper.getDisplayString(getRegistry(), _part);
        if(StringUtilities.isNullOrEmpty(displayName)) {
            displayName = "<empty>"; //NON-NLS
        }
        _displayNameLabel.setText(displayName);
        
        String type = _part.getTypeName();
        String displayType = type;
        
        SpecRegistry registry = getRegistry();
        if (registry != null) {
            TypeSpec spec = registry.get(type);
            if (spec != null) {
                displayType = spec.getDisplayName();
            }
        }
        
        _typeLabel.setText("[" + type + "]"); //NON-NLS
        _typeDisplayLabel.setText(displayType);
    }

    /**
     * Clears the placeholder text the label got in initComponents, then shows a 48-pixel type
     * icon. Links look up their spec through the graph's link registry rather than through
     * getRegistry.
     */
    private void updateTypeImage() {
        _typeImageLabel.setText("");
        
        Image image = null;
        if(_part instanceof ElneroEntity) {
            EntityImageFactory factory = EntityImageFactory.forGraph(_graphID);
            image = factory.getTypeImage(_part.getTypeName(), ICON_SIZE_LARGE_48, ICON_SIZE_LARGE_48, null);
        } else if(_part instanceof ElneroLink) {
            ElneroLinkSpec spec = LinkRegistry.forGraphID(_graphID).get( ((ElneroLink)_part).getTypeName() );
            image = LinkImageFactory.getImage(spec, ICON_SIZE_LARGE_48);
        }
        
        _typeImageLabel.setIcon(ImageUtils.toIcon(image));
    }

    /**
     * An entity with its own image asks for it scaled within 240 by THUMBNAIL_SIZE_Y. Whatever
     * getImageMax returns now is shown at once, and the callback can replace it later. Without an
     * own image the plain type image is shown, and links show their 48-pixel link icon.
     */
    private void updateThumbnail() {
        _imageLabel.setText("");
        
        Image image = null;
        if(_part instanceof ElneroEntity) {
            ElneroEntity entity = (ElneroEntity)_part;
                
            EntityImageFactory factory = EntityImageFactory.forGraph(_graphID);        
            if (factory.hasImage(entity)) {
                image = factory.getImageMax(entity, THUMBNAIL_SIZE_X, THUMBNAIL_SIZE_Y, new ThumbnailImageCallback());
            }else {
                image = factory.getTypeImage(entity.getTypeName(), null);
            }
        } else if(_part instanceof ElneroLink) {
            ElneroLinkSpec spec = LinkRegistry.forGraphID(_graphID).get( ((ElneroLink)_part).getTypeName() );
            image = LinkImageFactory.getImage(spec, ICON_SIZE_LARGE_48);
        }

        _imageLabel.setIcon(ImageUtils.toIcon(image));
    }
    
    /**
     * Reloads all image attachments into the strip, then marks the attachment that currently
     * serves as the entity image. The property listener calls this, so the selection follows
     * changes made elsewhere.
     */
    private void updateImageStrip() {
        if(_part instanceof ElneroEntity) {
            List atts = AttachmentUtils.getImageAttachments(_part);
            _imageStripModel.setAttachments(atts);
            
            Attachment imageAtt = AttachmentUtils.getEntityImageAttachment((ElneroEntity)_part);
            _imageStripModel.setSelected(imageAtt);
        }
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the static layout. Header across the top: type icon west, name and type with
        // bookmark in the centre, actions east. West column: thumbnail above the property summary,
        // with the notes summary beside it. South row: reset and add buttons beside the image
        // strip.
        _tabbedPane = new JTabbedPane();
        _summaryTabPanel = new JPanel();
        _headerPanel = new JPanel();
        _summaryPanel = new JPanel();
        _displayNameLabel = new JLabel();
        _typePanel = new JPanel();
        _typeDisplayLabel = new JLabel();
        _typeLabel = new JLabel();
        _bookmarkButton = new BookmarkButton();
        _actionsPanel = new JPanel();
        jLabel1 = new JLabel();
        _typeImagePanel = new JPanel();
        _typeImageLabel = new JLabel();
        _southPanel = new JPanel();
        _thumbnailButtonsPanel = new JPanel();
        _resetButton = new CustomButton(ICON_SIZE_MEDIUM_32, ICON_SIZE_MEDIUM_32);
        _addAttachmentsButton = new CustomButton(ICON_SIZE_MEDIUM_32, ICON_SIZE_MEDIUM_32);
        _imageStripPanel = new JPanel();
        _centerPanel = new JPanel();
        _notesSummaryPanel = new JPanel();
        _westPanel = new JPanel();
        _propertiesSummaryPanel = new JPanel();
        _imagePanel = new JPanel();
        _imageLabel = new JLabel();

        // Initial size request of 800 by 700 for the whole panel.
        setPreferredSize(new Dimension(800, 700));
        setLayout(new BorderLayout());

        _summaryTabPanel.setLayout(new BorderLayout());

        _headerPanel.setLayout(new BorderLayout());

        _summaryPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 6));
        _summaryPanel.setLayout(new BorderLayout());

        _displayNameLabel.setFont(UIManager.getLookAndFeelDefaults().getFont("summary-view-notes-font"));
        _displayNameLabel.setText(NbBundle.getMessage(DetailedEditPanel.class, "DetailedEditPanel._displayNameLabel.text")); // NOI18N
        _summaryPanel.add(_displayNameLabel, BorderLayout.CENTER);

        _typePanel.setLayout(new GridBagLayout());

        // The type display name is drawn 3 points larger than the default label font, and the
        // bracketed type name below it 1 point smaller.
        _typeDisplayLabel.setFont(_typeDisplayLabel.getFont().deriveFont(_typeDisplayLabel.getFont().getSize() + 3.0F));
        _typeDisplayLabel.setForeground(UIManager.getLookAndFeelDefaults().getColor("7-description-foreground"));
        _typeDisplayLabel.setText(NbBundle.getMessage(DetailedEditPanel.class, "DetailedEditPanel._typeDisplayLabel.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 3, 10);
        _typePanel.add(_typeDisplayLabel, gridBagConstraints);

        _typeLabel.setFont(_typeLabel.getFont().deriveFont(_typeLabel.getFont().getSize() - 1.0F));
        _typeLabel.setForeground(UIManager.getLookAndFeelDefaults().getColor("7-description-foreground"));
        _typeLabel.setText(NbBundle.getMessage(DetailedEditPanel.class, "DetailedEditPanel._typeLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 0, 5, 10);
        _typePanel.add(_typeLabel, gridBagConstraints);

        _bookmarkButton.setText(NbBundle.getMessage(DetailedEditPanel.class, "DetailedEditPanel._bookmarkButton.text")); // NOI18N
        _bookmarkButton.setMaximumSize(ICON_DIMENSION_MEDIUM);
        _bookmarkButton.setMinimumSize(ICON_DIMENSION_MEDIUM);
        _bookmarkButton.setPreferredSize(ICON_DIMENSION_MEDIUM);
        _bookmarkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _bookmarkButtonActionPerformed(evt);
            }
        });
        // The bookmark button spans both rows of the type panel, so it sits beside the display
        // type and the raw type.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        _typePanel.add(_bookmarkButton, gridBagConstraints);

        _summaryPanel.add(_typePanel, BorderLayout.SOUTH);

        _headerPanel.add(_summaryPanel, BorderLayout.CENTER);

        _actionsPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 10));
        _actionsPanel.setLayout(new BoxLayout(_actionsPanel, BoxLayout.Y_AXIS));

        // Placeholder text for the actions column; updateActionsButton removes it on its first
        // run.
        jLabel1.setText(NbBundle.getMessage(DetailedEditPanel.class, "DetailedEditPanel.jLabel1.text")); // NOI18N
        _actionsPanel.add(jLabel1);

        _headerPanel.add(_actionsPanel, BorderLayout.EAST);

        _typeImagePanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        _typeImagePanel.setLayout(new GridBagLayout());

        _typeImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        _typeImageLabel.setText(NbBundle.getMessage(DetailedEditPanel.class, "DetailedEditPanel._typeImageLabel.text")); // NOI18N
        _typeImageLabel.setAlignmentX(0.5F);
        _typeImagePanel.add(_typeImageLabel, new GridBagConstraints());

        _headerPanel.add(_typeImagePanel, BorderLayout.WEST);

        _summaryTabPanel.add(_headerPanel, BorderLayout.NORTH);

        _southPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _southPanel.setLayout(new BorderLayout());

        _thumbnailButtonsPanel.setLayout(new GridBagLayout());

        _resetButton.setText(NbBundle.getMessage(DetailedEditPanel.class, "DetailedEditPanel._resetButton.text")); // NOI18N
        _resetButton.setToolTipText(NbBundle.getMessage(DetailedEditPanel.class, "DetailedEditPanel._resetButton.toolTipText")); // NOI18N
        _resetButton.setMaximumSize(ICON_DIMENSION_MEDIUM);
        _resetButton.setMinimumSize(ICON_DIMENSION_MEDIUM);
        _resetButton.setPreferredSize(ICON_DIMENSION_MEDIUM);
        // Each button handler is a private method below; all of them act only when the part is an
        // entity.
        _resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _resetButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        _thumbnailButtonsPanel.add(_resetButton, gridBagConstraints);

        _addAttachmentsButton.setText(NbBundle.getMessage(DetailedEditPanel.class, "DetailedEditPanel._addAttachmentsButton.text")); // NOI18N
        _addAttachmentsButton.setToolTipText(NbBundle.getMessage(DetailedEditPanel.class, "DetailedEditPanel._addAttachmentsButton.toolTipText")); // NOI18N
        _addAttachmentsButton.setMaximumSize(ICON_DIMENSION_MEDIUM);
        _addAttachmentsButton.setMinimumSize(ICON_DIMENSION_MEDIUM);
        _addAttachmentsButton.setPreferredSize(ICON_DIMENSION_MEDIUM);
        _addAttachmentsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _addAttachmentsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        _thumbnailButtonsPanel.add(_addAttachmentsButton, gridBagConstraints);

        _southPanel.add(_thumbnailButtonsPanel, BorderLayout.WEST);

        // The strip row is held to a 50-pixel height. The GroupLayout set here is replaced by a
        // BorderLayout in the constructor when an entity's ImageStrip is installed.
        _imageStripPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 50));
        _imageStripPanel.setMinimumSize(new Dimension(0, 50));
        _imageStripPanel.setPreferredSize(new Dimension(676, 50));

        GroupLayout _imageStripPanelLayout = new GroupLayout(_imageStripPanel);
        _imageStripPanel.setLayout(_imageStripPanelLayout);
        _imageStripPanelLayout.setHorizontalGroup(
            _imageStripPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 733, Short.MAX_VALUE)
        );
        _imageStripPanelLayout.setVerticalGroup(
            _imageStripPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 84, Short.MAX_VALUE)
        );

        _southPanel.add(_imageStripPanel, BorderLayout.CENTER);

        _summaryTabPanel.add(_southPanel, BorderLayout.SOUTH);

        _centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));
        _centerPanel.setLayout(new BorderLayout());

        // The notes summary is framed with the look-and-feel colour "darculaMod.borderColor".
        _notesSummaryPanel.setBorder(BorderFactory.createLineBorder(UIManager.getLookAndFeelDefaults().getColor("darculaMod.borderColor")));
        _notesSummaryPanel.setLayout(new BorderLayout());
        _centerPanel.add(_notesSummaryPanel, BorderLayout.CENTER);

        _westPanel.setMinimumSize(new Dimension(300, 500));
        _westPanel.setPreferredSize(new Dimension(300, 500));
        _westPanel.setLayout(new BorderLayout());

        // A vertical BoxLayout, so updatePropeties can stack the form, the optional link and the
        // trailing filler.
        _propertiesSummaryPanel.setLayout(new BoxLayout(_propertiesSummaryPanel, BoxLayout.Y_AXIS));
        _westPanel.add(_propertiesSummaryPanel, BorderLayout.CENTER);

        _imagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _imagePanel.setLayout(new BoxLayout(_imagePanel, BoxLayout.Y_AXIS));

        _imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        _imageLabel.setText(NbBundle.getMessage(DetailedEditPanel.class, "DetailedEditPanel._imageLabel.text")); // NOI18N
        _imageLabel.setAlignmentX(0.5F);
        _imageLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        _imagePanel.add(_imageLabel);

        _westPanel.add(_imagePanel, BorderLayout.NORTH);

        _centerPanel.add(_westPanel, BorderLayout.WEST);

        _summaryTabPanel.add(_centerPanel, BorderLayout.CENTER);

        // Added first, so the summary tab is index 0, before any tab the constructor or
        // updatePropeties adds.
        _tabbedPane.addTab(NbBundle.getMessage(DetailedEditPanel.class, "DetailedEditPanel._summaryTabPanel.TabConstraints.tabTitle"), _summaryTabPanel); // NOI18N

        add(_tabbedPane, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Setting an empty image expression clears the entity's chosen image. The panel itself updates
     * only through MyPropertyChangeListener.
     */
    private void _resetButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__resetButtonActionPerformed
        if(_part instanceof ElneroEntity) {
            ElneroEntity entity = (ElneroEntity)_part;
            entity.setImageExpression("");
        }
    }//GEN-LAST:event__resetButtonActionPerformed

    private void _addAttachmentsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__addAttachmentsButtonActionPerformed
        if(_part instanceof ElneroEntity) {
            ElneroEntity entity = (ElneroEntity)_part;
            // SystemAction.get returns the shared AddAttachmentsAction instance, which performs
            // the add for this entity.
            AddAttachmentsAction action = SystemAction.get(AddAttachmentsAction.class);
            action.perform(entity);
        }
    }//GEN-LAST:event__addAttachmentsButtonActionPerformed

    /**
     * Cycles the bookmark to the factory's next value and recolours the button directly, without
     * waiting for a property event.
     */
    private void _bookmarkButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__bookmarkButtonActionPerformed
        if(_part instanceof ElneroEntity) {
            ElneroEntity entity = (ElneroEntity)_part;
            
            int oldBookmark = entity.getBookmark();
            int newBookmark = BookmarkFactory.getDefault().getNext(oldBookmark);
            entity.setBookmark(newBookmark);
            ((BookmarkButton) _bookmarkButton).setColor(BookmarkFactory.getDefault().getColor(newBookmark));
        }
    }//GEN-LAST:event__bookmarkButtonActionPerformed

    /**
     * The count is read fresh on each call, which is how MyPropertyChangeListener keeps the tab
     * title current.
     */
    private String getAttachmentsTabTitle() {
        // Attachments (10)
        return "Attachments (" + AttachmentUtils.getAttachmentCount(_part) + ")";
    }
 
    /**
     * Maps click counts from the image strip: two clicks open the attachment with the desktop
     * application, one click makes it the entity image, and any other count does nothing. The
     * double-click flag lets selectIfNotDoubleClick skip a selection that belongs to a double
     * click.
     */
    private class MyImageClickListener implements ImageClickListener {
        private boolean _wasDoubleClick = false;
        
        @Override
        public void onClick(Object image, int clicks) {
            if(_part instanceof ElneroEntity) {
                Attachment att = (Attachment)image;
                if(clicks == 2) {
                    _wasDoubleClick = true;
                    openExternal(att);
                }
                else if(clicks == 1) {
                    selectAttachment((ElneroEntity)_part, att);
                }
            }
        }
        
        /**
         * Both updates are needed: the first changes the entity, and the second moves the strip
         * highlight right away.
         */
        private void selectAttachment(ElneroEntity entity, Attachment att) {
            AttachmentUtils.setAttachmentAsEntityImage(entity, att);
            _imageStripModel.setSelected(att);
        }
        
        /**
         * Shows a wait cursor while the file is fetched and opened, and restores the previous
         * cursor in the finally block on every path.
         */
        private void openExternal(Attachment att) {
            Cursor cursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Desktop desktop = Desktop.getDesktop();
            try{
                // The attachment id is the key into the file store. A missing file is only logged,
                // while a failure to open it shows a dialog.
                File file = FileStore.getDefault().get(att.getId());
                try{
                    desktop.open(file);
                }catch(IOException ex){
                    showCouldNotOpen(ex, file.getName());
                }        
            }catch(FileNotFoundException ex){
                Exceptions.printStackTrace(ex);
            }finally{
                setCursor(cursor);
            }
        }
        
        /**
         * Tells the user that no application could open the named file. The exception itself is
         * not shown in the dialog.
         */
        private void showCouldNotOpen(IOException ex, String filename) {
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message(
                "The JVM was unable to find an application associated with the \"Open\" command for the file: " + filename, 
                NotifyDescriptor.ERROR_MESSAGE);
            msg.setTitle("Could not open file");
            DialogDisplayer.getDefault().notify(msg);
        }

        /**
         * Consumes a pending double click: the first call after a double click only resets the
         * flag, and later calls select the attachment.
         */
        private void selectIfNotDoubleClick(Attachment att, ActionEvent ignored) {
            if(_wasDoubleClick) {
                _wasDoubleClick = false;
            }else {
                selectAttachment((ElneroEntity)_part, att); 
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel _actionsPanel;
    private JButton _addAttachmentsButton;
    /**
     * Declared as a JButton but always created as a BookmarkButton, which the setColor casts rely
     * on.
     */
    private JButton _bookmarkButton;
    private JPanel _centerPanel;
    private JLabel _displayNameLabel;
    private JPanel _headerPanel;
    private JLabel _imageLabel;
    private JPanel _imagePanel;
    private JPanel _imageStripPanel;
    private JPanel _notesSummaryPanel;
    private JPanel _propertiesSummaryPanel;
    private JButton _resetButton;
    private JPanel _southPanel;
    private JPanel _summaryPanel;
    private JPanel _summaryTabPanel;
    /**
     * Tab positions are set by the order of addTab calls, and code elsewhere in the class uses
     * fixed indexes 1 and 3.
     */
    private JTabbedPane _tabbedPane;
    private JPanel _thumbnailButtonsPanel;
    private JLabel _typeDisplayLabel;
    private JLabel _typeImageLabel;
    private JPanel _typeImagePanel;
    private JLabel _typeLabel;
    private JPanel _typePanel;
    private JPanel _westPanel;
    private JLabel jLabel1;
    // End of variables declaration//GEN-END:variables

}
