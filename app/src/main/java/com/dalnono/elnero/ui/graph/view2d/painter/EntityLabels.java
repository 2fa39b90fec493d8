/*
 * Static factories that build a node label, configure it and attach it to a
 * LightweightEntityRealizer. The value and collection labels are installed with setLabel and
 * styled from NodeRealizerSettings. The bookmark, notes and pin labels come from the realizer's
 * createNodeLabel, take a configuration from EntityLabelConfigs, start hidden and are appended
 * with addLabel. The notes edit label is a hidden NotesLabel styled from look-and-feel colors, and
 * provider labels come from every EntityLabelProvider. Model, position and alignment bytes are
 * passed to each label as given.
 */
package com.dalnono.elnero.ui.graph.view2d.painter;

import com.dalnono.elnero.ui.graph.view2d.CollectionNodeLabel;
import com.dalnono.elnero.ui.graph.view2d.EntityLabelConfigs;
import com.dalnono.elnero.ui.graph.view2d.EntityValueLabel;
import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;
import com.dalnono.elnero.ui.graph.view2d.NodeRealizerSettings;
import com.dalnono.elnero.ui.graph.view2d.NotesLabel;
import com.dalnono.elnero.ui.graph.view2d.labels.EntityLabelProvider;
import com.dalnono.elnero.ui.graph.view2d.labels.EntityPropertyLabel;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;

import javax.swing.UIDefaults;

import org.jdesktop.swingx.color.ColorUtil;

import dalrarel.A.J.gB;

public class EntityLabels {
    /**
     * Read once when the class initializes; the note colors and alpha strings below are looked up
     * in it on every call.
     */
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();

    public static gB createValueLabel(LightweightEntityRealizer realizer) {
        gB label = new EntityValueLabel(realizer);
        realizer.setLabel(label);

        label.setModel((byte) 1);
        label.setPosition((byte) 101);

        NodeRealizerSettings settings = NodeRealizerSettings.getDefault();

        label.setFont(settings.getValueLabelFont());
        label.setTextColor(settings.getValueLabelColor());
        label.setDistance(15.0);

        return label;
    }

    public static gB createCollectionNodeLabel(LightweightEntityRealizer realizer) {
        // Uses the same settings as createValueLabel; only the label class differs, and
        // CollectionNodeLabel is built without the realizer.
        gB label = new CollectionNodeLabel();
        realizer.setLabel(label);

        label.setModel((byte) 1);
        label.setPosition((byte) 101);

        NodeRealizerSettings settings = NodeRealizerSettings.getDefault();

        label.setFont(settings.getValueLabelFont());
        label.setTextColor(settings.getValueLabelColor());
        label.setDistance(15.0);

        return label;
    }

    public static gB createBookmarkLabel(LightweightEntityRealizer realizer) {
        gB bookmarkLabel = realizer.createNodeLabel();

        bookmarkLabel.setModel((byte) 4);
        bookmarkLabel.setConfiguration(EntityLabelConfigs.getBookmarkLabelConfig());

        bookmarkLabel.setVisible(false);
        realizer.addLabel(bookmarkLabel);

        return bookmarkLabel;
    }

    public static gB createNotesLabel(LightweightEntityRealizer realizer) {
        gB notesLabel = realizer.createNodeLabel();

        notesLabel.setModel((byte) 4);
        notesLabel.setConfiguration(EntityLabelConfigs.getNotesLabelConfig());
        // The alpha comes from a look-and-feel string parsed by Integer.decode. Decimal, 0x or #
        // hex, and leading-zero octal forms are accepted, and a malformed value throws
        // NumberFormatException.
        notesLabel.setBackgroundColor(ColorUtil.setAlpha(LAF.getColor("note-overlay-empty-color"), 
                Integer.decode(LAF.getString("note-overlay-empty-aplha"))));

        notesLabel.setVisible(false);
        realizer.addLabel(notesLabel);

        return notesLabel;
    }

    public static gB createPinLabel(LightweightEntityRealizer realizer) {
        gB pinLabel = realizer.createNodeLabel();

        pinLabel.setModel((byte) 4);
        pinLabel.setConfiguration(EntityLabelConfigs.getPinLabelConfig());

        pinLabel.setVisible(false);
        realizer.addLabel(pinLabel);

        return pinLabel;
    }

    public static gB createNotesEditLabel(LightweightEntityRealizer realizer) {
        gB notesEditLabel = new NotesLabel(realizer);

        notesEditLabel.setModel((byte) 5);
        notesEditLabel.setPosition((byte) 105);
        notesEditLabel.setConfiguration(EntityLabelConfigs.getNotesEditLabelConfig());

        notesEditLabel.setVisible(false);
        // The shadow, background and close-button colors all come from the look-and-feel; both
        // alpha strings go through Integer.decode as in createNotesLabel.
        Color color = ColorUtil.setAlpha(LAF.getColor("note-shadow-color"),
                Integer.decode(LAF.getString("note-shadow-alpha")));
        notesEditLabel.setLineColor(color);
        notesEditLabel.setBackgroundColor(ColorUtil.setAlpha(LAF.getColor("note-background-color"),
                Integer.decode(LAF.getString("note-background-color-alpha"))));
        notesEditLabel.setAlignment((byte) 0);
        notesEditLabel.setDistance(1.0);
        notesEditLabel.setTextColor(LAF.getColor("note-close-button-color"));

        realizer.addLabel(notesEditLabel);

        return notesEditLabel;
    }

    public static void createProviderLabels(LightweightEntityRealizer realizer) {
        for (EntityLabelProvider labelProvider : EntityLabelProvider.getAll()) {
            for (gB label : labelProvider.getLabels(realizer)) {
                ((EntityPropertyLabel) label).setGraphEntity(realizer.getGraphEntity());
                realizer.addLabel(label);
            }
        }
    }
}
