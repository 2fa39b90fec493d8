/*
 * Builds a Swing panel with a bold heading, a vertically scrolling content area that callers fill
 * with input components, and an optional "remember" checkbox. Each constructor first runs the
 * generated initComponents, then swaps the content pane's layout for a VFlowLayout and applies
 * look-and-feel colours. The panel's height is limited in two ways: getPreferredSize caps it at
 * the usable screen height minus 200, and doLayout shrinks the scroll pane once if it is laid out
 * taller than 500. Callers add rows through getContentPane and read rememberSettings after the
 * user is done.
 */
package com.dalnono.elnero.transform.runner.inputs;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.GraphicsUtils;
import com.dalnono.elnero.util.ui.VFlowLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import org.openide.util.Utilities;

public class TransformInputsForm extends javax.swing.JPanel {

    /**
     * Creates new form TransformInputsForm
     */
    public TransformInputsForm() {
        initComponents();
        // This replaces the GroupLayout that initComponents installs, so it must come after
        // initComponents, which is where _contentPane is created.
        _contentPane.setLayout(new VFlowLayout(0, 3));
        UIDefaults def = UIManager.getLookAndFeelDefaults();
        setBackground(def.getColor("transform-manager-content-bg"));
        _contentPane.setBackground(def.getColor("transform-manager-content-bg"));
        _contentPane.setBorder(new LineBorder(def.getColor("transform-manager-lowlight-border"), 0, false));
        
    }

    /**
     * When rememberEnabled is false, the checkbox is hidden and made non-focusable. The user can
     * then never tick it, so rememberSettings keeps returning the JCheckBox default of unselected.
     */
    public TransformInputsForm(String description, boolean rememberEnabled) {
        initComponents();
        if(!rememberEnabled){
            _remember.setVisible(false);
            _remember.setFocusable(false);
        }
        _headingLabel.setText(description);
        // The heading width is derived from the description text alone, so this call does not
        // depend on the setText call just before it.
        setLabelWidth(description);
        _contentPane.setLayout(new VFlowLayout(0, 3));
        UIDefaults def = UIManager.getLookAndFeelDefaults();
        setBackground(def.getColor("transform-manager-content-bg"));
        _contentPane.setBackground(def.getColor("transform-manager-content-bg"));
        _contentPane.setBorder(new LineBorder(def.getColor("transform-manager-lowlight-border"), 0, false));
        
    }
    
    /**
     * Worked example: with a usable screen height of 1040 the cap is 840, so a preferred height of
     * 900 becomes 840, while 600 stays 600.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();
        int maxHeight = Utilities.getUsableScreenBounds().height;
        maxHeight -= 200;
        pref.height = Math.min(pref.height, maxHeight);
        
        return pref;
    }

    public Container getContentPane() {
        return _contentPane;
    }

    public JScrollPane getScrollPane() {
        return _scrollPane;
    }

    /**
     * Reads the checkbox state at the moment of the call, so it only reflects the user's choice
     * once the form has been shown.
     */
    public boolean rememberSettings() {
        return _remember.isSelected();
    }
    
    /**
     * One-shot guard for the shrink in doLayout. After the shrink, super.doLayout lays the scroll
     * pane out at full height again, so without this flag the recursive call would keep shrinking
     * and recursing.
     */
    boolean _resize = true;
    
    @Override
    public void doLayout() {
        super.doLayout();
        if (_resize) {
            int maxHeight = 500;
            int oldHeight = _scrollPane.getHeight();
            if (oldHeight > maxHeight) {
                // Worked example: a scroll pane 650 high inside a panel 720 high is cut to 500,
                // and the panel's preferred height becomes 720 - 150 = 570. The recursive call
                // then runs super.doLayout once more with the guard off.
                _scrollPane.setSize(_scrollPane.getWidth(), maxHeight);
                setPreferredSize(new Dimension(getWidth(), getHeight() - (oldHeight - maxHeight)));
                _resize = false;
                doLayout();
            }
        }
    }

