package com.dalnono.elnero.reporting.pdf;

import java.io.File;

import dalrarel.A.J.U;

/**
 * Writes a report of a graph view to a file.
 */
interface ReportGenerator {

    /**
     * Returns true when the report was written; wholeGraph picks whole graph bounds over the
     * visible area, and the caller shows a success message only on true.
     */
    boolean generateReport(File file, U view, boolean includeUserProperties, boolean wholeGraph);
    
}
