/*
 * Converts transform descriptors between the in-memory TransformDescriptor model and the XML shape
 * held by TransformDescriptorStub. read parses a stream into a stub with XmlSerializer and passes
 * it to translate(TransformDescriptorStub); write runs translate(TransformDescriptor) and
 * serializes the resulting stub. Each property goes through DisplayDescriptorTranslator for its
 * shared display fields and then gets its transform-specific flags. Input constraints travel in
 * one of two forms: a flat list of entity type names with optional property constraints, or a
 * recursive TransformConstraint tree handled by the two translateTransformConstraint methods. No
 * state is kept between calls.
 */
package com.dalnono.elnero.transform.repository.serializer;

import com.dalnono.elnero.matching.StatelessMatchingRuleDescriptor;
import com.dalnono.elnero.transform.descriptor.CompositeInputConstraint;
import com.dalnono.elnero.transform.descriptor.CompoundConstraint;
import com.dalnono.elnero.transform.descriptor.ConditionalInputConstraint;
import com.dalnono.elnero.transform.descriptor.Constraint;
import com.dalnono.elnero.transform.descriptor.ConstraintStringMatchTypeEnum;
import com.dalnono.elnero.transform.descriptor.ConstraintTargetTypeEnum;
import com.dalnono.elnero.transform.descriptor.ConstraintTypeEnum;
import com.dalnono.elnero.transform.descriptor.EntityConstraint;
import com.dalnono.elnero.transform.descriptor.ExecutionInputConstraint;
import com.dalnono.elnero.transform.descriptor.InputConstraint;
import com.dalnono.elnero.transform.descriptor.IntegerStealthLevel;
import com.dalnono.elnero.transform.descriptor.LogicalOperation;
import com.dalnono.elnero.transform.descriptor.PersistenceMode;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.StringMatchConstraint;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformInputType;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformPropertyInputType;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.serializer.DisplayDescriptorTranslator;
import com.dalnono.elnero.typing.serializer.UnresolvedReferenceException;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class TransformDescriptorSerializer {
    /**
     * Parsing and conversion are separate steps, so a well-formed document can still fail in
     * translate, for example on an unknown constraint enum name.
     */
    public TransformDescriptor read(InputStream stream) throws XmlSerializationException {
        XmlSerializer serializer = new XmlSerializer();
        TransformDescriptorStub stub = serializer.read(TransformDescriptorStub.class, stream);
        return translate(stub);
    }
    
    public static TransformDescriptor translate(TransformDescriptorStub from) throws XmlSerializationException {
        // The base name is null when the stub has no Extends element. The stored protocol version
        // text goes to ProtocolVersion.get with V2_0 as its second argument, and a missing
        // ProtocolVersion element reaches get as null.
        TransformDescriptor to = new TransformDescriptor(from.getName(), from.getBaseName(), translate(from.getProperties()),
                ProtocolVersion.get(from.getProtocolVersion(), ProtocolVersion.V2_0));
        
        to.setAbstract(from.isAbstract());
        to.setTemplate(from.isTemplate());
        to.setAuthor(from.getAuthor());
        to.setDefaultSets(from.getDefaultSets());
        to.setDescription(from.getDescription());
        to.setDisclaimer(from.getDisclaimer());
        to.setDisplayName(from.getDisplayName());
        to.setHelpText(from.getHelpText());
        to.setHelpUrl(from.getHelpUrl());
        to.setVisibility(VisibilityTranslator.get(from.getVisibility()));
        to.setLocationRelevance(from.getLocationRelevance());
        to.setOwner(from.getOwner());
        to.setRequireDisplayInfo(from.requiresDisplayInfo());
        // A missing StealthLevel element leaves the stub's int at 0, so a read descriptor never
        // has a null level.
        to.setStealthLevel(new IntegerStealthLevel(from.getStealthLevel()));
        to.setVersion(from.getVersion());
        // A TransformConstraint tree takes precedence, and when present the flat list and property
        // constraint fields are ignored. getInputConstraints never returns null, so the second
        // branch runs whenever there is no tree, at least producing a ConditionalInputConstraint
        // with no type names.
        if (from.getTransformConstraint() != null) {
            to.setInputConstraint(new ExecutionInputConstraint(TransformInputType.get(from.getInputType()), translateTransformConstraint(from.getTransformConstraint())));
        } else if (from.getInputConstraints() != null) {
            to.setInputConstraint(translate(from.getInputType(), from.getInputConstraints(), from.getInputPropertyConstraintsType(), from.getInputPropertyConstraints()));
        }
        if (from.getOutputEntities() != null) {
            // getOutputEntities is never null and holds only non-null type names; they are added
            // to the descriptor's existing collection.
            to.getOutputEntities().addAll(from.getOutputEntities());
        }
        // The matching rule is not stored in the XML: every descriptor read here gets the
        // stateless rule, and the write side does not emit it.
        to.setMatchingRule(StatelessMatchingRuleDescriptor.Value);
        
        to.setAuthenticator(from.getAuthenticator());
        
        return to;
    }

    /**
     * Type names are set only for a non-empty list, and property constraints only when the type
     * string and a non-empty list are both present. For example, a PropertyConstraintsType element
     * with no InputPropertyConstraints leaves both property fields unset.
     */
    private static Constraint translate(String inputType, List<TransformDescriptorStub.EntityReferenceStub> fromTypes, String propertyConstraintsType, List<String> fromProperties) {
        ConditionalInputConstraint constraint = new ConditionalInputConstraint(TransformInputType.get(inputType));

        if(!fromTypes.isEmpty()) {
            List<String> types = fromTypes
                    .stream()
                    .map(f -> f.getTypeName())
                    .collect(Collectors.toList());
            constraint.setTypeNames(types);
        }

        if(propertyConstraintsType != null && fromProperties != null && !fromProperties.isEmpty()) {
            constraint.setPropertyConstraintsType(
                    TransformPropertyInputType.get(propertyConstraintsType));
            constraint.setPropertyConstraints(fromProperties);
        }
        
        return constraint;
    }
    
    /**
     * A null argument means the Properties element was absent and gives an empty list, not null.
     * Fields are converted in document order, and an unresolved reference in any field stops the
     * whole conversion.
     */
    static DisplayDescriptorCollection translate(PropertiesStub from) throws UnresolvedReferenceException {
        DisplayDescriptorList list = new DisplayDescriptorList();
        if (from != null) {
            for (TransformPropertyStub stub : from.getFields()) {
                TransformPropertyDescriptor td = translate(stub);
                list.add(td);
            }
        }
        return list;
    }

    /**
     * The translator builds the shared display part, which is wrapped; the transform-only flags
     * are then copied on top.
     */
    public static TransformPropertyDescriptor translate(TransformPropertyStub stub) throws UnresolvedReferenceException {
        DisplayDescriptorTranslator translator = new DisplayDescriptorTranslator();
        TransformPropertyDescriptor td = new TransformPropertyDescriptor(translator.translate(stub));
        td.setAbstract(stub.isAbstract());
        td.setPersistence(getPersistence(stub.getPersistence()));
        td.setVisibility(VisibilityTranslator.get(stub.getVisibility()));
        td.setPopup(stub.isPopup());
        td.setAuth(stub.isAuth());
        td.setGlobal(stub.isGlobal());
        
        return td;
    }

    /**
     * Only these exact lower-case texts are recognised; null or any other text, such as
     * "No-Export", maps to Normal. Calling equals on the literal keeps a null argument from
     * throwing.
     */
    private static PersistenceMode getPersistence(String s) {
        if("no-export".equals(s))
            return PersistenceMode.NoExport;
        else if("none".equals(s))
            return PersistenceMode.None;
        return PersistenceMode.Normal;
    }

    private static String getPersistence(PersistenceMode mode) {
        // Inverse of the reader above: Normal falls through to null, which getPersistence(String)
        // reads back as Normal.
        switch(mode) {
            case NoExport:
                return "no-export";
            case None:
                return "none";
        }

        return null;
    }

    public void write(TransformDescriptor descriptor, OutputStream stream) throws XmlSerializationException {
        XmlSerializer serializer = new XmlSerializer();
        TransformDescriptorStub stub = translate(descriptor);
        serializer.write(stub, stream);
    }
    
    /**
     * Copies the descriptor into a new stub field by field. The input constraint is written in the
     * form that matches its runtime class.
     */
    public static TransformDescriptorStub translate(TransformDescriptor from) throws XmlSerializationException {
        TransformDescriptorStub to = new TransformDescriptorStub();
        to.setName(from.getName());
        to.setAbstract(from.isAbstract());
        to.setTemplate(from.isTemplate());
        to.setAuthor(from.getAuthor());
        to.setDescription(from.getDescription());
        to.setDisclaimer(from.getDisclaimer());
        to.setDisplayName(from.getDisplayName());
        to.setHelpText(from.getHelpText());
        to.setHelpUrl(from.getHelpUrl());
        to.setVisibility(VisibilityTranslator.get(from.getVisibility()));
        to.setLocationRelevance(from.getLocationRelevance());
        to.setOwner(from.getOwner());
        to.setRequireDisplayInfo(from.isRequireDisplayInfo());
        int stealthLevel = 0;
        // The level must be an IntegerStealthLevel for this cast to succeed; a null level is
        // written as 0.
        if(from.getStealthLevel() != null ){
            IntegerStealthLevel level = (IntegerStealthLevel) from.getStealthLevel();
            stealthLevel = level.getLevelNumber();
        }
        to.setStealthLevel(stealthLevel);
        to.setVersion(from.getVersion());
        // With no default sets the stub's list stays null, which getDefaultSets reads back as an
        // empty array.
        if (from.getDefaultSets() != null) {
            to.setDefaultSets(from.getDefaultSets());
        }

        if(from.getInputConstraint() != null) {
            Constraint inputConstraint = from.getInputConstraint();

            // The entity reference list is filled for every constraint kind. For a
            // ConditionalInputConstraint it carries the type names, and a constraint that is not
            // an entity, compound or conditional one adds nothing.
            to.getInputConstraints().addAll(translate(inputConstraint));

            if(inputConstraint instanceof ConditionalInputConstraint) {
                ConditionalInputConstraint constraint = (ConditionalInputConstraint) from.getInputConstraint();

                String propertyConstraintsTypesString = null;

                // The enum name is stored, and that text is what TransformPropertyInputType.get
                // receives on reading. A null type stays null, and the reader then skips property
                // constraints.
                if(constraint.getPropertyConstraintsType() != null){
                    propertyConstraintsTypesString = constraint.getPropertyConstraintsType().name();
                }

                to.setInputType(((ConditionalInputConstraint) from.getInputConstraint()).getInputType().name());
                to.setInputPropertyConstraints(constraint.getPropertyConstraints());
                to.setInputPropertyConstraintsType(
                        propertyConstraintsTypesString);
            } else if(inputConstraint instanceof ExecutionInputConstraint) {
                ExecutionInputConstraint executionInputConstraint = (ExecutionInputConstraint) inputConstraint;
                // Writing the tree into TransformConstraint is what makes the reader rebuild an
                // ExecutionInputConstraint, because that element wins over the flat list.
                to.setTransformConstraint(translateTransformConstraint(executionInputConstraint.getInputConstraint()));
                to.setInputType(executionInputConstraint.getInputType().name());
            }
        }

        if (from.getOutputEntities() != null) {
            to.setOutputEntities(from.getOutputEntities());
        }
        if (from.getProperties() != null) {
            to.setProperties(translate(from.getProperties()));
        }
        
        to.setAuthenticator(from.getAuthenticator());
        // toString is called unconditionally, so the descriptor must have a protocol version; the
        // reader passes this text back to ProtocolVersion.get.
        to.setProtocolVersion(from.getProtocolVersion().toString());
        return to;
    }

    /**
     * Only TransformPropertyDescriptor entries are written, and any other DisplayDescriptor is
     * skipped. A null collection yields an empty PropertiesStub, not null.
     */
    static PropertiesStub translate(DisplayDescriptorCollection descriptors) throws UnresolvedReferenceException {
        List<TransformPropertyStub> stubs = new ArrayList<>();
        if (descriptors != null) {
            for (DisplayDescriptor dd : descriptors) {
                if (dd instanceof TransformPropertyDescriptor) {
                    TransformPropertyDescriptor td = (TransformPropertyDescriptor) dd;
                    TransformPropertyStub stub = translate(td);
                    stubs.add(stub);
                }
            }
        }
        
        return new PropertiesStub(stubs, null);
    }

    /**
     * Mirror of translate(TransformPropertyStub): the translator fills the new stub's shared
     * display fields in place, then the flags are copied, with Normal persistence becoming null.
     */
    public static TransformPropertyStub translate(TransformPropertyDescriptor td) throws UnresolvedReferenceException {
        DisplayDescriptorTranslator translator = new DisplayDescriptorTranslator();
        TransformPropertyStub stub = new TransformPropertyStub();
        translator.translate(td, stub);
        stub.setAbstract(td.isAbstract());
        stub.setPopup(td.isPopup());
        stub.setPersistence(getPersistence(td.getPersistence()));
        stub.setVisibility(VisibilityTranslator.get(td.getVisibility()));
        stub.setAuth(td.isAuth());
        stub.setGlobal(td.isGlobal());
        return stub;
    }  

    /**
     * Gives one reference for an EntityConstraint, one per member of a CompoundConstraint and one
     * per type name of a ConditionalInputConstraint. Compound members are cast to EntityConstraint
     * as the loop reads them, so they must be of that type. Null or any other constraint yields an
     * empty list.
     */
    private static Collection<TransformDescriptorStub.EntityReferenceStub> translate(Constraint c) {
        ArrayList<TransformDescriptorStub.EntityReferenceStub> to = new ArrayList<TransformDescriptorStub.EntityReferenceStub>();
        if (c instanceof EntityConstraint) {
            to.add(translate((EntityConstraint) c));
        } else if (c instanceof CompoundConstraint) {
            CompoundConstraint<EntityConstraint> from = (CompoundConstraint<EntityConstraint>) c;
            for (EntityConstraint entity : from) {
                to.add(translate(entity));
            }
        } else if (c instanceof ConditionalInputConstraint) {
            ConditionalInputConstraint from = (ConditionalInputConstraint) c;
            for (String entity : from.getTypeNames()) {
                to.add(translate(entity));
            }
        }
        return to;
    }

    private static TransformDescriptorStub.EntityReferenceStub translate(String typeName) {
        return new TransformDescriptorStub.EntityReferenceStub(typeName);
    }

    private static TransformDescriptorStub.EntityReferenceStub translate(EntityConstraint entity) {
        return new TransformDescriptorStub.EntityReferenceStub(entity.getTypeName());
    }

    /**
     * Operation, type and target type are stored by enum name so the reverse method can parse them
     * with valueOf. A group stores its composite type and one child stub per inner constraint, in
     * iteration order. Any other type gets a property stub that is filled only for a
     * StringMatchConstraint. For example, a group of two string matches becomes one stub with two
     * children, each holding value, match type and ignore-case flag.
     */
    public static TransformConstraintStub translateTransformConstraint(InputConstraint inputConstraint){
        TransformConstraintStub to = new TransformConstraintStub();
        to.setConstraintOperation(inputConstraint.getConstraintOperation().name());
        to.setConstraintType(inputConstraint.getConstraintType().name());
        if(inputConstraint.getConstraintTargetType() != null){
            to.setConstraintTargetType(inputConstraint.getConstraintTargetType().name());
        }
        
        List<TransformConstraintStub> constraints = new ArrayList<>();
        if(inputConstraint.getConstraintType() == ConstraintTypeEnum.GROUP_CONSTRAINT){
            if(inputConstraint.getCompositeConstraintType() != null){
                to.setCompositeConstraintType(inputConstraint.getCompositeConstraintType().name());
            }
            // With no inner constraints the child list is left unset rather than set empty.
            if(inputConstraint.getInnerConstraints() != null){
                Iterator<InputConstraint> it = inputConstraint.getInnerConstraints().iterator();
                while (it.hasNext()) {
                    constraints.add(translateTransformConstraint(it.next()));
                }
                to.setConstraints(constraints);
            }
        } else{
            TransformConstrantPropertyStub constraintProperties = new TransformConstrantPropertyStub();
            if(inputConstraint instanceof StringMatchConstraint){
                StringMatchConstraint propConstr = (StringMatchConstraint) inputConstraint;
                constraintProperties.setIgnoreCase(propConstr.getIgnoreCase());
                if(propConstr.getMatchType() != null){
                    constraintProperties.setMatchType(propConstr.getMatchType().name());
                }
                constraintProperties.setValue(propConstr.getValue());
            }
            to.setConstraintProperties(constraintProperties);
        }
        return to;
    }
    
    /**
     * Enum fields are parsed with valueOf, so a missing or misspelled name throws instead of
     * falling back to a default. A group stub needs its child list, operation and composite type.
     * A leaf needs its property stub and target type, while a missing match type stays null. Every
     * leaf comes back as a StringMatchConstraint.
     */
    public static InputConstraint translateTransformConstraint(TransformConstraintStub transformConstrantStub){
        InputConstraint inputConstraint;
        if(ConstraintTypeEnum.valueOf(transformConstrantStub.getConstraintType()) == ConstraintTypeEnum.GROUP_CONSTRAINT){
            
            List<InputConstraint> constraints = new ArrayList<>(); 
            Iterator<TransformConstraintStub> it = transformConstrantStub.getConstraints().iterator();
            while (it.hasNext()) {
                constraints.add(translateTransformConstraint(it.next()));
            }
            inputConstraint = new CompositeInputConstraint(constraints, LogicalOperation.valueOf(transformConstrantStub.getConstraintOperation()), ConstraintTypeEnum.valueOf(transformConstrantStub.getCompositeConstraintType()));
        } else{
            TransformConstrantPropertyStub props = transformConstrantStub.getConstraintProperties();
            ConstraintStringMatchTypeEnum matchType = null;
            if(props.getMatchType() != null){
                matchType = ConstraintStringMatchTypeEnum.valueOf(props.getMatchType());
            }
            inputConstraint = new StringMatchConstraint(props.getValue(), matchType, props.isIgnoreCase(),ConstraintTargetTypeEnum.valueOf(transformConstrantStub.getConstraintTargetType()),
                    ConstraintTypeEnum.valueOf(transformConstrantStub.getConstraintType()));
        }
        return inputConstraint;
    }
    
    
}
