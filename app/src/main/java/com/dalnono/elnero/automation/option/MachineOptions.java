/*
 * Keeps the raw machine option text and, on first use, splits it into the machine name, the
 * argument flags and the entity assignments. Every derived value is cached after it is first
 * computed. All accessors are synchronized, so the split and the caches are filled under the
 * object's lock. The entity part is parsed by HashSeperatedPairs, and the -q, -f and -iN flags are
 * found by searching the argument part.
 */
package com.dalnono.elnero.automation.option;

import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MachineOptions {
    private String _optionText;

    private String _machineText;
    private String _argumentText;
    private String _entityText;

    /**
     * A null field means the value has not been computed yet, which is why the boxed Boolean and
     * Integer types are used.
     */
    private List<String[]> _entityPairs;
    private Boolean _shutdown;
    private Integer _iterations;
    private Boolean _fullscreen;

    public MachineOptions(String optionText) {
        _optionText = optionText;
    }

    public synchronized String getMachineText() {
        // Any of the three text getters runs the single split that fills all three text fields.
        if (_machineText == null) {
            splitOptionText();
        }
        return _machineText;
    }

    public synchronized String getArgumentText() {
        if (_argumentText == null) {
            splitOptionText();
        }
        return _argumentText;
    }

    public synchronized String getEntityText() {
        if (_entityText == null) {
            splitOptionText();
        }
        return _entityText;
    }

    public synchronized List<String[]> getEntityPairs() throws ParseException {
        if (_entityPairs == null) {
            // A ParseException is not cached, so a later call parses again and fails again.
            _entityPairs = HashSeperatedPairs.parse(getEntityText());
        }
        return _entityPairs;
    }

    public synchronized boolean shutdownWhenComplete() {
        if (_shutdown == null) {
            String argumentText = getArgumentText();
            // This is a plain substring test, so "-q" counts anywhere in the argument text, even
            // inside another token.
            _shutdown = argumentText.contains("-q");
        }
        return _shutdown;
    }

    public synchronized boolean isFullscreen() {
        if (_fullscreen == null) {
            String argumentText = getArgumentText();
            _fullscreen = argumentText.contains("-f");
        }
        return _fullscreen;
    }

    public synchronized int getIterations() {
        if (_iterations == null) {
            // Without a -iN flag the machine runs Integer.MAX_VALUE iterations. For example, "-i5"
            // gives 5, while a number too large for an int makes parseInt throw
            // NumberFormatException.
            int iterations = Integer.MAX_VALUE;
            String argumentText = getArgumentText();
            Matcher matcher = Pattern.compile("-i(\\d+)").matcher(argumentText);
            if (matcher.find()) {
                String iterationsStr = matcher.group(1);
                iterations = Integer.parseInt(iterationsStr);
            }
            _iterations = iterations;
        }
        return _iterations;
    }

    /**
     * Returns the type, the first element of each pair, in the same order as the pairs.
     */
    public static String[] getEntityTypes(List<String[]> entityPairs) {
        String[] provided = new String[entityPairs.size()];
        for (int i = 0; i < entityPairs.size(); i++) {
            provided[i] = entityPairs.get(i)[0];
        }
        return provided;
    }

    // Option text is "<machine> [arguments] [type=value#type=value...]"
    private void splitOptionText() {
        int index = _optionText.indexOf(' ');
        String otherText;
        if (index == -1) {
            _machineText = _optionText;
            otherText = "";
        } else {
            _machineText = _optionText.substring(0, index);
            otherText = _optionText.substring(index + 1);
        }

        int spaceIndex = otherText.indexOf(' ');
        int equalsIndex = otherText.indexOf('=');
        // Trace for "-q -i3 Type=v": the space at 2 comes before '=' at 10, so the last space
        // before '=' (at 6) splits this into arguments "-q -i3" and entities "Type=v". Text with
        // '=' at index 0 or no '=' at all is treated wholly as arguments.
        if (equalsIndex > 0) {
            // When no space comes before '=', as in "Type=a b", there are no arguments and the
            // whole remainder is entity text.
            if (spaceIndex > 0 && spaceIndex < equalsIndex) {
                spaceIndex = otherText.lastIndexOf(' ', equalsIndex);
                _argumentText = otherText.substring(0, spaceIndex).trim();
                _entityText = otherText.substring(spaceIndex + 1);
            } else {
                _argumentText = "";
                _entityText = otherText;
            }
        } else {
            _argumentText = otherText.trim();
            _entityText = "";
        }
    }
}
