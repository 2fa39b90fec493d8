/*
 * Guesses, from at most the first ten rows of a file, which entity type each column holds, and
 * whether the file starts with a type row, a header row or both; the outcome is recorded on a
 * TabularGraph. detectEntities runs the steps in order: type-row and header-row checks on the
 * first two rows, content matching with an entity string converter on the remaining rows, a
 * statistical header guess, and a Phrase mapping for any column still unmapped. The steps share
 * the column-to-type map, so later steps skip or keep a column an earlier step mapped. State lives
 * in one shared instance and is reset at the start of each detection.
 */
package com.dalnono.elnero.graph.table.io;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.EntityStringConverter;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.table.HeaderTypeOptions;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.TypeSpecDisplayNameComparator;
import com.dalnono.elnero.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.openide.util.Lookup;

@SuppressWarnings({"NonConstantFieldWithUpperCaseName", "LocalVariableHidesMemberVariable", "FieldMayBeStatic", "UseSpecificCatch"})
public final class EntityDetector {

    private static EntityDetector detector;

    // Creates the single instance on the first call; every caller then shares its fields.
    public static EntityDetector getInstance() {
      if (detector == null) {
        detector = new EntityDetector();
      }
      return detector;
    }

    //
    // Detects entity types per column, as well as type and header rows, from the first rows of a file.
    // A type row cell may link columns of the same entity as "type#property=id".
    //
    private final char NEW_LINE = (char)10;

    // A first cell with none of these characters, while every later cell has one, hints at a
    // header row.
    private final char[] charDataCheckArr = new char[]{'@', '.'};
    // Number of rows read from the file for detection.
    private final int maxNumberOfRowsToAttemptDetection = 10;

    // Rows needed, counting the first, before the last-ditch header check runs.
    private final int minimumRowsRequiredForMiscMatching = 4;
    // Lower bound on the length spread that check allows around the average cell length.
    private final int minimumDifferenceRequiredForMiscMatching = 3;

    private final String PROPERTY_HASH = "#";
    private final String PROPERTY_EQUALS = "=";
    // Type name of the fallback entity; a column whose content most often converts to it counts as
    // unmatched.
    private final String PHRASE = "elnero.Phrase";
    private final TypeSpecDisplayNameComparator comparator;

    private TabularGraph tg;
    private final ArrayList<ElneroEntitySpec> mappableItems;

    private final EntityStringConverter converter;
    // Maps column index to type name; a column counts as mapped once it has a key here.
    private final HashMap<Integer, String> map;

    private EntityDetector() {
        comparator = new TypeSpecDisplayNameComparator();
        mappableItems = new ArrayList();
        // The converter turns free text into entities and drives content matching.
        converter = Lookup.getDefault().lookup(EntityStringConverter.class);
        map = new HashMap();
    }

