/*
 * Finds graph backups in the graph store cache directory, where each entry name is a graph id
 * whose folder may hold a backup.json. Each file is read with Gson into a BackupMetadata, and the
 * result is kept in a static cache. BackupMetadata.writeToFile uses getBackupFile too, so reading
 * and writing agree on the path cacheDir/graphID/backup.json.
 */
package com.elnero.recovery.ui;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalnono.elnero.graph.store.GraphStoreCache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/*
 *
 * Class implementing utility methods for recovering graphs.
 * 
 */
public class RecoveryUtility {
    
    private static final Logger LOG = Logger.getLogger(RecoveryUtility.class.getName());
    private static final String METADATA_FILE = "backup.json";
    
    /**
     * Null until the first listBackups call; a refresh replaces the whole list instead of changing
     * it.
     */
    private static List<BackupMetadata> backupsCache;

    public static List<BackupMetadata> listBackups(final boolean refreshCache) {
        if (refreshCache || backupsCache == null) {
           backupsCache = fetchBackups();
        }
        // Read-only view of the current list; a view taken before a refresh keeps showing the old
        // list.
        return Collections.unmodifiableList(backupsCache);
    }
    
    private static List<BackupMetadata> fetchBackups() {
        // Entries with no backup.json, including plain files, are dropped by the isFile filter
        // below.
        final String[] backupsList = GraphStoreCache.get().list();

        final List<BackupMetadata> metadataList = Arrays.stream(backupsList)
                .map(RecoveryUtility::getBackupFile)
                .filter(File::isFile)
                .map(metadataFile -> {
                    try {
                        // A file that cannot be read or parsed is logged and turned into null, and
                        // the nonNull filter removes it, so one bad file does not hide the other
                        // backups.
                        return readFromFile(metadataFile);
                    } catch (IOException | JsonParseException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        return metadataList;
    }
    
    private static BackupMetadata readFromFile(File file) throws IOException {
        final byte[] allBytes = Files.readAllBytes(file.toPath());
        final String json = new String(allBytes, StandardCharsets.UTF_8);
        return fromJson(json);
    }
    
    private static BackupMetadata fromJson(final String json) throws IOException {
        final Gson gson = new Gson();
        
        // Gson skips transient fields, so the selection and recovery flags start false and no
        // listener support exists.
        return gson.fromJson(json, BackupMetadata.class);
    }
    
    /**
     * Package-private so BackupMetadata writes to the same path this class reads from.
     */
    static File getBackupFile(String graphIDString) {
        File graphBackupDir = new File(GraphStoreCache.get(), graphIDString);
        return new File(graphBackupDir, METADATA_FILE);
    }
}
