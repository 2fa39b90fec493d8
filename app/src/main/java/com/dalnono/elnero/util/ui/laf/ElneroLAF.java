/*
 * Resolves look-and-feel values (strings, colors, fonts, integers and floats) by key from a
 * resource bundle, and adds behavior by wrapping one implementation in another. getDefault returns
 * an implementation registered in Lookup, or else builds the chain Cached → Safe →
 * GroovyEnabledResource. In that chain Cached memoizes typed results and drops dependent entries
 * when raw text changes, Safe turns missing-resource exceptions into fallback values, and
 * GroovyEnabledResource evaluates bracketed values as Groovy scripts. Those scripts call back into
 * getDefault() for other keys. Separate static helpers keep one shared snapshot of Swing's
 * UIManager defaults.
 */
package com.dalnono.elnero.util.ui.laf;

import com.dalnono.elnero.util.ColorUtilities;
import com.dalnono.elnero.util.ui.fonts.FontUtils;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyShell;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.ImportCustomizer;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * Base type for key-to-value lookups; the concrete classes below are wrappers or bundle readers
 * that share this contract.
 */
public abstract class ElneroLAF {
    /**
     * Returned by Safe whenever no color can be resolved, so a missing color shows up as plain
     * red.
     */
    public static final Color DEFAULT_COLOR = Color.RED;
    private static final Logger LOGGER = Logger.getLogger(ElneroLAF.class.getName());
    /**
     * Set lazily by getDefault and never cleared, so the first resolved instance is used for the
     * life of the class.
     */
    private static ElneroLAF _default;
    private static UIDefaults _lookAndFeelDefaults = null;

    /**
     * True for text longer than six characters that either starts with '#' or starts with '[' and
     * mentions "color" in any case. For example, "#FF0000" (7 chars) passes, while "#F00" (4
     * chars) fails the length test. getGroovyValue uses this to decide whether raw text should get
     * the pink shift.
     */
    public static boolean isColor(String rawStr) {
        return rawStr != null && rawStr.length() > 6
                && (rawStr.startsWith("#") || (rawStr.startsWith("[") && rawStr.toLowerCase().contains("color")));
    }

