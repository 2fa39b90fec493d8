/*
 * Panel for a failed login step. It has a red heading, an error heading with indented error text,
 * and a clickable registration link. LoginResponseController's fail sets the link URL from the
 * wizard and the error from the exception message. Clicking the link shows the URL held at that
 * moment in the platform's HTML browser. Unlike ErrorPanel, this panel shows the error text at
 * full length.
 */
package com.dalnono.elnero.welcome.ce;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.openide.awt.HtmlBrowser;
import org.openide.util.NbBundle;

public class LoginFailedControl extends JPanel
{
    private URL _registrationURL;
    private JLabel _error;
    private JLabel _errorTitle;
    private JLabel _register;
    private JLabel jLabel1;
    private JLabel jLabel2;

    
    /**
     * The no-arg constructor builds the labels and installs the click handler first. The URL set
     * afterwards is read by that handler at click time.
     */
    public LoginFailedControl(URL registrationUrl)
    {
        this();
        _registrationURL = registrationUrl;
    }
    
    public LoginFailedControl()
    {
        initComponents();
        
        // The hand cursor and blue text make the label act as a link. Its click handler is the
        // only action on this panel.
        _register.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        _register.addMouseListener(new MouseAdapter() 
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // The field is read on each click, so a URL set later through setRegistrationUrl
                // is used.
                HtmlBrowser.URLDisplayer.getDefault().showURL(_registrationURL);
            }
        });
    }

    private void initComponents()
    {
        jLabel1 = new JLabel();
        _errorTitle = new JLabel();
        _error = new JLabel();
        jLabel2 = new JLabel();
        _register = new JLabel();

        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel1.setForeground(new Color(153, 0, 0));
        jLabel1.setText(NbBundle.getMessage(LoginFailedControl.class, "LoginFailedControl.jLabel1.text")); 

        _errorTitle.setText(NbBundle.getMessage(LoginFailedControl.class, "LoginFailedControl._errorTitle.text")); 

        _error.setForeground(new Color(153, 0, 0));
        _error.setText(NbBundle.getMessage(LoginFailedControl.class, "LoginFailedControl._error.text")); 

        jLabel2.setText(NbBundle.getMessage(LoginFailedControl.class, "LoginFailedControl.jLabel2.text")); 

        _register.setForeground(new Color(0, 51, 255));
        _register.setText(NbBundle.getMessage(LoginFailedControl.class, "LoginFailedControl._register.text")); 

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The heading sits at the container gap. The other rows are indented 29 pixels, and the
        // error text a further 10. The right gap grows from 42 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel1))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(29, 29, 29)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(_error))
                            .addComponent(_errorTitle)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(_register)))))
                .addContainerGap(42, Short.MAX_VALUE))
        );
        // The order is heading, a 26-pixel gap, error heading, error text, a 34-pixel gap, then
        // the link row aligned on its baseline. The last gap grows from 167 pixels, which keeps
        // the content at the top.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addGap(26, 26, 26)
                .addComponent(_errorTitle)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_error)
                .addGap(34, 34, 34)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(_register))
                .addContainerGap(167, Short.MAX_VALUE))
        );
    }

    public void setError(String error) 
    {
        // A null error hides the heading and empties the error line. Any non-null message, even an
        // empty one, shows the heading.
        _errorTitle.setVisible(error != null);
        _error.setText(error);
    }
        
    public void setRegistrationUrl(URL url)
    {
        _registrationURL = url;
    }
    
    public URL getRegistrationUrl()
    {
        return _registrationURL;
    }
}
