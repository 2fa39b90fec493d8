package com.elnero.cloud.ui.auth;

/**
 * Pages the desktop login shows in the browser once the sign-in server has redirected back to the
 * application: one after a successful login, one after a failed one.
 */
public final class CloudAuthHtmlUtil {

    private static final String STYLE
            = "  <style type=\"text/css\">\n"
            + "    html, body {\n"
            + "      margin: 0;\n"
            + "      padding: 0;\n"
            + "      background: #303849;\n"
            + "      color: white;\n"
            + "      font-family: Roboto, sans-serif;\n"
            + "    }\n"
            + "    h1 {\n"
            + "      font-size: 16px;\n"
            + "    }\n"
            + "    p {\n"
            + "      font-size: 12px;\n"
            + "      line-height: 16px;\n"
            + "    }\n"
            + "    .message-wrapper {\n"
            + "      border: 3px solid #B2D3B3;\n"
            + "      border-radius: 50%;\n"
            + "      position: absolute;\n"
            + "      top: calc(50vh - 135px);\n"
            + "      left: calc(50vw - 135px);\n"
            + "      width: 270px;\n"
            + "      height: 270px;\n"
            + "    }\n"
            + "    .message-wrapper.error {\n"
            + "      border-color: #E57373;\n"
            + "    }\n"
            + "    .message-inner {\n"
            + "      width: 80%;\n"
            + "      text-align: center;\n"
            + "      margin: 35% 10% 0 10%;\n"
            + "    }\n"
            + "    a {\n"
            + "      color: rgb(255, 179, 15);\n"
            + "      text-decoration: none;\n"
            + "    }\n"
            + "  </style>\n";

    private CloudAuthHtmlUtil() {
    }

    /**
     * The link to the cloud cases is only added when showCloudCasesUrl is set and a URL is known.
     */
    public static String getBrowserSuccessHtml(boolean showCloudCasesUrl, String cloudCasesUrl, String cloudCasesText) {
        String link = "";
        // The link text falls back to the URL when no text is given.
        if (showCloudCasesUrl && cloudCasesUrl != null && !cloudCasesUrl.isEmpty()) {
            String text = cloudCasesText == null || cloudCasesText.isEmpty() ? cloudCasesUrl : cloudCasesText;
            // Both parts are escaped. The single quote must be escaped because the href value is
            // quoted with single quotes.
            link = "      <a href='" + escape(cloudCasesUrl) + "'>" + escape(text) + "</a>\n";
        }
        return getHtml("Authentication complete", "",
                "      <h1>\n"
                + "        Authentication complete\n"
                + "      </h1>\n"
                + "      <p>\n"
                + "        You can close the browser and return to the application\n"
                + "      </p>\n"
                + link);
    }

    public static String getBrowserErrorHtml() {
        // The leading space in " error" makes the class attribute "message-wrapper error", which
        // switches the circle's border colour.
        return getHtml("Authentication failed", " error",
                "      <h1>\n"
                + "        Authentication failed\n"
                + "      </h1>\n"
                + "      <p>\n"
                + "        Close the browser and return to the application to try again\n"
                + "      </p>\n");
    }

    private static String getHtml(String title, String wrapperClass, String content) {
        return "<!doctype html>\n"
                + "<html>\n"
                + "<head>\n"
                + "  <meta charset=\"utf-8\">\n"
                + "  <title>" + title + "</title>\n"
                + STYLE
                + "</head>\n"
                + "<body>\n"
                + "  <div class=\"message-wrapper" + wrapperClass + "\">\n"
                + "    <div class=\"message-inner\">\n"
                + content
                + "    </div>\n"
                + "  </div>\n"
                + "</body>\n"
                + "</html>";
    }

    /**
     * The ampersand is replaced first so that the entities added by the later replacements are not
     * escaped again. For example "a<b" becomes "a&lt;b", not "a&amp;lt;b".
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
