package com.dalnono.elnero.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.zip.GZIPInputStream;

import javax.swing.JTextArea;

import org.openide.util.Utilities;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class StringUtilities
{
    private static String _newline = System.getProperty("line.separator");
    public static final String NEW_LINE = _newline;
    
    private StringUtilities(){
    }
    
    public static String toString(InputStream inputStream) throws IOException{
        StringBuffer text = new StringBuffer();
        // Uses the platform default charset, and every line, including the last, ends with the
        // platform line separator.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                text.append(line).append(newLine());
            }
        } finally {
            if(reader != null)
                reader.close();
        }
        return text.toString();
    }
    
    /**
     * Reads the whole stream as text in the given character set, e.g. "UTF-8"; a null character
     * set means UTF-8.
     */
    public static String toString(InputStream inputStream, String charsetName) throws IOException{
        try (InputStream is = inputStream) {
            return new String(is.readAllBytes(), charsetName != null ? charsetName : "UTF-8");
        }
    }

    public static String capitalize(String str){
        if(isNullOrEmpty(str))
            return str;
        
        String start = str.substring(0, 1);
        return start.toUpperCase() + str.substring(1);
    }
    
    /**
     * Check if a value is null or an empty String.
     * @param val The value to check
     * @return True if the value is null or an empty String, false otherwise
     */
    public static boolean isNullString(Object val){
        if(val == null)
            return true;
        else if(val instanceof String)
            return ((String)val).length() == 0;
        else
            return false;
    }
    
    public static String toCommaList(String[] list){
        StringBuilder sb = new StringBuilder();
        if(list != null){
            for (String string : list) {
                // Compares by identity with the first element, so a later element that is the same
                // object as list[0] gets no comma while the builder is still empty, e.g. {"", ""}
                // gives ",".
                if (sb.length() > 0 || string != list[0])
                    sb.append(",");
                sb.append(string);
            }
        }
        return sb.toString();
    }
    
    public static String[] fromCommaList(String str){
        // Empty pieces in the middle are kept as "" but trailing ones are dropped by split, e.g.
        // "a,,b, " gives ["a", "", "b", ""] after trim. Null input throws.
        String[] list = str.split(",");
        for (int i = 0; i < list.length; i++) {
            list[i] = list[i].trim();
        }
        return list;
    }
    
    public static String newLine(){
        return _newline;
    }
    
    public static boolean areEqual(String a, String b){
        if(a != null)
            return a.equals(b);
        else if(b != null)
            return false;
        else
            return true;
    }
    
    /**
     * Unlike isNullOrEmpty, null counts as not empty here.
     */
    public static boolean isEmpty(String str){
        if(str == null)
            return false;
        
        return str.length() == 0;
    }
    
    public static boolean isNullOrEmpty(String str){
        return str == null || str.length() == 0;
    }
    
    /**
     * Tries the pattern first, then pattern1, pattern2 and so on, e.g. "Key" taken and "Key1"
     * taken gives "Key2".
     */
    public static String createUniqueString(Collection<String> existing, String pattern){
        int count = 1;
        String newKey = pattern;
        while(existing.contains(newKey)){
            newKey = pattern + count;
            count++;
        }
        return newKey;
    }
    
    public static String createRedPostfixHtmlString(String source, String postfix){
        // The source and postfix are inserted without HTML escaping.
        return "<html><body>" + source + " <font color=\"#FF0000\">" + postfix + "</font></body></html>";
    }

    /**
     * Byte count for display, e.g. 512 gives "512 bytes" and 1048576 gives "1 MB".
     */
    public static String bytesToString(long bytes){
        String[] units = {"KB", "MB", "GB", "TB"};
        if(bytes < 1024){
            return bytes + " bytes";
        }
        double value = bytes;
        int unit = -1;
        while(value >= 1024 && unit < units.length - 1){
            value /= 1024;
            unit++;
        }
        String number = value == Math.floor(value) ? String.valueOf((long) value) : String.format("%.1f", value);
        return number + " " + units[unit];
    }

    /**
     * Joins the items with commas; commas and backslashes inside items are escaped, so
     * listFromString gives back the same list.
     */
    public static String listToString(List<String> list){
        if(list.size() == 1 && list.get(0).isEmpty()){
            // one empty item would read back as an empty list: a lone closing backslash marks it
            return "\\";
        }
        StringBuilder sb = new StringBuilder();
        String separator = "";
        for(String item : list){
            sb.append(separator).append(item.replace("\\", "\\\\").replace(",", "\\,"));
            separator = ",";
        }
        return sb.toString();
    }

    public static List<String> listFromString(String str){
        LinkedList<String> list = new LinkedList<>();
        if(isNullOrEmpty(str)){
            return list;
        }
        StringBuilder item = new StringBuilder();
        for(int i = 0; i < str.length(); i++){
            char c = str.charAt(i);
            if(c == '\\'){
                if(i + 1 < str.length()){
                    item.append(str.charAt(++i));
                }
            }else if(c == ','){
                list.add(item.toString());
                item.setLength(0);
            }else{
                item.append(c);
            }
        }
        list.add(item.toString());
        return list;
    }

    /**
     * Breaks the text into lines that fit the width less the insets, joined by "<br>".
     */
    public static String getWrappedText(String text, FontMetrics fm, Insets insets, int width){
        StringBuilder sb = new StringBuilder();
        wrapTextInStringBuilder(sb, text, fm, insets, "<br>", width, Integer.MAX_VALUE);
        return sb.toString();
    }

    /**
     * Appends the text to sb, broken into lines that fit the width less the insets (at spaces
     * where possible, else inside a word), separated by br. Only as many lines as fit the height
     * less the insets are appended; a height of 0 or less (not yet laid out) or a width of 0 or
     * less appends the text unwrapped.
     */
    public static void wrapTextInStringBuilder(StringBuilder sb, String text, FontMetrics fm, Insets insets, String br, int width, int height){
        if(text == null){
            return;
        }
        int maxWidth = width - insets.left - insets.right;
        int maxHeight = height - insets.top - insets.bottom;
        if(maxWidth <= 0 || maxHeight <= 0){
            sb.append(text);
            return;
        }
        int maxLines = Math.max(1, maxHeight / Math.max(1, fm.getHeight()));
        int lines = 0;
        String rest = text;
        while(!rest.isEmpty() && lines < maxLines){
            int end = rest.length();
            while(end > 1 && fm.stringWidth(rest.substring(0, end)) > maxWidth){
                end--;
            }
            if(end < rest.length()){
                int space = rest.lastIndexOf(' ', end);
                if(space > 0){
                    end = space;
                }
            }
            if(lines > 0){
                sb.append(br);
            }
            sb.append(rest, 0, end);
            rest = rest.substring(end).trim();
            lines++;
        }
    }

    /**
     * Null-safe trim: null stays null.
     */
    public static String trim(String str){
        return str == null ? null : str.trim();
    }

    /**
     * Trims the value unless it is null or only whitespace, which is returned unchanged.
     */
    public static Object trimIfNotBlank(Object value){
        if(!(value instanceof String) || ((String) value).trim().isEmpty()){
            return value;
        }
        return ((String) value).trim();
    }

    /**
     * Null-safe; two nulls are equal.
     */
    public static boolean equalsIgnoreCase(String a, String b){
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Every whitespace-separated word starts with an upper case letter, the rest is lower case,
     * e.g. "hello WORLD" gives "Hello World".
     */
    public static String capitalizeFully(String str){
        if(isNullOrEmpty(str)){
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        boolean wordStart = true;
        for(char c : str.toCharArray()){
            if(Character.isWhitespace(c)){
                wordStart = true;
                sb.append(c);
            }else{
                sb.append(wordStart ? Character.toTitleCase(c) : Character.toLowerCase(c));
                wordStart = false;
            }
        }
        return sb.toString();
    }

    public static boolean startsWithUpper(String str){
        return !isNullOrEmpty(str) && Character.isUpperCase(str.charAt(0));
    }

    /**
     * Cuts the text to at most maxLength characters, ending it with "..." when cut.
     */
    public static String chomp(String str, int maxLength){
        return chomp(str, maxLength, "...");
    }

    public static String chomp(String str, int maxLength, String suffix){
        if(str == null || str.length() <= maxLength){
            return str;
        }
        return str.substring(0, Math.max(0, maxLength)) + suffix;
    }

    /**
     * Cuts each line to at most maxLength characters.
     */
    public static String chompLines(String str, int maxLength){
        return chompLines(str, maxLength, Integer.MAX_VALUE);
    }

    /**
     * Cuts each line to at most maxLength characters and keeps at most maxLines lines; the text
     * ends with "..." when lines were dropped.
     */
    public static String chompLines(String str, int maxLength, int maxLines){
        if(str == null){
            return null;
        }
        String[] lines = str.split("\n", -1);
        StringBuilder sb = new StringBuilder();
        int count = Math.min(lines.length, Math.max(0, maxLines));
        for(int i = 0; i < count; i++){
            if(i > 0){
                sb.append('\n');
            }
            sb.append(chomp(lines[i], maxLength));
        }
        if(count < lines.length){
            sb.append("...");
        }
        return sb.toString();
    }

    public static int countChars(String str, char[] chars){
        int count = 0;
        if(str != null){
            for(char c : str.toCharArray()){
                for(char x : chars){
                    if(c == x){
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    public static int countLetters(String str){
        int count = 0;
        if(str != null){
            for(char c : str.toCharArray()){
                if(Character.isLetter(c)){
                    count++;
                }
            }
        }
        return count;
    }

    public static int countNumbers(String str){
        int count = 0;
        if(str != null){
            for(char c : str.toCharArray()){
                if(Character.isDigit(c)){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Count with thousands separators, e.g. 12345 gives "12,345".
     */
    public static String countToString(long count){
        return NumberFormat.getIntegerInstance().format(count);
    }

    public static String escapeNewlines(String str){
        if(str == null){
            return null;
        }
        return str.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
    }

    public static String unescapeNewlines(String str){
        if(str == null){
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for(int i = 0; i < str.length(); i++){
            char c = str.charAt(i);
            if(c == '\\' && i + 1 < str.length()){
                char n = str.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            }else{
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Text that holds right-to-left characters is embedded right-to-left (RLE ... PDF), so it is
     * drawn in its own direction within left-to-right labels. Other text is returned unchanged.
     */
    public static String escapeRTLBidiText(String str){
        if(str == null){
            return null;
        }
        for(int i = 0; i < str.length(); i++){
            byte dir = Character.getDirectionality(str.charAt(i));
            if(dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC){
                return "\u202B" + str + "\u202C";
            }
        }
        return str;
    }

    /**
     * Decodes Base64 text holding gzip-compressed UTF-8 text.
     */
    public static String fromGzipBase64(String base64) throws IOException{
        if(base64 == null){
            return null;
        }
        byte[] zipped = Base64.decode(base64);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Approximate memory taken by the text (two bytes a character), e.g. "2 KB".
     */
    public static String getApproximateMemSize(String text){
        return bytesToString(text == null ? 0 : 2L * text.length());
    }

    /**
     * Short display text for Base64 data: its approximate decoded size.
     */
    public static String getBase64DisplayString(String base64){
        long bytes = base64 == null ? 0 : base64.length() * 3L / 4;
        return "Base64 data (" + bytesToString(bytes) + ")";
    }

    /**
     * The platform's text for the Ctrl (Command on macOS) shortcut with the key, e.g. "Ctrl+N".
     */
    public static String getCtrlShortcut(String key){
        return (Utilities.isMac() ? "Cmd+" : "Ctrl+") + key;
    }

    public static String getLongestWord(String str){
        String longest = "";
        if(str != null){
            for(String word : str.split("\\s+")){
                if(word.length() > longest.length()){
                    longest = word;
                }
            }
        }
        return longest;
    }

    public static double getStringWidth(Graphics g, String str){
        return g.getFontMetrics().getStringBounds(str, g).getWidth();
    }

    /**
     * Height of a line of text in the graphics' current font.
     */
    public static double getStringHeight(Graphics g){
        FontMetrics fm = g.getFontMetrics();
        return fm.getAscent() + fm.getDescent();
    }

    /**
     * Shortens the text with "..." until it fits the width. The text is returned as is when it
     * fits or the height leaves no room for a line.
     */
    public static String truncate(Graphics2D g, String text, double width, double height){
        if(text == null || getStringWidth(g, text) <= width || height <= 0){
            return text;
        }
        String cut = text;
        while(!cut.isEmpty() && getStringWidth(g, cut + "...") > width){
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "...";
    }

    /**
     * Number of lines the text takes when wrapped (at spaces) to the width less the insets.
     */
    public static int getWrappedLines(String text, FontMetrics fm, Insets insets, int width){
        if(text == null){
            return 0;
        }
        int maxWidth = Math.max(1, width - insets.left - insets.right);
        int lines = 0;
        for(String paragraph : text.split("\n", -1)){
            lines++;
            int lineWidth = 0;
            for(String word : paragraph.split(" ")){
                int w = fm.stringWidth(word + " ");
                if(lineWidth > 0 && lineWidth + w > maxWidth){
                    lines++;
                    lineWidth = 0;
                }
                lineWidth += w;
            }
        }
        return lines;
    }

    public static int getWrappedLines(JTextArea textArea, int width){
        return getWrappedLines(textArea.getText(), textArea.getFontMetrics(textArea.getFont()), textArea.getInsets(), width);
    }

    /**
     * Puts each bracketed level on its own lines, indented one step per level, e.g.
     * "a[b[c]]" with '[', ']' and two spaces.
     */
    public static String indent(String str, char open, char close, String step){
        if(str == null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int level = 0;
        for(char c : str.toCharArray()){
            if(c == open){
                level++;
                sb.append(c).append('\n').append(repeat(step, level));
            }else if(c == close){
                level = Math.max(0, level - 1);
                sb.append('\n').append(repeat(step, level)).append(c);
            }else if(c == '\n'){
                sb.append(c).append(repeat(step, level));
            }else{
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String repeat(String str, int count){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < count; i++){
            sb.append(str);
        }
        return sb.toString();
    }

    public static String keepOnlyAlphaNumeric(String str){
        return str == null ? null : str.replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * commons-lang3 escapeHtml4 leaves characters without a named entity as they are, where
     * commons-lang 2 escapeHtml wrote them as numeric entities; this converts the former output
     * to the latter.
     */
    public static String lang3EscapeHtml4ToLang2EscapeHtml(String str){
        if(str == null){
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for(int i = 0; i < str.length(); i++){
            char c = str.charAt(i);
            if(c > 0x7F){
                sb.append("&#").append((int) c).append(';');
            }else{
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomAlphabetic(int count){
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(count);
        for(int i = 0; i < count; i++){
            sb.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        return sb.toString();
    }

    /**
     * Each digit becomes its English word, e.g. "3com" gives "threecom".
     */
    public static String replaceDigitsWithWords(String str){
        if(str == null){
            return null;
        }
        String[] words = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
        StringBuilder sb = new StringBuilder();
        for(char c : str.toCharArray()){
            if(c >= '0' && c <= '9'){
                sb.append(words[c - '0']);
            }else{
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String toStringUnsignedLong(long value, int radix){
        return Long.toUnsignedString(value, radix);
    }

    /**
     * Obscures a stored secret (a saved password): AES under a fixed key with a random IV, as
     * Base64 without commas; basicDecrypt reverses it.
     */
    public static String basicEncrypt(String str) throws java.security.GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        javax.crypto.Cipher cipher = basicCipher(javax.crypto.Cipher.ENCRYPT_MODE, iv);
        byte[] sealed = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
        byte[] out = java.util.Arrays.copyOf(iv, 16 + sealed.length);
        System.arraycopy(sealed, 0, out, 16, sealed.length);
        return java.util.Base64.getEncoder().encodeToString(out);
    }

    public static String basicDecrypt(String str) throws java.security.GeneralSecurityException {
        byte[] in = java.util.Base64.getDecoder().decode(str);
        javax.crypto.Cipher cipher = basicCipher(javax.crypto.Cipher.DECRYPT_MODE, java.util.Arrays.copyOf(in, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static javax.crypto.Cipher basicCipher(int mode, byte[] iv) throws java.security.GeneralSecurityException {
        byte[] key = java.security.MessageDigest.getInstance("SHA-256").digest("elnero-basic".getBytes(StandardCharsets.UTF_8));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new javax.crypto.spec.SecretKeySpec(key, 0, 16, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
        return cipher;
    }
}
