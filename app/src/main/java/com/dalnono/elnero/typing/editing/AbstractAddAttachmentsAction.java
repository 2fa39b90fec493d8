/*
 * Lets the user pick files or URLs in a dialog and attaches them to entities on a background
 * thread while a progress component is shown. perform reads the dialog's result and hands it to
 * attachFiles or attachURLs. Each of those starts a worker that reports through a
 * ProgressController, checks for cancellation between items and passes each item to the abstract
 * attachFile overloads that subclasses supply. URLs are first downloaded into one temporary
 * directory that is emptied before each download. When the loop ends, the worker calls done on the
 * Swing event thread through onDone, and error dialogs are also shown on that thread.
 */
package com.dalnono.elnero.typing.editing;

import com.dalnono.elnero.typing.editing.controls.AttachPanelController;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;
import com.dalnono.elnero.util.ui.progress.ProgressController;
import com.dalnono.elnero.util.ui.progress.ProgressDescriptor;
import com.dalnono.elnero.util.ui.progress.ProgressDialogFactory;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;

public abstract class AbstractAddAttachmentsAction {

    /**
     * Attaches nothing unless the dialog closes with OK; an attachSource that matches neither
     * source constant is ignored.
     */
    public void perform(final List selectedEntities) {
        final AttachPanelController editor = new AttachPanelController();
        final EditDialogDescriptor dd = new EditDialogDescriptor("Attach File(s)/URL(s)", editor);
        if (DialogDisplayer.getDefault().notify(dd) == EditDialogDescriptor.OK_OPTION) {
            Object source = dd.getProperty("attachSource");
            if (AttachPanelController.SOURCE_FILES.equals(source)) {
                List<File> files = (List<File>) dd.getProperty("sourceFiles");
                attachFiles(selectedEntities, files);
            } else if (AttachPanelController.SOURCE_URLS.equals(source)) {
                List<FastURL> urls = (List<FastURL>) dd.getProperty("sourceURLs");
                attachURLs(selectedEntities, urls);
            }
        }
    }

    public void attachFiles(final List entities, final List<File> files) {
        ProgressDescriptor progress = ProgressDialogFactory.createProgressDialog("Attaching File(s)", true);
        final ProgressController controller = progress.getController();
        Component component = progress.getGUIComponent();

        Thread attacher = new Thread(new Runnable() {
            public void run() {
                // The total passed to start is entities times files, while the value reported
                // before each file is that file's zero-based index. The whole entity list goes to
                // attachFile in a single call per file.
                controller.start(entities.size() * files.size());
                int progress = 0;
                for (File file : files) {
                    if (controller.isCanceled()) {
                        break;
                    }
                    // With three files, the second pass reports "(2/3) Attaching b.txt" at
                    // progress 1, because the counter is incremented only after the message is
                    // built.
                    String msg = String.format("(%d/%d) Attaching %s", progress + 1, files.size(), file.getName());
                    controller.progress(msg, progress);
                    progress++;

                    try {
                        // The file's URI string becomes the FastURL. An IOException from the
                        // conversion or from attachFile shows an error for that file only, and the
                        // loop goes on to the next file.
                        attachFile(entities, file, new FastURL(file.toURI().toURL().toString()));
                    } catch (IOException ex) {
                        showError("Unable to attach " + file.getName());
                    }
                }
                controller.finish();
                onDone();
            }
        }, "Many-to-many File Attacher");
        // The worker starts before the progress component is made visible, so the work is already
        // under way when setVisible is called.
        attacher.start();

        component.setVisible(true);
    }

    /**
     * Each map key receives only its own file, so progress counts map entries. Entries are
     * processed in the map's iteration order.
     */
    public void attachFiles(final Map<Object, File> filesMap) {
        ProgressDescriptor progress = ProgressDialogFactory.createProgressDialog("Attaching File(s)", true);
        final ProgressController controller = progress.getController();
        Component component = progress.getGUIComponent();

        Thread attacher = new Thread(new Runnable() {
            public void run() {
                controller.start(filesMap.size());
                int progress = 0;
                for (Map.Entry<Object, File> entry : filesMap.entrySet()) {
                    Object entity = entry.getKey();
                    File file = entry.getValue();

                    // Cancellation is checked only before an entry, so an attach that has already
                    // started always runs to the end.
                    if (controller.isCanceled()) {
                        break;
                    }
                    String msg = String.format("(%d/%d) Attaching %s", progress + 1, filesMap.size(), file.getName());
                    controller.progress(msg, progress);
                    progress++;

                    try {
                        attachFile(entity, file, new FastURL(file.toURI().toURL().toString()));
                    } catch (IOException ex) {
                        showError("Unable to attach " + file.getName());
                    }
                }
                controller.finish();
                onDone();
            }
        }, "One-to-one File Attacher");
        attacher.start();

        component.setVisible(true);
    }

    /**
     * Called on the Swing event thread through onDone after a worker loop ends, whether it
     * finished or was canceled.
     */
    public abstract void done();

    /**
     * Both attachFile overloads run on the worker thread, not the event thread. An IOException
     * they throw is caught per item.
     */
    public abstract void attachFile(final List selection, final File file, FastURL url) throws IOException;

    public abstract void attachFile(final Object selection, final File file, FastURL url) throws IOException;

