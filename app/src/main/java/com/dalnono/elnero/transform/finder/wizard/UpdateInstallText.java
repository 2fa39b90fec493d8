package com.dalnono.elnero.transform.finder.wizard;

/**
 * The summary after installing; the entities and items are the ones that were new.
 */
class UpdateInstallText extends UpdateFetchText {

    @Override
    protected String getHeading() {
        // Only the heading differs; the counts come from whatever listings the caller passes.
        return "The following was installed:";
    }
}
