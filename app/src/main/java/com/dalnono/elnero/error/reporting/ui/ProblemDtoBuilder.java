/*
 * Holds one mutable ProblemDto and fills in environment data when it is built. A message must be
 * set before building, because build throws when the error message is null. The Throwable variant
 * of setMessage also stores the stack trace. build stamps the current time and machine hash and
 * copies product, license, platform and Java values from LicenseRestEntries. buildJsonString
 * serializes that result. The userIntervened flag is set by the panel's report link or by a silent
 * auto-send, and the notification timer reads it.
 */
package com.dalnono.elnero.error.reporting.ui;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.dalnono.elnero.licensing.rest.LicenseRestEntries;
import com.dalnono.elnero.util.ExceptionUtilities;
import com.dalnono.elnero.util.ui.problemreport.settings.ProblemReportOptions;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ProblemDtoBuilder {
    /**
     * Every build returns this same instance, so a second build overwrites the date and
     * environment fields of the object handed out earlier.
     */
    private final ProblemDto problemDto = new ProblemDto();
    private boolean userIntervened = false;

    public ProblemDtoBuilder setEmail(String email) {
        problemDto.setEmail(email);

        return this;
    }

    public ProblemDtoBuilder setMessage(String message) {
        problemDto.setErrorMessage(message);
        return this;
    }

    /**
     * The date is only set by build, so this is meant for a DTO that has been built.
     */
    public static String getFormattedDate(ProblemDto problemDto){
        return DateTimeFormatter.ISO_INSTANT.format(problemDto.getDateReported());
    }

    public ProblemDtoBuilder setMessage(Throwable throwable) {
        // The one-line description becomes the error message, which satisfies validate, while the
        // full trace goes into its own field.
        setMessage(ExceptionUtilities.toDescriptiveOneLiner(throwable));
        String stackTrace = ExceptionUtils.getStackTrace(throwable);
        // Removes carriage returns
        problemDto.setStackTrace(stackTrace.replace("\r", ""));
        return this;
    }

    public ProblemDtoBuilder setDescription(String description) {
        problemDto.setDescription(description);
        return this;
    }

    public ProblemDto build() {
        // Validation runs before any field is touched, so a failed build leaves the DTO unchanged.
        validate();
        problemDto.setDateReported(Instant.now());
        problemDto.setMachineHash(ProblemReportOptions.getDefault().getMachineIdHash());
        // The map is raw; a missing key yields null, and a value that is not a String throws
        // ClassCastException at its cast.
        Map infoMap = LicenseRestEntries.createDefaultEntries();
        problemDto.setElneroProduct((String)infoMap.get("ProductName"));
        problemDto.setElneroVersion((String)infoMap.get("Version"));
        problemDto.setElneroOEM((String)infoMap.get("OEM"));
        problemDto.setLicenseMode((String)infoMap.get("LicenseMode"));
        problemDto.setOsArch((String)infoMap.get("PlatformArch"));
        problemDto.setOsName((String)infoMap.get("PlatformName"));
        problemDto.setOsVersion((String)infoMap.get("PlatformVersion"));
        problemDto.setJavaVersion((String)infoMap.get("JavaVersion"));

        return problemDto;
    }

    /**
     * JavaTimeModule is needed to serialize Instant, and turning off timestamps writes it as an
     * ISO string rather than a number; each call goes through build, so the reported date is
     * refreshed.
     */
    public String buildJsonString() throws JsonProcessingException {
        ObjectMapper jsonMapper = new ObjectMapper();
        jsonMapper.registerModule(new JavaTimeModule());
        jsonMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        jsonMapper.enable(SerializationFeature.INDENT_OUTPUT);
        return jsonMapper.writeValueAsString(build());
    }

    public void userIntervened() {
        userIntervened=true;
    }

    public boolean hasUserIntervened() {
        return userIntervened;
    }

    /**
     * Only the error message is required; email and description may stay null.
     */
    private void validate() {
        if (problemDto.getErrorMessage() == null) {
            throw new RuntimeException("Message not set");
        }
    }
}
