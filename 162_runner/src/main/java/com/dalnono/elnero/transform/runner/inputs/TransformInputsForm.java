/*
 * A Swing form that shows a bold title at the top, a scrolling content area in the centre and a
 * "remember" checkbox at the bottom, arranged with a BorderLayout. Callers put their input
 * components into the panel returned by getContentPane, which sits inside the scroll pane, and
 * read the checkbox through rememberSettings. The constructor runs the generated initComponents
 * first and then replaces that content panel's layout and the colours with the application's own.
 * On the first layout where the scroll pane is taller than 500 pixels, doLayout caps it and
 * shrinks the form's preferred height to match.
 */
package com.dalnono.elnero.transform.runner.inputs;

import com.dalnono.elnero.util.ui.VFlowLayout;
import com.dalnono.elnero.util.ui.look.Look;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JPanel;

class TransformInputsForm extends JPanel {
    /**
     * One-shot flag: doLayout clears it the first time it caps the height, so the cap and its
     * recursive re-layout happen at most once per form.
     */
    boolean _resize = true;
    
    /** Creates new TransformInputsForm */
    public TransformInputsForm() {
        initComponents();
        // Must follow initComponents, which installs a GroupLayout holding only fixed gaps on this
        // panel; swapping in VFlowLayout lets components added through getContentPane be laid out
        // by it instead.
        _contentPane.setLayout(new VFlowLayout(0, 3));

        // These Look values override the yellow form background and white content background set
        // in the generated code.
        this.setBackground(Look.CONTROL_PANEL_BACKCOLOUR);
        _contentPane.setBackground(Look.CONTROL_PANEL_BACKCOLOUR);
        _contentPane.setBorder(Look.LOWLIGHT_BORDER);
    }
    
    /**
     * Returns the panel inside the scroll pane rather than the form, so anything added here
     * scrolls.
     */
    public Container getContentPane() {
        return _contentPane;
    }
    
    /**
     * Read at call time straight from the checkbox; the form keeps no separate copy of the choice.
     */
    public boolean rememberSettings() {
        return _remember.isSelected();
    }

    public void doLayout() {
        super.doLayout();
        // The excess is measured after super.doLayout has sized the scroll pane. For example, a
        // 700-pixel scroll pane in an 800-pixel form gives an excess of 200, so the scroll pane is
        // set to 500 and the preferred height becomes 600.
        if(_resize) {
            int maxHeight = 500;
            int height = _scrollPane.getHeight();
            // Cap the scroll pane height and shrink the preferred size by the excess
            if(height > maxHeight) {
                _scrollPane.setSize(_scrollPane.getWidth(), maxHeight);
                setPreferredSize(new Dimension(getWidth(), getHeight() - (height - maxHeight)));
                // Cleared before recursing, so the nested doLayout only reruns super.doLayout and
                // cannot recurse again.
                _resize = false;
                doLayout();
            }
        }
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {
      _titleLabel = new javax.swing.JLabel();
      _scrollPane = new javax.swing.JScrollPane();
      _contentPane = new javax.swing.JPanel();
      _remember = new javax.swing.JCheckBox();

      setBackground(new java.awt.Color(255, 255, 204));
      setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 5, 10, 5));
      // Upper bound on the whole form; the scroll pane below is given a maximum of 600 by 700
      // within it.
      setMaximumSize(new java.awt.Dimension(620, 700));
      setMinimumSize(new java.awt.Dimension(50, 50));
      // The 20-pixel vertical gap separates the title, scroll pane and checkbox.
      setLayout(new java.awt.BorderLayout(0, 20));

      _titleLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
      _titleLabel.setText(org.openide.util.NbBundle.getMessage(TransformInputsForm.class, "TransformInputsForm.jLabel1.text")); // NOI18N
      _titleLabel.setPreferredSize(new java.awt.Dimension(222, 25));
      _titleLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
      add(_titleLabel, java.awt.BorderLayout.PAGE_START);

      // Removing the horizontal scrollbar means content wider than the viewport is clipped rather
      // than scrolled sideways.
      _scrollPane.setHorizontalScrollBar(null);
      _scrollPane.setMaximumSize(new java.awt.Dimension(600, 700));

      _contentPane.setBackground(new java.awt.Color(255, 255, 255));

      javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(_contentPane);
      _contentPane.setLayout(jPanel1Layout);
      jPanel1Layout.setHorizontalGroup(
        jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGap(0, 356, Short.MAX_VALUE)
      );
      jPanel1Layout.setVerticalGroup(
        jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGap(0, 847, Short.MAX_VALUE)
      );

      _scrollPane.setViewportView(_contentPane);

      add(_scrollPane, java.awt.BorderLayout.CENTER);

      _remember.setText(org.openide.util.NbBundle.getMessage(TransformInputsForm.class, "TransformInputsForm._remember.text")); // NOI18N
      _remember.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      _remember.setMargin(new java.awt.Insets(2, 2, 10, 10));
      _remember.setOpaque(false);
      _remember.setPreferredSize(new java.awt.Dimension(147, 25));
      _remember.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
      _remember.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent evt)
        {
          _rememberActionPerformed(evt);
        }
      });
      add(_remember, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void _rememberActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event__rememberActionPerformed
    {//GEN-HEADEREND:event__rememberActionPerformed



    }//GEN-LAST:event__rememberActionPerformed

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel _contentPane;
    private javax.swing.JCheckBox _remember;
    private javax.swing.JScrollPane _scrollPane;
    private javax.swing.JLabel _titleLabel;
    // End of variables declaration//GEN-END:variables
    
}
