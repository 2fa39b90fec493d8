/*
 * Holds one problem report: either a throwable or a plain error message, environment details set
 * by the caller, an optional user description and email, and the moment the object was created.
 * toString renders all of this as a plain-text report, with a stack trace when a throwable is
 * present and the message otherwise. The userIntervened flag starts false and can only be switched
 * to true.
 */
package com.dalnono.elnero.util.ui.problemreport;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.problemreport.settings.ProblemReportOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.exception.ExceptionUtils;

public final class Problem {

    /**
     * The formatter is shared by every call to getFormattedDate, which resets its time zone each
     * time before formatting.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss.SSS");
    /**
     * Set once at construction and never changed, so the report date is the creation time, not the
     * time toString is called.
     */
    private final Date date = new Date();
    private Throwable thrown;
    private String thrownMessage;
    private String description;
    private String email;
    private String javaVersion;
    private String javaVM;
    private String os;
    private String product;
    private boolean hasUserIntervened;

    /**
     * Both public constructors chain here, so each one sets exactly one of thrown or thrownMessage
     * and leaves the other null.
     */
    private Problem() {
        this.hasUserIntervened = false;
    }

    public Problem(Throwable thrown) {
        this();
        this.thrown = thrown;
    }

    public Problem(String thrownMessage) {
        this();
        this.thrownMessage = thrownMessage;
    }

    /**
     * true formats in UTC and false in the JVM's default zone. toString always passes true.
     */
    public String getFormattedDate(boolean uct) {
        if (uct) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            sdf.setTimeZone(TimeZone.getDefault());
        }
        return sdf.format(date);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public void setJavaVersion(String javaVersion) {
        this.javaVersion = javaVersion;
    }

    public String getJavaVM() {
        return javaVM;
    }

    public void setJavaVM(String javaVM) {
        this.javaVM = javaVM;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public boolean isThrownAvailable() {
        return thrown != null;
    }

    public String getPrintedStackTrace() {
        return ExceptionUtils.getFullStackTrace(thrown);
    }

    public String getThrownMessage() {
        return thrownMessage;
    }

    public void userIntervened() {
        this.hasUserIntervened = true;
    }

    public boolean hasUserIntervened() {
        return hasUserIntervened;
    }

    /**
     * Environment fields that were never set print as "null". Email and description appear only
     * when not null or empty, and the machine hash is looked up from the default options on every
     * call.
     */
    @Override
    public String toString() {
        String NEW_LINE = StringUtilities.NEW_LINE;
        StringBuilder sb = new StringBuilder("Problem Report\n--------------").append(NEW_LINE);
        String machineIdHash = ProblemReportOptions.getDefault().getMachineIdHash();
        sb.append("Unique Hash:\t").append(machineIdHash).append(NEW_LINE);
        if (!StringUtilities.isNullOrEmpty(email)) {
            sb.append("User Email:\t").append(email).append(NEW_LINE);
        }
        sb.append("Client OS:\t").append(os).append(NEW_LINE);
        sb.append("Java Version:\t").append(javaVersion).append(NEW_LINE);
        sb.append("Java VM:\t").append(javaVM).append(NEW_LINE);
        sb.append("Client Product:\t").append(product).append(NEW_LINE);
        sb.append("Date Reported:\t").append(getFormattedDate(true)).append(NEW_LINE).append(NEW_LINE);
        if (!StringUtilities.isNullOrEmpty(description)) {
            sb.append("Description:").append(NEW_LINE).append(description).append(NEW_LINE).append(NEW_LINE);
        }
        // The throwable takes precedence. The message is printed only for an instance built from a
        // string.
        if (!isThrownAvailable()) {
            sb.append("Error Message:").append(NEW_LINE).append(thrownMessage);
        } else {
            sb.append("Stack Trace:").append(NEW_LINE).append(getPrintedStackTrace());
        }
        return sb.toString();
    }

}
