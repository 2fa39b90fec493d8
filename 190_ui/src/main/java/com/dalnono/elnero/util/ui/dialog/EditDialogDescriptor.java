/*
 * Shows wizard panels as one modal OK/Cancel dialog instead of a step-by-step wizard. The
 * superclass gets only a placeholder panel, and this class drives the real panels itself.
 * createDialogDescriptor builds the content and a DialogDescriptor delegate, and the wizard's
 * message and validity properties are forwarded to it. A single panel is shown directly and
 * several become tabs; switching tabs validates and stores the tab being left before reading the
 * next. tryClose runs the same validate-and-store step for the current panel when OK is pressed.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.DialogDescriptor;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;

public class EditDialogDescriptor extends WizardDescriptor {

   private WizardDescriptor.Panel[] _panels;
   private DialogDescriptor _delegate;
   private ChangeListener _panelChangeListener;
   /**
    * -1 means no panel is showing yet; getPanel returns null for it, so the change listener and
    * tryClose skip the panel.
    */
   private int _currentIndex = -1;

   public EditDialogDescriptor(WizardDescriptor.Panel panel) {
      this("", panel);
   }

   public EditDialogDescriptor(String title, WizardDescriptor.Panel panel) {
      this(title, new WizardDescriptor.Panel[]{panel});
   }

   public EditDialogDescriptor(WizardDescriptor.Panel[] panels) {
      this("", panels);
   }

   public EditDialogDescriptor(String title, WizardDescriptor.Panel[] panels) {
      super(new WizardDescriptor.Panel[]{new DummyPanel()});
      _panels = panels;

      // Mirrors the wizard's error, warning and info messages and its valid flag onto the dialog's
      // notification line and OK state. Before createDialogDescriptor has run there is no
      // delegate, so these events are ignored.
      this.addPropertyChangeListener(new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            if (_delegate != null) {
               if ("WizardPanel_errorMessage".equals(evt.getPropertyName())) {
                  System.out.println(_delegate);
                  System.out.println(_delegate.getNotificationLineSupport());
                  System.out.println(evt);
                  _delegate.getNotificationLineSupport().setErrorMessage(evt.getNewValue() == null ? null : evt.getNewValue().toString());
               } else if ("WizardPanel_warningMessage".equals(evt.getPropertyName())) {
                  _delegate.getNotificationLineSupport().setWarningMessage(evt.getNewValue() == null ? null : evt.getNewValue().toString());
               } else if ("WizardPanel_infoMessage".equals(evt.getPropertyName())) {
                  _delegate.getNotificationLineSupport().setInformationMessage(evt.getNewValue() == null ? null : evt.getNewValue().toString());
               } else if ("valid".equals(evt.getPropertyName())) {
                  _delegate.setValid(((Boolean) evt.getNewValue()));
               }
            }
         }
      });
      // Re-enables or disables OK from the panel that is currently showing whenever that panel
      // fires a change.
      _panelChangeListener = new ChangeListener() {
         @Override
         public void stateChanged(ChangeEvent e) {
            WizardDescriptor.Panel panel = getPanel(_currentIndex);
            if (panel != null) {
               _delegate.setValid(panel.isValid());
            }
         }
      };
      this.setTitle(title);
   }

   DialogDescriptor createDialogDescriptor() {
      final Component comp = createComponent();
      // Modal, with OK and Cancel buttons, OK as the default, and no action listener.
      _delegate = new DialogDescriptor(comp, getTitle(), true, DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION, null);
      // Validation errors and forwarded messages are written to this notification line.
      _delegate.createNotificationLineSupport();
      return _delegate;
   }

   protected Component createComponent() {
      // No panels gives an empty panel. A single panel is the whole content and is shown at once,
      // with no tabs. Otherwise each panel becomes a tab titled with its component's name.
      if (_panels.length == 0) {
         return new JPanel();
      } else if (_panels.length == 1) {
         final Component ret = _panels[0].getComponent();
         panelShowing(0);
         return ret;
      } else {
         TabbedPane tabs = new TabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
         for (WizardDescriptor.Panel panel : _panels) {
            Component p = panel.getComponent();
            tabs.addTab(p.getName(), p);
         }
         // Selection goes through the overridden setSelectedIndex. When index 0 becomes selected,
         // panel 0 has its settings read and the change listener attached. Selecting an index that
         // is already selected does nothing.
         tabs.setSelectedIndex(0);
         tabs.setBorder(BorderFactory.createEmptyBorder(5, 2, 0, 2));
         return tabs;
      }
   }

   /**
    * Leaving a tab requires its panel to be valid and, for a ValidatingPanel, to pass validate().
    * Reselecting the same tab is refused, and leaving index -1 (no tab) is always allowed.
    */
   private boolean canMove(int from, int to) {
      if (from == to) {
         return false;
      }
      WizardDescriptor.Panel panel = getPanel(from);
      if (panel == null) {
         return true;
      } else {
         return validate(panel);
      }
   }

   private WizardDescriptor.Panel getPanel(int index) {
      if (index >= 0 && index < _panels.length) {
         return _panels[index];
      } else {
         return null;
      }
   }

   /**
    * isValid is checked first, so validate() runs only on panels that already report valid. A
    * WizardValidationException puts its message on the error line and blocks the move or close.
    */
   private boolean validate(WizardDescriptor.Panel panel) {
      if (!panel.isValid()) {
         return false;
      }
      if (panel instanceof WizardDescriptor.ValidatingPanel) {
         WizardDescriptor.ValidatingPanel vp = (WizardDescriptor.ValidatingPanel) panel;
         try {
            vp.validate();
         } catch (WizardValidationException ex) {
            _delegate.getNotificationLineSupport().setErrorMessage(ex.getLocalizedMessage());
            return false;
         }
      }
      return true;
   }

   /**
    * _currentIndex is set first so that the change listener, once attached, resolves this panel.
    */
   private void panelShowing(int index) {
      WizardDescriptor.Panel panel = getPanel(index);
      if (panel != null) {
         _currentIndex = index;
         readSettings(panel);
         panel.addChangeListener(_panelChangeListener);
      }
   }

   private void panelClosed(int index) {
      WizardDescriptor.Panel panel = getPanel(index);
      if (panel != null) {
         panel.removeChangeListener(_panelChangeListener);
         storeSettings(panel);
      }
   }

   private void readSettings(WizardDescriptor.Panel panel) {
      panel.readSettings(this);
   }

   private void storeSettings(WizardDescriptor.Panel panel) {
      panel.storeSettings(this);
   }

   /**
    * Called when OK is pressed. Returns false, which keeps the dialog open, if the current panel
    * fails validation; otherwise stores its settings. With no current panel, closing is allowed
    * without storing anything.
    */
   boolean tryClose() {
      WizardDescriptor.Panel panel = getPanel(_currentIndex);
      if (panel != null) {
         if (!validate(panel)) {
            return false;
         }
         storeSettings(panel);
      }
      return true;
   }

   /**
    * Placeholder that gives the superclass constructor a non-empty panel array; it is always valid
    * and holds no settings.
    */
   private static class DummyPanel implements WizardDescriptor.Panel {

      public Component getComponent() {
         return new JLabel();
      }

      public HelpCtx getHelp() {
         return HelpCtx.DEFAULT_HELP;
      }

      public void readSettings(Object wiz) {
      }

      public void storeSettings(Object wiz) {
      }

      public boolean isValid() {
         return true;
      }

      public void addChangeListener(ChangeListener l) {
      }

      public void removeChangeListener(ChangeListener l) {
      }
   }

   private final class TabbedPane extends JTabbedPane {

      public TabbedPane() {
      }

      public TabbedPane(int tabPlacement) {
         super(tabPlacement);
      }

      public TabbedPane(int tabPlacement, int tabLayoutPolicy) {
         super(tabPlacement, tabLayoutPolicy);
      }

      /**
       * Every selection change, whether from a click or from code, is dropped unless canMove
       * allows it. When it is allowed, the old panel is stored and detached, then the new one is
       * read and attached, and only then does the tab switch.
       */
      @Override
      public void setSelectedIndex(int index) {
         int oldIndex = getSelectedIndex();
         if (canMove(oldIndex, index)) {
            panelClosed(oldIndex);
            panelShowing(index);
            super.setSelectedIndex(index);
         }
      }
   }
}
