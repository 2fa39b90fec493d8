/*
 * Contract for writing an S view to a PDF file; ReportAction treats true as success.
 */
package com.dalnono.elnero.reporting.pdf;

import java.io.File;

import dalrarel.A.I.S;

interface ReportGenerator {
    public boolean generateReport(File pdfFile, S displayView);
}
