/*
 * Reports bad property names at most once per type/property pair, remembering pairs seen with no
 * graph separately from pairs seen in graphs. Each new pair is recorded before it is checked, so a
 * valid name is never checked again. When there is no graph, the warning goes to the logger; for
 * graphs it goes to the transform message window.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.typing.TypeNameValidator;
import com.dalnono.elnero.typing.TypeNameValidatorLogger;
import com.dalnono.elnero.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultTypeNameValidatorLogger extends TypeNameValidatorLogger {
    
    private static final Logger LOG = Logger.getLogger(DefaultTypeNameValidatorLogger.class.getName());

    private final List<String> typeNameStartup;
    /**
     * The graphID value is not part of the key, so a pair reported for one graph is not reported
     * again for any other graph.
     */
    private final List<String> typeNameGraphs;

    public DefaultTypeNameValidatorLogger() {
        super();
        
        this.typeNameStartup = new ArrayList<>();
        this.typeNameGraphs = new ArrayList<>();
    }
    
    public void handleIfInvalid(String entityDisplayName, String typeName, String propertyName, String graphID) {
        
        String item = getItemString(typeName, propertyName);
        boolean checked = true;
        if (graphID == null && !this.typeNameStartup.contains(item)) {
            this.typeNameStartup.add(item);
            checked = false;
        }
        else if (graphID != null && !this.typeNameGraphs.contains(item)) {
            this.typeNameGraphs.add(item);
            checked = false;
        }
        
        if (!checked) {
            // A null property name is reported without calling checkName. Otherwise, the name is
            // reported when checkName returns a non-null result.
            if (propertyName == null || TypeNameValidator.checkName(propertyName) != null) {
                logOrDisplay(entityDisplayName, typeName, propertyName, graphID);
            }
        }
    }
    
    private String getItemString(String typeName, String propertyName) {
        // Builds a case-insensitive key: type "Person" with property "Full-Name" gives
        // "person;;;full-name". A null or empty part becomes an empty string.
        return (StringUtilities.isNullOrEmpty(typeName) ? "" : typeName.toLowerCase())
                + ";;;"
                + (StringUtilities.isNullOrEmpty(propertyName) ? "" : propertyName.toLowerCase());
    }
    
    private void logOrDisplay(String entityDisplayName, String typeName, String propertyName, String graphID) {
        if (graphID == null) {
            String message = "Invalid property name: Entity=\"{0}\" with ID=\"{1}\", Property=\"{2}\". {3}";
            String allowed = "Chars allowed: alphabetical, numbers (not at start) and .-_ "
              + "(not consecutive, nor at start or end).";
            // The logger fills placeholders {0} to {3} from this array, so the order entity, type,
            // property, hint must match the pattern.
            LOG.log(Level.WARNING, message, new String[] {entityDisplayName, typeName, propertyName, allowed});
        }
        else {
            final TransformMessageWindow window = TransformMessageWindow.getDefault();
            String message = "Invalid property name: Entity=\"" + entityDisplayName + "\" with ID=\""
                    + typeName + "\", Property=\"" + propertyName + "\". ";
            message += "Chars allowed: alphabetical, numbers (not at start) and .-_ "
                    + "(not consecutive, nor at start or end).";
            window.write(TransformMessage.Severity.Warning, message);
        }
    }
}