    //
    // All entities found are added to the given TabularGraph at the time of detection.
    //
    public void detectEntities(TabularGraph tg, File file) throws IOException {
        // A null graph ends detection with nothing done.
        if (tg == null) {
            return;
        }
        this.tg = tg;

        // The visible specs are reloaded and sorted on each run, which fixes the order in which
        // type-row matching tries them.
        mappableItems.clear();
        mappableItems.addAll(EntityRegistry.getDefault().getAllVisible());
        Collections.sort(mappableItems, comparator);

        map.clear();

        int col = 0;
        int linesToAttemps = maxNumberOfRowsToAttemptDetection;

        List<List<Object>> tableData = new ArrayList<>();
        int columnCount = 0;
        final TabularGraphFileImporter importer
                = TabularGraphFileImporterFactory.createImporter(file).get();
        try (TabularGraphIterator tgi = importer.open()) {
            while (tgi.hasNext()) {
                // linesToAttemps starts at 10 and the loop breaks once it drops below zero, so at
                // most 10 rows are read.
                if (--linesToAttemps < 0) {
                    break;
                }

                // The current row is read before next() advances the iterator.
                List line = tgi.getRow(null);
                // The column count is the widest row read, so short rows do not limit it.
                columnCount = Math.max(columnCount, line.size());

                tableData.add(line);
                tgi.next();
            }
        } catch (Exception ex) {
            throw new IOException(ex);
        }

        tg.setColumnCount(columnCount);

        // A file that yields no rows gives an empty result.
        if (tableData.isEmpty()) {
            updateColumnNames(tableData);
            return;
        }
        // If row 0 is a type row, row 1 as a header gives TYPE_THEN_HEAD, otherwise TYPE_ONLY.
        // Failing that, row 1 as a type row gives HEAD_THEN_TYPE, and then row 0 as a header gives
        // HEAD_ONLY. These checks map columns as they run, so later steps see their mappings.
        if (performTypeRowDetection(tableData.get(0))) {
            if (tableData.size() > 1 && performHeaderRowDetection(1, tableData)) {
                tg.setHeaderTypeOptions(HeaderTypeOptions.TYPE_THEN_HEAD);
            }else{
                tg.setHeaderTypeOptions(HeaderTypeOptions.TYPE_ONLY);
            }
        } else if(tableData.size() > 1 && performTypeRowDetection(tableData.get(1))){
            tg.setHeaderTypeOptions(HeaderTypeOptions.HEAD_THEN_TYPE);
        }else if (performHeaderRowDetection(0, tableData)) {
            tg.setHeaderTypeOptions(HeaderTypeOptions.HEAD_ONLY);
        }

        // The full rows are copied here so column names can be read at the header row's index
        // after the leading rows are removed below.
        List tableDataCopy = new ArrayList(tableData);
        // Drops the one or two rows flagged as type or header rows, so only data rows reach
        // content matching.
        if (tg.hasHeaderRow() && tg.hasTypeRow()) {
            tableData.remove(0);
            tableData.remove(0);
        } else if (tg.hasHeaderRow() || tg.hasTypeRow()) {
            tableData.remove(0);
        }

        boolean foundHeaderRow = performDataMatch(tableData, tg.hasHeaderRow());
        // A header found by content matching or by the statistical check is the first remaining
        // row, so it comes right after a type row if there is one.
        if (!tg.hasHeaderRow() && (foundHeaderRow || performLastDitchEffortToFindHeader(tableData))) {
            tg.setHeaderTypeOptions(tg.hasTypeRow() ? HeaderTypeOptions.TYPE_THEN_HEAD : HeaderTypeOptions.HEAD_ONLY);
        }

        //
        // Last resort: map every column still unmapped to Phrase
        //
        for (col = 0; col < tg.getColumnCount(); col++) {
            if (!hasColumnBeenMapped(col)) {
                putEntity(PHRASE, col);
            }
        }
        
        updateColumnNames(tableDataCopy);
    }

    protected void updateColumnNames(List<List<Object>> tableData) {
        ArrayList names = new ArrayList();
        
        for (int i = 0; i < tg.getColumnCount(); i++) {
            // Example: with no header row, or a header row shorter than the column count, the
            // third column is named "Column3".
            Object columnName = !tg.hasHeaderRow() || i >= tableData.get(tg.getHeaderRowIndex()).size()
                    ? null : tableData.get(tg.getHeaderRowIndex()).get(i);
            if(columnName==null)
                columnName="Column"+(i+1);

            names.add(columnName.toString());
        }

        String[] namesArray = (String[])names.toArray(new String[names.size()]);
        tg.setColumnNames(namesArray);
    }

    // Returns true when any unmapped cell starts with a known type name, even if the linked-column
    // scan then maps nothing.
    private boolean performTypeRowDetection(List<Object> row) {
        boolean hasTypeRow = false;
        for (int i = 0; i < row.size(); i++) {
            if (hasColumnBeenMapped(i)) {
                continue;
            }

            Object cell = row.get(i);
            if (cell == null) {
                continue;
            }

            // Matching is a case-insensitive prefix test, so "elnero.Person#name" matches the
            // type elnero.Person; the first type in sorted order wins.
            String field = cell.toString().toLowerCase().trim();
            for (ElneroEntitySpec mes : mappableItems) {
                String name = mes.getTypeName().toLowerCase();
                if (field.startsWith(name)) {
                    int firstIndex = field.indexOf(PROPERTY_HASH);
                    int lastIndex = field.lastIndexOf(PROPERTY_EQUALS);
                    // A '#' with no '=' or before the last '=', or an '=' with no '#', sends the
                    // cell to the linked-column scan. A '#' after the last '=', or a bare type
                    // name such as "elnero.Person", maps the column directly.
                    if ((firstIndex >= 0 && (lastIndex < 0 || (lastIndex >= 0 && firstIndex < lastIndex)))
                        || (firstIndex < 0 && lastIndex >= 0)) {
                        scanForLinkedColumns(i, row, firstIndex, lastIndex);
                    } else {
                        putEntity(mes.getTypeName(), i);
                    }
                    hasTypeRow = true;
                    break;
                }
            }
        }
        return hasTypeRow;
    }

