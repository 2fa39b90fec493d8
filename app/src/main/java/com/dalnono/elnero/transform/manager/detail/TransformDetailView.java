/*
 * Shows the details of whichever transform is selected in an explorer view: a heading with display
 * name and version, then origin, description and status groups, plus help and disclaimer actions.
 * The constructor builds the generated widgets, subscribes to the explorer's selection, restyles
 * everything from look-and-feel keys, and ends by showing placeholders. A single selected node is
 * looked up for its TransformDefinition and copied into the labels by bindItem and bindTransform.
 * The node is also watched through a weak listener, so any property change on it re-runs bindItem.
 * The disclaimer dialog writes the user's acceptance back to the definition and then refreshes the
 * same display.
 */
package com.dalnono.elnero.transform.manager.detail;

import com.dalnono.elnero.transform.descriptor.Status;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.LinkLabel;
import com.dalnono.elnero.util.ui.components.MatteBorderLeft;
import com.dalnono.elnero.util.ui.look.Look;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.HtmlBrowser;
import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;

/**
 * Panel which displays/shows various detail information about the transform whose information is passed to it.
 *
 */
public class TransformDetailView extends JPanel implements PropertyChangeListener {

    /**
     * Source of the selection; it is read again on every selection change rather than cached as an
     * array.
     */
    private final ExplorerManager _explorer;
    /**
     * The node currently shown, or null until the first single selection. showHelp and the
     * disclaimer button both read it, so they act on whatever was bound last.
     */
    private Node _boundItem;
    /**
     * Weak wrapper around this panel registered on _boundItem. It is kept so the exact same
     * instance can be removed when another node is bound; removing the panel itself would not
     * match.
     */
    private PropertyChangeListener _listener;
    
    /**
     * Constructor that creates/instantiates a new TransformDetailView instance
     * @param provider provider of the explorer manager whose selection is shown
     */
    public TransformDetailView(ExplorerManager.Provider provider) {
        // Must run first: every widget field is created here, and all the styling calls below
        // would otherwise hit null fields.
        initComponents();
        // Assigned before bindExplorer because the selection listener reads _explorer when it
        // fires.
        _explorer = provider.getExplorerManager();
        // Only later selection changes are reported; a node already selected when the panel is
        // built is not displayed until the selection changes again.
        bindExplorer();

        // set the relevant background colors
        this.setBackground(getColor("transform-manager-control-panel-bg"));
        
        // sets the relevant border color
        this.setBorder(new javax.swing.border.LineBorder(getColor("transform-manager-control-panel-border"),0,false));     
        
        // sets the relevant background and border color for the header panel
        _headingPanel.setBackground(getColor("transform-manager-panel-header-bg"));
        // Replaces the compound line border set in initComponents with the shared header border
        // from Look.
        _headingPanel.setBorder(Look.HEADER_BORDER);
        // Display name and version share one colour so the heading reads as a single title bar,
        // overriding the fixed grey set in initComponents.
        Color headerTitleColor = getColor("transform-manager-panel-header-title");
        _transformDisplayName.setForeground(headerTitleColor);
        // Colours below come from look-and-feel keys; if a key is missing or not a Color, getColor
        // yields null.
        _version.setForeground(headerTitleColor);

        // sets the relevant background and border for the detail panel 
        Color basePanelBg = getColor("transform-manager-base-panel-bg");
        // The text areas further down get this same background, so their contents blend into the
        // detail panel.
        _detailPanel.setBackground(basePanelBg);
        // A thickness of 0 means this line border paints nothing and adds no insets; it only
        // replaces the 1-pixel rounded border from initComponents.
        _detailPanel.setBorder(new javax.swing.border.LineBorder(
                getColor("transform-manager-base-panel-border"),0,false)); 
        // The bracketed internal name is drawn in the muted colour so it sits visibly below the
        // display name.
        _transformName.setForeground(
                getColor("transform-manager-group-panel-disabled-fg"));

        // The three casts rely on initComponents having given each group panel a titled border;
        // changing those borders in the form would make these casts fail.
        Color groupTitleColor = getColor("transform-manager-group-panel-title");
        ((TitledBorder)_originPanel.getBorder()).setTitleColor(groupTitleColor);
        ((TitledBorder)_descriptionPanel.getBorder()).setTitleColor(groupTitleColor);
        ((TitledBorder)_statusPanel.getBorder()).setTitleColor(groupTitleColor);
        // Both text areas are opaque JTextAreas inside non-opaque panels, so without these
        // backgrounds they would show the default text-area colour.
        _descriptionText.setBackground(basePanelBg);
        _statusDescription.setBackground(basePanelBg);
        // LinkLabel takes a normal and a highlight colour; the second is shown when the link is
        // highlighted.
        _helpLinkLabel.setForeground(
                getColor("transform-manager-highlight-title-colour1"));
        // Both link colours come from look-and-feel keys, replacing the fixed dark blue set in
        // initComponents.
        _helpLinkLabel.setHighlightColor(
                getColor("transform-manager-highlight-title-colour2"));
        setDefaultValues();
    }

