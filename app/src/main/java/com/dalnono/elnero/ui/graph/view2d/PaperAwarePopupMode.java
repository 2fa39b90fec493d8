/*
 * Popup mode with subject selection and single-node selection mode turned off; its popup type
 * depends only on shouldPopup.
 */
package com.dalnono.elnero.ui.graph.view2d;

import dalrarel.A.J.MC;
import dalrarel.A.J.l;

class PaperAwarePopupMode extends l {
    public PaperAwarePopupMode() {
        setSelectSubject(false);
        setSingleNodeSelectionModeEnabled(false);
    }

    protected int getPopupType(MC info, double wx, double wy) {
        // Returns 0 when shouldPopup is true and 5 otherwise, so a subclass can change the choice
        // by overriding shouldPopup alone.
        if (shouldPopup(info, wx, wy)) {
            return 0;
        } else {
            return 5;
        }
    }
    
    protected boolean shouldPopup(MC info, double wx, double wy) {
        if(info.B()) {
            return true;
        }
        return false;
    }
}
