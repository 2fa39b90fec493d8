/*
 * Chooses and builds the Swing control adapter for a value, either from a DisplayDescriptor or
 * from a bare class with an optional Format. The descriptor path first looks at the attached
 * editor descriptor (option, password or file browser) and otherwise falls back to a chain of type
 * tests. The class path uses a shorter chain with zero defaults and a text box for anything it
 * does not match. Numeric types go through createNumericAdapter, which pairs a SpinnerAdapter with
 * a custom SpinnerNumberModel that steps in the value's own numeric class. Date-like types get
 * pickers whose DateFormat comes from the supplied Format or a default pattern, and booleans
 * become a check box or a true/false radio panel.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.form.ControlAdapter;
import com.dalnono.elnero.typing.editing.form.ControlAdapterFactory;
import com.dalnono.elnero.typing.editors.BooleanFormat;
import com.dalnono.elnero.typing.editors.FileBrowserEditorDescriptor;
import com.dalnono.elnero.typing.editors.OptionEditorDescriptor;
import com.dalnono.elnero.typing.editors.OptionItemCollection;
import com.dalnono.elnero.typing.editors.PasswordEditorDescriptor;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.typing.types.BinaryFile;
import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.typing.types.IPAddress;
import com.dalnono.elnero.typing.types.InternalFile;
import com.dalnono.elnero.typing.types.PhoneNumber;
import com.dalnono.elnero.typing.types.TimeSpan;
import com.dalnono.elnero.util.FastURL;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SpinnerNumberModel;

public class DefaultAdapterFactory implements ControlAdapterFactory
{
    /**
     * Shared instance, built on the first call to instance() and reused afterwards; the factory
     * has no instance fields, so every caller gets the same object.
     */
    private static DefaultAdapterFactory _instance;
    
    public static DefaultAdapterFactory instance()
    {
        if(_instance == null)
            _instance = new DefaultAdapterFactory();
        return _instance;
    }

    @Override
    public ControlAdapter create(DisplayDescriptor descriptor) throws UnsupportedEditorException
    {
        // An attached editor descriptor takes precedence over the value type, and the type chain
        // decides only when none is attached. An editor kind not listed here raises
        // UnsupportedEditorException rather than falling back to the type.
        if(descriptor.getEditor() == null)
        {
            return createTypeAdapter(descriptor);
        }
        else if(descriptor.getEditor() instanceof OptionEditorDescriptor)
        {
            OptionEditorDescriptor oe = (OptionEditorDescriptor)descriptor.getEditor();
            return createOptionEditor(descriptor, oe);
        }
        else if(descriptor.getEditor() instanceof PasswordEditorDescriptor)
        {
            // Password editors ignore the rest of the descriptor and always yield a new password
            // text field.
            return new PasswordFieldAdapter();
        }
        else if(descriptor.getEditor() instanceof FileBrowserEditorDescriptor)
        {
            return createFileBrowserAdapter(descriptor, (FileBrowserEditorDescriptor)descriptor.getEditor());
        }
        else
            throw new UnsupportedEditorException(descriptor);
    }
    
    /**
     * The type decides which browser adapter is built, and the editor descriptor then supplies the
     * extensions, the filter title and whether directories and files may be picked.
     */
    private ControlAdapter createFileBrowserAdapter(DisplayDescriptor descriptor, FileBrowserEditorDescriptor editor) throws UnsupportedEditorException
    {
        // Rejected early because for any other type createTypeAdapter returns an adapter without
        // these setters, and the cast below would throw ClassCastException.
        if(!File.class.isAssignableFrom(descriptor.getType()) &&
           !BinaryFile.class.isAssignableFrom(descriptor.getType()))
            throw new UnsupportedEditorException("FileBrowserEditor can only be used with types file and binary.");
        
        AbstractFileBrowserAdapter adapter = (AbstractFileBrowserAdapter)createTypeAdapter(descriptor);
        adapter.setExtensions(editor.getExtensions());
        adapter.setFilterTitle(editor.getFilterTitle());
        adapter.setSelectDirectories(editor.isSelectDirectories());
        adapter.setSelectFiles(editor.isSelectFiles());
        return adapter;
    }
    
    /**
     * Three outcomes. An array type that allows user-specified values gets a free-form
     * ArrayEditorAdapter. An array with a fixed item set gets a check list, so several items can
     * be ticked. A scalar type gets a combo box that receives the user-specified flag.
     */
    private ControlAdapter createOptionEditor(DisplayDescriptor descriptor, OptionEditorDescriptor editor)
    {
        if(descriptor.getTypeDescriptor().isArrayType())
        {
            if(editor.isUserSpecified())
                return new ArrayEditorAdapter(descriptor.getType(), descriptor.getFormat());
            else
                return new CheckListAdapter(editor.getItems());
        }
        else
            return new ComboBoxAdapter(editor.getItems(), editor.isUserSpecified());
    }
    
    /**
     * The descriptor's own default takes precedence and the type descriptor's default is the
     * fallback. Both must be Number instances, and SpinnerNumberModel rejects a null value, so at
     * least one of them has to be set.
     */
    private SpinnerAdapter createNumericAdapter(DisplayDescriptor descriptor, Number stepSize)
    {
        Number defaultValue = (Number)descriptor.getDefaultValue();
        if(defaultValue == null)
            defaultValue = (Number)descriptor.getTypeDescriptor().getDefaultValue();
        
        return createNumericAdapter(defaultValue, stepSize);
    }    
    
    /**
     * Builds the spinner adapter with the given start value and a model whose next and previous
     * values are computed by customIncrValue instead of by the base model.
     */
    private SpinnerAdapter createNumericAdapter(Number defaultValue, final Number stepSize)
    {
        // No bounds are set here, so the range checks at the end of customIncrValue only take
        // effect if a minimum or maximum is later put on the model.
        Comparable min = null;
        Comparable max = null;
        // The model is handed over through setModel below; SpinnerAdapter installs it on the
        // JSpinner only when its create() runs.
        SpinnerAdapter adapter = new SpinnerAdapter(defaultValue);
        SpinnerNumberModel model = new SpinnerNumberModel(defaultValue, min, max, stepSize)
        {
            @Override
            public Object getPreviousValue()
            {
                return customIncrValue(-1);
            }

            @Override
            public Object getNextValue()
            {
                return customIncrValue(1);
            }

            
            // Returns the current value moved by one step in direction dir (+1 for next, -1 for
            // previous) and keeps the value's numeric class. For example, a Double 1.0 with step
            // 0.1 and dir -1 gives 0.9, and an Integer 5 with step 1 and dir 1 gives 6.
            private Number customIncrValue(int dir)
            {
                Number localValue = getNumber();
                Comparable localMin = getMinimum();
                Comparable localMax = getMaximum();
                
                Number newValue;
                if((localValue instanceof Float) ||
                   (localValue instanceof Double))
                {
                    // Float and Double are summed in double precision, and a Float result is
                    // narrowed back afterwards. A float field with step 0.1d therefore moves from
                    // 1.5f to 1.6f.
                    double v = localValue.doubleValue() + stepSize.doubleValue() * dir;
                    if(localValue instanceof Double)
                    {
                        newValue = new Double(v);
                    }
                    else
                    {
                        newValue = new Float(v);
                    }
                }
                else if(localValue instanceof BigInteger)
                {
                    // stepSize must itself be a BigInteger here, otherwise this cast throws; the
                    // BigInteger branches of both create paths pass BigInteger.ONE.
                    newValue = ((BigInteger)localValue).add(((BigInteger)stepSize).multiply(BigInteger.valueOf(dir)));
                }
                else
                {
                    // Other integral values are stepped as long and cast back to their own width.
                    // Casting wraps on overflow, so a Byte 127 stepped up by 1 becomes -128.
                    long v = localValue.longValue() + stepSize.longValue() * dir;
                    if(localValue instanceof Long)
                    {
                        newValue = v;
                    }
                    else if(localValue instanceof Integer)
                    {
                        newValue = (int)v;
                    }
                    else if(localValue instanceof Short)
                    {
                        newValue = (short)v;
                    }
                    else 
                    {
                        // Any Number that is not a Float, Double, BigInteger, Long, Integer or
                        // Short ends up as a Byte.
                        newValue = (byte)v;
                    }
                }
                
                // Returning null past either bound follows the SpinnerModel contract, and the
                // spinner then stays at its current value.
                if(localMax != null && localMax.compareTo(newValue) < 0)
                    return null;
                if(localMin != null && localMin.compareTo(newValue) > 0)
                    return null;

                return newValue;
            }
        };
       
        adapter.setModel(model);
        return adapter;
    }
    
    /**
     * Maps the value class to an adapter by testing it against each supported type in order, and
     * the first match wins. Arrays are tested first, so an array type never reaches the
     * element-type checks.
     */
    private ControlAdapter createTypeAdapter(DisplayDescriptor descriptor) throws UnsupportedEditorException
    {
        Class type = descriptor.getType();
        
        if(descriptor.getType().isArray())
        {
           return new ArrayEditorAdapter(descriptor.getType(), descriptor.getFormat());
        }
        else if(int.class.isAssignableFrom(type))
        {
            return createNumericAdapter(descriptor, 1);
        }
        else if(double.class.isAssignableFrom(type))
        {
            // double steps by 0.1, while the integral types step by 1.
            return createNumericAdapter(descriptor, 0.1);
        }
        else if(float.class.isAssignableFrom(type))
        {
            return createNumericAdapter(descriptor, 0.1d);
        }
        else if(byte.class.isAssignableFrom(type))
        {
            return createNumericAdapter(descriptor, 1);
        }
        else if(long.class.isAssignableFrom(type))
        {
            return createNumericAdapter(descriptor, 1);
        }
        else if(BigInteger.class.isAssignableFrom(type))
        {
            return createNumericAdapter(descriptor, BigInteger.ONE);
        }
        else if(String.class.isAssignableFrom(type))
        {
            return new TextBoxAdapter();
        }
        else if(char.class.isAssignableFrom(type))
        {
            return new CharacterAdapter();
        }
        else if(boolean.class.isAssignableFrom(type))
        {
            return createBooleanAdapter(descriptor.getFormat());
        }
        else if(Date.class.isAssignableFrom(type))
        {
            return createDatePicker(descriptor.getFormat());
        }
        else if(DateTime.class.isAssignableFrom(type))
        {
            return createDateTimePicker(descriptor.getFormat());
        }
        else if(DateRange.class.isAssignableFrom(type))
        {
            return createDateRangePicker(descriptor.getFormat());
        }
        else if(TimeSpan.class.isAssignableFrom(type))
        {
            return new TimeSpanEditorAdapter();
        }
        else if(FastURL.class.isAssignableFrom(type))
        {
            return new FastUrlTextBoxAdapter();
        }
        else if(Image.class.isAssignableFrom(type))
        {
            // Read-only images are only displayed; editable ones get a browser.
            if (descriptor.isReadonly())
                return new ImageViewAdapter();
            else
                return new ImageBrowserAdapter();
        }
        else if(BinaryFile.class.isAssignableFrom(type))
        {
            // BinaryFile is checked before File, so a type assignable to both gets the binary
            // browser.
            return new BinaryFileBrowserAdapter();
        }
        else if(File.class.isAssignableFrom(type))
        {
            return new FileBrowserAdapter();
        }
        else if(Color.class.isAssignableFrom(type))
        {
            return new ColorChooserAdapter();
        }
        else if (Attachments.class.isAssignableFrom(type))
        {
            // Attachments and InternalFile produce no adapter: null is returned instead of an
            // exception, so callers of create must allow for a null result.
            return null;
        }
        else if (InternalFile.class.isAssignableFrom(type))
        {
            return null;
        }
        else if (IPAddress.class.isAssignableFrom(type))
        {
            // IP addresses and phone numbers are edited as plain text.
            return new TextBoxAdapter();
        }
        else if (PhoneNumber.class.isAssignableFrom(type))
        {
            return new TextBoxAdapter();
        }
        else
        {
            throw new UnsupportedEditorException(type);
        }
    }
    
    /**
     * Without a format, the registry's default date pattern is used. A non-null format must be a
     * DateFormat, or the cast throws.
     */
    private DatePickerAdapter createDatePicker(Format format)
    {
        DateFormat df;
        if(format == null)
            df = new SimpleDateFormat(TypeRegistry.getDefaultDateFormat());
        else
            df = (DateFormat)format;
        
        return new DatePickerAdapter(df);
    }
    
    private DateTimePickerAdapter createDateTimePicker(Format format)
    {
        DateFormat df;
        // The default pattern covers the date, the time down to milliseconds and the time-zone
        // offset.
        if(format == null)
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S Z");
        else
            df = (DateFormat)format;
        
        return new DateTimePickerAdapter(df);
    }
    
    private DateRangePickerAdapter createDateRangePicker(Format format)
    {
        DateFormat df;
        if(format == null)
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S Z");
        else
            df = (DateFormat)format;
        
        // The range picker takes a pattern string rather than a format, so a caller-supplied
        // format must be a SimpleDateFormat and not just any DateFormat.
        return new DateRangePickerAdapter(((SimpleDateFormat)df).toPattern());
    }
    

    /**
     * Delegates with no format, so booleans get a check box and date types use their default
     * patterns.
     */
    @Override
    public ControlAdapter create(Class type) throws UnsupportedEditorException
    {
        return create(type, null);
    }
    
    /**
     * This class-only path has no descriptor. Numeric spinners start at zero of the matching type,
     * and there is no array, read-only or file handling. Anything not matched gets a
     * TextBoxAdapter instead of an exception.
     */
    @Override
    public ControlAdapter create(Class type, Format format) throws UnsupportedEditorException
    {
        if (int.class.isAssignableFrom(type))
        {
            return createNumericAdapter(0, 1);
        }
        else if (long.class.isAssignableFrom(type))
        {
            return createNumericAdapter(0l, 1l);
        }
        else if(BigInteger.class.isAssignableFrom(type))
        {
            return createNumericAdapter(BigInteger.ZERO, BigInteger.ONE);
        }
        else if (double.class.isAssignableFrom(type))
        {
            return createNumericAdapter(0.0, 0.1);
        }
        else if (float.class.isAssignableFrom(type))
        {
            // Float starts at 0.0f but steps with a double 0.1; customIncrValue narrows each sum
            // back to Float.
            return createNumericAdapter(0.0f, 0.1d);
        }
        else if (byte.class.isAssignableFrom(type))
        {
            // The Integer step 1 works for a byte value because customIncrValue reads stepSize
            // through longValue().
            return createNumericAdapter((byte)0, 1);
        }
        else if(boolean.class.isAssignableFrom(type))
        {
            return createBooleanAdapter(format);
        }
        else if (Image.class.isAssignableFrom(type))
        {
            return new ImageBrowserAdapter();
        }
        else if(Date.class.isAssignableFrom(type))
        {
            return createDatePicker(format);
        }
        else if(DateTime.class.isAssignableFrom(type))
        {
            return createDateTimePicker(format);
        }
        else if(DateRange.class.isAssignableFrom(type))
        {
            return createDateRangePicker(format);
        }
        else if(TimeSpan.class.isAssignableFrom(type))
        {
            return new TimeSpanEditorAdapter();
        }
        else if (Color.class.isAssignableFrom(type))
        {
            return new ColorChooserAdapter();
        }
        else 
        {
            return new TextBoxAdapter();
        }
    }

    /**
     * A BooleanFormat turns the value into a two-choice radio panel, listing true before false,
     * with the format passed to OptionItemCollection. Any other format, or null, gives a plain
     * check box.
     */
    private ControlAdapter createBooleanAdapter(Format format)
    {
        if(format instanceof BooleanFormat)
        {
            OptionItemCollection items = new OptionItemCollection(boolean.class, format);
            items.add(true);
            items.add(false);
            return new RadioButtonPanelAdapter(items);
        }
        
        return new CheckBoxAdapter();
    }
}
