/*
 * Supplies credentials to Java's networking layer by asking the user in a modal NetBeans dialog
 * each time getPasswordAuthentication runs. The dialog shows the request's scheme, host, port, URL
 * and proxy-or-server type, prefilled with the last username kept in module preferences.
 */
package com.dalnono.elnero.util.ui.http;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.prefs.Preferences;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbPreferences;

/**
 * A popup dialog that gets user credentials.
 */
public class PopupAuthenticator extends Authenticator {
	private static final String USERNAME_KEY = "LastUsedAuthenticatorUsername";

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		Preferences prefs = NbPreferences.forModule(PopupAuthenticator.class);
		AuthenticationPopup popup = new AuthenticationPopup();
		popup.setUsername(prefs.get(USERNAME_KEY, ""));
		popup.setAuthenticationType(getRequestingScheme() == null ? "" : getRequestingScheme().toUpperCase());
		popup.setHost(getRequestingHost());
		popup.setPort(String.valueOf(getRequestingPort()));
		popup.setUrl(getRequestingURL() == null ? "null" : getRequestingURL().toString());
		if (getRequestorType() == RequestorType.PROXY) {
			popup.setServerType("Proxy");
		} else {
			popup.setServerType("Server");
		}
		PasswordAuthentication pa = null;
		DialogDescriptor dd = new DialogDescriptor(popup, "Authentication required");
		JButton okButton = new JButton("Ok");
		JButton cancelButton = new JButton("Cancel");
		Object[] options = new Object[]{okButton, cancelButton};
		dd.setOptions(options);
		dd.setOptionsAlign(DialogDescriptor.BOTTOM_ALIGN);
		dd.setClosingOptions(options);
		dd.setModal(true);
		// notify blocks until the modal dialog closes and returns the chosen option; Cancel or
		// closing the window leaves pa null, which tells the caller no credentials are available.
		if (DialogDisplayer.getDefault().notify(dd) == okButton) {
			String username = popup.getUsername();
			char[] password = popup.getPassword();
			pa = new PasswordAuthentication(username, password);
			// Only the username is persisted, and only on Ok; the password is never stored.
			prefs.put(USERNAME_KEY, username);
		}
		return pa;
	}
}
