/*
 * Builds the wizard page where the user picks which public hub seeds to install and can add one
 * local server seed by URL. setPublicSeeds fills the upper seed area (jPanel1) with one
 * preselected checkbox per descriptor and records each one in publicSeedsMap, which
 * getPublicSeedSelection later reads back. setSeedDiscoveryFailed and the empty-list case put a
 * message in that area instead. The local seed checkbox decides whether the URL field and its
 * label are enabled, and adjustViewForFreeUser can hide that whole group and force it off.
 * Checkbox and text edits all reach outside listeners through one shared ChangeEventPropagator.
 */
package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

public class ChooseSeedsControl extends JPanel
{
    /**
     * Shared by the local checkbox and the URL document, so any toggle or keystroke notifies the
     * listeners added through addChangeListener.
     */
    private final ChangeEventPropagator _changeSupport;
    /**
     * Holds one checkbox per public seed. createHubSeedComponent fills it and
     * getPublicSeedSelection reads it, and nothing in this class removes entries.
     */
    private final Map<HubSeedDescriptor, JCheckBox> publicSeedsMap = new HashMap<>();
    private JLabel _localInfoLabel;
    private JCheckBox _localSeedCheckBox;
    private JTextField _localServerTextField;
    private JLabel _localServerUrlLabel;
    /**
     * Header label at the top of the grid. setPublicSeeds replaces its text and makes it bold when
     * there are no public seeds.
     */
    private JLabel jLabel2;
    /**
     * Uses BorderLayout and holds whichever was set last: the seed list, the no-seeds info or the
     * discovery warning.
     */
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JTextArea noteTextArea;
    
    public ChooseSeedsControl()
    {
        // Created before initComponents so it exists when the listeners below are attached; the
        // components they attach to only exist once initComponents returns.
        _changeSupport = new ChangeEventPropagator(this);
        initComponents();
        _localSeedCheckBox.addChangeListener(_changeSupport);
        _localServerTextField.getDocument().addDocumentListener(_changeSupport);
        // A new JCheckBox starts unchecked, so this call starts the URL field and its label
        // disabled to match.
        updateLocalSeedState();
    }

    public void addChangeListener(ChangeListener l)
    {
        _changeSupport.addChangeListener(l);
    }
    
    /**
     * Replaces whatever jPanel1 held with a warning; an offline Elnero ID gets an info icon and
     * its own text instead of the red alert.
     */
    public void setSeedDiscoveryFailed(boolean elneroIdOffline) {
        // Clears jPanel1 but leaves publicSeedsMap untouched, so checkboxes added earlier by
        // setPublicSeeds disappear from view yet still appear in getPublicSeedSelection. It has to
        // run after setPublicSeeds to be the one shown, because that method also clears jPanel1.
        jPanel1.removeAll();
        
        JPanel warningPanel = new JPanel(new BorderLayout());
        warningPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        JLabel lbl = new JLabel(NbBundle.getMessage(ChooseSeedsControl.class, "ChooseSeedsControl.warningLabel.text")); // NOI18N
        if (elneroIdOffline) {
            lbl.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/transform/finder/resources/Info.png")));
        } else {
            lbl.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/transform/finder/resources/Alert.png")));
            lbl.setForeground(Color.red.darker());
        }
        // OR-ing BOLD into the current style keeps any italic the font already carries.
        lbl.setFont(lbl.getFont().deriveFont(lbl.getFont().getStyle() | Font.BOLD));
        warningPanel.add(lbl, BorderLayout.NORTH);
        
        JTextArea textArea = new JTextArea(NbBundle.getMessage(ChooseSeedsControl.class, "ChooseSeedsControl.warningTextArea.text")); // NOI18N
        // The bundle text passed to the constructor is only the default, and the offline case
        // overwrites it with a fixed message.
        if (elneroIdOffline) {
            textArea.setText("The public hub list can't be shown due the Elnero ID: Offline Activation option that was chosen."); // NOI18N
        }
        textArea.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        textArea.setOpaque(false);
        textArea.setEditable(false);
        // Disabling the area makes Swing paint it with the disabled text colour, so the next line
        // takes that colour from the look-and-feel defaults.
        textArea.setEnabled(false);
        textArea.setDisabledTextColor(UIManager.getLookAndFeelDefaults().getColor("Label.darculaMod.label-desired-fg"));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // Four rows set the preferred height, and line wrap at word boundaries lets the message
        // fit the panel width.
        textArea.setRows(4);
        warningPanel.add(textArea, BorderLayout.CENTER);

        jPanel1.add(warningPanel, BorderLayout.CENTER);
    }
    
    public void setPublicSeeds(List<HubSeedDescriptor> descriptorList) {
        // An empty list shows an info message in place of checkboxes and adds nothing to
        // publicSeedsMap.
        if (descriptorList.isEmpty()) {
            jPanel1.removeAll();
            
            jLabel2.setText(NbBundle.getMessage(ChooseSeedsControl.class, "ChooseSeedsControl.infoNoPublicSeedsLabel.text")); // NOI18N
            jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | Font.BOLD, 13));
            
