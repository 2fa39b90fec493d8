package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.collab.session.CollaborationSessionInfo;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.LicenseManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

/**
 * The session a graph is shared in: session name, security key and alias, and the server (the
 * default one, a private server or another XMPP server with its port, account and registration),
 * filled from and stored to PreviousSessionInfo. Private and other servers are offered only where
 * the licence allows them.
 */
class SessionInfoForm extends JPanel {
    /**
     * Client property holding a field's border from before any error border, for clearAllErrors.
     */
    private static final String ORIGINAL_BORDER = "originalBorder";
    private final PreviousSessionInfo _previous = PreviousSessionInfo.instance();
    private final EventListenerList _listeners = new EventListenerList();
    /**
     * Only fields given an error name in row() can be marked.
     */
    private final Map<String, JComponent> _errorFields = new HashMap<String, JComponent>();
    private final JComboBox<String> _session = combo(_previous.getSessionNames());
    private final JComboBox<String> _key = combo(_previous.getSecurityKeys());
    private final JButton _generateKey = new JButton("Generate");
    private final JComboBox<String> _alias = combo(_previous.getAliases());
    private final JRadioButton _defaultServer = new JRadioButton("Default server");
    private final JRadioButton _privateServer = new JRadioButton("Private server");
    private final JRadioButton _otherServer = new JRadioButton("Other XMPP server");
    private final JComboBox<String> _privateDns = combo(_previous.getPrivateDalnonoServerDnsNames());
    private final JComboBox<String> _otherDns = combo(_previous.getServerDnsNames());
    private final JComboBox<PortType> _portType = new JComboBox<PortType>(PortType.values());
    /**
     * Range 0..65535; 0 for AUTO.
     */
    private final JSpinner _port = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
    private final JComboBox<String> _user = combo(_previous.getUsers());
    private final JPasswordField _password = new JPasswordField();
    private final JCheckBox _autoRegister = new JCheckBox("Register the user if needed");
    private final JCheckBox _savePassword = new JCheckBox("Save password", _previous.isSavePassword());
    private final JCheckBox _saveKey = new JCheckBox("Save key", _previous.isSaveKey());
    private final JCheckBox _use256 = new JCheckBox("256 bit encryption", _previous.use256Encryption());
    private final JCheckBox _debug = new JCheckBox("Debug session", _previous.isDebug());
    /**
     * Ports of the loaded server per type; the spinner edits only the selected type's port.
     */
    private final PortInfo _portInfo = new PortInfo();
    private final boolean _allowed;
    private boolean _working = false;
    private int _rows = 0;

