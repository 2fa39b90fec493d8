/*
 * Shows the license wizard only if it has not been shown, first resetting the product choice to
 * NO_SELECTION and then running the displayer.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import com.dalnono.elnero.licensing.ui.LicenseWizardDisplayer;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionResult;

public class FirstRunWizard {
    public static void checkShow() {
        if(!LicenseWizard.hasShown()){
            LicenseWizard.setProductSelectionResult(ProductSelectionResult.NO_SELECTION);
            LicenseWizardDisplayer.getDefault().run();
        }
    }
}