            JPanel infoPanel = new JPanel(new BorderLayout());
            infoPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            JTextArea textArea = new JTextArea(NbBundle.getMessage(ChooseSeedsControl.class, "ChooseSeedsControl.infoNoPublicSeedsTextArea.text")); // NOI18N
            textArea.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
            textArea.setOpaque(false);
            textArea.setEditable(false);
            textArea.setEnabled(false);
            textArea.setDisabledTextColor(UIManager.getLookAndFeelDefaults().getColor("Label.darculaMod.label-desired-fg"));
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setRows(4);
            infoPanel.add(textArea, BorderLayout.CENTER);

            jPanel1.add(infoPanel, BorderLayout.NORTH);
        } else {
            jPanel1.removeAll();
            
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.removeAll();

            // Starts as the bare box panel and switches to a scroll pane at most once, when a
            // sixth seed arrives.
            JComponent jPanel1Content;
            jPanel1Content = panel;
            for (HubSeedDescriptor seed : descriptorList) {
                // The count is checked before each add, so it equals five only on the sixth
                // iteration. With five seeds the panel is used as it is. With eight seeds the
                // scroll pane is sized to the five rows already present and the remaining three
                // scroll. Later iterations see six or more components and do not wrap again.
                if(panel.getComponentCount() == 5) {
                    JScrollPane sp = new JScrollPane(panel);
                    // add width of scrollbar
                    Dimension size = panel.getPreferredSize();
                    // The preferred size measured here covers just the five rows. Adding the
                    // vertical scrollbar's width keeps names from being clipped once the bar
                    // appears, and fixing the minimum, maximum and preferred sizes stops the
                    // layout from growing the pane to fit every row.
                    size.width = (int)(size.width + sp.getVerticalScrollBar().getPreferredSize().getWidth());
                    sp.setPreferredSize(size);
                    sp.setMinimumSize(size);
                    sp.setMaximumSize(size);
                    jPanel1Content = sp;
                }

                JComponent hubSeedComponent = createHubSeedComponent(seed);
                // Later seeds are still added to panel, which by then is the scroll pane's view,
                // so they appear inside the scroll area.
                panel.add(hubSeedComponent);
            }
            jPanel1.add(jPanel1Content, BorderLayout.CENTER);
        }
    }
    
    /**
     * Returns a fresh map from each recorded descriptor to its checkbox's current state.
     * Checkboxes start selected, so an untouched page reports true for every seed.
     */
    public Map<HubSeedDescriptor, Boolean> getPublicSeedSelection() {
        Map<HubSeedDescriptor, Boolean> publicSeedSelection = new HashMap<>();
        publicSeedsMap.entrySet().stream().forEach(e -> publicSeedSelection.put(e.getKey(), e.getValue().isSelected()));
        
        return publicSeedSelection;
    }
    
    /**
     * With true, the free-user note is shown and the local group is hidden and unchecked. With
     * false, the default note returns and the group is shown, but its checked state is left as it
     * was.
     */
    public void adjustViewForFreeUser(boolean isFreeUser) {
        if (isFreeUser) {
            noteTextArea.setText(NbBundle.getMessage(ChooseSeedsControl.class, "ChooseSeedsControl.noteTextArea.text_freeUser")); // NOI18N
        } else {
            noteTextArea.setText(NbBundle.getMessage(ChooseSeedsControl.class, "ChooseSeedsControl.noteTextArea.text")); // NOI18N
        }
        
        boolean localSeedVisible = !isFreeUser;
        _localSeedCheckBox.setVisible(localSeedVisible);
        _localInfoLabel.setVisible(localSeedVisible);
        _localServerUrlLabel.setVisible(localSeedVisible);
        _localServerTextField.setVisible(localSeedVisible);
        if (!localSeedVisible) {
            // Unchecking here keeps a hidden local seed from being reported by isLocalSeedEnabled.
            setLocalSeedEnabled(false);
        }
    }
    
    /**
     * A programmatic setSelected fires no ActionEvent, so the action listener that normally
     * refreshes the URL field never runs, and the explicit call below does that work. The change
     * listener still fires, so outside listeners hear about the change.
     */
    public void setLocalSeedEnabled(boolean enabled) {
        _localSeedCheckBox.setSelected(enabled);
        updateLocalSeedState();
    }
    
    public boolean isLocalSeedEnabled() {
        return _localSeedCheckBox.isSelected();
    }
    
    public void setLocalSeedUrl(String localSeedUrl) {
        _localServerTextField.setText(localSeedUrl);
    }
        
    public String getLocalSeedUrl() {
        // Trimmed so that an entry of only spaces comes back empty; "  " becomes "".
        return _localServerTextField.getText().trim();
    }
    
    /**
     * Each checkbox starts selected and is registered in publicSeedsMap under its descriptor,
     * replacing any checkbox stored for an equal descriptor. The help icon beside it carries the
     * seed's tooltip.
     */
    private JComponent createHubSeedComponent(HubSeedDescriptor seed) {
        JCheckBox cb = new JCheckBox(seed.getDisplayName(), true);
        publicSeedsMap.put(seed, cb);
        
        JLabel lbl = new JLabel(new ImageIcon(getClass().getResource("/com/dalnono/elnero/transform/finder/resources/Help.png")));
        String hubSeedTooltip = createHubSeedTooltip(seed);
        lbl.setToolTipText(hubSeedTooltip);
        
        // Left-aligned flow with no horizontal gap and 3 pixels of vertical gap; the 6-pixel strut
        // separates the checkbox from the icon.
        JPanel component = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 3));
        component.add(cb);
        component.add(Box.createHorizontalStrut(6));
        component.add(lbl);
      
        return component;
    }
    
    private String createHubSeedTooltip(HubSeedDescriptor seed) {
        // Wrapped in <html> so Swing renders the paragraphs. For provider P and description D the
        // result is <html><p>by P</p><p>D</p>, and the provider line is left out when the name is
        // null or empty.
        StringBuilder tooltipSb = new StringBuilder("<html>");
        
        String providerName = seed.getProvider().getName();
        if (!StringUtilities.isNullOrEmpty(providerName)) {
            tooltipSb.append("<p>").append("by ").append(providerName).append("</p>");
        }
        
        tooltipSb.append("<p>").append(seed.getDescription()).append("</p>");
        
        return tooltipSb.toString();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Lays the page out in a GridBagLayout of five rows: header (0), seed area (1), local
        // checkbox with help label (2), URL label and field side by side (3), and the note (4).
        java.awt.GridBagConstraints gridBagConstraints;

        jLabel2 = new JLabel();
        _localServerUrlLabel = new JLabel();
        noteTextArea = new JTextArea();
        _localServerTextField = new JTextField();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        _localSeedCheckBox = new JCheckBox();
        _localInfoLabel = new JLabel();

        setPreferredSize(new java.awt.Dimension(400, 300));
        setLayout(new GridBagLayout());

        jLabel2.setText(NbBundle.getMessage(ChooseSeedsControl.class, "ChooseSeedsControl.jLabel2.text_1")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(11, 5, 0, 0);
        add(jLabel2, gridBagConstraints);

        _localServerUrlLabel.setText(NbBundle.getMessage(ChooseSeedsControl.class, "ChooseSeedsControl._localServerUrlLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // The 60-pixel left inset indents the URL label under the local checkbox.
        gridBagConstraints.insets = new Insets(6, 60, 6, 6);
        add(_localServerUrlLabel, gridBagConstraints);

        // Styled to look like a label: it has the panel's background and a label's font, and it is
        // neither editable nor focusable.
        noteTextArea.setEditable(false);
        noteTextArea.setBackground(getBackground());
        noteTextArea.setFont(new JLabel().getFont());
        noteTextArea.setLineWrap(true);
        noteTextArea.setRows(1);
        noteTextArea.setText(NbBundle.getMessage(ChooseSeedsControl.class, "ChooseSeedsControl.noteTextArea.text")); // NOI18N
        noteTextArea.setWrapStyleWord(true);
        noteTextArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        noteTextArea.setFocusable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        // This is the only cell with vertical weight, so it absorbs spare height and keeps the
        // rows above it packed at the top.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(20, 0, 0, 0);
        add(noteTextArea, gridBagConstraints);

        _localServerTextField.setText(NbBundle.getMessage(ChooseSeedsControl.class, "ChooseSeedsControl._localServerTextField.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 20);
        add(_localServerTextField, gridBagConstraints);

        jPanel1.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 20, 0, 0);
        add(jPanel1, gridBagConstraints);

        jPanel2.setLayout(new BorderLayout(6, 0));

        _localSeedCheckBox.setText(NbBundle.getMessage(ChooseSeedsControl.class, "ChooseSeedsControl._localSeedCheckBox.text")); // NOI18N
        // Only user clicks fire this action; programmatic changes go through setLocalSeedEnabled
        // instead.
        _localSeedCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _localSeedCheckBoxActionPerformed(evt);
            }
        });
        jPanel2.add(_localSeedCheckBox, BorderLayout.CENTER);

        _localInfoLabel.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/transform/finder/resources/Help.png"))); // NOI18N
        _localInfoLabel.setText(NbBundle.getMessage(ChooseSeedsControl.class, "ChooseSeedsControl._localInfoLabel.text")); // NOI18N
        _localInfoLabel.setToolTipText(NbBundle.getMessage(ChooseSeedsControl.class, "ChooseSeedsControl._localInfoLabel.toolTipText")); // NOI18N
        jPanel2.add(_localInfoLabel, BorderLayout.EAST);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 20, 0, 0);
        add(jPanel2, gridBagConstraints);
    }

    private void _localSeedCheckBoxActionPerformed(ActionEvent evt) {
        updateLocalSeedState();
    }

    /**
     * Ties the enabled state of the URL label and field to the checkbox. It does not touch the
     * text, so a URL typed before unchecking stays in the field.
     */
    private void updateLocalSeedState() {
        _localServerTextField.setEnabled(_localSeedCheckBox.isSelected());
        _localServerUrlLabel.setEnabled(_localSeedCheckBox.isSelected());
    }
}
