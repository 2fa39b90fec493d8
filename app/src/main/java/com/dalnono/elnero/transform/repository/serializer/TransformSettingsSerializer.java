/*
 * Converts transform settings to and from XML. Reading parses the XML into a TransformSettingsStub
 * with XmlSerializer, then copies it into a ListMapTransformSettings. Writing goes the other way:
 * it builds a stub from a definition's settings and its property descriptors, then serializes that
 * stub. Per-property persistence rules and the export flag decide which values and popup flags
 * reach the stub. Values equal to their default and Public visibilities are left out of the
 * output.
 */
package com.dalnono.elnero.transform.repository.serializer;

import com.dalnono.elnero.transform.descriptor.PersistenceMode;
import com.dalnono.elnero.transform.descriptor.Popup;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSettings;
import com.dalnono.elnero.transform.descriptor.Visibility;
import com.dalnono.elnero.transform.repository.ListMapTransformSettings;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;

public class TransformSettingsSerializer
{
    public TransformSettingsSerializer()
    {
    }

    /**
     * Parsing and translation are two separate steps, so a stub that fails to parse throws
     * XmlSerializationException before any settings object is built.
     */
    public TransformSettings read(InputStream inputStream) throws XmlSerializationException
    {
        XmlSerializer serializer = new XmlSerializer();
        TransformSettingsStub stub = serializer.read(TransformSettingsStub.class, inputStream);
        return translate(stub);
    }

    /**
     * The definition serves both as the settings source and, through getProperties, as the list of
     * descriptors that sets which property entries are written and in what order.
     */
    public void write(TransformDefinition definition, OutputStream outputStream, boolean isExport) throws XmlSerializationException
    {
        XmlSerializer serializer = new XmlSerializer();
        TransformSettingsStub stub = translate(definition, definition.getProperties(), isExport);
        serializer.write(stub, outputStream);
    }

    public static TransformSettings translate(TransformSettingsStub from)
    {
        // The settings start empty; anything the stub does not mention keeps whatever default
        // ListMapTransformSettings has.
        ListMapTransformSettings to = new ListMapTransformSettings();
        
        to.setEnabled(from.isEnabled());
        to.setDisclaimerAccepted(from.isDisclaimerAccepted());
        to.setShowHelp(from.isShowHelp());
        to.setRunWithAll(from.isRunWithAll());
        to.setFavorite(from.isFavorite());

        // Each entry is keyed by its name, so a later duplicate name overwrites the value, popup
        // and visibility of an earlier one.
        for (TransformSettingsPropertyStub propStub : from.getProperties())
        {
            Object value = Converter.convertFrom(propStub.getValue(), propStub.getType());
            to.setValue(propStub.getName(), value);
            to.setPopup(propStub.getName(), PopupTranslator.get(propStub.isPopup()));
            // A missing visibility string reaches VisibilityTranslator.get as null and becomes
            // Public, which matches the writer leaving Public out.
            to.setVisibility(propStub.getName(), VisibilityTranslator.get(propStub.getVisibility()));
        }
        
        // This runs only after every flag and property has been set, so it sees the complete
        // loaded state.
        to.markClean();
        return to;
    }

    public static TransformSettingsStub translate(TransformSettings from, Iterable<DisplayDescriptor> properties, boolean isExport)
    {
        TransformSettingsStub to = new TransformSettingsStub();
        
        to.setEnabled(from.isEnabled());
        to.setDisclaimerAccepted(from.isDisclaimerAccepted());
        to.setShowHelp(from.showHelp());
        to.setRunWithAll(from.isRunWithAll());
        to.setFavorite(from.isFavorite());

        for (DisplayDescriptor dd : properties)
        {
            // This one decision controls both the stored value and the popup flag below.
            boolean persistValue = shouldPersistValue(dd, isExport);
            TransformSettingsPropertyStub propStub = new TransformSettingsPropertyStub(dd.getName(), dd.getTypeDescriptor().getTypeName());
            
            // A value is written only if it is persisted, non-null and not equal to the
            // descriptor's default; a value equal to its default is left out, so reading it back
            // leaves whatever value ListMapTransformSettings has for that name.
            Object fromValue = persistValue ? from.getValue(dd) : null;
            if (fromValue != null && !fromValue.equals(dd.getDefaultValue()))
            {
                String toValue = dd.getTypeDescriptor().convert(fromValue);
                propStub.setValue(toValue);
            }
            
            Popup fromPopup = from.getPopup(dd);
            // When the value is not persisted, the popup flag is forced to true instead of copying
            // the setting.
            boolean toPopup = persistValue ? PopupTranslator.get(fromPopup) : true;
            propStub.setPopup(toPopup);
            
            Visibility fromVisibility = from.getVisibility(dd);
            // Public is left out because the reader maps an absent visibility back to Public.
            if (fromVisibility != Visibility.Public)
            {
                String toVisibility = VisibilityTranslator.get(fromVisibility);
                propStub.setVisibility(toVisibility);
            }
            
            to.getProperties().add(propStub);
        }
        
        return to;
    }
    
    /**
     * Descriptors that are not TransformPropertyDescriptor are always persisted. For example, with
     * mode None the result is false; with NoExport and isExport true it is false; with any other
     * mode, an auth property during export gives !true || !true = false.
     */
    static boolean shouldPersistValue(DisplayDescriptor dd, boolean isExport)
    {
        boolean persistValue = true;
        if (dd instanceof TransformPropertyDescriptor)
        {
            TransformPropertyDescriptor tpd = (TransformPropertyDescriptor)dd;
            PersistenceMode persistence = tpd.getPersistence();
            switch (persistence)
            {
                case None:
                    persistValue = false;
                    break;
                case NoExport:
                    persistValue = !isExport;
                    break;
                default:
                    persistValue = !isExport || !tpd.isAuth();
                    break;
            }
        }
        return persistValue;
    }
}
