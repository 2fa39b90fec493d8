package com.dalnono.elnero.customicons.actions;

import com.dalnono.elnero.customicons.add.AddIconsHelper;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

/**
 * Toolbar action of the icon manager that adds image files as new icons.
 */
public class AddIconAction extends CallableSystemAction {

    public AddIconAction() {
        // The tooltip reuses the localized action name.
        putValue(SHORT_DESCRIPTION, getName());
    }

    @Override
    public String getName() {
        return Bundle.CTL_AddIconAction();
    }

    @Override
    public void performAction() {
        AddIconsHelper.showDialog();
    }

    @Override
    protected String iconResource() {
        // Classpath-relative resource path with no leading slash.
        return "com/dalnono/elnero/customicons/resources/Add.png";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // False runs performAction synchronously on the invoking thread rather than in a
        // background task, so the dialog opens from there.
        return false;
    }
}
