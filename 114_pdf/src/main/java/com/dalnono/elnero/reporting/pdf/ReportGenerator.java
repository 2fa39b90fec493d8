/*
 * Contract for writing a report of a graph view to a file, with flags choosing content.
 */
package com.dalnono.elnero.reporting.pdf;

import java.io.File;

import dalrarel.A.J.U;

interface ReportGenerator {
    boolean generateReport(File file, U viewControl, boolean wholeGraph,
            boolean entityImages, boolean displayInfoImages, boolean emptyProps, boolean hiddenProps, boolean userProps);
}
