/*
 * Converts entities to and from a text form with one entity per line, either "TypeName#value" or a
 * bare value. Output takes each entity's value from InheritanceHelper; an entity whose value is
 * null becomes an empty string. Input is split into pieces, and each piece is resolved to a spec,
 * either by a registered type-name prefix or by the first spec, in MatchingOrderComparator order,
 * whose converter accepts the text. A new instance then gets its value from the text through a
 * converter or directly. Pieces that match no spec produce no entity.
 */
package com.dalnono.elnero.entity.registry.converter;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityConverter;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.EntityStringConverter;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class DefaultEntityStringConverter implements EntityStringConverter {
    public DefaultEntityStringConverter() {
    }

    public String convert(Collection<ElneroEntity> entities){
        StringBuilder sb = new StringBuilder();
        for(ElneroEntity ent : entities){
            sb.append(convert(ent));
            // A line break follows every entity, including the last one and any whose value is
            // null, which gives an empty line.
            sb.append(StringUtilities.newLine());
        }
        
        return sb.toString();
    } 
    
    public String convertExcludeType(Collection<ElneroEntity> entities){
        StringBuilder sb = new StringBuilder();
        for(ElneroEntity ent : entities){
            sb.append(convertExcludeType(ent));
            sb.append(StringUtilities.newLine());
        }
        
        return sb.toString();
    }
    
    public String convert(ElneroEntity entity){
        String ret = "";
        // The default registry is cast to SpecRegistry, so it must implement that interface too.
        Object val = InheritanceHelper.getValue((SpecRegistry) EntityRegistry.getDefault(), entity);
        if(val != null){
            ret = entity.getTypeName() + "#" + val.toString();
        }
        
        return ret;
    }
    
    public String convertExcludeType(ElneroEntity entity){
        String ret = "";
        Object val = InheritanceHelper.getValue((SpecRegistry) EntityRegistry.getDefault(), entity);
        if(val != null){
            ret = val.toString();
        }
        
        return ret;
    }

    public Collection<ElneroEntity> convert(String s) {        
        EntityRegistry reg = (EntityRegistry) Lookup.getDefault().lookup(EntityRegistry.class);
        assert(reg != null);
        
        // The spec list is built and sorted once per call and shared by every line.
        ElneroEntitySpec[] specList = getSpecList(reg);
        
        List<ElneroEntity> ret = new ArrayList<ElneroEntity>();
        if(s != null) {
            //also split on \t
            String[] lines = s.trim().split("\r|\n|\r\n|\t");
            for(String line : lines){
                line = line.trim();
                if(!line.isEmpty()){
                    ElneroEntity ent = convertOneImpl(line, reg, specList);
                    if(ent != null)
                        ret.add(ent);
                }
            }
        }
        
        return ret;
    }
    
    public ElneroEntity convertOne(String s) {
        EntityRegistry reg = (EntityRegistry) Lookup.getDefault().lookup(EntityRegistry.class);
        assert(reg != null);
        
        ElneroEntitySpec[] specList = getSpecList(reg);
        
        return convertOneImpl(s, reg, specList);
    }
    
    private ElneroEntity convertOneImpl(String s, EntityRegistry reg, ElneroEntitySpec[] specList){
        ElneroEntity ret = null;
        
        ElneroEntitySpec spec = null;
        // A prefix counts only when '#' is not the first character and the text before it names a
        // registered type. "Color#red" with Color registered gives value "red", while "#red" or
        // "Unknown#red" is matched whole, '#' included.
        int delim = s.indexOf('#');
        if (delim > 0) {
            String entityType = s.substring(0, delim);
            ElneroEntitySpec first = reg.get(entityType);
            if (first != null) {
                spec = first;
                s = s.substring(delim + 1);
            }
        }
        if (spec == null) {
            ElneroEntitySpec match = findMatch(s, specList);
            if (match != null) {
                spec = match;
            }
        }
        if (spec != null) {
            ret = createEntity(spec, s);
        }
        
        return ret;
    }
    
    private ElneroEntity createEntity(ElneroEntitySpec spec, String s) {
        ElneroEntity ret = null;
        EntityFactory factory = (EntityFactory) Lookup.getDefault().lookup(EntityFactory.class);
        
        try {
            ret = factory.createInstance(spec, false);
        } catch (TypeInstantiationException ex) {
            Exceptions.printStackTrace(ex);
        }
        EntityRegistry reg = EntityRegistry.getDefault();
        SpecRegistry specReg = (SpecRegistry) reg;
        PropertyDescriptor propDesc = InheritanceHelper.getValueProperty(specReg, ret);
        // The converter is chosen for this entity, text and value property; without one, the raw
        // text is stored as the value.
        EntityConverter converter = InheritanceHelper.getConverter(reg, ret, s, propDesc);
        if(converter != null){
            ret = converter.convertFrom(s, ret, propDesc);
        }
        else {
            ret.setValue(propDesc, s);
        }
        
        return ret;
   }
    
    private ElneroEntitySpec[] getSpecList(EntityRegistry reg) {
        Collection<ElneroEntitySpec> specs = reg.getAll();
        ElneroEntitySpec[] specList = specs.toArray(new ElneroEntitySpec[specs.size()]);
        // The order matters because findMatch returns the first spec whose converter accepts the
        // text.
        Arrays.sort(specList, new MatchingOrderComparator());
        return specList;
    }
    
    private ElneroEntitySpec findMatch(String s, ElneroEntitySpec[] specList) {
        for (ElneroEntitySpec spec : specList) {
            EntityConverter converter = spec.getConverter();
            // A spec with no converter never matches by content and can only be chosen through an
            // explicit type-name prefix.
            if(converter != null && converter.canConvertFrom(s, spec.getValueProperty())){
                return spec;
            }
        }
        return null;
    }

}
