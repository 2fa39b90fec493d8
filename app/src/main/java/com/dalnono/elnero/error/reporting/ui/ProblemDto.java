package com.dalnono.elnero.error.reporting.ui;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.time.Instant;

/**
 * The problem report sent as JSON: every field is written, under its own name.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ProblemDto {
    /**
     * Field visibility ANY writes fields that have no getter too, such as email, description and
     * machineHash. Renaming a field changes its JSON key.
     */
    private String email;
    private String errorMessage;
    private String stackTrace;
    private String description;
    private Instant dateReported;
    private String machineHash;
    private String elneroProduct;
    private String elneroVersion;
    private String elneroOEM;
    private String licenseMode;
    private String osArch;
    private String osName;
    private String osVersion;
    private String javaVersion;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Instant getDateReported() {
        return dateReported;
    }

    public void setDateReported(Instant dateReported) {
        this.dateReported = dateReported;
    }

    public void setMachineHash(String machineHash) {
        this.machineHash = machineHash;
    }

    public String getElneroProduct() {
        return elneroProduct;
    }

    public void setElneroProduct(String elneroProduct) {
        this.elneroProduct = elneroProduct;
    }

    public void setElneroVersion(String elneroVersion) {
        this.elneroVersion = elneroVersion;
    }

    public void setElneroOEM(String elneroOEM) {
        this.elneroOEM = elneroOEM;
    }

    public void setLicenseMode(String licenseMode) {
        this.licenseMode = licenseMode;
    }

    public void setOsArch(String osArch) {
        this.osArch = osArch;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public void setJavaVersion(String javaVersion) {
        this.javaVersion = javaVersion;
    }
}
