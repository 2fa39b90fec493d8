/*
 * Shows a tutorial, passed in as HTML, in a read-only scrolling editor pane. Below it are a "don't
 * show again" checkbox and a button that opens the same HTML in a separate frame. Links whose
 * target starts with "#" scroll the pane to that anchor inside the document; every other link is
 * ignored. showTutorialAgain reports the inverse of the checkbox.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.util.ui.HtmlUIUtils;
import com.dalnono.elnero.util.ui.components.SmoothScrollingEditorPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public class ImportTutorialPanel extends JPanel {
    private final String _htmlText;
    
    /**
     * The content type is set after initComponents, and setText after setContentType, so the
     * bundle placeholder is replaced and the string is parsed as HTML rather than shown as plain
     * text.
     */
    public ImportTutorialPanel(String htmlText){
        _htmlText = htmlText;
        initComponents();
        _tutorialEditorPane.setContentType("text/html");
        _tutorialEditorPane.setText(_htmlText);
        // Moves the caret to the start so the view opens at the top of the document rather than
        // where setText left the caret.
        _tutorialEditorPane.setCaretPosition(0);
    }
    
    /**
     * True while the checkbox is unchecked; checking it means the tutorial should not be shown
     * again.
     */
    public boolean showTutorialAgain(){
        return !_dontShowAgainCheckBox.isSelected();
    }
    
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        _tutorialEditorPane = new SmoothScrollingEditorPane();
        jPanel2 = new JPanel();
        _dontShowAgainCheckBox = new JCheckBox();
        _popOutButton = new JButton();

        // The panel and its scroll pane both enforce a 640x480 minimum with a 700x480 preferred
        // size.
        setMinimumSize(new Dimension(640, 480));
        setPreferredSize(new Dimension(700, 480));
        setLayout(new BorderLayout());

        jScrollPane1.setBorder(BorderFactory.createLineBorder(UIManager.getLookAndFeelDefaults().getColor("darculaMod.borderColor")));
        jScrollPane1.setMinimumSize(new Dimension(640, 480));
        jScrollPane1.setPreferredSize(new Dimension(700, 480));

        _tutorialEditorPane.setEditable(false);
        _tutorialEditorPane.setText(NbBundle.getMessage(ImportTutorialPanel.class, "ImportTutorialPanel._tutorialEditorPane.text")); // NOI18N
        _tutorialEditorPane.setPreferredSize(new Dimension(112, 240));
        _tutorialEditorPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                _tutorialEditorPaneHyperlinkUpdate(evt);
            }
        });
        jScrollPane1.setViewportView(_tutorialEditorPane);

        add(jScrollPane1, BorderLayout.CENTER);

        jPanel2.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
        jPanel2.setLayout(new BorderLayout());

        Mnemonics.setLocalizedText(_dontShowAgainCheckBox, NbBundle.getMessage(ImportTutorialPanel.class, "ImportTutorialPanel._dontShowAgainCheckBox.text")); // NOI18N
        jPanel2.add(_dontShowAgainCheckBox, BorderLayout.WEST);

        Mnemonics.setLocalizedText(_popOutButton, NbBundle.getMessage(ImportTutorialPanel.class, "ImportTutorialPanel._popOutButton.text")); // NOI18N
        _popOutButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _popOutButtonActionPerformed(evt);
            }
        });
        jPanel2.add(_popOutButton, BorderLayout.EAST);

        add(jPanel2, BorderLayout.SOUTH);
    }

    /**
     * Opens the same HTML that was given to the constructor in its own frame, under a fixed title.
     */
    private void _popOutButtonActionPerformed(ActionEvent evt) {
        String title = "Tabular Import - Tutorial";
        HtmlUIUtils.showModelExcludeHtmlFrame(title, _htmlText);
    }

    /**
     * Only ACTIVATED events act; hover enter and exit events fall through. For an href of "#intro"
     * the description becomes "intro", and scrollToReference scrolls to that named anchor. A null
     * description or any link without a leading "#" returns without doing anything.
     */
    private void _tutorialEditorPaneHyperlinkUpdate(HyperlinkEvent evt) {
        if(evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED){
            String desc = evt.getDescription();
            if(desc == null || !desc.startsWith("#")){
                return;
            }
            
            desc = desc.substring(1);
            _tutorialEditorPane.scrollToReference(desc);
        }
    }

    // Variables declaration - do not modify
    private JCheckBox _dontShowAgainCheckBox;
    private JButton _popOutButton;
    private JEditorPane _tutorialEditorPane;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    // End of variables declaration
}
