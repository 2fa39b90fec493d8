/*
 * Writes entries as plain files into a backup directory instead of a zip. Each entry goes to
 * backupDirectory/name, and its folder is created first. The BackupInterrupt is checked before
 * every write, including the version entry written by the constructor, so a backup can be stopped
 * between entries. A repeated name is written only once.
 */
package com.dalnono.elnero.archive.mtz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ElneroBackupWriter implements ElneroWriter {

    private final File backupDirectory;
    /**
     * Asked before each write; it stops the backup by throwing BackupInterruptedException.
     */
    private final BackupInterrupt interrupt;
    private final Set<String> _entries = new HashSet<String>();

    public ElneroBackupWriter(File backupDirectory, MtzVersion version, BackupInterrupt interrupt) throws IOException {
        this.backupDirectory = backupDirectory;
        this.interrupt = interrupt;
        writeVersion(version);
    }

    @Override
    public <T> void write(Entry<T> entry) throws BackupInterruptedException, IOException {
        interrupt.checkInterrupted();
        String name = entry.getName();
        if(!_entries.contains(name)) {
            writeToFile(entry);
            _entries.add(name);
        }
    }

    @Override
    public void close() throws IOException {
        //No op.
    }

    /**
     * An existing file at the target path is overwritten, and the try-with-resources block closes
     * the stream even if write throws.
     */
    private <T> void writeToFile(Entry<T> entry) throws IOException {
        File folder = new File(backupDirectory, entry.getFolder());
        folder.mkdirs();
        try (FileOutputStream fos = new FileOutputStream(new File(backupDirectory, entry.getName()))) {
            entry.write(entry.getData(), fos);
        }
    }

    private void writeVersion(MtzVersion version) throws IOException {
        write(new MtzVersionEntry(version));
    }

    public interface BackupInterrupt {
        void checkInterrupted() throws BackupInterruptedException;
    }

    /**
     * Extends IOException so it passes through the IOException-only signatures of ElneroWriter and
     * writeToFile unchanged.
     */
    public static class BackupInterruptedException extends IOException {

    }

}