    // Groups columns whose type cells share the same type and the same "=id" suffix into one
    // entity. For example, "elnero.Person#name=1" and "elnero.Person#age=1" form one entity over
    // two columns.
    private void scanForLinkedColumns(int col, List<Object> row, int firstIndex, int lastIndex) {
        // The group starts with the type-row cell's own column.
        List<Integer> columns = new ArrayList<>();
        columns.add(col);

        // Contain the Entity Spec Name so we can compare other lines data for a (EntitySpecName + Hash + ID)
        String entitySpecNameFull = row.get(col).toString().trim();
        int esnFullLength = entitySpecNameFull.length();
        String entitySpecName;
        if (firstIndex >= 0) {
            entitySpecName = entitySpecNameFull.substring(0, firstIndex);
        } else {
            entitySpecName = entitySpecNameFull.substring(0, lastIndex);
        }

        // Nothing before the separator, so there is no entity spec name
        if (entitySpecName.isEmpty()) {
            return;
        }

        // No '#' and nothing after '=', so map it as a plain entity column
        if (firstIndex < 0 && lastIndex >= esnFullLength - 1) {
            putEntity(entitySpecName, col);
            return;
        }

        // colID is the text after the last '='. It is null when there is no '=', and empty when
        // '=' ends a cell that also has '#'.
        String colID = null;
        if (lastIndex >= 0) {
            colID = entitySpecNameFull.substring(lastIndex + 1, esnFullLength);
        }

        // Try to find extra columns to map the same entity (hash - ID) from
        for (int i = col + 1; i < row.size(); i++) {
            // If not mapped yet, then try to automap it ...
            if (hasColumnBeenMapped(i) || i == col) {
                continue;
            }

            Object cell = row.get(i);
            if (cell == null) {
                continue;
            }

            String colData = cell.toString().trim();
            int colDataLength = colData.length();

            int colFirstIndex = colData.indexOf(PROPERTY_HASH);
            int colLastIndex = colData.lastIndexOf(PROPERTY_EQUALS);

            // No '#' or '=' marker, or the same as the first column?
            if (!(colFirstIndex >= 0 || colLastIndex >= 0) || colData.equalsIgnoreCase(entitySpecNameFull)) {
                continue;
            }

            String id = null;
            // A trailing '=' gives a null id, the same as a cell with no '='.
            if (colLastIndex >= 0 && colLastIndex < colDataLength - 1) {
                id = colData.substring(colLastIndex + 1, colDataLength);
            }

            // IDs must match exactly. "x#a" and "x#b" share a null id and group together, while
            // "x#a=" (colID "") and "x#b=" (null id) do not.
            if (!Objects.equals(colID, id)) {
                continue;
            }

            // Parse out the ESN + '#' if there is any
            String colTypeName;
            if (colFirstIndex >= 0) {
                colTypeName = colData.substring(0, colFirstIndex);
            } else {
                colTypeName = colData.substring(0, colLastIndex);
            }

            // Only cells with the same type name join: "elnero.Person#age=1" joins
            // "elnero.Person#name=1", but "elnero.Place#age=1" does not.
            if (colTypeName.equalsIgnoreCase(entitySpecName)) {
                columns.add(i);
            }
        }

        putEntityWithProperties(entitySpecName, row, columns);
    }

