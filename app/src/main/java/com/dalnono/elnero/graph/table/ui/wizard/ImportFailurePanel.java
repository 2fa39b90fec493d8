/*
 * Shows an import failure. The panel holds a bold dark-red title, a read-only wrapping text area,
 * an error heading and an error label, all first filled from the resource bundle. setTitle
 * replaces the title. setError hides the heading when the message is null. Otherwise it turns the
 * message into HTML with break tags, wrapped to the panel's current size and font.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.util.StringUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

class ImportFailurePanel extends JPanel {
    /**
     * Read from the look-and-feel defaults. UIManager gives null if the key is not defined, and
     * the labels then keep their inherited foreground.
     */
    private final Color _errorDarkColor;
    private JLabel _error;
    private JLabel _errorTitle;
    private JLabel _title;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;

    public ImportFailurePanel(){
        // The colour must be read before initComponents, which applies it to the title and the
        // error label.
        _errorDarkColor = UIManager.getLookAndFeelDefaults().getColor("7-dark-red");
        this.initComponents();
    }
    
    public ImportFailurePanel(String title){
        // The colour is read first for the same reason, and the bundle title is then replaced by
        // the given one.
        _errorDarkColor = UIManager.getLookAndFeelDefaults().getColor("7-dark-red");
        this.initComponents();
        this.setTitle(title);
    }
    
    /** Creates the form's components and lays them out.
     */
    private void initComponents() {

        _title = new JLabel();
        _errorTitle = new JLabel();
        _error = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();

        // Adds bold to the existing style and makes the font one point larger.
        _title.setFont(_title.getFont().deriveFont(_title.getFont().getStyle() | Font.BOLD, _title.getFont().getSize()+1));
        _title.setForeground(_errorDarkColor);
        // The text is looked up by key in the resource bundle that belongs to this class.
        _title.setText(org.openide.util.NbBundle.getMessage(ImportFailurePanel.class, "ImportFailurePanel._title.text")); // NOI18N

        _errorTitle.setText(org.openide.util.NbBundle.getMessage(ImportFailurePanel.class, "ImportFailurePanel._errorTitle.text")); // NOI18N

        _error.setForeground(_errorDarkColor);
        _error.setHorizontalAlignment(SwingConstants.LEFT);
        _error.setText(org.openide.util.NbBundle.getMessage(ImportFailurePanel.class, "ImportFailurePanel._error.text")); // NOI18N
        _error.setVerticalAlignment(SwingConstants.TOP);

        jTextArea1.setEditable(false);
        jTextArea1.setColumns(20);
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(4);
        jTextArea1.setText(org.openide.util.NbBundle.getMessage(ImportFailurePanel.class, "ImportFailurePanel.jTextArea1.text")); // NOI18N
        jTextArea1.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jTextArea1);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The scroll pane prefers a width of 293 and can stretch without limit. The error label is
        // indented 10 pixels beneath its heading.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
                    .addComponent(_title)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(_error, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(_errorTitle))
                .addContainerGap())
        );
        // Fixed gaps of 18 and 35 separate the sections, the error label takes any extra height,
        // and the bottom gap is at least 43.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(_title)
                .addGap(18, 18, 18)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(35, 35, 35)
                .addComponent(_errorTitle)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_error, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap(43, Short.MAX_VALUE))
        );
    }
    
    public void setError(String value){
        // A null message also reaches the label, because wrapLabelText returns it unchanged.
        _errorTitle.setVisible(value != null);
        _error.setText(wrapLabelText(value));
    }
    
    public String getTitle(){
        return _title.getText();
    }
    
    public void setTitle(String text){
        _title.setText(text);
    }
    
    private String wrapLabelText(String text) {
        if(StringUtilities.isNullOrEmpty(text)){
            return text;
        }
        // Falls back to the error label's font when the panel has none.
        Font font = getFont();
        if (font == null) {
            font = _error.getFont();
        }

        Insets insets = getInsets();
        FontMetrics fm = getFontMetrics(font);
        StringBuilder sb = new StringBuilder("<html>");
        sb.append("<div valign=top>");
        String br = "<br>";
        // The wrap uses the panel's width and height at the moment of the call, so the line breaks
        // depend on how large the panel is when setError runs.
        StringUtilities.wrapTextInStringBuilder(sb, text, fm, insets, br, getWidth(), getSize().height);
        sb.append("</div>");
        sb.append("</html>");
        return sb.toString();
    }

}
