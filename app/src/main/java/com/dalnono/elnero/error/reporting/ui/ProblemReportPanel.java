/*
 * Shows a problem report in a dialog so the user can review it, add a description and email, and
 * then send or discard it. loadProblem stores the given builder, builds one snapshot from it, and
 * copies that snapshot into the read-only date, product, OS, Java version and exception fields.
 * Send writes the user's description and email back into the same stored builder, hands the
 * builder to ProblemSender, and disposes the enclosing dialog. Close only disposes the dialog.
 * loadProblem must run before Send is pressed, because the Send handler reads the stored builder.
 * Colors come from look-and-feel defaults that are read in field initializers, so they are set
 * before the constructor calls initComponents.
 */
package com.dalnono.elnero.error.reporting.ui;

import com.dalnono.elnero.util.ui.components.MatteBorderLeft;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public final class ProblemReportPanel extends JPanel {
    /**
     * Must stay declared above the color fields. Their initializers read it by simple name, and
     * Java rejects that forward reference.
     */
    private final UIDefaults defaults = UIManager.getLookAndFeelDefaults();
    /**
     * Stays null until loadProblem runs. The Send handler later mutates this same object, so the
     * description and email end up in the builder the caller passed in.
     */
    private ProblemDtoBuilder problemBuilder;

    /**
     * bg paints this panel and the button bar, floatPanelBg the grouped sections, and textBoxesBg
     * the text fields. UIDefaults.getColor returns null when a key holds no Color.
     */
    private final Color bg = defaults.getColor("about-box-bg1");
    private final Color floatPanelBg = defaults.getColor("about-box-bg2");
    private final Color textBoxesBg = defaults.getColor("about-box-bg3");
    /**
     * Used both for the left matte stripe of each titled border and, in the constructor, for the
     * titles of those borders.
     */
    private final Color borderColor = defaults.getColor("7-white");

    private JButton btnClose;
    private JButton btnSend;
    private JTextField emailTextField;
    private JTextField fldDate;
    private JTextArea fldDescription;
    private JTextArea fldException;
    private JTextField fldJavaVersion;
    private JTextField fldOs;
    private JTextField fldProduct;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    /**
     * jPanel2, jPanel7 and jPanel8 are the three panels that initComponents gives titled borders.
     * The constructor recolors their titles.
     */
    public JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    public JPanel jPanel7;
    public JPanel jPanel8;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    /**
     * Holds a fixed bundle message. It is not editable and has no scroll bars.
     */
    private JTextArea jTextArea1;

    public ProblemReportPanel() {
        initComponents();

        // This must come after initComponents, because the borders only exist once it has run.
        // Each cast holds only because initComponents gives each of these three panels a
        // TitledBorder built by BorderFactory.createTitledBorder.
        final var groupTitleColor = this.borderColor;
        ((TitledBorder) this.jPanel7.getBorder()).setTitleColor(groupTitleColor);
        ((TitledBorder) this.jPanel2.getBorder()).setTitleColor(groupTitleColor);
        ((TitledBorder) this.jPanel8.getBorder()).setTitleColor(groupTitleColor);

        // The email field is one of only two editable text fields. The description area gets its
        // own caret color inside initComponents.
        this.emailTextField.setCaretColor(Color.WHITE);
    }

    /**
     * Calls build() once to fill the display fields. The builder itself, not the built snapshot,
     * is what Send later updates and passes on.
     */
    public void loadProblem(ProblemDtoBuilder problemBuilder) {
        this.problemBuilder = problemBuilder;
        final var problem = problemBuilder.build();

        // The display fields still show their bundle placeholder text until this method runs.
        this.fldDate.setText(ProblemDtoBuilder.getFormattedDate(problem));
        // Shows the stack trace when there is one, and otherwise the error message. An empty but
        // non-null stack trace still wins over the message and shows as blank.
        this.fldException.setText(problem.getStackTrace() != null ? problem.getStackTrace() : problem.getErrorMessage());
        // Puts the caret back at the start so the scroll pane shows the top of a long trace, not
        // wherever setText left the caret.
        this.fldException.setCaretPosition(0);
        this.fldJavaVersion.setText(problem.getJavaVersion());
        this.fldOs.setText(problem.getOsName());
        this.fldProduct.setText(problem.getElneroProduct());
    }

    /**
     * Stacks four groups in one GridBagLayout column, placed by gridy and not by the order they
     * are added. Row 0 holds the details (jPanel7), row 1 the exception (jPanel2), row 2 the fixed
     * message (jPanel8) and row 3 the buttons (jPanel3). Only rows 1 and 2 grow taller when the
     * panel gets taller.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel7 = new JPanel();
        jPanel4 = new JPanel();
        jPanel5 = new JPanel();
        jLabel6 = new JLabel();
        fldDate = new JTextField();
        jLabel5 = new JLabel();
        fldProduct = new JTextField();
        jLabel8 = new JLabel();
        emailTextField = new JTextField();
        jPanel6 = new JPanel();
        jLabel3 = new JLabel();
        fldOs = new JTextField();
        jLabel4 = new JLabel();
        fldJavaVersion = new JTextField();
        jLabel1 = new JLabel();
        jPanel1 = new JPanel();
        jLabel7 = new JLabel();
        jScrollPane2 = new JScrollPane();
        fldDescription = new JTextArea();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        fldException = new JTextArea();
        jPanel3 = new JPanel();
        btnSend = new JButton();
        btnClose = new JButton();
        jPanel8 = new JPanel();
        jScrollPane3 = new JScrollPane();
        jTextArea1 = new JTextArea();

        setBackground(this.bg);
        // Sets an 800 by 600 floor that the enclosing window's layout can honor when sizing.
        setMinimumSize(new Dimension(800, 600));
        setLayout(new GridBagLayout());

        jPanel7.setBackground(this.floatPanelBg);
        // Inside the title there is a 4-pixel empty left pad, then a left-side matte line in
        // borderColor. Its width comes from a look-and-feel integer key, and UIManager.getInt
        // gives 0 when that key holds no Integer.
        jPanel7.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0), new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), borderColor)), NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.jPanel7.border.title"))); // NOI18N
        // The top cell gets the details grid (jPanel4) and the bottom cell gets the description
        // row (jPanel1). GridLayout gives both cells the same height.
        jPanel7.setLayout(new GridLayout(2, 1));

        jPanel4.setBackground(this.floatPanelBg);
        jPanel4.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        // jPanel5, with product, date and email, takes the left half. jPanel6, with OS and Java
        // version, takes the right half, and both halves are equal width.
        jPanel4.setLayout(new GridLayout(1, 2));

        jPanel5.setBackground(this.floatPanelBg);

        // The label and field text color is a fixed gray here and throughout, not a look-and-feel
        // value.
        jLabel6.setForeground(new Color(204, 204, 204));
        Mnemonics.setLocalizedText(jLabel6, NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.jLabel6.text")); // NOI18N

        // The field is read-only and filled only by loadProblem.
        fldDate.setEditable(false);
        fldDate.setBackground(this.textBoxesBg);
        fldDate.setForeground(new Color(204, 204, 204));
        fldDate.setText(NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.fldDate.text")); // NOI18N
        fldDate.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        jLabel5.setForeground(new Color(204, 204, 204));
        Mnemonics.setLocalizedText(jLabel5, NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.jLabel5.text")); // NOI18N
        jLabel5.setFocusable(false);

        fldProduct.setEditable(false);
        fldProduct.setBackground(this.textBoxesBg);
        fldProduct.setForeground(new Color(204, 204, 204));
        fldProduct.setText(NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.fldProduct.text")); // NOI18N
        fldProduct.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        jLabel8.setForeground(new Color(204, 204, 204));
        Mnemonics.setLocalizedText(jLabel8, NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.jLabel8.text")); // NOI18N

        // Unlike the other detail fields, this one is left editable so the user can type an
        // address that Send reads.
        emailTextField.setBackground(this.textBoxesBg);
        emailTextField.setForeground(new Color(204, 204, 204));
        emailTextField.setText(NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.emailTextField.text")); // NOI18N
        emailTextField.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        // GroupLayout needs to be both built for this panel and installed as its layout before any
        // group is added.
        jPanel5.setLayout(jPanel5Layout);
        // In each row the label has a fixed width of 90, and the field takes the rest of the
        // width.
        jPanel5Layout.setHorizontalGroup(jPanel5Layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout
                .createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout
                    .createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout
                        .createSequentialGroup()
                        .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fldProduct))
                    .addGroup(jPanel5Layout
                        .createSequentialGroup()
                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fldDate))
                    .addGroup(jPanel5Layout
                        .createSequentialGroup()
                        .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(emailTextField)))
                .addContainerGap())
        );
        // The email row lets the label stretch to the field's height. The trailing gap
        // takes up any extra height so the rows stay at the top.
        jPanel5Layout.setVerticalGroup(jPanel5Layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout
                .createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout
                    .createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel5)
                    .addComponent(fldProduct, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout
                    .createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fldDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout
                    .createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(emailTextField)
                    .addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Added first, so GridLayout puts it in the left cell.
        jPanel4.add(jPanel5);

        jPanel6.setBackground(this.floatPanelBg);

        jLabel3.setForeground(new Color(204, 204, 204));
        Mnemonics.setLocalizedText(jLabel3, NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.jLabel3.text")); // NOI18N
        // Labels 1, 3 and 5 are made non-focusable; labels 4, 6, 7 and 8 keep their default focus
        // setting.
        jLabel3.setFocusable(false);

        fldOs.setEditable(false);
        fldOs.setBackground(textBoxesBg);
        fldOs.setForeground(new Color(204, 204, 204));
        fldOs.setText(NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.fldOs.text")); // NOI18N
        fldOs.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        jLabel4.setForeground(new Color(204, 204, 204));
        Mnemonics.setLocalizedText(jLabel4, NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.jLabel4.text")); // NOI18N

        fldJavaVersion.setEditable(false);
        fldJavaVersion.setBackground(textBoxesBg);
        fldJavaVersion.setForeground(new Color(204, 204, 204));
        fldJavaVersion.setText(NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.fldJavaVersion.text")); // NOI18N
        fldJavaVersion.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        jLabel1.setForeground(new Color(204, 204, 204));
        Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.jLabel1.text")); // NOI18N
        jLabel1.setFocusable(false);

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        // OS and Java labels share one 90-pixel column aligned to the trailing edge, and their
        // fields share the column to the right. jLabel1 sits on its own row, and the stretching
        // gap after it keeps it at its preferred width on the left.
        jPanel6Layout.setHorizontalGroup(jPanel6Layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout
                .createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout
                    .createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout
                        .createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel6Layout
                        .createSequentialGroup()
                        .addGroup(jPanel6Layout
                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel4, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel3, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel6Layout
                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(fldOs)
                            .addComponent(fldJavaVersion))))
                .addContainerGap())
        );
        // Each OS and Java row is a non-resizable parallel group, so the label stretches to the
        // field's height. jLabel1 is pinned at 17 pixels high, and unlike jPanel5 there is no
        // trailing gap to absorb extra height.
        jPanel6Layout.setVerticalGroup(jPanel6Layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout
                .createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout
                    .createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(fldOs)
                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout
                    .createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(fldJavaVersion)
                    .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
        );

        // Added second, so GridLayout puts it in the right cell.
        jPanel4.add(jPanel6);

        // This is the first child of jPanel7, so it fills the upper of its two equal rows.
        jPanel7.add(jPanel4);

        jPanel1.setBackground(this.floatPanelBg);
        jPanel1.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

        jLabel7.setForeground(new Color(204, 204, 204));
        Mnemonics.setLocalizedText(jLabel7, NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.jLabel7.text")); // NOI18N

        // Horizontal scrolling is disabled and the area below wraps lines, so long input wraps
        // inside the visible width instead of widening the view.
        jScrollPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane2.setFocusable(false);

        fldDescription.setBackground(this.textBoxesBg);
        fldDescription.setColumns(20);
        fldDescription.setForeground(new Color(204, 204, 204));
        fldDescription.setLineWrap(true);
        // Three rows and 20 columns only set the preferred size. The scroll pane handles longer
        // text.
        fldDescription.setRows(3);
        fldDescription.setCaretColor(new Color(204, 204, 204));
        jScrollPane2.setViewportView(fldDescription);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The label is fixed at 90 pixels to line up with the labels in jPanel5. The scroll pane
        // prefers 658 pixels and takes any extra width.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout
                .createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 658, Short.MAX_VALUE)
                .addContainerGap())
        );
        // There is a fixed 6-pixel top gap. The scroll pane may shrink to 0 or grow without limit
        // vertically, while the gap after the label keeps the label at the top.
        jPanel1Layout.setVerticalGroup(jPanel1Layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout
                .createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(jPanel1Layout
                    .createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout
                        .createSequentialGroup()
                        .addComponent(jLabel7)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );

        // This is the second child of jPanel7, so it fills the lower row.
        jPanel7.add(jPanel1);

        // weightx 1.0 lets the column span the full width. With weighty left at 0 this row keeps
        // its preferred height, and extra height goes to rows 1 and 2.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        this.add(jPanel7, gridBagConstraints);

        jPanel2.setBackground(this.floatPanelBg);
        jPanel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0), new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), borderColor)), NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.jPanel2.border.title"))); // NOI18N
        jPanel2.setLayout(new BorderLayout());

        // The default scroll bar policies stay in place here, so a long trace can be scrolled
        // vertically. Line wrap at 359 means horizontal scrolling is seldom needed.
        jScrollPane1.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

        fldException.setEditable(false);
        fldException.setBackground(this.textBoxesBg);
        fldException.setColumns(20);
        fldException.setForeground(new Color(204, 204, 204));
        fldException.setLineWrap(true);
        fldException.setRows(5);
        // A tab size of 4 keeps tab-indented trace lines narrow.
        fldException.setTabSize(4);
        jScrollPane1.setViewportView(fldException);

        jPanel2.add(jScrollPane1, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Rows 1 and 2 both have weighty 0.5, so GridBagLayout splits extra height between them
        // equally. For example, 100 spare pixels gives each 50.
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        this.add(jPanel2, gridBagConstraints);

        // The button bar uses the outer panel's background, not the grouped-section color, so it
        // does not look like a card.
        jPanel3.setBackground(this.bg);

        Mnemonics.setLocalizedText(btnSend, NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.btnSend.text")); // NOI18N
        // Both button listeners only forward to private handlers, where the behavior lives.
        btnSend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSendActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(btnClose, NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.btnClose.text")); // NOI18N
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The leading gap stretches without limit, which pushes both 75-pixel buttons to the right
        // edge.
        jPanel3Layout.setHorizontalGroup(jPanel3Layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout
                .createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnSend, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(jPanel3Layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout
                .createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout
                    .createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnSend)
                    .addComponent(btnClose))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 3 is added before row 2, but gridy alone fixes the order, so this stays the bottom
        // row. With no weights it keeps its preferred height.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        this.add(jPanel3, gridBagConstraints);

        jPanel8.setBackground(this.floatPanelBg);
        jPanel8.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0), new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), borderColor)), NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.jPanel8.border.title"))); // NOI18N
        jPanel8.setLayout(new BorderLayout());

        jScrollPane3.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        jScrollPane3.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // With both scroll bars off and word wrap on, the two preferred rows are all that shows.
        // Text beyond what fits the area's current size is not reachable by scrolling.
        jScrollPane3.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        jTextArea1.setEditable(false);
        jTextArea1.setBackground(this.textBoxesBg);
        jTextArea1.setColumns(20);
        jTextArea1.setForeground(new Color(204, 204, 204));
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(2);
        jTextArea1.setTabSize(4);
        jTextArea1.setText(NbBundle.getMessage(ProblemReportPanel.class, "ProblemReportPanel.jTextArea1.text")); // NOI18N
        jTextArea1.setWrapStyleWord(true);
        jScrollPane3.setViewportView(jTextArea1);

        jPanel8.add(jScrollPane3, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // weighty 0.5 matches row 1, so this message area and the exception area grow equally.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        this.add(jPanel8, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Needs loadProblem to have run first, or problemBuilder is still null here.
     */
    private void btnSendActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSendActionPerformed
        // Changes the stored builder in place, so ProblemSender's later buildJsonString call picks
        // up the user's text.
        this.problemBuilder.setDescription(this.fldDescription.getText());
        this.problemBuilder.setEmail(this.emailTextField.getText());
        // send starts a background thread and returns at once. The dialog closes without waiting,
        // and the result reaches the user only through the notification that send(true) shows.
        new ProblemSender(this.problemBuilder).send(true);
        this.getDialog().dispose();
    }//GEN-LAST:event_btnSendActionPerformed

    private void btnCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCloseActionPerformed
        this.getDialog().dispose();
    }//GEN-LAST:event_btnCloseActionPerformed

    // Walks up the container hierarchy to the enclosing dialog.
    private ProblemReportDialog getDialog() {
        // The four hops fit only the exact nesting under ProblemReportDialog. For example, a panel
        // placed straight into a dialog's content pane sits under content pane, layered pane and
        // root pane. Any other depth makes this cast throw ClassCastException.
        return (ProblemReportDialog) this.getParent().getParent().getParent().getParent();
    }
}