    /**
     * Measures the description in the heading's font on a scratch Graphics2D and clamps the width
     * to the range 222..600. Text measuring 150 px gives 222, text measuring 400 px gives 400, and
     * text measuring 700 px gives 600. Both the minimum and preferred height are fixed at 22.
     */
    private void setLabelWidth(String description) {
        Graphics2D g2d = GraphicsUtils.createGraphics2D();
        java.awt.Font labelFont = _headingLabel.getFont();
        
        g2d.setFont(labelFont);
        int maxWidth = 222; // default width
        maxWidth = Math.max(maxWidth, Math.min(600, (int) Math.ceil(StringUtilities.getStringWidth(g2d, description))));
        // The scratch graphics is released as soon as the measurement is taken.
        g2d.dispose();
        
        _headingLabel.setMinimumSize(new Dimension(maxWidth, 22)); 
        _headingLabel.setPreferredSize(new Dimension(maxWidth, 22));
    }

    /**
     * Scrollable view that tracks the viewport's width but not its height, so its rows follow the
     * visible width and only vertical scrolling occurs. Page scrolling moves the visible extent
     * less 10 px: a 300 px visible height scrolls by 290, keeping a 10 px overlap between pages.
     */
    private class ContentPane extends JPanel implements Scrollable {

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 16;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            int dim = (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
            return dim - 10;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
     * content of this method is always regenerated by the Form Editor.
     */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    _headingLabel = new javax.swing.JLabel();
    _scrollPane = new javax.swing.JScrollPane();
    _contentPane = new ContentPane();
    _remember = new javax.swing.JCheckBox();

    setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 5, 10, 5));
    setMaximumSize(new java.awt.Dimension(620, 700));
    setMinimumSize(new java.awt.Dimension(50, 50));
    setLayout(new java.awt.BorderLayout(0, 20));

    _headingLabel.setFont(_headingLabel.getFont().deriveFont(_headingLabel.getFont().getStyle() | java.awt.Font.BOLD));
    _headingLabel.setText(org.openide.util.NbBundle.getMessage(TransformInputsForm.class, "TransformInputsForm._headingLabel.text")); // NOI18N
    _headingLabel.setPreferredSize(new java.awt.Dimension(222, 25));
    _headingLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
    add(_headingLabel, java.awt.BorderLayout.PAGE_START);

    _scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    // With the horizontal bar removed and the view tracking the viewport width, content never
    // scrolls sideways.
    _scrollPane.setHorizontalScrollBar(null);
    _scrollPane.setMaximumSize(new java.awt.Dimension(600, 500));

    // Both constructors override this white background with the look-and-feel colour.
    _contentPane.setBackground(new java.awt.Color(255, 255, 255));

    javax.swing.GroupLayout _contentPaneLayout = new javax.swing.GroupLayout(_contentPane);
    _contentPane.setLayout(_contentPaneLayout);
    // These 356 x 847 gaps only matter inside the generated layout, which the constructors replace
    // with VFlowLayout.
    _contentPaneLayout.setHorizontalGroup(
      _contentPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 356, Short.MAX_VALUE)
    );
    _contentPaneLayout.setVerticalGroup(
      _contentPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 847, Short.MAX_VALUE)
    );

    _scrollPane.setViewportView(_contentPane);

    add(_scrollPane, java.awt.BorderLayout.CENTER);

    _remember.setText(org.openide.util.NbBundle.getMessage(TransformInputsForm.class, "TransformInputsForm._remember.text")); // NOI18N
    _remember.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    _remember.setMargin(new java.awt.Insets(2, 2, 10, 10));
    _remember.setPreferredSize(new java.awt.Dimension(147, 25));
    _remember.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
    _remember.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        _rememberActionPerformed(evt);
      }
    });
    add(_remember, java.awt.BorderLayout.SOUTH);
  }// </editor-fold>//GEN-END:initComponents

    private void _rememberActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__rememberActionPerformed
    }//GEN-LAST:event__rememberActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel _contentPane;
    private javax.swing.JLabel _headingLabel;
    private javax.swing.JCheckBox _remember;
    private javax.swing.JScrollPane _scrollPane;
    // End of variables declaration//GEN-END:variables


}