    // For an unmapped column, a cell equal, ignoring case, to a spec's display name maps the
    // column to that type. For a mapped column, a cell contained in the type name or its display
    // string confirms a header without remapping; for example, "person" over a column mapped to
    // elnero.Person counts. Cells are not trimmed.
    private boolean performHeaderRowDetection(int rowIndex, List<List<Object>> tableData) {
        boolean hasHeaderRow = false;
        List<Object> row = tableData.get(rowIndex);
        for (int i = 0; i < row.size(); i++) {
            Object cell = row.get(i);
            if (cell == null) {
                continue;
            }

            String field = cell.toString().toLowerCase();
            if (field.isEmpty()) {
                continue;
            }
            
            if (!hasColumnBeenMapped(i)) {
                for (ElneroEntitySpec mes : mappableItems) {
                    if (mes.getDisplayName().equalsIgnoreCase(field)) {
                        putEntity(mes.getTypeName(), i);
                        hasHeaderRow = true;
                        break;
                    }
                }
            } else {
                String typeName = map.get(i);
                String displayString = getDisplayString(typeName);

                if (typeName.toLowerCase().contains(field)
                    || (displayString != null
                    && displayString.toLowerCase().contains(field))) {
                    hasHeaderRow = true;
                }
            }
        }
        return hasHeaderRow;
    }

    // Maps columns by what the converter finds in their cells, and returns true when at least two
    // columns hint that the first data row is a header.
    private boolean performDataMatch(List<List<Object>> tableData, boolean hasHeaderRow) {
        if (tableData.isEmpty()) {
            return false;
        }

        int mightHaveHeaderCounter = 0;
        StringBuilder sb = new StringBuilder();
        ArrayList<EntityHitCounter> counters = new ArrayList<>();

        // Only columns within the first row's width are examined.
        for (int i = 0; i < tableData.get(0).size(); i++) {
            // Skip columns that are already mapped when there is a header row
            if (hasColumnBeenMapped(i) && hasHeaderRow) {
                continue;
            }

            sb.setLength(0);
            counters.clear();

            // Without a header row, remember the type detected for the first row on its own
            String firstRowType = null;
            for (int k = 0; k < tableData.size(); k++) {
                List<Object> row = tableData.get(k);
                if (i >= row.size()) {
                    continue;
                }

                Object cell = row.get(i);
                if (cell == null) {
                    continue;
                }

                // Non-null cells are joined with newlines so the converter sees the whole column
                // at once.
                sb.append(cell).append(NEW_LINE);

                // Without a header row, the first cell is also converted on its own so its type
                // can be compared with the column's hits.
                if (k == 0 && !hasHeaderRow) {
                    Iterator<ElneroEntity> iterator = converter.convert(cell.toString()).iterator();

                    if (iterator.hasNext()) {
                        firstRowType = iterator.next().getTypeName();
                    }
                }
            }

            // If empty, then no entities detected .. so go next ...
            if (sb.toString().trim().isEmpty()) {
                continue;
            }

            // Getting a list of all entities detected in this one column, i.e. this may represent a list of 
            // entities or even have a 'leading' associated entity, i.e. a key
            for (ElneroEntity entity : converter.convert(sb.toString())) {
                // Counters are equal by type name, so indexOf finds the stored counter for this
                // type; it is removed, incremented and appended again.
                EntityHitCounter ehc = new EntityHitCounter(entity.getTypeName());
                int indexOf = counters.indexOf(ehc);
                if (indexOf >= 0) {
                    ehc = counters.remove(indexOf);
                }
                ehc.incrementCount();
                counters.add(ehc);
            }

            // Sorted => Max Number of Hits => Type Name
            Collections.sort(counters);

            // If the most hit by type is a PHRASE ... then nothing was 'found'
            EntityHitCounter mostHitEHC = counters.get(0);
            if (mostHitEHC.getTypeName().equals(PHRASE)) {
                continue;
            }

            // Only one entity type was detected in this column, so map the column to it
            if (counters.size() == 1) {
                if (!hasColumnBeenMapped(i)) {
                    putEntity(counters.get(0).getTypeName(), i);
                }
            } else {
                // Total number of hits, not counting the first row when there is no header row
                int rows = !hasHeaderRow ? -1 : 0;
                for (EntityHitCounter c : counters) {
                    rows += c.getCount();
                }

                // Map the column if nearly all hits are of the most hit type
                if (mostHitEHC.getCount() >= rows - 1) {
                    if (!hasColumnBeenMapped(i)) {
                        putEntity(counters.get(0).getTypeName(), i);
                    }

                    if (!hasHeaderRow && firstRowType != null) {
                        EntityHitCounter temp = new EntityHitCounter(firstRowType);
                        // If the first row's own type appears only once among the column hits,
                        // only the first row produced it.
                        temp = counters.get(counters.indexOf(temp));
                        // A first row type detected only once suggests that the first row is a header
                        if (temp.getCount() == 1) {
                            mightHaveHeaderCounter++;
                        }
                    }
                }
            }
        } // Close ... For each column in first row

        return mightHaveHeaderCounter > 1;
    }

