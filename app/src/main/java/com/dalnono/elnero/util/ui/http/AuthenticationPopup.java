/*
 * Swing panel that shows, as read-only labels, where a credential request comes from (host, port,
 * authentication scheme and URL) and collects a username and password in two editable fields. The
 * constructor builds every component and the layout once. Callers then fill the labels through the
 * setters and read the typed values back with getUsername and getPassword after the surrounding
 * dialog closes. setServerType rewrites the heading and the first two row captions, so the same
 * panel serves either a proxy or an ordinary server.
 */
package com.dalnono.elnero.util.ui.http;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.openide.util.NbBundle;

public class AuthenticationPopup extends javax.swing.JPanel 
{
    /**
     * Last value given to setServerType; it stays null until that method runs, so getServerType
     * returns null on a fresh panel.
     */
    private String _serverType;
    /**
     * Editable field for the secret; its content is read back as a char array, as JPasswordField
     * provides it.
     */
    private JPasswordField _password;
    /**
     * _proxy and _proxyPort show the requesting host and port, and the matching Label fields are
     * their captions, which setServerType rewrites.
     */
    private JLabel _proxy;
    private JLabel _proxyLabel;
    private JLabel _proxyPort;
    private JLabel _proxyPortLabel;
    private JLabel _title;
    private JLabel _type;
    private JLabel _url;
    private JTextField _user;
    /**
     * Captions whose text is set only at construction: jLabel4 and jLabel5 sit beside the user and
     * password fields, jLabel6 beside _type and jLabel8 beside _url.
     */
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel8;
    /**
     * jPanel1 holds the four read-only rows and jPanel2 the two inputs; each has its own titled
     * border and its own GroupLayout.
     */
    private JPanel jPanel1;
    private JPanel jPanel2;
    
    public AuthenticationPopup() 
    {
        // Every setter dereferences a field built here, so construction must finish before any of
        // them runs.
        initComponents();
    }
    
    public String getUsername()
    {
        // Returns the text as typed, without trimming; it may be empty.
        return _user.getText();
    }
    
    public void setUsername(String username)
    {
        // Prefills the field, for example with a remembered name; unlike the other setters, it
        // does not replace null with an empty string.
        _user.setText(username);
    }
    
    public char[] getPassword()
    {
        return _password.getPassword();
    }
    
    public String getUrl()
    {
        return _url.getText();
    }
    
    public void setUrl(String url)
    {
        // Null becomes the empty string, so getUrl afterwards returns "" rather than null;
        // setHost, setPort and setAuthenticationType follow the same rule.
        if(url == null)
           url = "";
        _url.setText(url);
    }
    
    public String getHost()
    {
        return _proxy.getText();
    }
    
    public void setHost(String host)
    {
        if(host == null)
           host = "";
        _proxy.setText(host);
    }
    
    public String getPort()
    {
        // The port is kept as text, so a numeric port such as 8080 must be passed as "8080".
        return _proxyPort.getText();
    }
    
    public void setPort(String port)
    {
        if(port == null)
           port = "";
        _proxyPort.setText(port);
    }
    
    public String getAuthenticationType()
    {
        return _type.getText();
    }
    
    public void setAuthenticationType(String type)
    {
        if(type == null)
           type = "";
        _type.setText(type);
    }
    
    public String getServerType()
    {
        return _serverType;
    }
    
    public void setServerType(String serverType)
    {
        // Null falls back to "Proxy". The value drives three texts: for "Server" the heading
        // becomes "A server requires authentication" (lower-cased through toLowerCase), and the
        // captions become "Server:" and "Server port:".
        if(serverType == null)
           serverType = "Proxy";
        _serverType = serverType;
        _title.setText(String.format("A %s requires authentication", serverType.toLowerCase()));
        _proxyLabel.setText(serverType + ":");
        _proxyPortLabel.setText(serverType + " port:");
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All components are created before any text or layout is applied, because the GroupLayout
        // calls below refer to every one of them.
        _title = new JLabel();
        jPanel1 = new JPanel();
        _proxyLabel = new JLabel();
        _proxyPortLabel = new JLabel();
        _proxyPort = new JLabel();
        _type = new JLabel();
        jLabel6 = new JLabel();
        _proxy = new JLabel();
        jLabel8 = new JLabel();
        _url = new JLabel();
        jPanel2 = new JPanel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        _user = new JTextField();
        _password = new JPasswordField();

        // This title text is replaced as soon as setServerType is called.
        _title.setFont(new Font("Tahoma", Font.BOLD, 13));
        // Each initial text is looked up in the resource bundle beside this class, using a key
        // built from the class and component name. A missing key makes NbBundle.getMessage throw
        // here, during construction.
        _title.setText(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup._title.text"));

        jPanel1.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup.jPanel1.border.title")));

        _proxyLabel.setText(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup._proxyLabel.text"));

        _proxyPortLabel.setText(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup._proxyPortLabel.text"));

        _proxyPort.setText(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup._proxyPort.text"));

        _type.setText(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup._type.text"));

        jLabel6.setText(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup.jLabel6.text"));

        _proxy.setText(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup._proxy.text"));

        jLabel8.setText(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup.jLabel8.text"));

        _url.setText(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup._url.text"));

        // Upper panel: a column of right-aligned captions followed by a column of values. The
        // fixed gaps of 243 and 274 pixels pad the value column on the right.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel8, GroupLayout.Alignment.TRAILING)
                    .addComponent(_proxyPortLabel, GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel6, GroupLayout.Alignment.TRAILING)
                    .addComponent(_proxyLabel, GroupLayout.Alignment.TRAILING))
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(_type)
                            .addComponent(_url)).addGap(243, 243, 243))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(_proxyPort)
                            .addComponent(_proxy)))).addGap(274, 274, 274))
        );
        // Rows are stacked host, port, type and URL, each pair aligned on the text baseline. The
        // gap before the URL row can stretch without limit, so any extra panel height collects
        // there. The URL caption is held at 14 pixels tall.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(_proxyLabel)
                    .addComponent(_proxy)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(_proxyPortLabel)
                    .addComponent(_proxyPort))
                .addGap(11, 11, 11)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(_type)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                    .addComponent(_url))
                .addGap(42, 42, 42))
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup.jPanel2.border.title")));

        jLabel4.setText(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup.jLabel4.text"));

        jLabel5.setText(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup.jLabel5.text"));

        _user.setText(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup._user.text"));

        _password.setText(NbBundle.getMessage(AuthenticationPopup.class, "AuthenticationPopup._password.text"));

        // Lower panel: captions right-aligned in one column, and both input fields in a second
        // column that starts 211 pixels wide and grows as the panel widens.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel5)
                    .addComponent(jLabel4)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(_password, GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE)
                    .addComponent(_user, GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The inputs keep their preferred height, and the closing container gap absorbs any
        // leftover vertical space.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(_user, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(_password, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The outer layout stacks the heading, the information panel and the credentials panel.
        // Both panels stretch to the full width, and the information panel prefers a width of 426
        // pixels.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
                    .addComponent(_title, GroupLayout.Alignment.LEADING))
                .addContainerGap())
        );
        // The information panel is fixed at 132 pixels tall, while the credentials panel takes its
        // preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(_title)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 132, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

}
