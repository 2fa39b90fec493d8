package com.dalnono.elnero.graph.external.text.test;

import com.dalnono.elnero.graph.external.text.TextGraphXEntryPoint;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * Request text above, response text below; Execute sends the request through the text GraphX
 * entry point, as the GraphX servers do.
 */
class XmlGraphXPanel extends JPanel {
    /**
     * Starts with a ready request so Execute can be tried without typing one.
     */
    private final JTextArea _request = new JTextArea("<mtg>\n  <graphs/>\n</mtg>");
    private final JTextArea _response = new JTextArea();
    /**
     * Each panel has its own entry point.
     */
    private final TextGraphXEntryPoint _graphX = new TextGraphXEntryPoint();

    public XmlGraphXPanel() {
        super(new BorderLayout());
        // Only the request is typed into; the response shows the reply.
        _response.setEditable(false);
        add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(_request), new JScrollPane(_response)), BorderLayout.CENTER);
        JButton execute = new JButton("Execute");
        // Runs on the event thread, so the panel waits until execute returns; each reply replaces
        // the previous one.
        execute.addActionListener(e -> _response.setText(_graphX.execute(_request.getText())));
        add(execute, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(600, 500));
    }
}
