/*
 * Renders certificate expiry cells, showing the expiry text and colouring it by how close the date
 * is. The text is parsed back into a date, and that date is compared with the current time and
 * with one month from now. Values that are not Expires render as an empty cell.
 */
package com.dalnono.elnero.certificates.ui.manager;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class ExpiresDateTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String valueString = null;
        // The instanceof test alone already rejects null.
        if (value != null && value instanceof CertificateNode.Expires) {
            // get color
            try {
                UIDefaults laf = UIManager.getLookAndFeelDefaults();
                CertificateNode.Expires expire = (CertificateNode.Expires) value;
                valueString = expire.getValue();
                // Parsing uses the default locale, so the text must match this pattern there. On a
                // ParseException the text still shows, but it keeps the colour the superclass
                // chose.
                DateFormat sdf = new SimpleDateFormat("EEE, dd MMM y 'at' h:mm:ss a z");
                Date expiryDate = sdf.parse(valueString);
                Date now = new Date();

                Calendar monthFomNow = Calendar.getInstance();
                monthFomNow.setTime(now);
                monthFomNow.add(Calendar.MONTH, 1);
                // If now is day 0 and a month later is day 30, an expiry on day 90 gets the
                // inactive colour, one on day 20 gets selection colours, and one on day -5 turns
                // red.
                if (monthFomNow.getTime().before(expiryDate)) {
                    c.setForeground(laf.getColor("darcula.inactiveForeground"));
                } else {
                    //if valid, will expire within a month
                    if (now.before(expiryDate)) {
                        if (isSelected) {
                            c.setForeground(table.getSelectionForeground());
                        } else {
                            c.setForeground(table.getSelectionBackground());
                        }
                    } else {
                        //set red, has expired
                        c.setForeground(laf.getColor("7-dark-red"));
                    }
                }
            } catch (IllegalAccessException | InvocationTargetException | ParseException ex) {

            }
        }
        
        // The text is set last, and valueString is still null when the value is not an Expires or
        // getValue threw, which gives an empty cell.
        setText(valueString == null ? "" : valueString);
        return c;
    }
}
