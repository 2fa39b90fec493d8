/*
 * Shows one entity as a small card for a merge choice, with a thumbnail on top and, below it, the
 * entity's display type, raw type name, display value, link count and property count, all framed
 * by a titled border. The constructor builds the labels through initComponents first and only then
 * fills them, since the labels do not exist before that call. Two graphs are used: registryGraph
 * supplies the entity registry and the icon factory, while graph is where the link count comes
 * from.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.GraphWrapper;
import com.dalnono.elnero.ui.graph.EntityImageFactory;
import com.dalnono.elnero.util.ImageCallback;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.openide.util.NbBundle;

public class MergeEntityPanel extends javax.swing.JPanel {
    /**
     * Requested thumbnail size, passed to getIconMax as both width and height.
     */
    private final int THUMBNAIL_SIZE = 90;
    /**
     * Display values longer than this are cut to this many characters plus "...".
     */
    private final int NAME_MAX = 40;
    
    private GraphWrapper _registryGraph;
    private ElneroEntity _entity;
    
    public MergeEntityPanel(GraphWrapper graph, GraphWrapper registryGraph, ElneroEntity entity, String title) {
        _registryGraph = registryGraph;
        _entity = entity;
        EntityRegistry registry = EntityRegistry.forGraph(_registryGraph.getGraph());
        
        initComponents();

        setEntityIcon();
        Object displayValue = InheritanceHelper.getDisplayValue(registry, entity);
        // A null display value shows as "<empty>". A 45-character value becomes its first 40
        // characters followed by "...", 43 characters in all.
        String value = "<empty>";
        if (displayValue != null) {
            value = displayValue.toString();
        }
        if(value.length() > NAME_MAX)
            value = value.substring(0, NAME_MAX)+"...";
        _valueLabel.setText(value);
        
        String type = entity.getTypeName();
        String displayType = type;
        // When the registry has no spec for the type, the display label falls back to the raw type
        // name, so both labels then show the same text.
        ElneroEntitySpec spec = registry.get(type);
        if(spec != null)
            displayType = spec.getDisplayName();
        
        _typeLabel.setText(type);
        _typeDisplayLabel.setText(displayType);
        // The count comes from graph, not registryGraph, and is shown as the number followed by "
        // links".
        int links = graph.node(entity).N();
        _linksLabel.setText(links + " links");
        _propertiesLabel.setText(entity.getProperties().size() + " properties");
        setBorder(new TitledBorder(title));
    }

    private void setEntityIcon() {
        // The icon returned here is shown at once, and the callback may replace it later.
        // imageFailed does nothing, so on failure this first icon stays.
        Icon icon = EntityImageFactory.forGraph(_registryGraph.getGraph())
                .getIconMax(_entity, THUMBNAIL_SIZE, THUMBNAIL_SIZE, new ThumbnailImageCallback());
        // Clears the placeholder text that initComponents set from the bundle.
        _imageLabel.setText("");
        _imageLabel.setIcon(icon);
    }
    
    private class ThumbnailImageCallback implements ImageCallback {
        @Override
        public void imageReady(Image image) {
            _imageLabel.setIcon(toIcon(image));
        }

        @Override
        public void imageFailed(Exception ex) {
        }

        /**
         * Returns true, declaring that the callback needs the AWT thread, the thread Swing
         * requires for the setIcon call in imageReady.
         */
        @Override
        public boolean needAwtThread() {
            return true;
        }
    }

    private void initComponents() {

        _imageLabel = new JLabel();
        jPanel1 = new JPanel();
        _typeDisplayLabel = new JLabel();
        _typeLabel = new JLabel();
        _valueLabel = new JLabel();
        _linksLabel = new JLabel();
        _propertiesLabel = new JLabel();

        // The thumbnail sits at the top and the text column fills the centre.
        setLayout(new BorderLayout());

        _imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        _imageLabel.setText(NbBundle.getMessage(MergeEntityPanel.class, "MergeEntityPanel._imageLabel.text")); // NOI18N
        add(_imageLabel, BorderLayout.NORTH);

        jPanel1.setPreferredSize(new Dimension(150, 75));
        // Zero rows and one column stack the labels vertically in the order they are added, one
        // per row.
        jPanel1.setLayout(new GridLayout(0, 1));

        _typeDisplayLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        _typeDisplayLabel.setForeground(SystemColor.controlShadow);
        _typeDisplayLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Bundle texts here are placeholders: the constructor overwrites the text of every text
        // label, and setEntityIcon clears the image label's text.
        _typeDisplayLabel.setText(NbBundle.getMessage(MergeEntityPanel.class, "MergeEntityPanel._typeDisplayLabel.text")); // NOI18N
        jPanel1.add(_typeDisplayLabel);

        _typeLabel.setFont(new Font("Tahoma", Font.PLAIN, 10)); // NOI18N
        _typeLabel.setForeground(SystemColor.controlShadow);
        _typeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        _typeLabel.setText(NbBundle.getMessage(MergeEntityPanel.class, "MergeEntityPanel._typeLabel.text")); // NOI18N
        jPanel1.add(_typeLabel);

        _valueLabel.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        _valueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        _valueLabel.setText(NbBundle.getMessage(MergeEntityPanel.class, "MergeEntityPanel._valueLabel.text")); // NOI18N
        jPanel1.add(_valueLabel);

        _linksLabel.setFont(new Font("Tahoma", Font.PLAIN, 10)); // NOI18N
        _linksLabel.setForeground(SystemColor.controlShadow);
        _linksLabel.setHorizontalAlignment(SwingConstants.CENTER);
        _linksLabel.setText(NbBundle.getMessage(MergeEntityPanel.class, "MergeEntityPanel._linksLabel.text")); // NOI18N
        jPanel1.add(_linksLabel);

        _propertiesLabel.setFont(new Font("Tahoma", Font.PLAIN, 10)); // NOI18N
        _propertiesLabel.setForeground(SystemColor.controlShadow);
        _propertiesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        _propertiesLabel.setText(NbBundle.getMessage(MergeEntityPanel.class, "MergeEntityPanel._propertiesLabel.text")); // NOI18N
        jPanel1.add(_propertiesLabel);

        add(jPanel1, BorderLayout.CENTER);
    }                        

    // Variables declaration - do not modify
    private JLabel _imageLabel;
    private JLabel _linksLabel;
    private JLabel _propertiesLabel;
    private JLabel _typeDisplayLabel;
    private JLabel _typeLabel;
    private JLabel _valueLabel;
    private JPanel jPanel1;
    // End of variables declaration
}
