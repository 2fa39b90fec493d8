package com.dalnono.elnero.transform.finder.wizard;

/**
 * The install step's summary; laid out like the fetch step's.
 */
class UpdateInstallPanel extends UpdateFetchPanel {
}
