/*
 * Static helpers that read and change attachments held in properties of type Attachments on a
 * PropertyBag or ElneroEntity, copy added files into the shared FileStore, and export stored files
 * back to disk. Adding goes through createAttachment and then attach, which builds a new
 * Attachments from the current value, appends to it and writes it back on the Swing event thread.
 * The single-attachment path also writes a "base64" String property on entities whose attachment
 * source is a file: URI. Export copies FileStore files into a folder after a containment check and
 * an overwrite prompt. Lookups match the property type exactly against Attachments.class.
 */
package com.dalnono.elnero.typing.editing;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.PropertyBag;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.FileStore;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.GridLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;

public class AttachmentUtils {
    
    /**
     * Returns every descriptor whose type is exactly Attachments, in the bag's property order, or
     * an empty list if there are none.
     */
    public static List<PropertyDescriptor> getPropertyDescriptors(PropertyBag propertyBag) {
        List<PropertyDescriptor> pds = new ArrayList();
        for (PropertyDescriptor pd : propertyBag.getProperties()) {
            if (Attachments.class.equals(pd.getType())) {
                pds.add(pd);
            }
        }
        
        return pds;
    }
    
    /**
     * Flattens the values of all Attachments properties into one list, property by property; a
     * property with a null value adds nothing.
     */
    public static List<Attachment> getAllAttachments(PropertyBag propertyBag) {
        List<Attachment> attachments = new ArrayList();
        List<PropertyDescriptor> pds = getPropertyDescriptors(propertyBag);
        for (PropertyDescriptor pd : pds) {
            Attachments atts = (Attachments)propertyBag.getValue(pd);
            if(atts != null) {
                for (Attachment att : atts) {
                    attachments.add(att);
                }
            }
        }
        return attachments;
    }
    
    /**
     * Uses the entity's non-blank image expression as a property name. Only when that property
     * exists and has type Attachments does it return the primary image of its value; in every
     * other case it returns null.
     */
    public static Attachment getEntityImageAttachment(ElneroEntity entity) {
        Attachment att = null;
        PropertyDescriptor imgProp = entity.getNonBlankImageExpression()
                .map(imgExpr -> entity.getProperties().get(imgExpr))
                .orElse(null);
        if (imgProp != null && Attachments.class.equals(imgProp.getType())) {
            final Attachments atts = (Attachments) entity.getValue(imgProp);
            if (atts != null) {
                att = atts.getPrimaryImage();
            }
        }

        return att;
    }