    //
    // Rows >= 4, otherwise we cannot statistically calculate the deviation ... all depends on the first 'row'.
    //
    private boolean performLastDitchEffortToFindHeader(List<List<Object>> tableData) {
        // With fewer than four rows, returns false without checking.
        if (tableData.size() < minimumRowsRequiredForMiscMatching) {
            return false;
        }

        List<Object> firstRow = tableData.get(0);

        int someChanceCounter = 0;
        int goodChanceCounter = 0;
        for (int i = 0; i < firstRow.size(); i++) {
            // Each flag below starts from the first cell and is cleared as soon as a later cell
            // shares the trait, so a surviving flag means the first cell alone has it.
            int min = Integer.MAX_VALUE, max = 0, sum = 0;

            boolean onlyFirstRowEmptyCheck;
            Object cell = firstRow.get(i);
            // True when the first cell is null; cleared when a later cell is also null.
            onlyFirstRowEmptyCheck = cell == null;
            String firstRowValue = onlyFirstRowEmptyCheck ? "" : cell.toString();

            boolean startsWithUpper = StringUtilities.startsWithUpper(firstRowValue);
            // This flag means more letters than digits, and the next one means fewer letters than
            // digits.
            boolean dataNumericExceedsAlpha = StringUtilities.countLetters(firstRowValue) > StringUtilities.countNumbers(firstRowValue);
            boolean dataAlphaExceedsNumeric = StringUtilities.countLetters(firstRowValue) < StringUtilities.countNumbers(firstRowValue);
            // True when the first cell has neither '@' nor '.'; it survives only if every later
            // cell has one of them.
            boolean charDataCheck = StringUtilities.countChars(firstRowValue, charDataCheckArr) == 0;

            for (int k = 1; k < tableData.size(); k++) {
                List<Object> row = tableData.get(k);
                // Cells past a row's end are skipped and add nothing to the sum, but the average
                // still divides by every later row.
                if (i >= row.size()) {
                    continue;
                }

                Object dataGet = row.get(i);
                String dataField = dataGet == null ? "" : dataGet.toString();

                if (onlyFirstRowEmptyCheck && dataGet == null) {
                    onlyFirstRowEmptyCheck = false;
                }

                if (startsWithUpper && StringUtilities.startsWithUpper(dataField)) {
                    startsWithUpper = false;
                }

                if (dataNumericExceedsAlpha
                    && StringUtilities.countLetters(dataField) > StringUtilities.countNumbers(dataField)) {
                    dataNumericExceedsAlpha = false;
                }

                if (dataAlphaExceedsNumeric
                    && StringUtilities.countLetters(dataField) < StringUtilities.countNumbers(dataField)) {
                    dataAlphaExceedsNumeric = false;
                }

                if (charDataCheck && StringUtilities.countChars(dataField, charDataCheckArr) == 0) {
                    charDataCheck = false;
                }

                int length = dataField.length();
                sum += length;

                if (length < min) {
                    min = length;
                }

                if (length > max) {
                    max = length;
                }
            }

            if (onlyFirstRowEmptyCheck) {
                goodChanceCounter++;
            }

            if (startsWithUpper) {
                someChanceCounter++;
            }

            if (dataAlphaExceedsNumeric || dataNumericExceedsAlpha) {
                goodChanceCounter++;
            }

            if (charDataCheck) {
                goodChanceCounter++;
            }

            // The allowed spread is the observed length range, but at least 3.
            int diff = max - min;
            if (diff < minimumDifferenceRequiredForMiscMatching) {
                diff = minimumDifferenceRequiredForMiscMatching;
            }

            // Check if the first row entry falls outside the average length of the other rows
            int ave = sum / (tableData.size() - 1);
            min = ave - diff;
            max = ave + diff;
            int firstRowLength = firstRowValue.length();
            if (firstRowLength < min || firstRowLength > max) {
                goodChanceCounter++;
            }
        }

        // Each good signal counts 1 and each weaker signal 0.5, and the total must exceed 1. One
        // good signal alone is not enough, but one good plus one weaker, or three weaker, is.
        return 1.0 < (goodChanceCounter + (someChanceCounter * 0.5));
    }


