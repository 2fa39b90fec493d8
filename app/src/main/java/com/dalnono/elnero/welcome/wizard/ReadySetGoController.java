/*
 * Wraps ReadySetGoControl as a wizard panel named Ready. When settings are stored, it writes the
 * control's chosen action to the descriptor under NEXT_STEP, where the segment picks it up at
 * finish.
 */
package com.dalnono.elnero.welcome.wizard;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class ReadySetGoController extends ValidatingController<ReadySetGoControl> {

    public ReadySetGoController() {
        setName("Ready");
        setDescription("Your Elnero is now ready for use.");
        // Inserting 48 before the extension loads TransformSeed48.png instead of
        // TransformSeed.png.
        setImage(ImageUtilities.loadImage("com/dalnono/elnero/transform/finder/wizard/TransformSeed.png".replace(".png", "48.png") ));
    }

    @Override
    protected ReadySetGoControl createComponent() {
        return new ReadySetGoControl();
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
        settings.putProperty(ReadySetGoConstants.NEXT_STEP, this.component().getNextStep());
    }
}
