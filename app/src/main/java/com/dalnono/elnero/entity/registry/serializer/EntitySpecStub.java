/*
 * Simple XML mapping of one entity specification, read and written through EntitySpecTranslator.
 * strict=false lets unknown attributes and elements pass without error. The id and displayName
 * attributes are the only members without required=false, so a document missing either fails to
 * load.
 */
package com.dalnono.elnero.entity.registry.serializer;

import com.dalnono.elnero.typing.serializer.OverlayStub;
import com.dalnono.elnero.typing.serializer.PropertiesStub;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * XML stub for an entity specification.
 *
 */
@Root(name = "ElneroEntity", strict = false)
public class EntitySpecStub {

    @Attribute(name = "id")
    public String ID;
    @Attribute(name = "displayName")
    public String Name;
    @Attribute(name = "displayNamePlural", required = false)
    public String PluralName;
    @Attribute(name = "description", required = false)
    public String Description;
    @Attribute(name = "category", required = false)
    public String Category;
    @Attribute(name = "entityClass", required = false)
    public String ClassName;
    @Attribute(name = "smallIconResource", required = false)
    public String SmallIconResource;
    @Attribute(name = "largeIconResource", required = false)
    public String LargeIconResource;
    @Attribute(name = "helpURL", required = false)
    public String HelpUrl;
    /**
     * Keeps true when the attribute is absent; the translator passes this value to setToolboxItem.
     */
    @Attribute(name = "allowedRoot", required = false)
    public boolean IsAllowedRoot = true;
    /**
     * Kept as text and parsed with Integer.parseInt by EntitySpecTranslator, so a non-numeric
     * value fails there rather than here.
     */
    @Attribute(name = "conversionOrder", required = false)
    public String ConversionOrder;
    /**
     * Any string Color.decode accepts, such as #FF8000; it is written back in that six-digit hex
     * form.
     */
    @Attribute(name = "defaultColor", required = false)
    public String Color;
    @Attribute(name = "visible", required = false)
    public boolean Visible = true;
    /**
     * Base64-encoded image, used only when largeIconResource is absent.
     */
    @Element(name = "Icon", required = false)
    public String LargeIcon;
    @Element(name = "SmallIcon", required = false)
    public String SmallIcon;
    @Element(name = "HelpText", required = false, data = true)
    public String HelpText;
    @ElementList(name = "BaseEntities", type = BaseEntityStub.class, required = false)
    public List<BaseEntityStub> BaseEntities;
    /**
     * Read by EntityConverterTranslator; when it is absent, the spec gets the AllEntityConverter
     * fallback.
     */
    @Element(name = "Converter", required = false)
    public ConverterStub Converter;
    @Element(name = "Properties", required = false)
    public PropertiesStub Properties;
    @ElementList(name = "Actions", type = ActionStub.class, required = false)
    public List<ActionStub> Actions;
    @ElementList(name = "Overlays", type = OverlayStub.class, required = false)
    public List<OverlayStub> Overlays;
}