    protected void attachURLs(final List selectedEntities, final List<FastURL> urls) {
        ProgressDescriptor progress = ProgressDialogFactory.createProgressDialog("Attaching URL(s)", true);
        final ProgressController controller = progress.getController();
        Component component = progress.getGUIComponent();

        Thread attacher = new Thread(new Runnable() {
            public void run() {
                try {
                    // Each URL gets 100 progress units so that download fractions fit between
                    // items. For example, three URLs give 300, and the second URL at half download
                    // reports 150.
                    controller.start(urls.size() * 100);
                    int progress = 0;
                    // A single temporary directory serves every URL. If it cannot be created, the
                    // outer catch shows the exception message and nothing is attached.
                    File dir = FileUtilities.createTempDir("FromURL");
                    for (FastURL fastURL : urls) {
                        if (controller.isCanceled()) {
                            break;
                        }

                        String message = String.format("(%d/%d) Downloading %s", progress + 1, urls.size(),
                                fastURL.toString());
                        controller.progress(message, progress * 100);
                        // Clears the files left by the previous URL before this one is written.
                        FileUtilities.deleteContents(dir);

                        InputStream is = null;
                        try {
                            URL url = fastURL.getURL();
                            // The content length comes from a separate connection from the one
                            // that streams the data. When it is not positive, write skips the
                            // per-chunk progress updates.
                            int contentLength = url.openConnection().getContentLength();
                            is = url.openStream();

                            // The file name is the last name component of the sanitized URL path,
                            // with its dots kept.
                            String urlFilename = FileUtilities.replaceIllegalCharsKeepDots(url.getPath());
                            String filename = new File(urlFilename).getName();
                            File file = new File(dir, filename);
                            write(file, is, contentLength, progress);
                            // A cancel during the download leaves a partial file. The break skips
                            // the attach, the inner finally closes the stream, and the outer
                            // finally still calls finish and onDone.
                            if (controller.isCanceled()) {
                                break;
                            }

                            // no extension in the URL: try to derive one from the image format
                            if (!filename.contains(".")) {
                                // Any failure while detecting the image format, including a null
                                // format name, is ignored, and the file is then attached without
                                // an extension.
                                try {
                                    String format = ImageUtils.getImageFormatName(file);
                                    File renamedFile = new File(file.getAbsolutePath() + "." + format.toLowerCase());
                                    if (file.renameTo(renamedFile)) {
                                        file = renamedFile;
                                    }
                                } catch (Exception ex) {
                                }
                            }

                            message = String.format("(%d/%d) Attaching %s", progress + 1, urls.size(), file.getName());
                            controller.progress(message);

                            // The original URL is passed, not the URL of the downloaded temporary
                            // file.
                            attachFile(selectedEntities, file, fastURL);
                        } catch (Exception ex) {
                            // Any exception for this URL shows a message, and the loop moves on
                            // because progress is still incremented below.
                            handleError(fastURL);
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException ex) {
                            }
                        }

                        progress++;
                    }
                } catch (final Exception ex) {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                NotifyDescriptor.Message msg
                                        = new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
                                DialogDisplayer.getDefault().notify(msg);
                            }
                        });
                    } catch (InterruptedException ex1) {
                    } catch (InvocationTargetException ex1) {
                    }
                } finally {
                    // Runs whether the loop finished, broke or threw, so the progress component is
                    // always finished and done is always invoked.
                    controller.finish();
                    onDone();
                }
            }

            private void handleError(final FastURL fastURL) {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            String errorMsg = "Unable to attach " + fastURL
                                    + "\nPlease check that the URL points to a file and that it is accessible.";
                            NotifyDescriptor.Message msg = new NotifyDescriptor.Message(errorMsg,
                                    NotifyDescriptor.ERROR_MESSAGE);
                            DialogDisplayer.getDefault().notify(msg);
                        }
                    });
                } catch (InterruptedException ex1) {
                } catch (InvocationTargetException ex1) {
                }
            }

            // Copies the stream in 1024-byte chunks. Progress is index*100 plus the percentage
            // read: for index 2, length 4000 and 1000 bytes read, it is 200 + 25 = 225. The long
            // cast keeps totalRead*100 from overflowing an int on large files. A chunk read just
            // before a cancel is not written.
            private void write(File file, InputStream is, int contentLength, int index) throws IOException {
                FileOutputStream os = null;
                try {
                    byte[] buffer = new byte[1024];
                    os = new FileOutputStream(file);
                    int read = is.read(buffer, 0, buffer.length);
                    int totalRead = 0;
                    while (read > 0) {
                        totalRead += read;

                        if (contentLength > 0) {
                            int prog = index * 100 + (int) (((long) totalRead * 100) / contentLength);
                            controller.progress(prog);
                        }

                        if (controller.isCanceled()) {
                            break;
                        }
                        os.write(buffer, 0, read);

                        read = is.read(buffer, 0, buffer.length);
                    }
                } finally {
                    if (os != null) {
                        os.close();
                    }
                }
            }
        }, "URL Attacher");
        attacher.start();

        component.setVisible(true);
    }

    /**
     * Blocks the worker thread until done returns on the event thread. Interruption and exceptions
     * thrown by done are swallowed.
     */
    private void onDone() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    done();
                }
            });
        } catch (InterruptedException ex) {
        } catch (InvocationTargetException ex) {
        }
    }

    /**
     * Waits until the runnable that shows the message has run on the event thread, so errors
     * appear one at a time in file order.
     */
    private void showError(final String error) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    NotifyDescriptor.Message msg = new NotifyDescriptor.Message(error, NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(msg);
                }
            });
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        } catch (InvocationTargetException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

}
