package com.dalnono.elnero.typing.editing.controls;

import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.WizardDescriptor;

/**
 * Dialog page that chooses what to attach: local files, or URLs typed one per line. It stores
 * "attachSource" (SOURCE_FILES or SOURCE_URLS) and "sourceFiles" (List&lt;File&gt;) or
 * "sourceURLs" (List&lt;FastURL&gt;).
 */
public class AttachPanelController extends ValidatingController<JPanel> {
    public static final String SOURCE_FILES = "files";
    public static final String SOURCE_URLS = "urls";

    private JRadioButton _filesRadio;
    private JTextArea _files;
    private JTextArea _urls;
    /**
     * The files from the last Browse; the read-only text area only mirrors this list, and
     * validation and storeSettings read the list, not the text.
     */
    private final List<File> _chosenFiles = new ArrayList<>();

    @Override
    protected JPanel createComponent() {
        _filesRadio = new JRadioButton("File(s)", true);
        JRadioButton urlsRadio = new JRadioButton("URL(s), one per line");
        ButtonGroup group = new ButtonGroup();
        group.add(_filesRadio);
        group.add(urlsRadio);
        _files = new JTextArea(4, 40);
        _files.setEditable(false);
        _urls = new JTextArea(4, 40);
        JButton browse = new JButton("Browse...");
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setMultiSelectionEnabled(true);
            if (chooser.showOpenDialog(component()) == JFileChooser.APPROVE_OPTION) {
                // A new choice replaces the earlier one; a cancelled chooser keeps the old list.
                _chosenFiles.clear();
                _chosenFiles.addAll(Arrays.asList(chooser.getSelectedFiles()));
                StringBuilder text = new StringBuilder();
                for (File f : _chosenFiles) {
                    text.append(f.getAbsolutePath()).append('\n');
                }
                _files.setText(text.toString());
                // Choosing files switches to file mode, so the chosen files are what gets
                // validated and stored.
                _filesRadio.setSelected(true);
                doValidate();
            }
        });
        // Every edit revalidates, so a bad URL shows as an error while it is typed.
        _urls.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                doValidate();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                doValidate();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                doValidate();
            }
        });
        // Switching mode changes which input is checked, so it revalidates too.
        _filesRadio.addActionListener(e -> doValidate());
        urlsRadio.addActionListener(e -> doValidate());

        JPanel files = new JPanel(new BorderLayout(5, 5));
        files.add(_filesRadio, BorderLayout.NORTH);
        files.add(new JScrollPane(_files), BorderLayout.CENTER);
        files.add(browse, BorderLayout.EAST);
        JPanel urls = new JPanel(new BorderLayout(5, 5));
        urls.add(urlsRadio, BorderLayout.NORTH);
        urls.add(new JScrollPane(_urls), BorderLayout.CENTER);
        JPanel panel = new JPanel(new GridLayout(2, 1, 5, 10));
        panel.add(files);
        panel.add(urls);
        return panel;
    }

    private List<FastURL> getURLs() throws MalformedURLException {
        List<FastURL> urls = new ArrayList<>();
        // Accepts both \n and \r\n line ends; blank lines are skipped and each line is trimmed.
        for (String line : _urls.getText().split("\\r?\\n")) {
            if (!line.trim().isEmpty()) {
                FastURL url = new FastURL(line.trim());
                // The returned URL is not kept; the call stays for its check, which turns a bad
                // line into the error getFirstError reports.
                url.getURL();
                urls.add(url);
            }
        }
        return urls;
    }

    @Override
    protected String getFirstError(JPanel component) {
        // File mode checks only that the list is non-empty, not that the files still exist.
        if (_filesRadio.isSelected()) {
            return _chosenFiles.isEmpty() ? "Choose one or more files" : null;
        }
        try {
            return getURLs().isEmpty() ? "Enter one or more URLs" : null;
        } catch (MalformedURLException ex) {
            return "Invalid URL: " + ex.getMessage();
        }
    }

    @Override
    protected void readSettings(WizardDescriptor wd) {
        // Revalidates when the page is shown, so the error matches the input at that moment.
        doValidate();
    }

    @Override
    protected void storeSettings(WizardDescriptor wd) {
        if (_filesRadio.isSelected()) {
            wd.putProperty("attachSource", SOURCE_FILES);
            wd.putProperty("sourceFiles", new ArrayList<>(_chosenFiles));
        } else {
            wd.putProperty("attachSource", SOURCE_URLS);
            try {
                wd.putProperty("sourceURLs", getURLs());
            } catch (MalformedURLException ex) {
                // Any invalid line stores an empty list, never a partial one.
                wd.putProperty("sourceURLs", new ArrayList<FastURL>());
            }
        }
    }
}
