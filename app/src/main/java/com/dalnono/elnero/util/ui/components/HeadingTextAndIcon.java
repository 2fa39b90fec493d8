/*
 * A banner panel with heading text on the left and an optional icon in a fixed 63 by 63 box on the
 * right. The text area is a CardLayout holding a plain wrapping JTextArea and an HTML JEditorPane.
 * setText and setHTMLText each fill their own component and switch to its card, so the last call
 * decides what is shown. Colours come from look-and-feel keys read when the panel is built.
 * setInsets rewrites both cells' grid constraints together so text and icon keep no gap between
 * them.
 */
package com.dalnono.elnero.util.ui.components;

import com.dalnono.elnero.util.ui.fonts.FontUtils;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.event.HyperlinkEvent;

import org.openide.awt.HtmlBrowser;

public class HeadingTextAndIcon extends JPanel {
    // Theming
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    private final Color textareaBackground = LAF.getColor("wizard-banner-textarea-bg");
    private final Color textareaForeground = LAF.getColor("wizard-banner-textarea-fg");
    private final Color bg = LAF.getColor("3-main-dark-color");

    // Layout
    private final CardLayout _textContainerLayout = new CardLayout();
    private final JPanel _textContainer = new JPanel(_textContainerLayout);

    private static final String PLAIN_CARD = "plain";
    private final JTextArea _headingTextArea = new JTextArea();

    private static final String HTML_CARD = "html";
    private final JEditorPane _headingEditorPane = new JEditorPane();

    private final JPanel _iconPanel = new JPanel();
    private final JLabel _iconLabel = new JLabel();

    private final GridBagConstraints _textGridBagConstraints = new GridBagConstraints();
    private final GridBagConstraints _iconGridBagConstraints = new GridBagConstraints();
    private final GridBagLayout _gridBagLayout = new GridBagLayout();

