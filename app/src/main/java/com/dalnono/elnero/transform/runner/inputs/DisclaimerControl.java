/*
 * A panel that shows a transform's disclaimer in a read-only, word-wrapping text area inside a
 * scroll pane, with an acceptance checkbox below it. The text is Java-unescaped before it is
 * displayed and measured. The checkbox starts from the given DisclaimerResult and writes every
 * toggle back to it, which is how the input dialog learns whether the disclaimer was accepted. The
 * scroll pane is exposed so callers can listen to its wheel events.
 */
package com.dalnono.elnero.transform.runner.inputs;

import com.dalnono.elnero.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.apache.commons.lang.StringEscapeUtils;
import org.openide.util.NbBundle;

class DisclaimerControl extends JPanel {

    /**
     * The DisclaimerResult is supplied by the caller and shared with it; the checkbox keeps it up
     * to date.
     */
    private DisclaimerResult _result;
    private JCheckBox _accepted;
    private JTextArea _text;
    private JScrollPane _textScrollPanel;

    /**
     * Creates new form DisclaimerControl
     */
    public DisclaimerControl(String disclaimer, DisclaimerResult result) {
        // Must run first, because it creates the text area, checkbox and scroll pane used below.
        this.initComponents();
        
        String unescaped = StringEscapeUtils.unescapeJava(disclaimer);
        _text.setText(unescaped);
        // Receives the raw disclaimer and unescapes it again itself; it replaces the 600x150
        // preferred size set in initComponents.
        this.updateSize(disclaimer, _text);
        
        _result = result;
        _accepted.setSelected(result.isAccepted());
    }
    
    public JScrollPane getScrollPane() {
        return _textScrollPanel;
    }
    
    // sizes the scroll pane so the longest word fits and all wrapped lines are visible
    private void updateSize(String disclaimer, JTextArea textArea) {
        String unescaped = StringEscapeUtils.unescapeJava(disclaimer);
        // This returns the 600x50 size set explicitly in initComponents, so the result is at least
        // 600 wide and 50 tall.
        Dimension preferredSize = textArea.getPreferredSize();
        String wl = StringUtilities.getLongestWord(unescaped);
        FontMetrics metrics = _text.getFontMetrics(_text.getFont());
        int sw = metrics.stringWidth(wl);
        int width = sw + 20;
        Dimension size = new Dimension(Math.max(preferredSize.width, width), 0);
        // For example, 4 wrapped lines with a 16-pixel line height give (4+1)*16 = 80, which is
        // larger than 50, so the height is 80.
        size.height = Math.max(preferredSize.height, (StringUtilities.getWrappedLines(textArea, size.width) + 1) * metrics.getHeight());
        
        _textScrollPanel.setPreferredSize(size);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        _textScrollPanel = new JScrollPane();
        _text = new JTextArea();
        _accepted = new JCheckBox();

        setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
        setOpaque(false);
        setLayout(new BorderLayout());

        _textScrollPanel.setBackground(new Color(255, 255, 255));
        // There is no horizontal scroll bar; word wrapping has to fit the text into the width.
        _textScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        _textScrollPanel.setPreferredSize(new Dimension(600, 150));

        _text.setEditable(false);
        _text.setBackground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-lowlight-bg"));
        _text.setColumns(20);
        _text.setLineWrap(true);
        _text.setRows(5);
        _text.setWrapStyleWord(true);
        // A fixed preferred size, which updateSize reads back as its lower bound.
        _text.setPreferredSize(new Dimension(600, 50));
        _textScrollPanel.setViewportView(_text);

        add(_textScrollPanel, BorderLayout.CENTER);

        // The checkbox label comes from the resource bundle.
        _accepted.setText(NbBundle.getMessage(DisclaimerControl.class, "DisclaimerControl._accepted.text")); // NOI18N
        _accepted.setHorizontalAlignment(SwingConstants.RIGHT);
        _accepted.setOpaque(false);
        _accepted.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _acceptedActionPerformed(e);
            }
        });
        add(_accepted, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void _acceptedActionPerformed(ActionEvent evt) {//GEN-FIRST:event__acceptedActionPerformed
        // Writes the current tick state into the shared result that validation and saving read.
        _result.setAccepted(_accepted.isSelected());
    }//GEN-LAST:event__acceptedActionPerformed
    
}
