/*
 * Renders entity and link specs in combo box lists as "name [type]", shortened for display, and
 * sets the same text as the list's tooltip. getComboDisplayValue produces that text and is shared
 * with ComboDecorator's filtering.
 */
package com.dalnono.elnero.util.ui.components;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class ElneroSpecComboRenderer extends BasicComboBoxRenderer {
    public ElneroSpecComboRenderer() {
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass call sets colours and a default text from the value; that text is
        // replaced only when a display value exists.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        String displayValue = getComboDisplayValue(value);
        if (displayValue != null) {
            this.setComboText(displayValue);
        }
      
        if (value != null && list != null && list.getModel() != null) {
            // Index -1 is the combo's own display area, so the value is looked up in the model by
            // equals to find its position.
            if (index == -1) {
                for (int i = 0; i < list.getModel().getSize(); ++i) {
                    Object item = list.getModel().getElementAt(i);
                    if (value.equals(item)) {
                        index = i;
                        break;
                    }
                }
            }
        
            if (index > -1 && displayValue != null) {
                // The tooltip is set on the whole list, so it shows the text of the last cell
                // rendered with a known index.
                list.setToolTipText(displayValue);
            }
        }

        return this;
    }

    private void setComboText(String displayValue) {
        // The text goes through StringUtilities.chomp with a 60-character limit and a "..."
        // suffix.
        this.setText(StringUtilities.chomp(displayValue, 60, "..."));
    }

    /**
     * A spec named "Main" of type "Road" gives "Main [Road]". Strings pass through unchanged, and
     * every other value, null included, gives null.
     */
    public static String getComboDisplayValue(Object value) {
        String displayValue = null;
        ElneroEntitySpec item;
        if (value instanceof ElneroEntitySpec) {
            item = (ElneroEntitySpec) value;
            displayValue = item.getDisplayName() + " [" + item.getTypeName() + "]";
        } else if (value instanceof ElneroLinkSpec) {
            ElneroLinkSpec linkSpec = (ElneroLinkSpec) value;
            displayValue = linkSpec.getDisplayName() + " [" + linkSpec.getTypeName() + "]";
        } else if (value instanceof String) {
            displayValue = (String) value;
        }

        return displayValue;
    }
}
