package com.dalnono.elnero.typing.editing.propertygrid;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.editing.MapDataSource;
import com.dalnono.elnero.typing.editing.propertygrid.editors.PropertyFactory;
import com.dalnono.elnero.typing.editors.BooleanFormat;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.ui.graph.ModifiedHelper;

import java.beans.PropertyEditor;

import org.junit.Test;
import org.openide.nodes.Node;

/** The "Date modified" stamp in the property sheet: its editor shows the stored DateTime and reads one back. */
public class DateTimePropertyTest {

    @Test
    public void storedDateTimeIsShownAndReadBack() throws Exception {
        DisplayDescriptor dd = ModifiedHelper.getEntityDateModifiedProperty();
        MapDataSource data = new MapDataSource();
        DateTime stamp = new DateTime(1_700_000_000_123L);
        data.setValue(dd, stamp);

        Node.Property property = PropertyFactory.getDefault().createProperty(dd, data);
        PropertyEditor editor = property.getPropertyEditor();
        // The editor shows only what it is handed, so it gets the stored value before its text is
        // read.
        editor.setValue(property.getValue());
        String text = editor.getAsText();
        // The shown text is the DateTime's own text form, milliseconds included.
        assertEquals(stamp.toString(), text);

        editor.setAsText(text);
        // Reading the shown text back gives a DateTime equal to the stored one, so no milliseconds
        // are lost on the way.
        assertEquals(stamp, editor.getValue());
    }

    @Test
    public void showingAYesNoPropertyKeepsItsStoredValue() throws Exception {
        DisplayDescriptor dd = new DisplayDescriptor(boolean.class, "done");
        dd.setFormat(new BooleanFormat("Yes", "No"));
        MapDataSource data = new MapDataSource();
        data.setValue(dd, true);

        // Building the property must leave the stored value a boolean true, not the "Yes" its
        // format shows.
        PropertyFactory.getDefault().createProperty(dd, data);
        assertEquals(true, data.getValue(dd));
    }
}
