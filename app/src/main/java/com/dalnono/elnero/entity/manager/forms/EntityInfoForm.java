/*
 * Swing panel that collects an entity type's display name, description, unique id and a large and
 * a small icon, read and written through plain getters and setters. One ChangeEventPropagator is
 * registered both as the document listener of two text fields and as the action listener of both
 * icon panels, and addChangeListener hands listeners to it. A second listener on the large icon
 * copies every new large icon into the small slot through updateSmallIcon. initComponents builds
 * every child component and the layout, a titled text group stacked above a titled icon group, and
 * must run before anything touches the fields.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.util.ui.ImageBrowserPanel;
import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

/**
 * Panel for display name, description, unique id and the large and small icons of an entity type;
 * every edit fires a change event to registered listeners.
 */
public class EntityInfoForm extends JPanel
{
    /**
     * Created with this panel as its source and initialised before the constructor body runs, so
     * it already exists when the listeners below are attached to it.
     */
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);
    
    public EntityInfoForm()
    {
        // Every component field stays null until this call, so moving any of the listener or
        // clip-size calls above it would throw NullPointerException.
        initComponents();
        
        setName("Basic Information");

        // Text edits in display name and id raise change events so the controller can revalidate;
        // description edits do not.
        _displayName.getDocument().addDocumentListener(_changeSupport);
        // Listeners are attached only after initComponents has put the bundle's initial texts into
        // these fields, so that initial text raises no change event, but any later setText does.
        _id.getDocument().addDocumentListener(_changeSupport);
               
        // Icon sizes follow the 16x16 and 48x48 sizes the controller expects.
        _smallIcon.setClipSize(16);
        _largeIcon.setClipSize(48);
        // Both icon panels notify the same propagator, so picking either icon counts as an edit
        // for listeners.
        _smallIcon.addActionListener(_changeSupport);
        _largeIcon.addActionListener(_changeSupport);
        // Choosing a large icon also copies it into the small slot, which is clipped to 16 pixels.
        _largeIcon.addActionListener(new ActionListener()
        {
            // Runs on every action event from the large icon, so a small icon chosen separately is
            // overwritten whenever the large one changes again.
            @Override
            public void actionPerformed(ActionEvent e)
            {
                updateSmallIcon();
            }
        });
    }
    
    /**
     * A listener added here hears text edits to the display name and id and action events from
     * either icon panel, all through the one propagator.
     */
    public void addChangeListener(ChangeListener listener)
    {
        _changeSupport.addChangeListener(listener);
    }
    
    /**
     * Passed straight to the display name field; removeDisplayNameFocusListener must get the same
     * instance to detach it.
     */
    public void addDisplayNameFocusListener(FocusListener listener)
    {
        _displayName.addFocusListener(listener);
    }
    
    public void removeDisplayNameFocusListener(FocusListener listener)
    {
        _displayName.removeFocusListener(listener);
    }
    
    /**
     * Mirrors the large icon into the small one: a resource path is preferred, otherwise the image
     * file is used; with neither, the small icon stays unchanged.
     */
    private void updateSmallIcon()
    {
        String resource = _largeIcon.getIconResource();
        if(resource != null)
        {
            _smallIcon.setIconResource(resource);
        }
        else
        {
            // Reached only when the large icon has no resource path, for example after it was
            // loaded from a file or set as an Image.
            File imageFile = _largeIcon.getImageFile();
            if(imageFile != null)
            {
                // A file that cannot be read leaves the small icon as it was, without any message.
                try
                {
                    _smallIcon.setImageFile(imageFile);
                }
                catch(IOException ex)
                {
                }
            }
        }
    }

    public String getDisplayName()
    {
        // Returns the field's current text, an empty string when it has been cleared.
        return _displayName.getText();
    }
    
    public String getDescription()
    {
        return _description.getText();
    }
    
    public void setDescription(String description)
    {
        _description.setText(description);
    }
    
    /**
     * Changing the text goes through the document, so this fires the registered document listener
     * and a change event, as setID does; setDescription does not.
     */
    public void setDisplayName(String displayName)
    {
        _displayName.setText(displayName);
    }
    
    public String getID()
    {
        return _id.getText();
    }
    
    public void setID(String id)
    {
        _id.setText(id);
    }
    
    /**
     * Disabled in edit mode so an existing type's unique name cannot be changed.
     */
    public void setIDEnabled(boolean enabled)
    {
        _id.setEnabled(enabled);
    }

    public void setSmallIconResource(String resourcePath)
    {
        _smallIcon.setIconResource(resourcePath);
    }
    
    public void setLargeIconResource(String resourcePath)
    {
        _largeIcon.setIconResource(resourcePath);
    }

    /**
     * A null result means no resource path, which updateSmallIcon takes as the cue to fall back to
     * the image file.
     */
    public String getLargeIconResource()
    {
        return _largeIcon.getIconResource();
    }
    
    public String getSmallIconResource()
    {
        return _smallIcon.getIconResource();
    }
    
    public void setSmallIcon(Image img)
    {
        _smallIcon.setImage(img);
    }
    
    public void setLargeIcon(Image img)
    {
        _largeIcon.setImage(img);
    }
    
    public Image getLargeIcon()
    {
        return _largeIcon.getImage();
    }
    
    public Image getSmallIcon()
    {
        return _smallIcon.getImage();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Each field is created here before any of them is configured or laid out.
        jPanel1 = new JPanel();
        _largeIcon = new ImageBrowserPanel();
        _smallIcon = new ImageBrowserPanel();
        jLabel3 = new JLabel();
        jLabel5 = new JLabel();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        _description = new JTextField();
        jLabel1 = new JLabel();
        _displayName = new JTextField();
        _id = new JTextField();
        jLabel4 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();

        // Every border title and label text comes from NbBundle by this class and key; a missing
        // key makes getMessage throw MissingResourceException, which would abort construction.
        jPanel1.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(EntityInfoForm.class, "EntityInfoForm.jPanel1.border.title"))); // NOI18N

        jLabel3.setText(NbBundle.getMessage(EntityInfoForm.class, "EntityInfoForm.jLabel3.text")); // NOI18N

        jLabel5.setText(NbBundle.getMessage(EntityInfoForm.class, "EntityInfoForm.jLabel5.text")); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Both icons keep their preferred size; the gap between them is at least 64 pixels and
        // takes all extra width, pushing the small icon to the right edge.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addGap(18, 18, 18)
                .addComponent(_largeIcon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, 64, Short.MAX_VALUE)
                .addComponent(jLabel5)
                .addGap(18, 18, 18)
                .addComponent(_smallIcon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // A fixed 43 pixel top gap and a bottom gap of at least 47 that can grow keep the centred
        // icon row near the top when the panel is taller.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(43, 43, 43)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(jLabel3)
                    .addComponent(_largeIcon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5)
                    .addComponent(_smallIcon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(47, Short.MAX_VALUE))
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(EntityInfoForm.class, "EntityInfoForm.jPanel2.border.title"))); // NOI18N

        jLabel2.setText(NbBundle.getMessage(EntityInfoForm.class, "EntityInfoForm.jLabel2.text")); // NOI18N

        // The description, display name and id fields start with whatever text the bundle holds
        // for these keys.
        _description.setText(NbBundle.getMessage(EntityInfoForm.class, "EntityInfoForm._description.text")); // NOI18N

        jLabel1.setText(NbBundle.getMessage(EntityInfoForm.class, "EntityInfoForm.jLabel1.text")); // NOI18N

        _displayName.setText(NbBundle.getMessage(EntityInfoForm.class, "EntityInfoForm._displayName.text")); // NOI18N

        _id.setText(NbBundle.getMessage(EntityInfoForm.class, "EntityInfoForm._id.text")); // NOI18N

        jLabel4.setText(NbBundle.getMessage(EntityInfoForm.class, "EntityInfoForm.jLabel4.text")); // NOI18N

        // These three hint labels are drawn two points smaller than the default font and in grey
        // (153, 153, 153) so they read as help text under the fields.
        jLabel6.setFont(jLabel6.getFont().deriveFont(jLabel6.getFont().getSize()-2f));
        jLabel6.setForeground(new Color(153, 153, 153));
        jLabel6.setText(NbBundle.getMessage(EntityInfoForm.class, "EntityInfoForm.jLabel6.text")); // NOI18N

        jLabel7.setFont(jLabel7.getFont().deriveFont(jLabel7.getFont().getSize()-2f));
        jLabel7.setForeground(new Color(153, 153, 153));
        jLabel7.setText(NbBundle.getMessage(EntityInfoForm.class, "EntityInfoForm.jLabel7.text")); // NOI18N

        jLabel8.setFont(jLabel8.getFont().deriveFont(jLabel8.getFont().getSize()-2f));
        jLabel8.setForeground(new Color(153, 153, 153));
        jLabel8.setText(NbBundle.getMessage(EntityInfoForm.class, "EntityInfoForm.jLabel8.text")); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Labels share a right-aligned column with the display name label fixed at 87 pixels wide,
        // while the three text fields prefer 396 pixels and stretch with the panel.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jLabel2)
                    .addComponent(jLabel4)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel6)
                    .addComponent(jLabel7)
                    .addComponent(_description, GroupLayout.DEFAULT_SIZE, 396, Short.MAX_VALUE)
                    .addComponent(jLabel8)
                    .addComponent(_id, GroupLayout.DEFAULT_SIZE, 396, Short.MAX_VALUE)
                    .addComponent(_displayName, GroupLayout.DEFAULT_SIZE, 396, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Rows run display name, its hint jLabel7, description, its hint jLabel8, id, its hint
        // jLabel6, with the remaining height left empty at the bottom.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(_displayName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel7)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(_description, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel8)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(_id, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel6)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The text group sits above the icon group with an 18 pixel gap; the top gap starts at 12
        // and grows, so extra height lands above both groups while each group keeps its preferred
        // height and stretches to full width.
        GroupLayout mainLayout = new GroupLayout(this);
        setLayout(mainLayout);
        mainLayout.setHorizontalGroup(
            mainLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, mainLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jPanel1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel2, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        mainLayout.setVerticalGroup(
            mainLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(mainLayout.createSequentialGroup()
                .addContainerGap(12, Short.MAX_VALUE)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTextField _description;
    private JTextField _displayName;
    /**
     * Its document is one of the two observed for change events, and setIDEnabled toggles it.
     */
    private JTextField _id;
    /**
     * The large icon panel feeds two listeners, the propagator and the one that mirrors it into
     * _smallIcon.
     */
    private ImageBrowserPanel _largeIcon;
    private ImageBrowserPanel _smallIcon;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    /**
     * jLabel6, jLabel7 and jLabel8 are the small grey hint labels placed under the id, display
     * name and description fields.
     */
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanel2;
    // End of variables declaration//GEN-END:variables
}
