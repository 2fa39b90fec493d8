/*
 * Combo box whose popup can have a width of its own and can show a horizontal scroll bar. Each
 * constructor installs FlexiComboUI, whose popup is a FlexiComboPopup. That popup builds its
 * scroller from showHSCroller and exposes it, so setShowHSCroller can change the policy later.
 * getSize reports popupWidth except while doLayout runs, so the box's own parts are laid out at
 * the real width while other callers of getSize see the wider value.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

public class CheckedComboBox extends JComboBox {       
   private boolean showTips = false; 
   // The popup width is overriden only if this value is non-zero
   private int popupWidth = 0;
   /**
    * True only during doLayout; the finally block clears it even when layout throws.
    */
   private boolean layingOut = false;   
   private boolean showHSCroller = false;      
          
   public CheckedComboBox() {
      super();         
      setUI( new FlexiComboUI());
   }

   public CheckedComboBox(ComboBoxModel p_model) {
      super(p_model);     
      setUI( new FlexiComboUI());
   }

   public CheckedComboBox(Object[] p_items) {
      super(p_items);      
      setUI( new FlexiComboUI());
   }
    
   public CheckedComboBox(Vector<?>  p_items) {
      super(p_items);      
      setUI( new FlexiComboUI());
   }
   
   public void doLayout() {
      try {
         layingOut = true;
         super.doLayout();
      } finally {
         layingOut = false;
      }      
   }

   public Dimension getSize() {
      Dimension dim = super.getSize(); 

      // With a real width of 120 and popupWidth 300, callers outside layout get 300; with
      // popupWidth 0 the real width is returned.
      if(!layingOut && popupWidth != 0 ) { 
         dim.width = popupWidth;         
      }
      return dim;
   }
    
   public boolean isShowTips() {
      return showTips;
   }
    
   public void setShowTips(boolean showTips) {
      this.showTips = showTips;
   }
    
   public int getPopupWidth() {
      return popupWidth;        
   }
    
   public void setPopupWidth( int popupWidth ) {
      this.popupWidth = popupWidth;
   }
    
   public boolean isShowHSCroller() {
      return showHSCroller;
   }    
    
   public void setShowHSCroller(boolean showHSCroller) {
      this.showHSCroller = showHSCroller;    
      // The scroller already exists once the popup is built, so its policy is changed in place
      // here; createScroller only covers the value at build time.
      if(this.showHSCroller) {
         ((FlexiComboUI)this.getUI()).getPopup().getScrollPane().setHorizontalScrollBarPolicy(
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      } else {
         ((FlexiComboUI)this.getUI()).getPopup().getScrollPane().setHorizontalScrollBarPolicy(
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      }
   }    

   private class FlexiComboPopup extends BasicComboPopup {

      public FlexiComboPopup(JComboBox p_combo) {
         super(p_combo);
         if(showTips) {
         }
      }

      /**
      * This method is called when the popup is created.
      */
      public JScrollPane createScroller() {
         JScrollPane l_scroller = null;
         // Reads the outer box's flag once, when the scroller is built.
         if(showHSCroller) {
            l_scroller = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         } else {
            l_scroller = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
         }
         return l_scroller;
      }

      public JScrollPane getScrollPane() {
         // Returns the scroller that BasicComboPopup stored from createScroller.
         return scroller;
      }

      /*
       * Leak list reference outside of class
       */
      public JList getList() {
         return list;
      }
   }

   private class FlexiComboUI extends BasicComboBoxUI {

      protected ComboPopup createPopup() {
         // comboBox is the box this UI is installed on.
         return new FlexiComboPopup(comboBox);
      } 
        
      public FlexiComboPopup getPopup() {
         // The cast holds because createPopup above is what fills popup.
         return (FlexiComboPopup)popup;
      }
   }
   
}
