package com.dalnono.elnero.typing.editing.form.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.typing.editing.form.ControlAdapter;
import com.dalnono.elnero.typing.editing.controls.DateTimePicker;
import com.dalnono.elnero.typing.editing.controls.FileBrowserPanel;
import com.dalnono.elnero.typing.editing.controls.RadioButtonPanel;
import com.dalnono.elnero.typing.editors.OptionItemCollection;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.ui.graph.ModifiedHelper;

import java.awt.Component;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

/** The entity dialog's field for "Date created": a date set on it keeps its time, a day picked in the calendar takes the spinner's time. */
public class DateTimePickerAdapterTest {

    @Test
    public void dateKeepsTimeOfDayAndPickedDayTakesIt() throws Exception {
        // The factory builds the field for the "Date created" property, which is a DateTimePicker.
        ControlAdapter adapter = DefaultAdapterFactory.instance().create(ModifiedHelper.getEntityDateCreatedProperty());
        Component field = adapter.createComponent();
        Date created = new Date(1_765_596_327_214L);
        adapter.setValue(field, new DateTime(created));

        assertEquals(new DateTime(created), adapter.getValue(field));
        DateTimePicker picker = (DateTimePicker) field;
        // The format and the field both use the default time zone. This instant ends in 214
        // milliseconds, so a match shows the editor keeps the time to the millisecond.
        String time = new SimpleDateFormat("HH:mm:ss.S").format(created);
        assertTrue(picker.getEditor().getText(), picker.getEditor().getText().contains(time));

        Calendar day = Calendar.getInstance();
        day.setTime(created);
        day.add(Calendar.DAY_OF_MONTH, -3);
        Calendar picked = (Calendar) day.clone();
        // The month view selects a day at midnight. The field must take that day but keep its own
        // time of day, not midnight.
        picked.set(Calendar.HOUR_OF_DAY, 0);
        picked.set(Calendar.MINUTE, 0);
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        picker.getMonthView().setSelectionDate(picked.getTime());

        // The expected value is three days earlier at the same time of day as the value set above.
        assertEquals(new DateTime(day.getTime()), adapter.getValue(field));
        assertTrue(picker.getEditor().getText(), picker.getEditor().getText().contains(time));
    }

    @Test
    public void radioFieldGivesThePickedOption() {
        // With nothing picked, the first option is selected.
        assertEquals("low", new RadioButtonPanel(new Object[]{"low", "high"}).getSelectedItem());
    }

    @Test
    public void comboFieldGivesTypedText() {
        OptionItemCollection items = new OptionItemCollection(String.class, null);
        items.add("low");
        // The box accepts text that is not among its items and returns it as typed.
        ControlAdapter adapter = new ComboBoxAdapter(items, true);
        JComboBox box = (JComboBox) adapter.createComponent();
        box.setSelectedItem("medium");
        assertEquals("medium", adapter.getValue(box));
    }

    @Test
    public void fileFieldTakesTypedPath() {
        FileBrowserPanel field = new FileBrowserPanel();
        field.addChangeListener(e -> field.getFile());
        ((JTextField) field.getComponent(1)).setText("notes.txt");
        // A relative path is kept as typed, not resolved against any directory.
        assertEquals(new File("notes.txt"), field.getFile());
    }
}
