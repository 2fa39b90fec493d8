package com.dalnono.elnero.pws;

import com.dalnono.elnero.pws.api.PublicWebService;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

/**
 * The service manager of the public web services (Actions/Tools): a modal dialog with the services
 * given as the event's source (a collection, as WebApiKeyHelper passes the services still needing
 * a sign-in), each with its state, Sign In and Sign Out. The caller reads the signed-in accounts
 * again once the dialog is closed; a sign-in still waiting for the browser then is cancelled.
 */
public class AccountManagerAction extends AbstractAction {

    public AccountManagerAction() {
        super("Service Manager");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<PublicWebService> services = new ArrayList<>();
        // Any other source gives an empty dialog. Elements that are not services are skipped.
        if (e.getSource() instanceof Collection) {
            for (Object service : (Collection<?>) e.getSource()) {
                if (service instanceof PublicWebService) {
                    services.add((PublicWebService) service);
                }
            }
        }
        // Rows follow the services' own ordering, not the order of the source collection.
        Collections.sort(services);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        List<Row> rows = new ArrayList<>();
        for (PublicWebService service : services) {
            // Each row's index is its grid row.
            rows.add(new Row(service, panel, rows.size()));
        }
        DialogDescriptor dd = new DialogDescriptor(panel, "Service Manager", true,
                new Object[]{DialogDescriptor.CLOSED_OPTION}, DialogDescriptor.CLOSED_OPTION, DialogDescriptor.DEFAULT_ALIGN, null, null);
        // The dialog is modal, so notify returns only once it is closed.
        try {
            DialogDisplayer.getDefault().notify(dd);
        } finally {
            for (Row row : rows) {
                row.close();
            }
        }
    }

    /**
     * One service: its name, state and buttons, kept up to date from the service's events.
     */
    private static class Row {
        private final PublicWebService _service;
        private final JLabel _state = new JLabel();
        private final JButton _signIn = new JButton("Sign In");
        private final JButton _signOut = new JButton("Sign Out");
        private final PropertyChangeListener _listener;
        private String _error;

        Row(PublicWebService service, JPanel panel, int y) {
            _service = service;
            JLabel name = new JLabel(service.getDisplayName());
            name.setToolTipText(service.getDescription());
            Insets insets = new Insets(2, 4, 2, 4);
            panel.add(name, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
            panel.add(_state, new GridBagConstraints(1, y, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            panel.add(_signIn, new GridBagConstraints(2, y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
            panel.add(_signOut, new GridBagConstraints(3, y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
            _signIn.addActionListener(e -> {
                // Clears an earlier failure so the state shows the new attempt.
                _error = null;
                // The sign-in goes on in the browser; the service tells of the account it adds.
                _service.signIn(ex -> {
                    // The failure callback may run off the event thread, so the update is queued
                    // on it. With no message, the class name stands in.
                    _error = ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage();
                    SwingUtilities.invokeLater(this::update);
                });
                // Shows "Signing in" and disables Sign In at once, before any event arrives.
                update();
            });
            _signOut.addActionListener(e -> {
                // Signs out every account of the service, not just one.
                for (String account : _service.getSignedIn()) {
                    _service.signOut(account);
                }
            });
            // Property events may come from any thread, so every refresh runs on the event thread.
            _listener = e -> SwingUtilities.invokeLater(this::update);
            _service.addPropertyChangeListener(_listener);
            update();
        }

        private void update() {
            boolean signingIn = _service.isSigningIn();
            boolean signedIn = !_service.getSignedIn().isEmpty();
            // While a sign-in is running, that state hides any earlier error.
            if (signingIn) {
                _state.setText("Signing in (see your browser)...");
            } else if (_error != null) {
                _state.setText("Sign in failed: " + _error);
            } else {
                _state.setText(signedIn ? "Signed in" : "Not signed in");
            }
            _state.setToolTipText(_state.getText());
            _signIn.setEnabled(!signingIn);
            // Sign Out is enabled only with at least one account and no sign-in running.
            _signOut.setEnabled(signedIn && !signingIn);
        }

        void close() {
            _service.removePropertyChangeListener(_listener);
            if (_service.isSigningIn()) {
                _service.cancelSigningIn();
            }
        }
    }
}
