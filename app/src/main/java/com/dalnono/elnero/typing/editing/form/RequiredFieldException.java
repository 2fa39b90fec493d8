/*
 * Exception whose message names the required fields. A single field gives one sentence. Any other
 * count gives a header followed by one indented "- name" line per field, each on a new line using
 * the platform line separator.
 */
package com.dalnono.elnero.typing.editing.form;

public class RequiredFieldException extends Exception {

    public RequiredFieldException(String field) {
        super(createMessage(new String[] {field}));
    }
    
    public RequiredFieldException(String[] fields) {
        super(createMessage(fields));
    }

    private static String createMessage(String[] fields) {
        // E.g. {"Host","Port"} gives the header, then "   - Host" and "   - Port" on separate
        // lines; an empty array gives only the header.
        if(fields.length == 1)
        {
            return "The field \"" + fields[0] + "\" is required.";
        }
        else
        {
            StringBuffer buffer = new StringBuffer("The following fields are required:");
            String newLine = System.getProperties().getProperty("line.separator");
            for (String field : fields) {
                buffer.append(newLine);
                buffer.append("   - ");
                buffer.append(field);
            }
            return buffer.toString();
        }
    }
}
