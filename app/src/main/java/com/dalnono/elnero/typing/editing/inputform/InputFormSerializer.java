/*
 * Reads and writes two XML documents for input forms: the form definition under ElneroInputForm,
 * whose Properties element is handled by FieldsSerializer, and the form's values under
 * ElneroFormData, handled through FormDataTranslator. Reading values also recognizes an
 * ElneroErrorMessage reply and raises it as an InputFormException instead of filling the form. The
 * String overloads encode or decode UTF-8 and delegate to the stream overloads or to private
 * helpers.
 */
package com.dalnono.elnero.typing.editing.inputform;

import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.typing.serializer.FieldsSerializer;
import com.dalnono.elnero.typing.serializer.PropertiesStub;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

public class InputFormSerializer
{
    /**
     * Created once per serializer and shared by every read and write of a definition.
     */
    FieldsSerializer _fieldsSerializer;

    public InputFormSerializer()
    {
        _fieldsSerializer = new FieldsSerializer();
    }

    /**
     * Encodes the text as UTF-8 bytes, parses them through the stream overload, and closes the
     * in-memory stream afterwards.
     */
    public InputForm readForm(String xml) throws IOException
    {
        ByteArrayInputStream stream = null;
        try
        {
            stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            return readForm(stream);
        }
        finally
        {
            stream.close();
        }
    }

    /**
     * The error check is a plain substring test for the opening tag written without attributes.
     * When it matches, the reply is parsed as a FormError and its messages become the exception
     * text; if that parse yields null, nothing is read and the form is left unchanged. Any other
     * text is parsed as data.
     */
    public void readFormData(InputForm form, String xml) throws IOException
    {
        if(xml.contains("<ElneroErrorMessage>"))
        {
            FormError formError = readFormErrorImpl(xml);
            if(formError != null)
                throw new InputFormException(formError.getMessages());
        }
        else
            readFormDataImpl(form, xml);
    }

    private FormError readFormErrorImpl(String xml) throws IOException
    {
        ByteArrayInputStream stream = null;
        try
        {
            stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));

            XmlSerializer serializer = new XmlSerializer();
            return serializer.read(FormError.class, stream);
        }
        finally
        {
            stream.close();
        }
    }

    private void readFormDataImpl(InputForm form, String xml) throws IOException
    {
        ByteArrayInputStream stream = null;
        try
        {
            stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));

            XmlSerializer serializer = new XmlSerializer();
            FormDataStub stub = serializer.read(FormDataStub.class, stream);
            FormDataTranslator translator = new FormDataTranslator();
            // Values are written straight into the form's value map; the translator drops stubs
            // with unknown names or mismatched types, and values already stored for other
            // properties are kept.
            translator.translate(stub.getProperties(), form.getProperties(), form.getData());
        }
        finally
        {
            stream.close();
        }
    }
    
    /**
     * Reads the whole stream as UTF-8 text first, so that the error check can run on the string.
     */
    public void readFormData(InputForm form, InputStream stream) throws IOException
    {
        readFormData(form, StringUtilities.toString(stream, "UTF-8"));
    }

    public String writeFormData(InputForm form) throws IOException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        writeFormData(form, os);
        return os.toString("UTF-8");
    }

    public InputForm readForm(InputStream stream) throws IOException
    {
        XmlSerializer serializer = new XmlSerializer();
        InputFormStub item = serializer.read(InputFormStub.class, stream);
        return translate(item);
    }

    public void writeForm(InputForm form, OutputStream stream) throws IOException
    {
        InputFormStub item = translate(form);
        XmlSerializer serializer = new XmlSerializer();
        serializer.write(item, stream);
    }

    /**
     * Only properties with a value or a default are written, and no name attribute is set on the
     * data root.
     */
    public void writeFormData(InputForm form, OutputStream stream) throws IOException
    {
        FormDataTranslator translator = new FormDataTranslator();
        List<PropertyStub> stubs = translator.translate(form.getProperties(), form.getData());
        FormDataStub item = new FormDataStub(stubs);
        XmlSerializer serializer = new XmlSerializer();
        serializer.write(item, stream);
    }

    /**
     * Name and post-back are copied exactly as read, and the property configuration is rebuilt
     * from the Properties stub.
     */
    private InputForm translate(InputFormStub from) throws IOException
    {
        PropertyConfiguration properties = _fieldsSerializer.readSerializationStub(from.getProperties());
        InputForm to = new InputForm(properties);
        to.setName(from.getName());
        to.setPostBack(from.getPostBack());
        return to;
    }

    private InputFormStub translate(InputForm form) throws IOException
    {
        InputFormStub stub = new InputFormStub();
        stub.setPostBack(form.getPostBack());
        stub.setName(form.getName());
        stub.setProperties(_fieldsSerializer.createSerializationStub(form.getPropertyConfiguration()));
        return stub;
    }

    @Root(name = "ElneroInputForm", strict = false)
    private static class InputFormStub
    {
        @Attribute(name = "name", required = false)
        private String _name;
        
        @Attribute(name = "postBack", required = false)
        private String _postBack;
        
        /**
         * Marked required, so a definition without a Properties element fails to parse; name and
         * postBack may be absent and then stay null.
         */
        @Element(name = "Properties", required = true)
        private PropertiesStub _properties;
        
        public String getName()
        {
            return _name;
        }

        public void setName(String type)
        {
            _name = type;
        }

        public void setPostBack(String url)
        {
            _postBack = url;
        }
        
        public String getPostBack()
        {
            return _postBack;
        }

        public PropertiesStub getProperties()
        {
            return _properties;
        }

        public void setProperties(PropertiesStub stub)
        {
            _properties = stub;
        }
    }
}
