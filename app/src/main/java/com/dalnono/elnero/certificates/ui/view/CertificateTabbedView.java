package com.dalnono.elnero.certificates.ui.view;

import com.dalnono.elnero.certificates.CertificateDefinition;
import com.dalnono.elnero.certificates.CertificateUtils;

import java.awt.BorderLayout;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.windows.TopComponent;

/**
 * Shows one certificate: a summary on the "General" tab and the full certificate text on the
 * "Details" tab.
 */
public class CertificateTabbedView extends JTabbedPane {

    private final JLabel _message = new JLabel();
    private final JTextArea _summary = createTextArea();
    private final JTextArea _details = createTextArea();
    private TopComponent _tc;
    private Lookup.Result<CertificateDefinition> _selection;
    private LookupListener _selectionListener;

    public CertificateTabbedView(X509Certificate cert, String message) {
        this();
        // Wrapping in <html> makes JLabel render the message as HTML. A null message leaves the
        // label empty.
        _message.setText(message == null ? null : "<html>" + message + "</html>");
        // No CertificateDefinition here, so the trusted state and host names are not shown.
        show(cert, null);
    }

    /**
     * Follows the certificate selected in the given window (the CertificateDefinition in its lookup).
     * The window's lookup is read once the view is shown, since the window may still be setting it
     * up when it creates this view.
     */
    public CertificateTabbedView(TopComponent tc) {
        this();
        _tc = tc;
    }

    private CertificateTabbedView() {
        JPanel general = new JPanel(new BorderLayout(0, 6));
        _message.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
        general.add(_message, BorderLayout.NORTH);
        general.add(new JScrollPane(_summary), BorderLayout.CENTER);
        addTab("General", general);
        addTab("Details", new JScrollPane(_details));
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Runs only on the first addNotify. Later re-adds keep the same lookup result and
        // listener.
        if (_tc != null && _selection == null) {
            _selection = _tc.getLookup().lookupResult(CertificateDefinition.class);
            _selectionListener = (LookupEvent ev) -> showSelected();
            _selection.addLookupListener(_selectionListener);
            // Shows the current selection at once, since the listener only reports later changes.
            showSelected();
        }
    }

    private void showSelected() {
        Collection<? extends CertificateDefinition> selected = _selection.allInstances();
        // Zero or several selected definitions leave the previously shown certificate in place.
        if (selected.size() == 1) {
            CertificateDefinition certDef = selected.iterator().next();
            show(certDef.getCertificate(), certDef);
        }
    }

    private void show(X509Certificate cert, CertificateDefinition certDef) {
        // A null certificate clears both tabs, but the message label keeps its text.
        if (cert == null) {
            _summary.setText("");
            _details.setText("");
            return;
        }
        StringBuilder sb = new StringBuilder(CertificateUtils.toPrettyString(cert));
        if (certDef != null) {
            sb.append("\n").append(certDef.isTrusted() ? "Trusted" : "Untrusted");
            if (certDef.getHostnames() != null && !certDef.getHostnames().isEmpty()) {
                sb.append("\nHostnames: ").append(String.join(", ", certDef.getHostnames()));
            }
        }
        _summary.setText(sb.toString());
        // Caret at 0 scrolls each tab back to the top after its text is replaced.
        _summary.setCaretPosition(0);
        _details.setText(CertificateUtils.toPrettyString2(cert));
        _details.setCaretPosition(0);
    }

    private static JTextArea createTextArea() {
        JTextArea area = new JTextArea();
        area.setEditable(false);
        area.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        return area;
    }
}
