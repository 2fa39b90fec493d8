/*
 * Wizard panel controller that moves one data object between its component and the wizard.
 * readSettings pushes the object into the component, and storeSettings writes edits back into that
 * same object. The object is a wizard property named "dataItem" unless a subclass passes another
 * name.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Component;

import org.openide.WizardDescriptor;

public abstract class DataEditController<TComponent extends Component, TData> extends ValidatingController<TComponent> {
   private String _dataPropertyName;
   
   protected DataEditController() {
      this("dataItem");
   }
   
   protected DataEditController(String dataPropertyName) {
      _dataPropertyName = dataPropertyName;
   }

   protected abstract void setData(TComponent component, TData data);

   protected abstract void updateData(TComponent component, TData data);

   /**
    * Looked up on each call, so the property must be set on the wizard before the panel is read;
    * the cast is unchecked.
    */
   protected TData getData() {
      return (TData)this.getDescriptor().getProperty(_dataPropertyName);
   }

   @Override
   protected void readSettings(WizardDescriptor wiz) {
      this.setData(this.component(), this.getData());
   }

   @Override
   protected void storeSettings(WizardDescriptor wiz) {
      this.updateData(this.component(), this.getData());
   }
}
