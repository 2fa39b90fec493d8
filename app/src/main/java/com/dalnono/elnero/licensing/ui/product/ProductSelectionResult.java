package com.dalnono.elnero.licensing.ui.product;

/**
 * <p>
 * The types of things users can select in the product selection dialog.
 * </p>
 */
public enum ProductSelectionResult {
    RUN_CE,
    RUN_CASEFILE,
    ACTIVATE,
    NO_SELECTION,
    OFFLINE,
    ACTIVATE_GATEWAY_ELNERO_ID,
    OFFLINE_GATEWAY_ELNERO_ID,
    SWITCH_ORG,
}