    /**
     * Synchronized so concurrent first calls build only one instance. In the fallback chain, Safe
     * sits inside Cached, so fallback values such as DEFAULT_COLOR are cached as well, and script
     * lookups through getDefault() also hit that cache.
     */
    public static synchronized ElneroLAF getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(ElneroLAF.class);
            if (_default == null) {
                _default = new Cached(new Safe(new GroovyEnabledResource()));
            }
        }

        return _default;
    }

    /**
     * Every call returns the same UIDefaults object, so holders of it see the entries copied in
     * later by updateLookAndFeelDefaults.
     */
    public static synchronized UIDefaults getLookAndFeelDefaults() {
        // cached once; only updateLookAndFeelDefaults() brings in later changes
        if (_lookAndFeelDefaults == null) {
            _lookAndFeelDefaults = UIManager.getLookAndFeelDefaults();
        }
        return _lookAndFeelDefaults;
    }

    /**
     * Copies every current UIManager default into the shared snapshot with put only, so entries
     * missing from the current defaults stay in the snapshot.
     */
    public static synchronized void updateLookAndFeelDefaults() {
        for (Map.Entry<Object, Object> entrySet : UIManager.getLookAndFeelDefaults().entrySet()) {
            Object key = entrySet.getKey();
            Object value = entrySet.getValue();
            getLookAndFeelDefaults().put(key, value);
        }
    }

    public abstract Set<String> getKeys();

    public abstract String getRawString(String key);

    public abstract void setRawString(String key, String value);

    public abstract String getCompiledString(String key);

    public abstract void reset();

    public abstract void reset(String key);

    public abstract String getString(String key);

    public Color getColor(String key) {
        return getColor(key, true);
    }

    /**
     * With cache false, neither Resource's raw-text map nor Cached stores what this lookup reads.
     */
    public abstract Color getColor(String key, boolean cache);

    public abstract Font getFont(String key);

    public abstract Font getFontScaled(String key);

    public abstract Integer getInt(String key);

    public abstract Float getFloat(String key);

    /**
     * Provides default values in the case the values cannot be retrieved.
     */
    public static class Safe extends ElneroLAF {
        /**
         * All calls forward here. Only MissingResourceException is intercepted; other exceptions
         * pass through.
         */
        private ElneroLAF _delegate;

        /**
         * Wraps whatever getDefault returns at construction time.
         */
        public Safe() {
            this(ElneroLAF.getDefault());
        }

        public Safe(ElneroLAF delegate) {
            _delegate = delegate;
        }

        @Override
        public Set<String> getKeys() {
            return _delegate.getKeys();
        }

        @Override
        public String getRawString(String key) {
            return _delegate.getRawString(key);
        }

        @Override
        public void setRawString(String key, String value) {
            _delegate.setRawString(key, value);
        }

        @Override
        public void reset() {
            _delegate.reset();
        }

        @Override
        public void reset(String key) {
            _delegate.reset(key);
        }

        @Override
        public String getString(String key) {
            // A missing key is logged and yields null; strings get no substitute value.
            String value = null;
            try {
                value = _delegate.getString(key);
            } catch (MissingResourceException ex) {
                Exceptions.printStackTrace(ex);
            }

            return value;
        }

        @Override
        public Color getColor(String key, boolean cache) {
            Color color = null;
            try {
                color = _delegate.getColor(key, cache);
            } catch (MissingResourceException ex) {
                Exceptions.printStackTrace(ex);
            }

            // Covers both a thrown MissingResourceException and a delegate that returns null, for
            // example for unparsable hex.
            return color != null ? color : DEFAULT_COLOR;
        }

        @Override
        public Font getFont(String key) {
            Font font = null;
            try {
                font = _delegate.getFont(key);
            } catch (MissingResourceException ex) {
                Exceptions.printStackTrace(ex);
            }

            // A new JLabel is created on each fallback, and its default font is used.
            return font != null ? font : new JLabel().getFont();
        }

        @Override
        public Font getFontScaled(String key) {
            Font font = null;
            try {
                font = _delegate.getFontScaled(key);
            } catch (MissingResourceException ex) {
                Exceptions.printStackTrace(ex);
            }
            return font != null ? font : new JLabel().getFont();
        }

        @Override
        public Integer getInt(String key) {
            Integer i = null;
            try {
                i = _delegate.getInt(key);
            } catch (MissingResourceException ex) {
                Exceptions.printStackTrace(ex);
            }

            // Callers cannot tell a missing or unparsable value from a real "0".
            return i != null ? i : 0;
        }

        @Override
        public Float getFloat(String key) {
            Float f = null;
            try {
                f = _delegate.getFloat(key);
            } catch (MissingResourceException ex) {
                Exceptions.printStackTrace(ex);
            }

            // The int 0 is promoted to 0.0f here.
            return f != null ? f : 0;
        }

        @Override
        public String getCompiledString(String key) {
            // Not guarded: exceptions from the delegate reach the caller unchanged.
            return _delegate.getCompiledString(key);
        }
    }

    /**
     * Keeps properties in a map that can be overridden.
     */
    public static class Resource extends ElneroLAF {
        /**
         * Holds trimmed bundle text plus overrides from setRawString. This map is consulted before
         * the bundle, so overrides win.
         */
        private final Map<String, String> _cache = new HashMap();
        /**
         * Resolved for this.getClass(), so a subclass reads the bundle of its own package.
         */
        private final ResourceBundle _bundle;
        /**
         * Sorted copy of the bundle's keys, built once. Keys added only through setRawString are
         * not included.
         */
        private Set<String> _keys;

        public Resource() {
            _bundle = NbBundle.getBundle(this.getClass());
        }

        @Override
        public synchronized Set<String> getKeys() {
            if (_keys == null) {
                _keys = new TreeSet<String>(_bundle.keySet());
            }

            return _keys;
        }

        @Override
        public String getRawString(String key) {
            return getRawString(key, true);
        }

        /**
         * An existing map entry is returned even when cache is false. The flag only controls
         * whether freshly read bundle text is stored. An unknown key makes the bundle throw
         * MissingResourceException.
         */
        private String getRawString(String key, boolean cache) {
            String value = _cache.get(key);
            if (value == null) {
                value = _bundle.getString(key);
                if (value != null) {
                    value = value.trim();
                    if (cache) {
                        _cache.put(key, value);
                    }
                }
            }

            return value;
        }

        @Override
        public void setRawString(String key, String value) {
            // Storing null makes the next read fall back to the bundle, because a null map value
            // counts as absent.
            _cache.put(key, value);
        }

        @Override
        public void reset() {
            // Drops overrides and memoized bundle text alike, so all values are read from the
            // bundle again.
            _cache.clear();
        }

        @Override
        public void reset(String key) {
            _cache.remove(key);
        }

        @Override
        public String getString(String key) {
            return getRawString(key);
        }

        @Override
        public Color getColor(String key, boolean cache) {
            String value = getRawString(key, cache);
            return parseColor(value);
        }

        /**
         * Adds the '#' prefix when missing, so "FF0000" and "#FF0000" parse the same. Bad hex or
         * an unsupported length yields null.
         */
        protected Color parseColor(String value) {
            Color color = null;
            if (value != null) {
                try {
                    if (!value.startsWith("#")) {
                        value = "#" + value;
                    }
                    color = decodeColor(value);
                } catch (NumberFormatException ex) {
                }
            }
            return color;
        }

        private Color decodeColor(String value) {
            // Each hex digit is widened by multiplying by 17. For example, "#F80" gives 15*17=255,
            // 8*17=136 and 0, which is color (255,136,0).
            if (value.length() == 4) {//RGB
                return new Color(
                        17 * Integer.valueOf(String.valueOf(value.charAt(1)), 16),
                        17 * Integer.valueOf(String.valueOf(value.charAt(2)), 16),
                        17 * Integer.valueOf(String.valueOf(value.charAt(3)), 16));
            } else if (value.length() == 5) {//RGBA
                // Same widening, with the fourth digit as alpha: "#F008" gives alpha 8*17=136.
                return new Color(
                        17 * Integer.valueOf(String.valueOf(value.charAt(1)), 16),
                        17 * Integer.valueOf(String.valueOf(value.charAt(2)), 16),
                        17 * Integer.valueOf(String.valueOf(value.charAt(3)), 16),
                        17 * Integer.valueOf(String.valueOf(value.charAt(4)), 16));
            } else if (value.length() == 7) {//RRGGBB
                // Color.decode parses the text as one integer, so "#FF0000" yields opaque red.
                return Color.decode(value);
            } else if (value.length() == 9) {//RRGGBBAA
                // "#FF000080" takes its RGB from the first seven characters and its alpha from
                // "80", which is 128.
                Color opaque = Color.decode(value.substring(0, 7));
                return new Color(opaque.getRed(), opaque.getGreen(), opaque.getBlue(), Integer.parseInt(value.substring(7, 9), 16));
            } else {
                // Any other length, for example the six-character "#FF000", gives no color.
                return null;
            }
        }

        @Override
        public Font getFont(String key) {
            // Goes through getString, so a subclass that overrides getString changes how fonts are
            // read.
            String value = getString(key);
            return parseFont(value);
        }

        @Override
        public Font getFontScaled(String key) {
            // Only a resolved font is passed to FontUtils.scale; a missing one stays null.
            Font font = getFont(key);
            if (font != null) {
                font = FontUtils.scale(font);
            }
            return font;
        }

        protected Font parseFont(String value) {
            Font font = null;
            if (value != null) {
                // Font.decode reads names of the form family-style-size, such as "Dialog-Bold-12",
                // the same form getGroovyValue produces.
                font = Font.decode(value);
            }

            return font;
        }

        @Override
        public Integer getInt(String key) {
            String value = getString(key);
            return parseInt(value);
        }

        protected Integer parseInt(String value) {
            Integer i = null;
            if (value != null) {
                try {
                    // Integer.decode accepts radix prefixes: "0x10" gives 16, "#10" gives 16 and
                    // "010" gives 8 (octal).
                    i = Integer.decode(value);
                } catch (NumberFormatException ex) {
                }
            }

            return i;
        }

        @Override
        public Float getFloat(String key) {
            String value = getString(key);
            return parseFloat(value);
        }

        protected Float parseFloat(String value) {
            Float f = null;
            if (value != null) {
                try {
                    f = Float.valueOf(value);
                } catch (NumberFormatException ex) {
                }
            }

            return f;
        }

        @Override
        public String getCompiledString(String key) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Supports obtaining a value from Groovy.
     */
    protected static class GroovyEnabledResource extends Resource {
        @Override
        public String getString(String key) {
            // super.getString yields the trimmed raw text. If a script returns something that is
            // not a String, such as "[1+1]" giving an Integer, a warning is logged and the
            // bracketed raw text is returned unchanged.
            String value = super.getString(key);
            String result = getGroovyResult(value, String.class);
            if (result != null) {
                value = result;
            }

            return value;
        }

        @Override
        public Color getColor(String key, boolean cache) {
            // Reads through the cache-aware raw lookup so that the cache flag is honored for
            // colors.
            String value = super.getRawString(key, cache);
            Color result = getGroovyResult(value, Color.class);
            if (result == null) {
                // Plain hex text, or a script whose result is not a Color, falls back to hex
                // parsing.
                result = parseColor(value);
            }

            // The debug key is read from this instance on every color lookup. Red and blue are
            // mapped from 0..255 into 100..255 and green is zeroed: (0,128,255) becomes
            // (100,0,255). Alpha is kept.
            if ("true".equalsIgnoreCase(getString("1-debug-pink"))) {
                int red = 155 * result.getRed() / 255 + 100;
                int blue = 155 * result.getBlue() / 255 + 100;
                result = new Color(red, 0, blue, result.getAlpha());//get pink
            }

            return result;
        }

        @Override
        public Font getFont(String key) {
            // The same pattern is used for fonts, ints and floats: a typed script result wins, and
            // otherwise the raw text is parsed.
            String value = super.getString(key);
            Font result = getGroovyResult(value, Font.class);
            if (result == null) {
                result = parseFont(value);
            }

            return result;
        }

        @Override
        public Integer getInt(String key) {
            String value = super.getString(key);
            Integer result = getGroovyResult(value, Integer.class);
            if (result == null) {
                result = parseInt(value);
            }

            return result;
        }

        @Override
        public Float getFloat(String key) {
            String value = super.getString(key);
            Float result = getGroovyResult(value, Float.class);
            if (result == null) {
                result = parseFloat(value);
            }

            return result;
        }

        /**
         * Evaluates the raw text and writes the result back as text that the plain parsers
         * understand: fonts as family-style-size, colors as encoded hex, anything else via
         * toString.
         */
        private String getGroovyValue(String propName) {
            String value = super.getString(propName);
            // The qualified this is this same instance, so the untyped evaluation below is called.
            Object result = ElneroLAF.GroovyEnabledResource.this.getGroovyResult(value);
            if (result != null) {
                if (result instanceof Font) {
                    final Font temp = (Font) result;
                    final int fontStyle = temp.getStyle();
                    final String style;
                    // Only the exact style values map to a single word; BOLD|ITALIC, like any
                    // other combination, falls to "BoldItalic".
                    if (fontStyle == Font.BOLD) {
                        style = "Bold";
                    } else if (fontStyle == Font.ITALIC) {
                        style = "Italic";
                    } else if (fontStyle == Font.PLAIN) {
                        style = "Plain";
                    } else {
                        style = "BoldItalic";
                    }
                    // For example, a bold 12-point Dialog font becomes "Dialog-Bold-12".
                    return temp.getFamily() + "-" + style + "-" + temp.getSize();
                } else if (result instanceof Color) {
                    final Color temp = (Color) result;
                    final int alpha = temp.getAlpha();
                    // The encoded text is upper-cased. When alpha is not 255, two hex digits of
                    // alpha are appended, so alpha 128 adds "80".
                    String tempValue = ColorUtilities.encode(temp).toUpperCase();

                    if (alpha != 255) { // add alpha values if they exist
                        tempValue += String.format("%02X", alpha).toUpperCase();
                    }
                    if ("true".equalsIgnoreCase(getString("1-debug-pink"))) {
                        tempValue = getPinkColor(tempValue);
                    }
                    return tempValue;
                } else {
                    // Non-font, non-color results are stringified and then pass through the color
                    // check below.
                    value = result.toString();
                }
            }

            //if the raw value is a color and debug pink is on, set value to pink color
            if (ElneroLAF.isColor(value) && "true".equalsIgnoreCase(getString("1-debug-pink"))) {
                value = getPinkColor(value);
            }

            return value;
        }

        /**
         * Parses the text, applies the same red/blue remap and green zeroing as getColor, and
         * encodes the result back to text, keeping a non-opaque alpha as two trailing hex digits.
         */
        private String getPinkColor(String value) {
            Color resultsColor = parseColor(value);
            int red = 155 * resultsColor.getRed() / 255 + 100;
            int blue = 155 * resultsColor.getBlue() / 255 + 100;
            resultsColor = new Color(red, 0, blue, resultsColor.getAlpha());//get pink
            final int alpha = resultsColor.getAlpha();
            String tempValue = ColorUtilities.encode(resultsColor).toUpperCase();

            if (alpha != 255) { // add alpha values if they exist
                tempValue += String.format("%02X", alpha).toUpperCase();
            }
            return tempValue;
        }

        @Override
        public String getCompiledString(String key) {
            // Nothing is memoized here; Cached stores compiled strings.
            return getGroovyValue(key);
        }

        /**
         * A null or mistyped script result returns null, with a warning for the mistyped case, so
         * that callers fall back to plain parsing.
         */
        private <T extends Object> T getGroovyResult(String strValue, Class<T> type) {
            Object value = null;
            Object groovyObj = getGroovyResult(strValue);
            if (groovyObj != null) {
                if (type.isAssignableFrom(groovyObj.getClass())) {
                    value = groovyObj;
                } else {
                    String msg = String.format("Groovy result is not of type %s: %s (%s)", type, groovyObj, groovyObj.getClass());
                    ElneroLAF.LOGGER.warning(msg);
                }
            }

            return (T) value;
        }

        /**
         * Only text wrapped in '[' and ']' is a script, and the inner text is evaluated. A new
         * class loader and shell are built for every evaluation. Exceptions thrown by the script
         * are not caught here.
         */
        private Object getGroovyResult(String value) {
            Object obj = null;
            if (value != null && value.startsWith("[") && value.endsWith("]")) {
                String script = value.substring(1, value.length() - 1);
                // "bundle" is bound to the global default, not to this instance, so nested lookups
                // go through the whole chain with its caching and fallbacks.
                Binding binding = new Binding(Collections.singletonMap("bundle", ElneroLAF.getDefault()));
                ImportCustomizer importCustomizer = new ImportCustomizer();
                // Star imports let scripts name Color, Font, JLabel and the local utility classes
                // without package prefixes.
                importCustomizer.addStarImports("java.awt", "javax.swing", "com.dalnono.elnero.util", "com.dalnono.elnero.util.ui.laf");
                final CompilerConfiguration compilerConfig = new CompilerConfiguration();
                compilerConfig.addCompilationCustomizers(importCustomizer);
                // Classes that scripts refer to are resolved through the class loader registered
                // in Lookup.
                final ClassLoader classLoader = Lookup.getDefault().lookup(ClassLoader.class);
                final GroovyClassLoader gcl = new GroovyClassLoader(classLoader, compilerConfig);
                final GroovyShell shell = new GroovyShell(gcl, binding, compilerConfig);

                final StringBuilder sb = new StringBuilder();
                // Prelude helpers, so that "[getColor('a').darker()]" calls bundle.getColor('a').
                sb.append("def getString(p) {bundle.getString(p)}\n");
                sb.append("def getColor(p) {bundle.getColor(p)}\n");
                sb.append("def getFont(p) {bundle.getFont(p)}\n");
                sb.append("def getInt(p) {bundle.getInt(p)}\n");
                sb.append("def getFloat(p) {bundle.getFloat(p)}\n");
                sb.append(script);

                // The value of the script's last expression becomes the result.
                obj = shell.evaluate(sb.toString());
            }
            return obj;
        }
    }

    /**
     * Caches values.
     */
    protected static class Cached extends ElneroLAF {
        /**
         * Every call is forwarded here; the three maps below only memoize results.
         */
        private final ElneroLAF _delegate;

        /**
         * One slot per key for all typed lookups. Reading a key as a different type replaces what
         * is stored, because the instanceof checks treat it as a miss.
         */
        private final Map<String, Object> _cache = new HashMap();
        private final Map<String, String> _compiledCache = new HashMap();
        private final Map<String, Font> _scaledFontCache = new HashMap<String, Font>();

        public Cached(ElneroLAF delegate) {
            _delegate = delegate;
        }

        @Override
        public Set<String> getKeys() {
            return _delegate.getKeys();
        }

        @Override
        public String getRawString(String key) {
            return _delegate.getRawString(key);
        }

        /**
         * Changing any key that contains "debug-pink" flushes every cache, because the pink flag
         * affects every color. Other keys clear only themselves and their dependents.
         */
        @Override
        public void setRawString(String key, String value) {
            _delegate.setRawString(key, value);
            //test if the pink color has been turned on / off or it's any other toggle
            if (key.contains("debug-pink")) {
                _cache.clear();
                _compiledCache.clear();
                _scaledFontCache.clear();
            } else {
                //remove key and all other keys dependent on this key
                removeAllDependent(key);
            }
        }

        /**
         * Remove the cache for the key and, repeatedly, any other cache entries
         * whose raw value mentions a key that was just removed.
         */
        private void removeAllDependent(String key) {
            // Matching is by substring on raw text. For example, if b is "[getColor('x.bg')]" and
            // c is "[getColor('b.key')]" where b.key is b's key, setting x.bg removes b in the
            // first pass and c in the second. The loop stops after a pass that removes nothing.
            Set<String> removed;
            Set<String> lastRemoved = new HashSet<String>();
            lastRemoved.add(key);
            _cache.remove(key);
            _compiledCache.remove(key);
            _scaledFontCache.remove(key);

            do {
                removed = new HashSet<String>();
                // Removal goes through the iterator because the map is being walked.
                for (Iterator<Map.Entry<String, Object>> itr = _cache.entrySet().iterator(); itr.hasNext();) {
                    Map.Entry<String, Object> entry = itr.next();
                    String entryKey = entry.getKey();
                    // Each raw value is read through the delegate again; a key missing from the
                    // bundle is treated as having no raw text.
                    String entryScript = getRawStringOrNull(entryKey);
                    for (String script : lastRemoved) {
                        if (entryScript != null && entryScript.contains(script)) {
                            itr.remove();
                            _compiledCache.remove(entryKey);
                            _scaledFontCache.remove(entryKey);
                            removed.add(entryKey);
                            break;
                        }
                    }
                }
                // Scans the compiled cache as well, since a key may have been read only through
                // getCompiledString.
                for (Iterator<String> citr = _compiledCache.keySet().iterator(); citr.hasNext();) {
                    String entryKey = citr.next();
                    String entryScript = getRawStringOrNull(entryKey);
                    for (String script : lastRemoved) {
                        if (entryScript != null && entryScript.contains(script)) {
                            citr.remove();
                            _cache.remove(entryKey);
                            _scaledFontCache.remove(entryKey);
                            removed.add(entryKey);
                            break;
                        }
                    }
                }
                lastRemoved = removed;
            } while (!removed.isEmpty());
        }

        private String getRawStringOrNull(String key) {
            try {
                return getRawString(key);
            } catch (MissingResourceException ex) {
                return null;
            }
        }

        @Override
        public void reset() {
            _delegate.reset();
            _cache.clear();
            _compiledCache.clear();
            _scaledFontCache.clear();
        }

        /**
         * Clears every cache, not just the given key, since other cached values may derive from
         * it.
         */
        @Override
        public void reset(String key) {
            _delegate.reset(key);
            _cache.clear();
            _compiledCache.clear();
            _scaledFontCache.clear();
        }

        @Override
        public String getString(String key) {
            Object obj = get(key);
            if (!(obj instanceof String)) {
                // A cached value of another type or a missing value causes a fresh delegate read.
                // A null result is not stored, so the next call asks the delegate again.
                obj = _delegate.getString(key);
                put(obj, key);
            }

            // If the delegate also returns null, null is returned.
            return obj != null ? obj.toString() : null;
        }

        @Override
        public Color getColor(String key, boolean cache) {
            Object obj = get(key);
            if (!(obj instanceof Color)) {
                obj = _delegate.getColor(key, cache);
                // When cache is false, the delegate result is returned without being stored.
                if (cache) {
                    put(obj, key);
                }
            }

            return (Color) obj;
        }

        @Override
        public Font getFont(String key) {
            Object obj = get(key);
            if (!(obj instanceof Font)) {
                obj = _delegate.getFont(key);
                put(obj, key);
            }

            return (Font) obj;
        }

        @Override
        public Font getFontScaled(String key) {
            // A null result is stored but reads back as null, so missing scaled fonts are
            // requested from the delegate again on every call.
            Font font = _scaledFontCache.get(key);
            if (font == null) {
                font = _delegate.getFontScaled(key);
                _scaledFontCache.put(key, font);
            }
            return font;
        }

        @Override
        public Integer getInt(String key) {
            Object obj = get(key);
            if (!(obj instanceof Integer)) {
                obj = _delegate.getInt(key);
                put(obj, key);
            }

            return (Integer) obj;
        }

        @Override
        public Float getFloat(String key) {
            Object obj = get(key);
            if (!(obj instanceof Float)) {
                obj = _delegate.getFloat(key);
                put(obj, key);
            }

            return (Float) obj;
        }

        private Object get(String key) {
            return _cache.get(key);
        }

        /**
         * Ignoring null keeps unresolved keys from filling the map with empty entries.
         */
        private void put(Object obj, String key) {
            if (obj != null) {
                _cache.put(key, obj);
            }
        }

        @Override
        public String getCompiledString(String key) {
            // As with scaled fonts, a null compiled result is recomputed on every call.
            String compiled = _compiledCache.get(key);
            if (compiled == null) {
                compiled = _delegate.getCompiledString(key);
                _compiledCache.put(key, compiled);
            }
            return compiled;
        }
    }
}