    /**
     * Finds the first Attachments property that holds an attachment equal to the given one. It
     * writes back a new Attachments built from that value with the attachment as primary image,
     * then points the image expression at the property name. If no attachment matches, nothing
     * changes.
     */
    public static void setAttachmentAsEntityImage(final ElneroEntity entity, Attachment attachment) {
        for (final PropertyDescriptor pd : entity.getProperties()) {
            if (Attachments.class.equals(pd.getType())) {
                Attachments atts = (Attachments) entity.getValue(pd);
                if (atts != null) {
                    for (Attachment att : atts) {
                        if (att.equals(attachment)) {
                            // Building a new instance leaves the value being iterated untouched,
                            // and the method returns straight after the write.
                            atts = new Attachments(atts);
                            atts.setPrimaryImage(att);

                            entity.setValue(pd, atts);
                            entity.setImageExpression(pd.getName());

                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes from the property set each Attachments descriptor whose value is null, using the
     * iterator so the scan can go on; descriptors with an empty but non-null value stay.
     */
    public static void removeEmptyAttachmentRootNode(PropertyBag propertyBag){
        Iterator<PropertyDescriptor> iterator = propertyBag.getProperties().iterator();
        while (iterator.hasNext()){
            PropertyDescriptor pd = iterator.next();
            if (Attachments.class.equals(pd.getType())) {
                Attachments atts = (Attachments) propertyBag.getValue(pd);
                if (atts == null) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Sums the sizes of the non-null Attachments values, giving the same count as
     * getAllAttachments(...).size() without building the list.
     */
    public static int getAttachmentCount(PropertyBag propertyBag) {
        int count = 0;
        List<PropertyDescriptor> pds = getPropertyDescriptors(propertyBag);
        for (PropertyDescriptor pd : pds) {
            Attachments atts = (Attachments)propertyBag.getValue(pd);
            if(atts != null) {
                count += atts.size();
            }
        }
        return count;
    }

    /**
     * Adds up the FileStore size of every attachment into an int.
     */
    public static int getAttachmentsSize(PropertyBag propertyBag) {
        int size = 0;

        List<Attachment> atts = getAllAttachments(propertyBag);
        for (Attachment att : atts) {
            size += FileStore.getDefault().getSize(att.getId());
        }

        return size;
    }

    /**
     * Pairs files and sources by index, so sources must have at least as many entries as files.
     * Files that yield no attachment (directories or failed store adds) are dropped, so the result
     * can be shorter than the input and its indexes no longer line up with it.
     */
    public static List<Attachment> createAttachments(List<File> files, List<FastURL> sources) {
        List<Attachment> newAtts = new ArrayList<>(files.size());
        for (int i = 0; i < files.size(); i++) {
            Attachment att = createAttachment(files.get(i), sources.get(i));
            if(att != null){
                newAtts.add(att);
            }
        }
        
        return newAtts;
    }
    
    /**
     * Copies a non-directory file into the FileStore and wraps the returned id with its source. It
     * returns null for a directory, or when the store add throws IOException, which is printed and
     * not rethrown.
     */
    public static Attachment createAttachment(File file, FastURL source){
        Attachment att = null;
        if (!file.isDirectory()) {
            try {
                int id = FileStore.getDefault().add(file);
                att = new Attachment(id, source);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return att;
    }

    /**
     * Appends all the new attachments in one write. Unlike the single-attachment overload, this
     * one never writes the base64 property.
     */
    public static void attach(final PropertyBag propertyBag, final PropertyDescriptor pd, final List<Attachment> newAtts) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Attachments atts = getCopyOrCreateAttachments(propertyBag, pd);
                for (Attachment att : newAtts) {
                    atts.add(att);
                }
                propertyBag.setValue(pd, atts);
            }
        };
        // Runs at once on the event thread and otherwise queues the work, so a caller on another
        // thread sees the value not yet updated when this returns.
        if(SwingUtilities.isEventDispatchThread()){
            runnable.run();
        }
        else{
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Appends one attachment. When the bag is an ElneroEntity and the attachment is non-null, it
     * also tries to fill the base64 property, without forcing an overwrite.
     */
    public static void attach(final PropertyBag propertyBag, final PropertyDescriptor pd, final Attachment att) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Attachments atts = getCopyOrCreateAttachments(propertyBag, pd);
                atts.add(att);
                propertyBag.setValue(pd, atts);
                if (propertyBag instanceof ElneroEntity && att != null) {
                    setAttachmentAsBase64Prop((ElneroEntity)propertyBag, false, att);
                }
            }
        };
        if(SwingUtilities.isEventDispatchThread()){
            runnable.run();
        }
        else{
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Handles only attachments whose source string starts with "file:", turning it into a File
     * through its URI; other or null sources return false. A file too large to encode leads to the
     * warning dialog. IO and URI errors are logged and give false.
     */
    public static boolean setAttachmentAsBase64Prop(ElneroEntity entity, boolean forceAdd, Attachment att) {
        boolean success = false;
        try {
            FastURL src = att.getSource();
            String source = src != null ? src.toString() : null;

            if (source != null && source.startsWith("file:")) {

                File file = new File(new URI(source));

                List<String> attachFilesBase64Empty = new ArrayList<>();
                success = addBase64PropToDropOrAttachFile(entity, forceAdd, file, attachFilesBase64Empty);

                if (!attachFilesBase64Empty.isEmpty()) {
                    showEmptyBase64EntityPropsCreated(attachFilesBase64Empty);
                }
            }
        } catch (IOException | URISyntaxException ex) {
            NormalException.logStackTrace(ex);
        }
        return success;
    }

    
    //<editor-fold defaultstate="collapsed" desc="Drag Drop File to Base64 Entity Property">

    public static boolean addBase64PropToDropOrAttachFile(ElneroEntity entity, boolean forceAdd, File file, List<String> dropFilesBase64Empty) throws IOException {
        // Writes the "base64" String property from the file's bytes when forceAdd is set or the
        // current value is absent, null or an empty String. A non-String value or a non-empty
        // String is kept, and the method returns false. Names of files too big to encode are
        // appended to dropFilesBase64Empty for the caller to report. It returns true whenever the
        // property was written, including the empty-value case.
        boolean success = false;
        PropertyDescriptor base64Descriptor = entity.getProperties().get("base64");

        boolean add = forceAdd; //callers may force the base64 property to be (re)written
        if (!add) {
            if (base64Descriptor == null) {
                add = true;
            } else {
                Object value = entity.getValue(base64Descriptor);
                if (value == null) {
                    add = true;
                } else if (value instanceof String) {
                    String stringValue = (String) value;
                    if (StringUtilities.isNullOrEmpty(stringValue)) {
                        add = true;
                    }
                }
            }
        }

        if (add) {
            // Files below 1048576 bytes are read whole and encoded. A 2,000,000-byte file, for
            // example, goes to the else branch, gets an empty value and has its name recorded.
            if (file.length() < 1048576L) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                String encodedBase64 = Base64.getEncoder().encodeToString(bytes);
                if (ImageUtils.isPossibleBase64Image(encodedBase64)) {
                    //base64 image ------------------------------------------------------------------------------------------------------------------------------
                    String displayName = "Base64 image";
                    //If there is an existing base64 property, we'll overwrite the base64 value and displayName
                    if (base64Descriptor != null) {
                        // An existing descriptor is reused and only relabelled, so the property
                        // keeps its name and place.
                        base64Descriptor.setDisplayName(displayName);
                    } else {
                        base64Descriptor = new DisplayDescriptor(String.class, "base64", displayName);
                        entity.addProperty(base64Descriptor);
                    }
                    entity.setValue(base64Descriptor, encodedBase64);

                    // The property becomes the entity image only when the estimated data size is
                    // also under the limit and the raw bytes are displayable. Otherwise the value
                    // is stored but the image expression is left as it was.
                    int dataLength = ImageUtils.getSizeInBytesEstimate(encodedBase64, true);
                    if (dataLength < 1048576 && ImageUtils.canDisplayBase64Image(bytes)) {
                        entity.setImageExpression(base64Descriptor.getName());
                    }
                } else {
                    //Non image base64 (e.g. PDF or text file)  ------------------------------------------------------------------------------------------------
                    String displayName = "Base64 encoded";
                    //If there is an existing base64 property, we'll overwrite the base64 value and displayName
                    if (base64Descriptor != null) {
                        base64Descriptor.setDisplayName(displayName);
                    } else {
                        base64Descriptor = new DisplayDescriptor(String.class, "base64", displayName);
                        entity.addProperty(base64Descriptor);
                    }
                    entity.setValue(base64Descriptor, encodedBase64);
                }
            } else {
                //Base64 > formatMaxFileDropMB()   -----------------------------------------------------------------------------------------------------------
                String displayName = "Base64 empty: file > " + formatMaxFileDropMB();
                //If there is an existing base64 property, we'll overwrite the base64 value and displayName
                if (base64Descriptor != null) {
                    base64Descriptor.setDisplayName(displayName);
                } else {
                    base64Descriptor = new DisplayDescriptor(String.class, "base64", displayName);
                    entity.addProperty(base64Descriptor);
                }
                entity.setValue(base64Descriptor, "");
                // Only this branch adds to the list that later triggers
                // showEmptyBase64EntityPropsCreated.
                dropFilesBase64Empty.add(file.getName());
            }

            success = true;
        }

        return success;
    }
    
    /**
     * Builds a one-column warning panel with three header lines, one line per file name (blank for
     * an empty name) and a closing spacer, which is why the grid has size plus 4 rows. The dialog
     * is shown on the event thread, either directly or queued.
     */
    public static void showEmptyBase64EntityPropsCreated(List<String> dropFilesBase64Empty) {
        int extraRows = 4;
        JPanel panel = new JPanel (new GridLayout(dropFilesBase64Empty.size()+extraRows,1));
        panel.add(new JLabel("The following files are > "+formatMaxFileDropMB()));
        panel.add(new JLabel("An empty \"base64\" entity property has been set."));
        panel.add(new JLabel(""));

        for (String s : dropFilesBase64Empty) {
            JLabel emptyPropEntities = new JLabel(String.format("   - %s",s));
            if (s != null && s.isEmpty()) {
                emptyPropEntities = new JLabel("");
            }
            panel.add(emptyPropEntities);
        }
        panel.add(new JLabel(" "));

        Runnable runnable = () -> {
            NotifyDescriptor nd = new NotifyDescriptor(panel,
                    "Empty \"base64\" entity properties", //title
                    NotifyDescriptor.DEFAULT_OPTION,            //option type
                    NotifyDescriptor.WARNING_MESSAGE,           //message type
                    new Object[]{NotifyDescriptor.OK_OPTION,},    //options
                    NotifyDescriptor.OK_OPTION);                //default option

            DialogDisplayer.getDefault().notify(nd);
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
    //</editor-fold>
    
    private static String formatMaxFileDropMB() {
        // The same 1048576-byte limit used by the encoding checks, formatted for display in
        // labels.
        return StringUtilities.bytesToString(1048576L);
    }
    
    /**
     * Attaches only when at least one attachment was created, so a list of nothing but directories
     * leaves the property untouched.
     */
    public static void attachFiles(PropertyBag propertyBag, PropertyDescriptor pd, List<File> files, List<FastURL> sources) {
        List<Attachment> atts = AttachmentUtils.createAttachments(files, sources);
        if(atts != null && !atts.isEmpty()){
            attach(propertyBag, pd, atts);
        }
    }
    
    /**
     * Goes through the single-attachment attach, so the base64 property may also be written.
     */
    public static void attachFile(PropertyBag propertyBag, PropertyDescriptor pd, File file, FastURL source) {
        Attachment att = AttachmentUtils.createAttachment(file, source);
        if(att != null){
            attach(propertyBag, pd, att);
        }
    }

    /**
     * Sums the FileStore sizes of the attachments as a long.
     */
    public static long getSize(List<Attachment> atts) {
        long size = 0;
        for (Attachment att : atts) {
            size += getSize(att);
        }
        
        return size;
    }
    
    public static long getSize(Attachment att) {
        return FileStore.getDefault().getSize(att.getId());
    }

    /**
     * Appends a separator to the path if it lacks one, so each file name lands inside the folder.
     * Returns how many attachments were actually written; declined overwrites and failures are not
     * counted.
     */
    public static int export(String path, List<Attachment> atts) {
        int savedCount = 0;
        for (Attachment att : atts) {
            if (!path.endsWith(File.separator)) {
                path = path + File.separator;
            }
            if (export(path, att)) {
                savedCount++;
            }
        }

        return savedCount;
    }
    
    /**
     * Copies one stored file to the path plus the attachment's file name. For "/tmp/out/" and
     * "a.png", the target is "/tmp/out/a.png", checked against the folder "/tmp/out". A name that
     * resolves outside that folder, such as "../a.png", becomes an IOException and an error
     * dialog. Any FileNotFoundException is reported as a corrupt file store. Returns true only
     * after a copy.
     */
    public static boolean export(String path, Attachment att){
        boolean success = false;
        try {
            File attFile = FileStore.getDefault().get(att.getId());
            File baseDir = getExportFolder(path);
            path += att.getFileName();
            File destFile = new File(path);
            if (!isInsideFolder(baseDir, destFile)) {
                throw new IOException("Invalid attachment file name: " + att.getFileName());
            }
            // A declined overwrite returns false without any message.
            if (checkFileOverwrite(destFile)) {
                FileUtilities.copyFile(attFile, destFile);
                success = true;
            }
        } catch (FileNotFoundException ex) {
            NotifyDescriptor.Message msg;
            msg = new NotifyDescriptor.Message("Could not export " + att.getFileName() + ". The internal file store is corrupt.", NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
        } catch (IOException ex) {
            showCouldNotSave(ex, att.getFileName());
        }
        return success;
    }
    
    /**
     * Picks the folder the target must stay in. That is the current directory for an empty path,
     * the path itself when it ends with a separator or "/", and otherwise the parent of its
     * absolute form, or the path when it has no parent.
     */
    private static File getExportFolder(String path) {
        if (path.isEmpty()) {
            return new File(".");
        }
        if (path.endsWith(File.separator) || path.endsWith("/")) {
            return new File(path);
        }
        File parent = new File(path).getAbsoluteFile().getParentFile();
        return parent != null ? parent : new File(path);
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved before the check.
     * The file must be strictly below the folder and not the folder itself, which rules out an
     * empty file name.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        Path base = folder.getCanonicalFile().toPath();
        Path target = file.getCanonicalFile().toPath();
        return target.startsWith(base) && !target.equals(base);
    }

    private static void showCouldNotSave(IOException ex, String filename) {
        NotifyDescriptor.Message msg =
            new NotifyDescriptor.Message(
                "Could not export " + filename + ".\n " + ex.getLocalizedMessage(),
                NotifyDescriptor.ERROR_MESSAGE);
        DialogDisplayer.getDefault().notify(msg);
    }

    /**
     * Asks before replacing an existing file; returns true for a new file or when OK is chosen.
     */
    private static boolean checkFileOverwrite(File file) {
        if (file.exists()) {
            NotifyDescriptor.Confirmation conf =
                new NotifyDescriptor.Confirmation(
                    "The file " + file.getName() + " exists. Do you want to overwrite it?",
                    "File Exists",
                    NotifyDescriptor.OK_CANCEL_OPTION);
            return DialogDisplayer.getDefault().notify(conf) == NotifyDescriptor.OK_OPTION;
        }
        return true;
    }
    
    /**
     * Returns true as soon as any property has type exactly Attachments.
     */
    public static boolean hasAttachmentsProperty(PropertyBag propertyBag) {
        for (PropertyDescriptor pd : propertyBag.getProperties()) {
            if (Attachments.class.equals(pd.getType())) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Always adds a new descriptor with the fixed name, even when an Attachments property already
     * exists; getOrCreateAttachmentsProperty reuses the first existing one instead.
     */
    public static PropertyDescriptor addAttachmentsProperty(PropertyBag propertyBag) {
        PropertyDescriptor attsPd = new DisplayDescriptor(Attachments.class, "property.atts31415237681098", "Attachments");
        propertyBag.addProperty(attsPd);
        return attsPd;
    }
    
    /**
     * Returns the first Attachments descriptor in property order and adds a new one with the fixed
     * name only when there is none.
     */
    public static PropertyDescriptor getOrCreateAttachmentsProperty(PropertyBag propertyBag) {
        PropertyDescriptor attsPd = null;
        for (PropertyDescriptor pd : propertyBag.getProperties()) {
            if (Attachments.class.equals(pd.getType())) {
                attsPd = pd;
                break;
            }
        }
        if(attsPd == null) {
            attsPd = new DisplayDescriptor(Attachments.class, "property.atts31415237681098", "Attachments");
            propertyBag.addProperty(attsPd);
        }
        return attsPd;
    }

    /**
     * Returns a new Attachments, empty when the stored value is null and otherwise built from that
     * value, so callers can change it and write it back with setValue instead of changing the
     * stored instance.
     */
    public static Attachments getCopyOrCreateAttachments(PropertyBag propertyBag, PropertyDescriptor pd) {
        Attachments atts = (Attachments)propertyBag.getValue(pd);

        if(atts == null) {
            atts = new Attachments();
        }
        else {
            atts = new Attachments(atts);
        }
        
        return atts;
    }
    
    /**
     * Keeps the attachments whose file name FileUtilities classifies as "Image"; attachments with
     * a null name are skipped.
     */
    public static List<Attachment> getImageAttachments(PropertyBag propertyBag) {
        List<Attachment> atts = getAllAttachments(propertyBag);
        List<Attachment> attachments = new ArrayList<>();
        for (Attachment att : atts) {
            String fileName = att.getFileName();
            if (fileName != null && "Image".equals(FileUtilities.getFileType(fileName))) {
                attachments.add(att);
            }
        }
        
        return attachments;
    }
}
