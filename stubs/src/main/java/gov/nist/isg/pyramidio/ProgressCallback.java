/*
 * Stand-in for gov.nist.isg.pyramidio.ProgressCallback of a later pyramidio than the served 1.1.0:
 * receives progress reports while a pyramid is built.
 */
package gov.nist.isg.pyramidio;

public interface ProgressCallback {
    /**
     * @param task the step reporting (BufferedImageReader reports "DZI_IMAGE")
     * @param message text for the user
     * @param progress percentage of the step done, 0 to 100
     */
    void progress(String task, String message, int progress);
}