    /**
     * Reads from the look-and-feel defaults table directly, so values come from the active look
     * and feel rather than from user overrides.
     */
    private Color getColor(String key){
        // UIDefaults.getColor returns null when the key is absent or maps to a non-Color value.
        return UIManager.getLookAndFeelDefaults().getColor(key);
    }

    /**
     * Listens on the explorer manager itself; other explorer properties, such as the explored
     * context, are ignored by the name check.
     */
    private void bindExplorer(){
        // The anonymous listener is a strong reference held by the explorer manager for as long as
        // that manager exists.
        _explorer.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only PROP_SELECTED_NODES triggers a rebind; for example a change to the explored
                // context fires with a different name and is skipped.
                if(ExplorerManager.PROP_SELECTED_NODES.equals(evt.getPropertyName())){
                    // The current selection is read from the manager rather than from the event's
                    // new value.
                    Node[] nodes = _explorer.getSelectedNodes();
                    // Passes the whole array so bindItems can decide between showing one transform
                    // or placeholders.
                    bindItems(nodes);
                }
            }
        });
    }

    /**
     * Exactly one node is shown; zero or several selected nodes reset the view to placeholders.
     * The array must not be null, since its length is read at once.
     */
    public void bindItems(Node[] items){
        if(items.length == 1){

            // Detaches from the previously shown node first, so changes on it no longer refresh
            // this panel.
            if(_boundItem != null)
                _boundItem.removePropertyChangeListener(_listener);

            // Remembered for showHelp, the disclaimer button and propertyChange, which all act on
            // this node.
            _boundItem = items[0];
            // WeakListeners.propertyChange wraps this panel so the node holds it only weakly and
            // the wrapper can unregister itself from the node once the panel is collected.
            _listener = WeakListeners.propertyChange(this, _boundItem);
            // From now on any property change on the node calls propertyChange, which rebinds the
            // display.
            _boundItem.addPropertyChangeListener(_listener);
            // Fills the fields immediately rather than waiting for a property change.
            bindItem(_boundItem);
        } else
            setDefaultValues();
    }

    /**
     * Method that sets the default values
     */
    private void setDefaultValues() {
        // Placeholders keep the labels from collapsing in the layout while nothing is selected.
        this._transformDisplayName.setText("<none>");
        this._version.setText("<none>");
        this._transformName.setText("<none>");
        this._author.setText("<none>");
        this._category.setText("<none>");
        this._repository.setText("<none>");
        this._locationRelevance.setText("<none>");
        this._baseTransform.setText("<none>");
        this._descriptionText.setText("");
        // Disabling the help links makes both click handlers return early, so showHelp is never
        // reached with no bound transform data.
        this._helpLinkLabel.setEnabled(false);
        this._helpLinkImage.setEnabled(false);
        // The button is both disabled and hidden; bindTransform shows it again only when a
        // disclaimer text exists.
        this._disclaimerButton.setEnabled(false);
        this._statusDescription.setText("");
        this._disclaimerButton.setVisible(false);
    }

    /**
     * The node's lookup supplies the TransformDefinition; a node without one leaves every field as
     * it was, not reset to placeholders.
     */
    private void bindItem(Node item){
        // Lookup returns the first instance of that class or null.
        TransformDefinition info = item.getLookup().lookup(TransformDefinition.class);
        if(info != null){
            // Fills all descriptive fields before the status text, which depends only on the
            // status value.
            bindTransform(info);
            // Exactly four status values are handled below; any other value leaves the previous
            // status text and colour in place.
            Status status = info.getStatus();
            // Colours are read from the active look-and-feel defaults on each bind, so a theme
            // change is picked up the next time a node is bound.
            UIDefaults laf = UIManager.getLookAndFeelDefaults();
            if(status == Status.Ok){                    
                // Set the relevant ready color
                _statusDescription.setText("Transform ready and active.");
                // The "7-" keys are palette colours from the look-and-feel table; a missing key
                // gives a null foreground.
                _statusDescription.setForeground(laf.getColor("7-white"));
            }
            
            else if(status == Status.Disabled){
                // Set the relevant disabled color
                _statusDescription.setText(
                        "Transform disabled" + 
                        "\nCheck the box in the transform list to enable this transform.");
                // Uses the same muted colour as the bracketed transform name, so a disabled
                // transform reads as inactive.
                _statusDescription.setForeground(
                        laf.getColor(
                        "transform-manager-group-panel-disabled-fg"));
            } 
            
            else if(status == Status.RequiresDisclaimerAccept){
                // set the relevant disclaimer color
                  _statusDescription.setText(
                        "Transform disclaimer not accepted" + 
                        "\nClick on the DISCLAIMER button to accept the transform disclaimer.");                
                // Pairs with the disclaimer button, which bindTransform enables only when the
                // definition has disclaimer text.
                _statusDescription.setForeground(laf.getColor("7-dark-red"));
            } 
            
            else if(status == Status.RequiresKey){
                // red color
                _statusDescription.setText(
                        "Registration key required" + 
                        "\nPlease register with the TAS providing this transform application.'");
                // Each status message is two lines; the text area wraps on words, so long lines
                // break within the status panel's width.
                _statusDescription.setForeground(laf.getColor("7-red"));
            }
        }
    }
    
    /**
     * Method that displays the relevant transform relevant information such as
     * the version, author, category, description, etc.
     * @param item
     */
    private void bindTransform(TransformDefinition item) {
        // Values are copied as given; a null display name or version simply clears that label.
        _transformDisplayName.setText(item.getDisplayName());
        _version.setText(item.getVersion());
        // Bracketed for display, e.g. a name of abc is shown as [abc].
        _transformName.setText("["+item.getName()+"]");
        _repository.setText(item.getRepositoryName());
        // The default sets are joined by StringUtilities.toCommaList; an empty result is replaced
        // with "None" below.
        String sets = StringUtilities.toCommaList(item.getDefaultSets());
        // Null or empty both count as no category.
        if(StringUtilities.isNullOrEmpty(sets))
            _category.setText("None");
        else
            _category.setText(sets);
        
        // Label and value are shown only when a base name exists; the text is set either way, so a
        // hidden value still holds the possibly empty name.
        boolean visible = !StringUtilities.isNullOrEmpty(item.getBaseName());
        // Hiding both cells of grid row 0 lets GridBagLayout close that row up, so the origin
        // group starts at the repository row.
        _baseNameLabel.setVisible(visible);
        _baseTransform.setVisible(visible);
        _baseTransform.setText(item.getBaseName());
        // A missing author is shown as "Unknown" rather than left blank.
        if(StringUtilities.isNullOrEmpty(item.getAuthor())){
            _author.setText("Unknown");
        } else{
            _author.setText(item.getAuthor());
        }
        // Only the caption is hidden for an empty location; the value label stays visible with
        // empty text.
        _locationLabel.setVisible(!StringUtilities.isNullOrEmpty(item.getLocationRelevance()));
        _locationRelevance.setText(item.getLocationRelevance());
        // Replacing the text resets the visible region, which the deferred scroll below brings
        // back to the top.
        _descriptionText.setText(item.getDescription());
        // Both help controls follow the same test, so they are either both clickable or both
        // inert.
        _helpLinkLabel.setEnabled(!StringUtilities.isNullOrEmpty(item.getHelpUrl()));
        _helpLinkImage.setEnabled(!StringUtilities.isNullOrEmpty(item.getHelpUrl()));
        // Enabled and visible move together here, so the status panel's button slot appears only
        // for transforms with a disclaimer.
        _disclaimerButton.setEnabled(!StringUtilities.isNullOrEmpty(item.getDisclaimer()));
        _disclaimerButton.setVisible(!StringUtilities.isNullOrEmpty(item.getDisclaimer()));
        
                // Deferred to a later event-queue turn so the text area has taken the new text
                // before scrolling.
                SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A small rectangle at the origin is enough to make the scroll pane show the first
                // lines of the description.
                _descriptionText.scrollRectToVisible(new Rectangle(0,0,10,10));
            }
        });
    }
    
    /**
     * Method for displaying the relevant help information of the transform if any.
     */
    private void showHelp(){
        // Assumes a node is bound; the handlers only reach here while the help links are enabled,
        // which only bindTransform does.
        TransformDefinition info = _boundItem.getLookup().lookup(TransformDefinition.class);
        // A node without a TransformDefinition does nothing.
        if(info != null){
            // The help URL string comes straight from the definition and must parse as a URL.
            try {
                URL url = new URL(info.getHelpUrl());
                // The browser is opened only when FileUtilities.isRemoteFileURL returns false for
                // the URL; otherwise the click has no effect.
                if(!FileUtilities.isRemoteFileURL(url))
                    HtmlBrowser.URLDisplayer.getDefault().showURL(url);
            } catch (MalformedURLException ex) {
                // A malformed URL is reported through the platform's exception handling; the panel
                // itself is left unchanged.
                Exceptions.printStackTrace(ex);
            }
        }
    }
    

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated by the form editor; several colours and borders set in this method are
        // overwritten by the constructor afterwards.
        _detailPanel = new JPanel();
        _descriptionPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        _descriptionText = new JTextArea();
        _originPanel = new JPanel();
        _authorLabel = new JLabel();
        _repositoryLabel = new JLabel();
        _locationLabel = new JLabel();
        _repository = new JLabel();
        _categoryLabel = new JLabel();
        _category = new JLabel();
        _author = new JLabel();
        _locationRelevance = new JLabel();
        _baseNameLabel = new JLabel();
        _baseTransform = new JLabel();
        jPanel1 = new JPanel();
        _transformName = new JLabel();
        _helpLinkImage = new LinkLabel();
        _helpLinkLabel = new LinkLabel();
        _statusPanel = new JPanel();
        _disclaimerButton = new JButton();
        _statusDescriptionScrollPane = new JScrollPane();
        _statusDescription = new JTextArea();
        _headingPanel = new JPanel();
        _transformDisplayName = new JLabel();
        _version = new JLabel();

        // Replaced in the constructor by the look-and-feel control panel background.
        setBackground(new Color(204, 204, 204));
        setMinimumSize(new Dimension(320, 320));
        // Preferred size sets the initial room inside its BorderLayout parent; the minimum keeps
        // the panel from shrinking below 320 by 320.
        setPreferredSize(new Dimension(410, 600));
        setLayout(new BorderLayout());

        _detailPanel.setBackground(new Color(153, 153, 153));
        _detailPanel.setBorder(new LineBorder(new Color(221, 221, 221), 1, true));
        _detailPanel.setMaximumSize(new Dimension(800, 800));
        _detailPanel.setMinimumSize(new Dimension(300, 280));
        // Focus order runs from the heading to the detail panel to the status panel.
        _detailPanel.setNextFocusableComponent(_statusPanel);
        _detailPanel.setPreferredSize(new Dimension(400, 280));

        // Each group panel gets a titled border around a left-side matte line whose width and
        // colour come from look-and-feel keys; the constructor later casts these borders to
        // TitledBorder to recolour the titles.
        _descriptionPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-border")), NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._descriptionPanel.border.title"))); // NOI18N
        _descriptionPanel.setMinimumSize(new Dimension(200, 126));
        _descriptionPanel.setOpaque(false);
        _descriptionPanel.setPreferredSize(new Dimension(200, 126));

        jScrollPane1.setBorder(null);
        // Horizontal scrolling is off, so the wrapped description only ever scrolls vertically.
        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setAutoscrolls(true);
        jScrollPane1.setOpaque(false);

        _descriptionText.setEditable(false);
        _descriptionText.setColumns(20);
        // Borrowing a fresh JLabel's font makes the text area match the surrounding labels instead
        // of the text-area font.
        _descriptionText.setFont(new JLabel().getFont());
        _descriptionText.setForeground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-disabled-fg"));
        // Line wrap plus word wrap keeps whole words together on each line.
        _descriptionText.setLineWrap(true);
        _descriptionText.setRows(1);
        // This bundle text is visible only briefly, since setDefaultValues clears the area at the
        // end of construction.
        _descriptionText.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._descriptionText.text")); // NOI18N
        _descriptionText.setWrapStyleWord(true);
        _descriptionText.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        _descriptionText.setDisabledTextColor(Color.black);
        _descriptionText.setMinimumSize(new Dimension(10, 10));
        jScrollPane1.setViewportView(_descriptionText);

        // The description scroll pane fills the panel vertically and sits after a container gap
        // horizontally.
        GroupLayout _descriptionPanelLayout = new GroupLayout(_descriptionPanel);
        _descriptionPanel.setLayout(_descriptionPanelLayout);
        _descriptionPanelLayout.setHorizontalGroup(
            _descriptionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(_descriptionPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1))
        );
        _descriptionPanelLayout.setVerticalGroup(
            _descriptionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1)
        );

        _originPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-border")), NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._originPanel.border.title"))); // NOI18N
        _originPanel.setMinimumSize(new Dimension(200, 146));
        _originPanel.setOpaque(false);
        _originPanel.setPreferredSize(new Dimension(200, 146));
        // Origin details use a two-column grid: captions in column 0, values in column 1.
        _originPanel.setLayout(new GridBagLayout());

        _authorLabel.setForeground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-fg"));
        _authorLabel.setLabelFor(_author);
        _authorLabel.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView.Author.text")); // NOI18N
        // Row order in the grid: base name 0, repository 1, category 2, author 3, location 4,
        // filler 5.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // ipadx widens the label's minimum width so the captions line up roughly as a column.
        gridBagConstraints.ipadx = 68;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Each cell sits 6 pixels below the previous row and 10 from the left edge.
        gridBagConstraints.insets = new Insets(6, 10, 0, 0);
        _originPanel.add(_authorLabel, gridBagConstraints);
        _authorLabel.getAccessibleContext().setAccessibleName("");

        _repositoryLabel.setForeground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-fg"));
        _repositoryLabel.setLabelFor(_repository);
        _repositoryLabel.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._repositoryLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 49;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 10, 0, 0);
        _originPanel.add(_repositoryLabel, gridBagConstraints);
        _repositoryLabel.getAccessibleContext().setAccessibleName(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._repositoryLabel.AccessibleContext.accessibleName")); // NOI18N

        _locationLabel.setForeground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-fg"));
        _locationLabel.setLabelFor(_locationRelevance);
        _locationLabel.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView.Location.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.ipadx = 11;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 10, 0, 0);
        _originPanel.add(_locationLabel, gridBagConstraints);
        _locationLabel.getAccessibleContext().setAccessibleName("");

        _repository.setForeground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-disabled-fg"));
        _repository.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._repository.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 138;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // weightx 1.0 on the value cells sends all extra width to column 1, keeping captions at
        // their natural size.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 10, 0, 0);
        _originPanel.add(_repository, gridBagConstraints);

        _categoryLabel.setForeground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-fg"));
        _categoryLabel.setLabelFor(_category);
        _categoryLabel.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._categoryLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 15;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 10, 0, 0);
        _originPanel.add(_categoryLabel, gridBagConstraints);
        _categoryLabel.getAccessibleContext().setAccessibleName(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._categoryLabel.AccessibleContext.accessibleName")); // NOI18N

        _category.setForeground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-disabled-fg"));
        _category.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._category.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 138;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 10, 0, 0);
        _originPanel.add(_category, gridBagConstraints);

        _author.setForeground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-disabled-fg"));
        _author.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._author.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        // The same constraint values are repeated for every value cell, so all values share column
        // 1's width.
        gridBagConstraints.ipadx = 138;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 10, 0, 0);
        _originPanel.add(_author, gridBagConstraints);

        _locationRelevance.setForeground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-disabled-fg"));
        _locationRelevance.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._locationRelevance.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.ipadx = 137;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 10, 0, 0);
        _originPanel.add(_locationRelevance, gridBagConstraints);

        _baseNameLabel.setForeground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-fg"));
        _baseNameLabel.setLabelFor(_baseTransform);
        _baseNameLabel.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._baseNameLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 0 is the base-name row that bindTransform hides when no base name exists.
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 10, 0, 0);
        _originPanel.add(_baseNameLabel, gridBagConstraints);
        _baseNameLabel.getAccessibleContext().setAccessibleName(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._baseNameLabel.AccessibleContext.accessibleName")); // NOI18N

        _baseTransform.setForeground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-disabled-fg"));
        _baseTransform.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._baseTransform.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 138;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 10, 0, 0);
        _originPanel.add(_baseTransform, gridBagConstraints);

        // jPanel1 is an empty filler whose layout has only a zero-size stretchable gap.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        // Placed in row 5 with weighty 1.0, the filler takes all spare height, pushing the five
        // detail rows to the top of the origin panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        _originPanel.add(jPanel1, gridBagConstraints);

        _transformName.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._transformName.text")); // NOI18N

        // The icon is loaded from the classpath; getResource returns null when the image is not
        // found.
        _helpLinkImage.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/transform/manager/resources/Help24.png"))); // NOI18N
        _helpLinkImage.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._helpLinkImage.text")); // NOI18N
        _helpLinkImage.setToolTipText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._helpLinkImage.toolTipText")); // NOI18N
        // Both help controls route through a handler that checks isEnabled before opening help.
        _helpLinkImage.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _helpLinkImageActionPerformed(evt);
            }
        });

        // Overwritten in the constructor with the look-and-feel link colour.
        _helpLinkLabel.setForeground(new Color(0, 0, 153));
        _helpLinkLabel.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._helpLinkLabel.text")); // NOI18N
        _helpLinkLabel.setToolTipText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._helpLinkLabel.toolTipText")); // NOI18N
        _helpLinkLabel.setFont(_helpLinkLabel.getFont().deriveFont(_helpLinkLabel.getFont().getStyle() | Font.BOLD));
        _helpLinkLabel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _helpLinkLabelActionPerformed(evt);
            }
        });

        // The status group uses the same titled matte border style as the other two groups.
        _statusPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("transform-manager-group-panel-border")), NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._statusPanel.border.title"))); // NOI18N
        _statusPanel.setMinimumSize(new Dimension(200, 70));
        _statusPanel.setOpaque(false);
        _statusPanel.setPreferredSize(new Dimension(200, 70));

        _disclaimerButton.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._disclaimerButton.text")); // NOI18N
        _disclaimerButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _disclaimerButtonActionPerformed(evt);
            }
        });

        // The status scroll pane has no border and no horizontal scrollbar, so the status text
        // wraps like the description.
        _statusDescriptionScrollPane.setBorder(null);
        _statusDescriptionScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        _statusDescriptionScrollPane.setAutoscrolls(true);
        _statusDescriptionScrollPane.setOpaque(false);

        _statusDescription.setEditable(false);
        _statusDescription.setColumns(20);
        _statusDescription.setFont(new JLabel().getFont());
        _statusDescription.setLineWrap(true);
        _statusDescription.setRows(1);
        _statusDescription.setWrapStyleWord(true);
        _statusDescription.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Only used if the area is disabled; it is set non-editable instead, so normal foreground
        // colours from bindItem apply.
        _statusDescription.setDisabledTextColor(new Color(0, 0, 0));
        _statusDescription.setMinimumSize(new Dimension(164, 50));
        _statusDescriptionScrollPane.setViewportView(_statusDescription);

        // Status text takes the remaining width with the disclaimer button on its right; a hidden
        // button leaves the text area the full width.
        GroupLayout _statusPanelLayout = new GroupLayout(_statusPanel);
        _statusPanel.setLayout(_statusPanelLayout);
        _statusPanelLayout.setHorizontalGroup(
            _statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, _statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(_statusDescriptionScrollPane)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_disclaimerButton)
                .addGap(1, 1, 1))
        );
        _statusPanelLayout.setVerticalGroup(
            _statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(_statusDescriptionScrollPane, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
            .addComponent(_disclaimerButton)
        );

        // Horizontally the four rows share one column at least 378 wide, each stretching to the
        // panel width.
        GroupLayout _detailPanelLayout = new GroupLayout(_detailPanel);
        _detailPanel.setLayout(_detailPanelLayout);
        _detailPanelLayout.setHorizontalGroup(
            _detailPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(_detailPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(_detailPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(_detailPanelLayout.createSequentialGroup()
                        .addComponent(_transformName)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(_helpLinkLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(7, 7, 7)
                        .addComponent(_helpLinkImage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(_descriptionPanel, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE)
                    .addComponent(_originPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE)
                    .addComponent(_statusPanel, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically: name row, origin group at its preferred size, description fixed at 94,
        // status fixed at 74, then a gap that absorbs any extra height.
        _detailPanelLayout.setVerticalGroup(
            _detailPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(_detailPanelLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(_detailPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(_transformName)
                    .addComponent(_helpLinkImage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(_detailPanelLayout.createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addComponent(_helpLinkLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(1, 1, 1)
                .addComponent(_originPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(_descriptionPanel, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(_statusPanel, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Detail content fills the centre; the heading is added at the top further down.
        add(_detailPanel, BorderLayout.CENTER);
        _detailPanel.getAccessibleContext().setAccessibleName("");

        // Replaced in the constructor by Look.HEADER_BORDER.
        _headingPanel.setBorder(BorderFactory.createCompoundBorder(
            new LineBorder(new Color(213, 213, 213), 1, true),
            new LineBorder(new Color(230, 230, 230), 2, true)));
        _headingPanel.setMinimumSize(new Dimension(100, 30));
        _headingPanel.setNextFocusableComponent(_detailPanel);
        _headingPanel.setPreferredSize(new Dimension(498, 25));

        _transformDisplayName.setFont(_transformDisplayName.getFont().deriveFont(_transformDisplayName.getFont().getStyle() | Font.BOLD));
        _transformDisplayName.setForeground(new Color(102, 102, 102));
        _transformDisplayName.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._transformDisplayName.text")); // NOI18N

        _version.setFont(_version.getFont().deriveFont(_version.getFont().getStyle() | Font.BOLD));
        _version.setForeground(new Color(102, 102, 102));
        // Trailing alignment keeps the version text right-aligned inside its fixed 54-pixel slot.
        _version.setHorizontalAlignment(SwingConstants.TRAILING);
        _version.setText(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._version.text")); // NOI18N

        GroupLayout _headingPanelLayout = new GroupLayout(_headingPanel);
        _headingPanel.setLayout(_headingPanelLayout);
        // Display name on the left, version on the right, with a gap of at least 284 that grows to
        // fill the heading width.
        _headingPanelLayout.setHorizontalGroup(
            _headingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, _headingPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(_transformDisplayName)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 284, Short.MAX_VALUE)
                .addComponent(_version, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Both heading labels are 24 pixels tall and aligned on their text baseline.
        _headingPanelLayout.setVerticalGroup(
            _headingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(_headingPanelLayout.createSequentialGroup()
                .addGroup(_headingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(_version, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(_transformDisplayName, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sets the accessible name of the display-name label from a bundle key.
        _transformDisplayName.getAccessibleContext().setAccessibleName(NbBundle.getMessage(TransformDetailView.class, "TransformDetailView._transformName.AccessibleContext.accessibleName")); // NOI18N

        // PAGE_START places the heading above the detail panel in the outer BorderLayout.
        add(_headingPanel, BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The isEnabled check keeps a click from opening help when no help URL is bound.
     */
    private void _helpLinkLabelActionPerformed(ActionEvent evt) {//GEN-FIRST:event__helpLinkLabelActionPerformed
        if(_helpLinkLabel.isEnabled())
            showHelp();
    }//GEN-LAST:event__helpLinkLabelActionPerformed

    /**
     * Same guard as the text link; both controls share showHelp.
     */
    private void _helpLinkImageActionPerformed(ActionEvent evt) {//GEN-FIRST:event__helpLinkImageActionPerformed
        if(_helpLinkImage.isEnabled())
            showHelp();
    }//GEN-LAST:event__helpLinkImageActionPerformed

    /**
     * Acts on the currently bound node; the button is visible and enabled only after a transform
     * with disclaimer text has been bound.
     */
    private void _disclaimerButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__disclaimerButtonActionPerformed
        showDisclaimer(_boundItem);
    }//GEN-LAST:event__disclaimerButtonActionPerformed
    
    /**
     * Method for displaying the relevant transform disclaimer
     * @param item
     */
    public void showDisclaimer(Node item){
        // A node without a TransformDefinition leaves the dialog unopened.
        TransformDefinition info = item.getLookup().lookup(TransformDefinition.class);
        if(info != null){                       
            // The control is given the current acceptance flag, so the dialog opens showing the
            // stored choice.
            DisclaimerControl ctrl = new DisclaimerControl(info.getDisplayName(), 
                                                           info.getDisclaimer(),
                                                           info.isDisclaimerAccepted());
            // The only option is Close, so the dialog has no cancel path: the control's acceptance
            // state is always written back.
            JButton close = new JButton("Close");
            close.setActionCommand("close");            
            Object[] options = new Object[] { close};
            // Modal dialog with Close as the default option, placed along the bottom; no help
            // context and no extra listener.
            DialogDescriptor dd = new DialogDescriptor(ctrl, "Transform Disclaimer",
                                                       true, options,
                                                       close, 
                                                       DialogDescriptor.BOTTOM_ALIGN, 
                                                       null, null);
            // Marking the option as closing lets the Close button dismiss the dialog.
            dd.setClosingOptions(options);
            
            // notify blocks until the modal dialog is dismissed, so the lines after it see the
            // user's final choice.
            DialogDisplayer.getDefault().notify(dd);
            // Stores whatever the control reports, whether or not it changed.
            info.setDisclaimerAccepted(ctrl.isDisclaimerAccepted());
            // Rebinds _boundItem rather than the passed node, refreshing the status text and
            // colour shown for the bound transform.
            bindItem(_boundItem);
        }              
    }

    /**
     * Called through the weak wrapper for any property of the bound node, whatever its name.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The whole display is rebuilt from the node's lookup, so status, texts and button states
        // all reflect the latest definition.
        bindItem(_boundItem);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel _author;
    private JLabel _authorLabel;
    private JLabel _baseNameLabel;
    private JLabel _baseTransform;
    private JLabel _category;
    private JLabel _categoryLabel;
    private JPanel _descriptionPanel;
    private JTextArea _descriptionText;
    private JPanel _detailPanel;
    private JButton _disclaimerButton;
    private JPanel _headingPanel;
    private LinkLabel _helpLinkImage;
    private LinkLabel _helpLinkLabel;
    private JLabel _locationLabel;
    private JLabel _locationRelevance;
    private JPanel _originPanel;
    private JLabel _repository;
    private JLabel _repositoryLabel;
    private JTextArea _statusDescription;
    private JScrollPane _statusDescriptionScrollPane;
    private JPanel _statusPanel;
    private JLabel _transformDisplayName;
    /**
     * Shows the bracketed internal name beside the help links.
     */
    private JLabel _transformName;
    private JLabel _version;
    /**
     * Empty stretchable filler in the last grid row of the origin panel.
     */
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