    public SessionInfoForm() {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        ButtonGroup group = new ButtonGroup();
        group.add(_defaultServer);
        group.add(_privateServer);
        group.add(_otherServer);
        // Checked once; a licence change takes effect only in a new form.
        _allowed = LicenseFeatures.isPrivateOtherCollaborationAllowed(LicenseManager.getDefault().getLicenseMode(false));
        _privateServer.setEnabled(_allowed);
        _otherServer.setEnabled(_allowed);

        // Rows are numbered in call order; the key row must stay second, as Generate is placed at
        // row 1.
        row("Session name", _session, "SESSION_NAME");
        row("Security key", _key, null);
        add(_generateKey, at(2, 1));
        row("Your alias", _alias, "USER_ALIAS");
        row(null, _defaultServer, null);
        row(null, _privateServer, null);
        row("Server", _privateDns, "PRIVATE_DALNONO_SERVER_DNS_NAME");
        row(null, _otherServer, null);
        row("Server", _otherDns, "OTHER_SERVER_DNS_NAME");
        row("Connection", _portType, null);
        row("Port", _port, null);
        row("User", _user, null);
        row("Password", _password, null);
        row(null, _autoRegister, null);
        row(null, _savePassword, null);
        row(null, _saveKey, null);
        row(null, _use256, null);
        row(null, _debug, null);

        // Writes into the editor, so the document listener reports the change.
        _generateKey.addActionListener(e -> _key.getEditor().setItem(_previous.generateKey()));
        _session.addActionListener(e -> loadSession());
        _otherDns.addActionListener(e -> loadServer());
        // The spinner shows the new type's loaded port; a value typed for the previous type is not
        // kept.
        _portType.addActionListener(e -> {
            PortType type = (PortType) _portType.getSelectedItem();
            _port.setValue(_portInfo.getPort(type));
            _port.setEnabled(!_working && _otherServer.isSelected() && type != PortType.AUTO);
        });
        ActionListener changed = e -> fireChanged();
        // Editable boxes also report typing, as action events come only when an edit is committed.
        for (JComboBox<?> box : new JComboBox<?>[]{_session, _key, _alias, _privateDns, _otherDns, _portType, _user}) {
            box.addActionListener(changed);
            if (box.isEditable()) {
                ((JTextField) box.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) { fireChanged(); }
                    public void removeUpdate(DocumentEvent e) { fireChanged(); }
                    public void changedUpdate(DocumentEvent e) { fireChanged(); }
                });
            }
        }
        for (JRadioButton radio : new JRadioButton[]{_defaultServer, _privateServer, _otherServer}) {
            radio.addActionListener(e -> {
                updateEnabled();
                fireChanged();
            });
        }
        // Runs before any listener can be added, so these loads fire no visible change events.
        loadSession();
    }

    public void addChangeListener(ChangeListener l) {
        _listeners.add(ChangeListener.class, l);
    }

    public String getSession() {
        return text(_session);
    }

    public String getAlias() {
        return text(_alias);
    }

    public boolean isUseOtherServer() {
        return _otherServer.isSelected();
    }

    public boolean isUsePrivateDalnonoServer() {
        return _privateServer.isSelected();
    }

    public String getServerDnsName() {
        return text(_otherDns);
    }

    public String getPrivateDalnonoServerDnsName() {
        return text(_privateDns);
    }

    /**
     * Unknown names are ignored.
     */
    public void enableErrorState(String field) {
        JComponent c = _errorFields.get(field);
        if (c != null) {
            c.setBorder(BorderFactory.createLineBorder(Color.RED));
        }
    }

    public void clearAllErrors() {
        for (JComponent c : _errorFields.values()) {
            c.setBorder((Border) c.getClientProperty(ORIGINAL_BORDER));
        }
    }

    /**
     * Applies to every direct child, labels too; re-enabling goes through updateEnabled so server
     * fields follow the selection.
     */
    public void setIsWorking(boolean working) {
        _working = working;
        for (Component c : getComponents()) {
            c.setEnabled(!working && (_allowed || c != _privateServer && c != _otherServer));
        }
        if (!working) {
            updateEnabled();
        }
    }

    /**
     * Default server: no server, port or account is set here; private server: only its name.
     */
    public CollaborationSessionInfo getChatRoomInfo() {
        CollaborationSessionInfo info = new CollaborationSessionInfo();
        info.setRoomName(getSession());
        info.setSecurityKey(text(_key));
        info.setAlias(getAlias());
        info.setUseDefaultServer(_defaultServer.isSelected());
        info.setUsePrivateDalnonoServer(_privateServer.isSelected());
        info.setDebugSession(_debug.isSelected());
        info.use256Encryption(_use256.isSelected());
        if (isUseOtherServer()) {
            info.setServer(getServerDnsName());
            // For another server the service name equals the DNS name.
            info.setService(getServerDnsName());
            info.setPortInfo(currentPortInfo());
            info.setAutoRegister(_autoRegister.isSelected());
            info.setUsername(text(_user));
            info.setPassword(new String(_password.getPassword()));
        } else if (isUsePrivateDalnonoServer()) {
            info.setServer(getPrivateDalnonoServerDnsName());
        }
        return info;
    }

    /**
     * Stores every field, including those of servers not selected.
     */
    public void storeInfo() {
        _previous.add(getSession(), text(_key), getAlias(), _defaultServer.isSelected(), _privateServer.isSelected(),
                getPrivateDalnonoServerDnsName(), getServerDnsName(), currentPortInfo(), _autoRegister.isSelected(),
                text(_user), new String(_password.getPassword()), _savePassword.isSelected(), _debug.isSelected(),
                _use256.isSelected(), _saveKey.isSelected());
    }

    /**
     * Builds a new PortInfo, so the result does not share _portInfo. Loaded NORMAL 5222 with 5333
     * typed gives NORMAL 5333, the others as loaded.
     */
    private PortInfo currentPortInfo() {
        PortType type = (PortType) _portType.getSelectedItem();
        PortInfo info = new PortInfo();
        for (PortType t : PortType.values()) {
            info.setPort(t, _portInfo.getPort(t));
        }
        // The spinner's int model gives Integer values, so the cast holds.
        info.setPort(type, (Integer) _port.getValue());
        info.setSelectedType(type);
        return info;
    }

    private void loadSession() {
        String session = getSession();
        _key.getEditor().setItem(_previous.getSecurityKey(session));
        // An empty stored alias leaves the current alias in place.
        if (!_previous.getAlias(session).isEmpty()) {
            _alias.getEditor().setItem(_previous.getAlias(session));
        }
        // The enabled state stands for the licence: without it a stored private or other choice
        // falls back to the default server.
        boolean allowed = _otherServer.isEnabled();
        if (allowed && _previous.isUsePrivateDalnonoServer(session)) {
            _privateServer.setSelected(true);
            _privateDns.getEditor().setItem(_previous.getPrivateDalnonoServerDnsName(session));
        } else if (allowed && !_previous.isUseDefaultServer(session)) {
            _otherServer.setSelected(true);
            _otherDns.getEditor().setItem(_previous.getServerDnsName(session));
            loadServer();
        } else {
            _defaultServer.setSelected(true);
        }
        updateEnabled();
    }

    private void loadServer() {
        String server = getServerDnsName();
        PortInfo info = _previous.getPortInfo(server);
        for (PortType t : PortType.values()) {
            _portInfo.setPort(t, info.getPort(t));
        }
        // Selecting the type fires its listener, which already sets the spinner; the next line
        // sets the same port.
        _portType.setSelectedItem(info.getSelectedType());
        _port.setValue(info.getSelectedPort());
        _autoRegister.setSelected(_previous.isAttemptAutoRegister(server));
        String user = _previous.getUser(server);
        _user.getEditor().setItem(user);
        // The password is looked up per server and user.
        _password.setText(_previous.getPassword(server, user));
    }

    private void updateEnabled() {
        boolean other = _otherServer.isSelected() && !_working;
        _privateDns.setEnabled(_privateServer.isSelected() && !_working);
        // Account and port fields serve only another server; the key and debug boxes stay as they
        // are.
        for (JComponent c : new JComponent[]{_otherDns, _portType, _user, _password, _autoRegister, _savePassword}) {
            c.setEnabled(other);
        }
        // AUTO takes no port.
        _port.setEnabled(other && _portType.getSelectedItem() != PortType.AUTO);
    }

    private void fireChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : _listeners.getListeners(ChangeListener.class)) {
            l.stateChanged(e);
        }
    }

    private void row(String label, JComponent field, String errorName) {
        // Unlabelled rows count as well.
        int y = _rows++;
        if (label != null) {
            add(new JLabel(label), at(0, y));
        }
        GridBagConstraints c = at(1, y);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(field, c);
        if (errorName != null) {
            _errorFields.put(errorName, field);
            // Taken here, before enableErrorState can replace the border.
            field.putClientProperty(ORIGINAL_BORDER, field.getBorder());
        }
    }

    private static GridBagConstraints at(int x, int y) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        return c;
    }

    private static JComboBox<String> combo(List<String> items) {
        JComboBox<String> box = new JComboBox<String>(items.toArray(new String[0]));
        // Editable so any value can be typed; text() reads the editor, not the selection.
        box.setEditable(true);
        return box;
    }

    private static String text(JComboBox<String> box) {
        Object item = box.getEditor().getItem();
        // Trimmed editor text; null gives an empty string.
        return item != null ? item.toString().trim() : "";
    }
}