    // A column whose property cannot be resolved, or repeats a property an earlier column already
    // took, is dropped and stays unmapped; if no column remains, nothing is recorded on the graph.
    private void putEntityWithProperties(String entitySpecName, List<Object> row, List<Integer> columns) {
        ArrayList<Integer> colsWithProps = new ArrayList<>();
        ArrayList<PropertyDescriptor> colProps = new ArrayList<>();

        for (int column : columns) {
            PropertyDescriptor property = getProperty(entitySpecName, row.get(column).toString());
            if (property != null && !colProps.contains(property)) {
                colsWithProps.add(column);
                colProps.add(property);
                map.put(column, entitySpecName);
            }
        }

        if (!colsWithProps.isEmpty()) {
            // cols[i] and props[i] stay paired in the group's column order.
            int[] cols = new int[colsWithProps.size()];
            for (int i = 0; i < colsWithProps.size(); i++) {
                cols[i] = colsWithProps.get(i);
            }

            PropertyDescriptor[] props = new PropertyDescriptor[colProps.size()];
            for (int i = 0; i < colProps.size(); i++) {
                props[i] = colProps.get(i);
            }

            tg.putEntityWithProperty(entitySpecName, cols, props);
        }
    }

    // Without '#', returns the type's value property. Otherwise the text between '#' and the last
    // '=', or the end, is matched ignoring case against the type's aggregated properties. For
    // example, "elnero.Person#name=1" looks up "name", and no match gives null.
    private PropertyDescriptor getProperty(String typeName, String propertyName) {
        EntityRegistry registry = EntityRegistry.getDefault();

        int firstIndex = propertyName.indexOf(PROPERTY_HASH);
        int lastIndex = propertyName.lastIndexOf(PROPERTY_EQUALS);

        if (firstIndex < 0) {
            return InheritanceHelper.getValueProperty(registry, typeName);
        }

        if (lastIndex < 0) {
            propertyName = propertyName.substring(firstIndex + 1);
        } else {
            propertyName = propertyName.substring(firstIndex + 1, lastIndex);
        }

        // Try to get aggregated properties
        for (DisplayDescriptor dd : InheritanceHelper.getAggregatedProperties(registry, typeName)) {
            if (propertyName.equalsIgnoreCase(dd.getName())) {
                return dd;
            }
        }

        return null;
    }

    // Records each column in the map, then registers all the columns with the graph in one call.
    private void putEntity(String entitySpecName, int... columns) {
        for (int column : columns) {
            map.put(column, entitySpecName);
        }
        tg.putEntity(entitySpecName, columns);
    }

    private boolean hasColumnBeenMapped(int col) {
        return map.containsKey(col);
    }

    // Returns the display name of the property named by the type's display value expression when
    // the spec has that property. Otherwise it returns the expression itself, or null when the
    // type has no expression.
    private String getDisplayString(final String typeName) {
        EntityRegistry registry = EntityRegistry.getDefault();
        final ElneroEntitySpec spec = registry.get(typeName);
        Optional<String> dispExprOpt = InheritanceHelper.getDisplayValueExpression(registry, typeName);
        if (dispExprOpt.isPresent()) {
            String dispExpr = dispExprOpt.get();
            if (spec != null) {
                DisplayDescriptor dvp = spec.getProperties().get(dispExpr);
                if (dvp != null) {
                    return dvp.getDisplayName();
                }
            }
            return dispExpr;
        }
        return null;
    }
}
