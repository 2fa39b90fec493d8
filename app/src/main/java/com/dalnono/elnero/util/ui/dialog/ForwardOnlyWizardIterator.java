/*
 * Array wizard iterator whose Back step is always disabled, so the panels can be walked only
 * forward.
 */
package com.dalnono.elnero.util.ui.dialog;

import org.openide.WizardDescriptor;

public class ForwardOnlyWizardIterator<Data> extends ArrayWizardIterator<Data> {
   public ForwardOnlyWizardIterator(WizardDescriptor.Panel<Data>[] panels) {
      super(panels);
   }

   @Override
   public boolean hasPrevious() {
      return false;
   }
}
