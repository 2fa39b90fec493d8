package com.dalnono.elnero.licensing.ui.wizard.licensed;

import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Page shown when a licensing step succeeds: a title, a wrapped description and the licensed
 * product. The product line stays hidden until a product is set.
 */
public class SuccessPanel extends JPanel {

    public SuccessPanel() {
        initComponents();
    }

    private void initComponents() {
        _title = new JLabel();
        _scrollPane = new JScrollPane();
        _description = new JTextArea();
        _productTitle = new JLabel();
        _product = new JLabel();

        _title.setFont(_title.getFont().deriveFont(Font.BOLD, _title.getFont().getSize() + 1));
        _title.setText("Activation successful!");

        _description.setEditable(false);
        _description.setColumns(20);
        _description.setRows(3);
        _description.setLineWrap(true);
        _description.setWrapStyleWord(true);
        _description.setOpaque(false);
        _description.setText("Your license has been activated. Click Next or Finish to continue.");
        _scrollPane.setBorder(null);
        _scrollPane.setOpaque(false);
        _scrollPane.getViewport().setOpaque(false);
        _scrollPane.setViewportView(_description);

        _productTitle.setText("Product:");
        _productTitle.setVisible(false);
        _product.setFont(_product.getFont().deriveFont(Font.BOLD));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(_title)
                        .addComponent(_scrollPane, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(_productTitle)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(_product)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(_title)
                    .addGap(18, 18, 18)
                    .addComponent(_scrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(_productTitle)
                        .addComponent(_product))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    public void setTitle(String title) {
        _title.setText(title);
    }

    public void setDescription(String description) {
        _description.setText(description);
    }

    /**
     * A null product hides the product line.
     */
    public void setProduct(String product) {
        _productTitle.setVisible(product != null);
        _product.setText(product);
    }

    private JLabel _title;
    private JScrollPane _scrollPane;
    private JTextArea _description;
    private JLabel _productTitle;
    private JLabel _product;
}