    public HeadingTextAndIcon() {
        setLayout(_gridBagLayout);
        setBackground(bg);

        // _headingTextArea (Plain text version)
        _headingTextArea.setEditable(false);
        _headingTextArea.setBackground(textareaBackground);
        _headingTextArea.setColumns(20);
        // Plain text uses FontUtils.defaultScaled(2); the HTML card takes its size from
        // defaultScaled(-1) inside its markup instead.
        _headingTextArea.setFont(FontUtils.defaultScaled(2));
        _headingTextArea.setForeground(textareaForeground);
        // Wraps at word boundaries; the 63-pixel minimum height matches the icon box.
        _headingTextArea.setLineWrap(true);
        _headingTextArea.setWrapStyleWord(true);
        // The right border is 0 so the text meets the icon box without a gap.
        _headingTextArea.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 0));
        _headingTextArea.setFocusable(false);
        _headingTextArea.setMinimumSize(new Dimension(70, 63));

        // _headingEditorPane (HTML text version)
        _headingEditorPane.setEditable(false);
        _headingEditorPane.setBackground(textareaBackground);
        _headingEditorPane.setForeground(textareaForeground);
        _headingEditorPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 0));
        _headingEditorPane.setFocusable(false);
        _headingEditorPane.setMinimumSize(new Dimension(70, 63));
        _headingEditorPane.setContentType("text/html");
        // Only activated links, that is clicks, are opened, through the NetBeans platform's
        // default URL displayer; enter and exit events are ignored.
        _headingEditorPane.addHyperlinkListener(event -> {
            if (event.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                HtmlBrowser.URLDisplayer.getDefault().showURL(event.getURL());
            }
        });

        // Add the two heading text components to the card layout
        _textContainer.setBackground(textareaBackground);
        _textContainer.add(_headingTextArea, PLAIN_CARD);
        _textContainer.add(_headingEditorPane, HTML_CARD);

        // Add the text container (Ie. the card with two text areas) to the main panel
        _textGridBagConstraints.gridx = 0;
        _textGridBagConstraints.gridy = 0;
        // REMAINDER makes the cell the last one in its column.
        _textGridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        // Spans columns 0 to 2 and takes all extra width and height with weight 1, so the icon in
        // column 3 keeps its width.
        _textGridBagConstraints.gridwidth = 3;
        _textGridBagConstraints.fill = GridBagConstraints.BOTH;
        _textGridBagConstraints.weightx = 1;
        _textGridBagConstraints.weighty = 1;
        _textGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The inner right inset is 0, matching the icon cell's left inset of 0.
        _textGridBagConstraints.insets = new Insets(6, 6, 12, 0);

        add(_textContainer, _textGridBagConstraints);

        // Initially show the plain text
        _textContainerLayout.show(_textContainer, PLAIN_CARD);

        // _iconPanel
        _iconPanel.setBackground(textareaBackground);
        // All three sizes are 63 by 63 so the width stays fixed, while fill VERTICAL below still
        // lets the box stretch to the row height.
        _iconPanel.setMaximumSize(new Dimension(63, 63));
        _iconPanel.setMinimumSize(new Dimension(63, 63));
        _iconPanel.setPreferredSize(new Dimension(63, 63));
        _iconPanel.setLayout(new BorderLayout());

        _iconGridBagConstraints.gridx = 3;
        _iconGridBagConstraints.gridy = 0;
        _iconGridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        _iconGridBagConstraints.fill = GridBagConstraints.VERTICAL;
        _iconGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        _iconGridBagConstraints.insets = new Insets(6, 0, 12, 6);

        add(_iconPanel, _iconGridBagConstraints);

        // _iconLabel
        _iconLabel.setBackground(textareaBackground);
        // BorderLayout gives the label the whole box, and centring puts the icon in its middle.
        _iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        _iconLabel.setVerticalAlignment(SwingConstants.CENTER);

        _iconPanel.add(_iconLabel);
    }

    public void setText(String text) {
        _headingTextArea.setText(text);

        // Switch to the plain text card
        _textContainerLayout.show(_textContainer, PLAIN_CARD);
    }

    /**
     * The pane's foreground becomes a hex CSS colour: red 255, green 128, blue 0 gives "#ff8000".
     * The body's font size is the pixel size of FontUtils.defaultScaled(-1). The text is inserted
     * as given, so it can carry its own markup, links included.
     */
    public void setHTMLText(String text) {
        // Get the current foreground color of text
        Color color = _headingEditorPane.getForeground();
        String fontColor = String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());

        // Set the HTML text inside some tags to render font colour
        _headingEditorPane.setText("<html><body style='font-family: Arial, Helvetica, sans-serif; color: " + fontColor + "; font-size:" + FontUtils.defaultScaled(-1).getSize() + "px'>" + text + "</body></html>");

        // Switch to the HTML text card
        _textContainerLayout.show(_textContainer, HTML_CARD);
    }

    /**
     * Both components get the tooltip so it applies whichever card is showing.
     */
    public void setTextTooltip(String text) {
        _headingTextArea.setToolTipText(text);
        _headingEditorPane.setToolTipText(text);
    }

    /**
     * Reports the plain text area's background, which is textareaBackground unless changed
     * elsewhere.
     */
    public Color getTextBackground() {
        return _headingTextArea.getBackground();
    }

    /**
     * Components go into the icon box's centre region, while ImageIcon and Image values are shown
     * through _iconLabel. Any other type, and null, is ignored.
     */
    public void addIcon(Object icon) {
        if (icon instanceof Component) {
            _iconPanel.add((Component) icon);
        } else if (icon instanceof ImageIcon) {
            _iconLabel.setIcon((ImageIcon) icon);
        } else if (icon instanceof java.awt.Image) {
            _iconLabel.setIcon(new ImageIcon((java.awt.Image) icon));
        }
    }

    /**
     * Top and bottom apply to both cells, left only to the text and right only to the icon,
     * leaving no inner gap. GridBagLayout keeps copies of constraints, so each changed object is
     * registered again with setConstraints. revalidate and repaint then apply the new layout.
     */
    public void setInsets(Insets insets) {
        int top = insets.top;
        int left = insets.left;
        int bottom = insets.bottom;
        int right = insets.right;

        Insets textInsets = new Insets(top, left, bottom, 0);
        _textGridBagConstraints.insets = textInsets;
        _gridBagLayout.setConstraints(_textContainer, _textGridBagConstraints);

        Insets iconInsets = new Insets(top, 0, bottom, right);
        _iconGridBagConstraints.insets = iconInsets;
        _gridBagLayout.setConstraints(_iconPanel, _iconGridBagConstraints);

        revalidate();
        repaint();
    }

}
