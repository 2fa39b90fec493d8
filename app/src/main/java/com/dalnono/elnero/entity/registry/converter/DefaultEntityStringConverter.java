/*
 * Turns graph entities into pipe-separated text lines and parses such text back into new entities.
 * Writing builds one line per entity: an optional type name, the value and an optional weight
 * joined by '#', then optional name=value property columns, with each column CSV-quoted when
 * needed. Reading parses the text with opencsv using '|' as separator and strips a leading type
 * name that the registry knows. It then takes off a trailing integer weight and picks a spec, by
 * that type or by the first spec whose converter accepts the value, and creates the entity through
 * the EntityFactory. Literal '#' and '=' inside values survive the round trip through random
 * marker strings.
 */
package com.dalnono.elnero.entity.registry.converter;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.RFC4180Parser;
import com.opencsv.RFC4180ParserBuilder;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityConverter;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.EntityStringConverter;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.cache.skeletons.EntitySkeletonProvider;
import com.dalnono.elnero.graph.cache.skeletons.SkeletonProviders;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class DefaultEntityStringConverter implements EntityStringConverter {
    public static final String SPACE = " ";
    public static final String PIPE = "|";
    public static final String TWO_PIPES = "||";
    public static final String QUOTE = "\"";
    public static final String TWO_QUOTES = "\"\"";
    /**
     * Random ten-letter markers, chosen once when the class loads. The ENCODE pair stands in for a
     * literal '#' or '=' while a line is written. The DECODE markers stand in for a quoted "#" or
     * "=" while a line is read, so that splitting on the bare character passes over it.
     */
    private static final String RND_ENCODE_HASH;
    private static final String RND_ENCODE_EQUALS;
    private static final String RND_DECODE_PIPE;
    private static final String RND_DECODE_HASH;
    private static final String RND_DECODE_EQUALS;

    static {
        RND_ENCODE_HASH = StringUtilities.randomAlphabetic(10);
        RND_ENCODE_EQUALS = StringUtilities.randomAlphabetic(10);
        RND_DECODE_PIPE = StringUtilities.randomAlphabetic(10);
        RND_DECODE_HASH = StringUtilities.randomAlphabetic(10);
        RND_DECODE_EQUALS = StringUtilities.randomAlphabetic(10);
    }

    public DefaultEntityStringConverter() {
    }

    /**
     * Builds one line per id from the graph's entity skeletons and never writes properties. If
     * fetching a skeleton throws GraphStoreException, the trace is printed and an empty line is
     * still appended, so the line count matches the number of ids.
     */
    public String convert(GraphID graphID, Collection<EntityID> entities, boolean withType, boolean withWeight) {
        StringBuilder buffer = new StringBuilder();
        EntitySkeletonProvider skeletons = SkeletonProviders.entitiesForGraph(graphID);
        Iterator entityIterator = entities.iterator();

        while(entityIterator.hasNext()) {
            EntityID entityID = (EntityID)entityIterator.next();

            try {
                ElneroEntity entity = skeletons.getEntitySkeleton(entityID);
                this.toEntityString(buffer, entity, withType, withWeight, false);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }

            buffer.append(StringUtilities.newLine());
        }

        return buffer.toString();
    }

    /**
     * Loads full entities through GraphStoreHelper so that properties can be written. Weight is
     * always off here, because toEntityString writes properties only when weight is off.
     */
    public String convert(GraphID graphID, boolean withProperty, Collection<EntityID> entities, boolean withType) {
        StringBuilder buffer = new StringBuilder();
        Iterator entityIterator = entities.iterator();

        while(entityIterator.hasNext()) {
            EntityID entityID = (EntityID)entityIterator.next();
            ElneroEntity entity = GraphStoreHelper.getEntity(graphID, entityID);
            this.toEntityString(buffer, entity, withType, false, withProperty);
            buffer.append(StringUtilities.newLine());
        }

        return buffer.toString();
    }

    /**
     * Appends one line with no line break. Example: type Phone, value a#b and weight 5 give part1
     * Phone#a<marker>b#5, and encodeCSV turns that into "Phone#a""#""b#5". This lets the reader
     * tell the value's hash apart from the separators.
     */
    StringBuilder toEntityString(StringBuilder buffer, ElneroEntity entity, boolean withType, boolean withWeight, boolean withProperty) {
        String part1 = "";
        if (withType) {
            String type = entity.getTypeName();
            part1 = part1 + type;
            part1 = part1 + "#";
        }

        // Only the value is hash-encoded. The type name and weight are joined with bare '#', which
        // is what the parser splits on.
        part1 = part1 + this.encodeHash(entity.getValueString());
        if (withWeight) {
            part1 = part1 + "#";
            part1 = part1 + entity.getWeight();
        }

        buffer.append(this.encodeCSV(part1));
        // A line never carries both a weight and property columns.
        if (!withWeight && withProperty) {
            PropertyDescriptorCollection properties = entity.getProperties();
            Iterator propertyIterator = properties.iterator();

            while(propertyIterator.hasNext()) {
                PropertyDescriptor pd = (PropertyDescriptor)propertyIterator.next();
                String name = pd.getName();
                if (!"elnero.automation.dob".equals(name) && !"overlays#".equals(name)) {
                    buffer.append("|");
                    String value = Converter.convertTo(entity.getValue(pd), pd.getType());
                    // The converter may return null; an empty string keeps the column in the form
                    // name=.
                    value = value == null ? "" : value;
                    String nameValue = this.encodeEquals(name) + "=" + this.encodeEquals(value);
                    buffer.append(this.encodeCSV(nameValue));
                }
            }
        }

        return buffer;
    }

    private String encodeHash(String value) {
        return value.replace("#", RND_ENCODE_HASH);
    }

    private String encodeEquals(String value) {
        return value.replace("=", RND_ENCODE_EQUALS);
    }

    /**
     * Doubles every quote. If none were present and nothing forces quoting, the text is returned
     * unchanged; otherwise markers become ""#"" and ""="" and the whole column is wrapped in
     * quotes. Examples: a|b becomes "a|b", and x"y becomes "x""y".
     */
    private String encodeCSV(String value) {
        String encoded = value.replace("\"", "\"\"");
        // The length grows only when a quote was doubled, so this test means the input had no
        // quotes. A marker always forces quoting, so markers never leave through the unquoted
        // branch.
        if (encoded.length() <= value.length() && !this.mustEncode(encoded)) {
            return encoded;
        } else {
            // Once the CSV parser removes the quoting, these read back as "#" and "=", which
            // convertOneImpl and extractProperties look for.
            encoded = encoded.replace(RND_ENCODE_HASH, "\"\"#\"\"");
            encoded = encoded.replace(RND_ENCODE_EQUALS, "\"\"=\"\"");
            encoded = "\"" + encoded + "\"";
            return encoded;
        }
    }

    /**
     * A pipe, line break, tab, form feed, backspace or either encode marker forces quoting.
     */
    private boolean mustEncode(String text) {
        return text.contains("|") || text.contains("\n") || text.contains("\r") || text.contains("\r\n") || text.contains("\t") || text.contains("\f") || text.contains("\b") || text.contains(RND_ENCODE_EQUALS) || text.contains(RND_ENCODE_HASH);
    }

    public Collection<ElneroEntity> convert(String value) {
        EntityRegistry registry = Lookup.getDefault().lookup(EntityRegistry.class);
        return this.convert(registry, value);
    }

    /**
     * Each record is converted on its own, against a spec list built once per call. Records that
     * give no entity (no matching spec, or creation failed) are left out, and a null value gives
     * an empty list.
     */
    Collection<ElneroEntity> convert(EntityRegistry registry, String value) {
        assert registry != null;

        ElneroEntitySpec[] specs = this.getSpecList(registry);
        ArrayList entities = new ArrayList();
        if (value != null) {
            // Trimming removes surrounding whitespace and blank lines before the text is parsed.
            value = value.trim();
            List<String[]> lines = this.getLines(value, true);
            Iterator lineIterator = lines.iterator();

            while(lineIterator.hasNext()) {
                String[] lineArray = (String[])lineIterator.next();
                String[] lineCols = this.encodeLine(lineArray);
                if (lineCols != null) {
                    ElneroEntity entity = this.convertOneImpl(lineCols, registry, specs);
                    if (entity != null) {
                        entities.add(entity);
                    }
                }
            }
        }

        return entities;
    }

    /**
     * Reads all records with '|' as separator and '"' as quote. The strict RFC 4180 parser is
     * tried first. If reading throws, it retries once with the lenient parser that ignores
     * quotations, and if that also throws, the empty list is returned.
     */
    List<String[]> getLines(String value, boolean useRFC4180Parser) {
        // JSON-like content: escape backslash-escaped quotes for the CSV parser
        if ((value.contains("{") && value.contains("}")) || (value.contains("[") && value.contains("]"))) {
            // The lookbehind leaves a quote alone when it follows an escaped backslash, so \\" is
            // not changed, while \" becomes \"" for the parser.
            value = value.replaceAll("(?<!\\\\)\\\\\"", "\\\\\"\"");
        }

        StringReader sr = new StringReader(value);
        CSVReader reader;
        if (useRFC4180Parser) {
            RFC4180Parser rfc4180Parser = (new RFC4180ParserBuilder()).withSeparator('|').withQuoteChar('"').build();
            reader = (new CSVReaderBuilder(sr)).withCSVParser(rfc4180Parser).build();
        } else {
            CSVParser csvParser = (new CSVParserBuilder()).withSeparator('|').withQuoteChar('"').withIgnoreQuotations(true).build();
            reader = (new CSVReaderBuilder(sr)).withCSVParser(csvParser).build();
        }

        List lines = Collections.emptyList();

        try {
            lines = reader.readAll();
        } catch (Exception ex) {
            if (useRFC4180Parser) {
                lines = this.getLines(value, false);
            }
        }

        return lines;
    }

    /**
     * Trims every column in place and returns the same array.
     */
    private String[] encodeLine(String[] lineArray) {
        for(int i = 0; i < lineArray.length; ++i) {
            lineArray[i] = lineArray[i].trim();
        }

        return lineArray;
    }

    /**
     * Example: for Foo#12 with Foo not a registered type, the tokens are [Foo, 12], no type is
     * stripped, 12 becomes the weight and the value is Foo. For Phone#a#b with Phone registered,
     * the tokens become [a, b]; b is not an integer, so the value is a#b.
     */
    private ElneroEntity convertOneImpl(String[] lineCols, EntityRegistry registry, ElneroEntitySpec[] specs) {
        ElneroEntitySpec spec = null;
        ElneroEntity entity = null;
        LinkedHashMap<String, String> props = this.extractProperties(lineCols);
        String part1 = lineCols[0];
        // A quoted "#" from the value is hidden behind a marker before the split and turned back
        // into '#' when the entity is created.
        String[] tokens = part1.replace("\"#\"", RND_DECODE_HASH).split("#");
        // The first token counts as a type only if the registry knows it; otherwise it stays part
        // of the value.
        if (tokens.length > 1) {
            String type = tokens[0];
            spec = registry.get(type);
            if (spec != null) {
                String[] tokensWithoutType = new String[tokens.length - 1];

                for(int i = 0; i < tokens.length - 1; ++i) {
                    tokensWithoutType[i] = tokens[i + 1];
                }

                tokens = tokensWithoutType;
            }
        }

        Integer weight = null;
        part1 = tokens.length > 0 ? tokens[0] : "";
        // Only the last token is tried as a weight, and only when at least two tokens remain. A
        // single token is taken whole as the value.
        if (tokens.length > 1) {
            String weightStr = tokens[tokens.length - 1];

            try {
                weight = Integer.parseInt(weightStr);
            } catch (NumberFormatException ex) {
            }

            int endValueToken = weight == null ? tokens.length : tokens.length - 1;
            StringBuilder valueBuilder = new StringBuilder();

            for(int i = 0; i < endValueToken; ++i) {
                if (i != 0) {
                    valueBuilder.append("#");
                }

                valueBuilder.append(tokens[i]);
            }

            part1 = valueBuilder.toString();
        }

        // Without an explicit type, the first spec in getSpecList order whose converter accepts
        // the value is used. No match means no entity.
        if (spec == null) {
            spec = this.findMatch(part1, specs);
        }

        if (spec != null) {
            entity = this.createEntity(spec, part1.replace(RND_DECODE_HASH, "#"), props);
        }

        if (entity != null && weight != null) {
            entity.setWeight(weight);
        }

        return entity;
    }

    private ElneroEntity createEntity(ElneroEntitySpec spec, String part1, LinkedHashMap<String, String> props) {
        part1 = this.decodeLine(part1);
        ElneroEntity entity = null;
        EntityFactory factory = Lookup.getDefault().lookup(EntityFactory.class);

        try {
            // A value that looks like a base64 image is first tried as the image type. The spec is
            // used instead if that gives null or the unknown type.
            boolean isPossibleBase64Image = ImageUtils.isPossibleBase64Image(part1);
            PropertyDescriptor base64Descriptor;
            if (isPossibleBase64Image) {
                entity = factory.createInstance("elnero.Image", false, true);
            }

            if (entity == null || "elnero.Unknown".equals(entity.getTypeName())) {
                entity = factory.createInstance(spec, false, true);
            }

            EntityRegistry registry = EntityRegistry.getDefault();
            PropertyDescriptor valuePd = InheritanceHelper.getValueProperty(registry, entity, true);
            // The converter found for the value property decides how the raw string is stored.
            // Without one, the string is set directly.
            EntityConverter converter = InheritanceHelper.getConverter(registry, entity, part1, valuePd);
            if (converter != null) {
                entity = converter.convertFrom(part1, entity, valuePd, false);
            } else {
                entity.setValue(valuePd, part1);
            }

            // Parsed properties are applied before the base64 handling, so a base64 column from
            // the line can be picked up by the last branch below.
            entity = this.addProperties(entity, props);
            if (isPossibleBase64Image) {
                // The raw string is kept in a new base64 property and the value becomes a display
                // string. That property becomes the image expression only if none is set, the
                // estimated size is under 1048576 bytes (1 MiB) and the image can be displayed.
                base64Descriptor = new DisplayDescriptor(String.class, "base64", "Base64 image");
                entity.addProperty(base64Descriptor);
                entity.setValue(base64Descriptor, part1);
                part1 = ImageUtils.removeBase64Prefix(part1).trim();
                entity.setValue(valuePd, ImageUtils.getBase64ImageDisplayString(part1));
                if (!entity.getImageExpression().isPresent() && ImageUtils.getSizeInBytesEstimate(part1, true) < 1048576 && ImageUtils.canDisplayBase64Image(part1)) {
                    entity.setImageExpression(base64Descriptor.getName());
                }
            } else if ("elnero.Phrase".equals(entity.getTypeName()) && FileUtilities.isPossibleBase64Data(part1)) {
                // Phrase values that look like base64 data are split the same way into a raw
                // property and a display value, but get no image expression.
                base64Descriptor = new DisplayDescriptor(String.class, "base64", "Base64 encoded");
                entity.addProperty(base64Descriptor);
                entity.setValue(base64Descriptor, part1);
                part1 = ImageUtils.removeBase64Prefix(part1).trim();
                entity.setValue(valuePd, StringUtilities.getBase64DisplayString(part1));
            } else if (!entity.getImageExpression().isPresent()) {
                // Otherwise, the first existing base64 property holding a displayable image under
                // the same size limit becomes the image expression.
                PropertyDescriptorCollection propsTmp = entity.getProperties();
                Iterator propIterator = propsTmp.iterator();

                while(propIterator.hasNext()) {
                    PropertyDescriptor prop = (PropertyDescriptor)propIterator.next();
                    if ("base64".equals(prop.getName())) {
                        Object value = entity.getValue(prop);
                        if (value instanceof String) {
                            String valueString = (String)value;
                            if (ImageUtils.isPossibleBase64Image(valueString) && ImageUtils.getSizeInBytesEstimate(valueString, true) < 1048576 && ImageUtils.canDisplayBase64Image(valueString)) {
                                entity.setImageExpression(prop.getName());
                                break;
                            }
                        }
                    }
                }
            }
        } catch (TypeInstantiationException ex) {
            // The trace is printed and the entity built so far, possibly null, is returned;
            // convert drops nulls.
            Exceptions.printStackTrace(ex);
        }

        return entity;
    }

    /**
     * Returns the index of the first '|' with an even number of quotes before it, meaning it sits
     * outside any quoted part, or -1 if there is none. Example: in "a|b"|c the pipe at 2 has one
     * quote before it and is skipped, while the pipe at 5 has two and is returned.
     */
    int firstValidDelimiterIndex(String text) {
        int firstDelimiter = -1;
        int pos = 0;

        int index;
        for(; (index = text.indexOf("|", pos)) != -1; pos = index + "|".length()) {
            // a delimiter is valid only outside of quotes
            long count = text.substring(0, index).chars().filter((ch) -> {
                return ch == "\"".charAt(0);
            }).count();
            if (count % 2L == 0L) {
                firstDelimiter = index;
                break;
            }
        }

        return firstDelimiter;
    }

    private String decodeLine(String value) {
        return value;
    }

    /**
     * Skips column 0, which holds the type, value and weight. Each other column splits at its
     * first bare '=' into key and value, after any quoted "=" is hidden behind a marker; a column
     * with no '=' maps to an empty value. Example: a"="b=c gives key a=b and value c. A repeated
     * key keeps its first position but takes the last value.
     */
    private LinkedHashMap<String, String> extractProperties(String[] propArray) {
        LinkedHashMap<String, String> props = new LinkedHashMap();
        if (propArray.length > 1) {
            int index = 0;

            for(String prop : propArray) {
                if (index == 0) {
                    ++index;
                } else {
                    String tmp = this.encodeWithRnd(prop);
                    String[] keyValue = tmp.split("=", 2);
                    props.put(this.decodeLine(this.decodeWithRnd(keyValue[0])), keyValue.length == 1 ? "" : this.decodeLine(this.decodeWithRnd(keyValue[1])));
                }
            }
        }

        return props;
    }

    private String encodeWithRnd(String text) {
        return text.replace("\"=\"", RND_DECODE_EQUALS);
    }

    private String decodeWithRnd(String text) {
        return text.replace(RND_DECODE_EQUALS, "=");
    }

    /**
     * Properties the entity already has are filled by converting the string to their type and are
     * then removed from the map. A conversion that throws is ignored and leaves its entry in the
     * map. Whatever remains is added as new String properties in line order.
     */
    private ElneroEntity addProperties(ElneroEntity entity, LinkedHashMap<String, String> props) {
        if (entity != null) {
            entity.getProperties().forEach((pd) -> {
                String key = pd.getName();
                if (props.containsKey(key)) {
                    String valueString = props.get(key);

                    try {
                        Object valueObject = Converter.convertFrom(valueString, pd.getType());
                        entity.setValue(pd, valueObject);
                        props.remove(key);
                    } catch (Exception ex) {
                    }
                }

            });
            props.entrySet().forEach((entry) -> {
                this.addDymanicProperty(entity, String.class, entry.getKey(), entry.getValue());
            });
        }

        return entity;
    }

    private void addDymanicProperty(ElneroEntity entity, Class clazz, String propertyName, Object propertyValue) {
        PropertyDescriptor dp = new PropertyDescriptor(clazz, propertyName);
        entity.addProperty(dp);
        entity.setValue(dp, propertyValue);
    }

    /**
     * Specs are sorted by conversion order (Arrays.sort keeps ties in registry order) and then
     * reordered so that non-regex converters are tried last.
     */
    private ElneroEntitySpec[] getSpecList(EntityRegistry registry) {
        Collection<ElneroEntitySpec> specsList = registry.getAll();
        ElneroEntitySpec[] specs = specsList.toArray(new ElneroEntitySpec[specsList.size()]);
        Arrays.sort(specs, new MatchingOrderComparator());
        return this.reorderNonRegexSpecs(specs);
    }

    /**
     * Specs whose converter is not a RegexEntityConverter are taken out and appended after the
     * rest in sorted order, with the phrase spec placed first among them. Specs with a regex
     * converter or no converter keep their places. Because findMatch takes the first spec that
     * accepts, converters outside the regex kind are tried only after every regex converter has
     * refused.
     */
    private ElneroEntitySpec[] reorderNonRegexSpecs(ElneroEntitySpec[] specs) {
        List<ElneroEntitySpec> nonRegex = new ArrayList();
        String phraseTypeName = "elnero.Phrase";
        // phrasePresent turns false once the phrase spec is taken out, and phraseSpec holds a spec
        // built from it so it can be added back ahead of the other non-regex specs.
        boolean phrasePresent = true;
        ElneroEntitySpec phraseSpec = null;
        List<ElneroEntitySpec> reorderedList = new ArrayList();
        reorderedList.addAll(Arrays.asList(specs));
        Iterator i = reorderedList.iterator();

        while(i.hasNext()) {
            ElneroEntitySpec spec = (ElneroEntitySpec)i.next();
            String typeName = spec.getTypeName();
            if (phraseTypeName.equals(typeName)) {
                phraseSpec = new ElneroEntitySpec(spec);
            }

            EntityConverter converter = spec.getConverter();
            if (converter != null) {
                boolean hasRegex = converter instanceof RegexEntityConverter;
                if (!hasRegex) {
                    if (phraseTypeName.equals(typeName)) {
                        phrasePresent = false;
                    } else {
                        nonRegex.add(new ElneroEntitySpec(spec));
                    }

                    i.remove();
                }
            }
        }

        if (!phrasePresent && phraseSpec != null) {
            reorderedList.add(phraseSpec);
        }

        reorderedList.addAll(nonRegex);
        return reorderedList.toArray(new ElneroEntitySpec[reorderedList.size()]);
    }

    private ElneroEntitySpec findMatch(String value, ElneroEntitySpec[] specs) {
        for(ElneroEntitySpec spec : specs) {
            EntityConverter converter = spec.getConverter();
            // Specs without a converter are skipped, and the first acceptor wins.
            if (converter != null && converter.canConvertFrom(value, spec.getValueProperty())) {
                return spec;
            }
        }

        return null;
    }

    /**
     * Rebuilds the ordered spec list from the default registry on every call.
     */
    public ElneroEntitySpec findMatch(String value) {
        EntityRegistry registry = Lookup.getDefault().lookup(EntityRegistry.class);
        ElneroEntitySpec[] specs = this.getSpecList(registry);
        return this.findMatch(value, specs);
    }
}
