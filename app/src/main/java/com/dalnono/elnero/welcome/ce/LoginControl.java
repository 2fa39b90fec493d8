/*
 * Panel for the login step. An InputFormPanel in a scroll pane fills the center, and a header
 * above it holds two labels and a clickable registration link. LoginRequestController's pass
 * supplies the registration URL and the form. Clicking the link opens, in the platform's HTML
 * browser, whatever URL the field holds at that moment.
 */
package com.dalnono.elnero.welcome.ce;

import com.dalnono.elnero.typing.editing.inputform.InputForm;
import com.dalnono.elnero.typing.editing.inputform.InputFormPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import org.openide.awt.HtmlBrowser;
import org.openide.util.NbBundle;

public class LoginControl extends JPanel
{
    private InputFormPanel _form;
    private URL _registrationURL;
    private JScrollPane _content;
    private JLabel _register;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;

    /**
     * The main constructor has already installed the click handler. The handler reads the field at
     * click time, so this later assignment still takes effect.
     */
    public LoginControl(URL registrationUrl)
    {
        this();
        _registrationURL = registrationUrl;
    }
    
    public LoginControl()
    {
        _form = new InputFormPanel();
        initComponents();
        // The scroll pane exists only after initComponents, so the form panel created above is
        // attached here.
        _content.setViewportView(_form);
        _register.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        _register.addMouseListener(new MouseAdapter() 
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // _registrationURL is read on each click, so setRegistrationUrl can change the
                // target after the listener is installed.
                HtmlBrowser.URLDisplayer.getDefault().showURL(_registrationURL);
            }
        });
    }
    
    public void setForm(InputForm form)
    {
        // The form is passed through to the editor panel, and getForm reads it back from there
        // rather than from a field of this class.
        _form.setForm(form);
    }
    
    public InputForm getForm()
    {
        return _form.getForm();
    }

    private void initComponents()
    {
        _content = new JScrollPane();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        _register = new JLabel();

        this.setLayout(new BorderLayout());

        _content.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Removing the horizontal scroll bar leaves the form to scroll only vertically.
        _content.setHorizontalScrollBar(null);
        this.add(_content, BorderLayout.CENTER);

        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel1.setText(NbBundle.getMessage(LoginControl.class, "LoginControl.jLabel1.text")); 

        jLabel2.setText(NbBundle.getMessage(LoginControl.class, "LoginControl.jLabel2.text")); 

        _register.setForeground(new Color(0, 51, 255));
        _register.setText(NbBundle.getMessage(LoginControl.class, "LoginControl._register.text")); 

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The bold label is on the first row. The second label and the link follow on the next
        // row, aligned on their baseline. The gap to the right grows from 29 pixels.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel1)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(_register)))
                .addContainerGap(29, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(_register)))
        );

        // The header goes to the north so the scrollable form below takes all remaining space.
        this.add(jPanel1, BorderLayout.NORTH);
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
