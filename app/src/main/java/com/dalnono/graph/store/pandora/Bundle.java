/*
 * Reads the test action's display name from this package's NetBeans resource bundle.
 */
package com.dalnono.graph.store.pandora;

import org.openide.util.NbBundle;

class Bundle {

  static String CTL_TestPandoraAction() {
    return NbBundle.getMessage(Bundle.class, "CTL_TestPandoraAction");
  }

  private Bundle() {
  }
}
