/*
 * Shows the application's own certificate store as an outline table above a detail pane, with a
 * bar at the bottom for testing a URL. The constructor builds the views, the root node, the
 * columns, the toolbar actions and the two test-bar cards. addNotify registers a repository
 * listener, selects the first certificate and ties explorer selection changes to render. render
 * swaps the split's bottom pane according to how many nodes are selected. Repository events change
 * the selection and call render again. testClicked runs the URL test on a worker thread and
 * reports the result in a dialog on the event thread.
 */
package com.dalnono.elnero.certificates.ui.manager;

import com.dalnono.elnero.certificates.CertificateDefinition;
import com.dalnono.elnero.certificates.CertificateRepository;
import com.dalnono.elnero.certificates.CertificateUtils;
import com.dalnono.elnero.certificates.ui.view.CertificateTabbedView;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.SlownessDetector;
import com.dalnono.elnero.util.repository.RepositoryEvent;
import com.dalnono.elnero.util.repository.RepositoryListener;
import com.dalnono.elnero.util.ui.BusySpinnerPanel;
import com.dalnono.elnero.util.ui.components.HeadingTextAndIcon;
import com.dalnono.elnero.util.ui.components.LabelWithBackground;
import com.dalnono.elnero.util.ui.outline.OutlineViewPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.beans.PropertyVetoException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.netbeans.swing.outline.Outline;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.ContextAwareAction;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

public class CertificateManagerTopComponent extends TopComponent implements ExplorerManager.Provider {
    /**
     * Card names inside _testButtonContainer; the same strings are used when the cards are added
     * and when they are shown.
     */
    private static final String TEST_BUTTON = "testButton";
    private static final String TEST_SPINNER = "testSpinner";

    /**
     * initComponents passes this layout to _testButtonContainer, so it has to be set by a field
     * initializer, which runs before the constructor body.
     */
    private final CardLayout _cardLayout = new CardLayout();
    private final ExplorerManager _explorer = new ExplorerManager();
    private final OutlineViewPanel _view;
    private final CertificateTabbedView _tabbedView;
    /**
     * Created in addNotify and released in removeNotify, so it is registered only while the
     * component is displayed.
     */
    private CertificateRepositoryListener _repoListener;
    /**
     * Shown in the bottom pane instead of _tabbedView when zero nodes or more than one node are
     * selected.
     */
    private final EmptyCertificateView _emptyCertificatePanel = new EmptyCertificateView();

    public CertificateManagerTopComponent() {
        // Has to run first because it creates _headingTextIcon, _topBottomSplit and
        // _testButtonContainer, which the lines below use.
        initComponents();

        _view = new OutlineViewPanel("Certificate");
        _tabbedView = new CertificateTabbedView(this);

        _headingTextIcon.setText("The certificates listed here are part of Elnero's certificate store and do not form part of the Operating System or Java certificates. You can manually add certificates using the Import Certificates button.");
        _headingTextIcon.setTextTooltip("<html>When a certificate is encountered by Elnero that is untrusted in the list below, <br>" +
                "or has Subject Alternative Names (SANs) or a subject Common Name (CN) that does <br>" +
                "not match the requested URL, a prompt may be displayed to ask whether you want to <br>" +
                "trust the certificate or not. Answering \"Trust\" or \"Don't Trust\" may add the <br>" +
                "certificate to the list below. Afterwards, requests to URLs that use the certificate <br>" +
                "will automatically be trusted or blocked depending on the state chosen and whether <br>" +
                "the certificate SANs or subject CN match the requested URL. The \"Trusted\"/\"Untrusted\" <br>" +
                "state of a certificate can be toggled using the checkbox next to each certificate. <br>" +
                "You can also manually add certificates using the Import Certificates button. The <br>" +
                "certificates listed here are part of Elnero's certificate store and do not form part <br>" +
                "of the Operating System or Java certificates.</html>");

        Image image = ImageUtilities.loadImage("com/dalnono/elnero/certificates/ui/resources/Certificate48.png");
        _headingTextIcon.addIcon(image);
        _headingTextIcon.setInsets(new Insets(0, 0, 6, 0));
        
        // The tabbed view is the first bottom pane; render may replace it with
        // _emptyCertificatePanel.
        _topBottomSplit.setTopComponent(_view);
        _topBottomSplit.setBottomComponent(_tabbedView);

        AllCertificatesChildFactory allCertificatesChildFactory = new AllCertificatesChildFactory();
        // Passing false creates the children synchronously, so getNodes returns the certificate
        // nodes as soon as addNotify calls selectFirstCertificate.
        AbstractNode root = new AbstractNode(Children.create(allCertificatesChildFactory, false));
        _explorer.setRootContext(root);

        // Outline puts the node column first, so these five properties become columns 1 to 5 and
        // the table has six columns.
        _view.getView().setProperties(new Node.Property[]{
                CertificateNode.status(),
                CertificateNode.isca(),
                CertificateNode.subject(), 
                CertificateNode.issuer(),
                CertificateNode.expires()
        });

        Outline outline = _view.getView().getOutline();
        outline.getTableHeader().setReorderingAllowed(false);
        TableColumnModel columns = outline.getColumnModel();
        columns.getColumn(0).setPreferredWidth(210);
        columns.getColumn(1).setPreferredWidth(80);
        columns.getColumn(2).setPreferredWidth(60);
        columns.getColumn(3).setPreferredWidth(150);
        columns.getColumn(4).setPreferredWidth(150);
        // Column 5 is the expires() property, because the columns follow the order of the array
        // set above.
        TableColumn expiresDateCol = columns.getColumn(5);
        expiresDateCol.setPreferredWidth(200);
        expiresDateCol.setCellRenderer(new ExpiresDateTableCellRenderer());

        ActionMap map = getActionMap();
        // The lookup follows the explorer's selected nodes, so context actions and
        // CertificateNodeAction subclasses see the current selection.
        associateLookup(ExplorerUtils.createLookup(_explorer, map));

        // Has to run after associateLookup, because addActions binds context-aware actions to
        // getLookup().
        addActions();

        JButton testButton = new JButton("Test");
        testButton.addActionListener(e -> {
            testClicked();
        });
        _testButtonContainer.add(testButton, TEST_BUTTON);

        BusySpinnerPanel spinner = new BusySpinnerPanel(15);
        // The spinner is given the button's size so that swapping the cards does not change the
        // bar's layout.
        spinner.setPreferredSize(testButton.getPreferredSize());
        // Copies the default panel background from a fresh JPanel.
        spinner.setBackground(new JPanel().getBackground());
        _testButtonContainer.add(spinner, TEST_SPINNER);
    }

    @Override
    public void addNotify() {
        super.addNotify();

        _repoListener = new CertificateRepositoryListener();
        CertificateRepository.getDefault().addRepositoryListener(_repoListener);

        // The first node is selected before bindExplorer adds its listener, so render is called
        // directly afterwards to show the right pane.
        selectFirstCertificate();
        bindExplorer();
        render();
    }

    @Override
    public void removeNotify() {
        CertificateRepository.getDefault().removeRepositoryListener(_repoListener);
        _repoListener = null;

        super.removeNotify();
    }

    private void bindExplorer() {
        _explorer.addPropertyChangeListener(evt -> {
            if(ExplorerManager.PROP_SELECTED_NODES.equals(evt.getPropertyName())) {
                render();
            }
        });
    }

    /**
     * Does nothing when the store has no certificates, so the selection stays empty.
     */
    public void selectFirstCertificate() {
        Node[] nodes = getNodes();
        if(nodes.length > 0) {
            select(nodes[0]);
        }
    }

    /**
     * Compares the given certificate with each node's CertificateDefinition certificate and
     * selects the first match; if nothing matches, the selection is left unchanged.
     */
    public void selectCertificate(X509Certificate cert) {
        for (Node node : getNodes()) {
            CertificateDefinition certDefinition = node.getLookup().lookup(CertificateDefinition.class);
            if(cert.equals(certDefinition.getCertificate())) {
                select(node);
                break;
            }
        }
    }

    /**
     * Clearing the selection first makes re-selecting an already selected node still count as a
     * selection change. If the change is vetoed, the exception is printed and the selection may be
     * left empty.
     */
    private void select(Node node) {
        try {
            _explorer.setSelectedNodes(new Node[0]);
            _explorer.setSelectedNodes(new Node[]{node});
        } catch (PropertyVetoException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Returns only the root's direct children, the certificate nodes.
     */
    private Node[] getNodes() {
        return _explorer.getRootContext().getChildren().getNodes();
    }

    /**
     * Zero selected nodes shows "<No Certificates>", exactly one shows the tabbed view, and two or
     * more show "<Multiple Certificates>". The split's bottom pane is replaced only when it
     * differs from the required one.
     */
    private void render() {
        Node[] nodes = _explorer.getSelectedNodes();

        Component requiredComponent;
        if(nodes.length < 1) {
            requiredComponent = _emptyCertificatePanel;
            _emptyCertificatePanel.setLabelText("<No Certificates>");
        } else if(nodes.length == 1) {
            requiredComponent = _tabbedView;
        } else {
            requiredComponent = _emptyCertificatePanel;
            _emptyCertificatePanel.setLabelText("<Multiple Certificates>");
        }

        Component bottomComponent = _topBottomSplit.getBottomComponent();
        if(!bottomComponent.equals(requiredComponent)) {
            _topBottomSplit.setBottomComponent(requiredComponent);
        }
    }

    private void addActions() {
        // The entries are cast to Action, so every object registered under this path has to be an
        // Action. They are added from the last entry to the first.
        List actions = Utilities.actionsForPath("Elnero/ContextActions/CertificateManager");
        for(int i = actions.size() - 1; i >= 0; i--) {
            Action action = (Action) actions.get(i);
            if(action instanceof ContextAwareAction) {
                // A context-aware action is bound to this component's lookup so that it acts on
                // the selected certificate nodes; any other action is added unchanged.
                action = ((ContextAwareAction) action).createContextAwareInstance(getLookup());
            }
            _view.addToToolbarLeft(action);
        }
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return _explorer;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        _headingTextIcon = new HeadingTextAndIcon();
        _topBottomSplit = new JSplitPane();
        jPanel1 = new JPanel();
        _testLabel = new LabelWithBackground();
        _testUrlTextField = new JTextField();
        _testButtonContainer = new JPanel(_cardLayout);

        setMinimumSize(new Dimension(400, 400));
        setPreferredSize(new Dimension(780, 600));
        setLayout(new BorderLayout());
        add(_headingTextIcon, BorderLayout.NORTH);

        // Starts the divider 80 px from the top.
        _topBottomSplit.setDividerLocation(80);
        _topBottomSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        _topBottomSplit.setMinimumSize(new Dimension(500, 500));
        add(_topBottomSplit, BorderLayout.CENTER);

        jPanel1.setLayout(new GridBagLayout());

        _testLabel.setText(NbBundle.getMessage(CertificateManagerTopComponent.class, "CertificateManagerTopComponent._testLabel.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 6, 3, 0);
        jPanel1.add(_testLabel, gridBagConstraints);

        _testUrlTextField.setText(NbBundle.getMessage(CertificateManagerTopComponent.class, "CertificateManagerTopComponent._testUrlTextField.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        jPanel1.add(_testUrlTextField, gridBagConstraints);

        // The button container only fills vertically and has no weight, so the text field, with
        // weightx 1.0, takes all the extra width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 6);
        jPanel1.add(_testButtonContainer, gridBagConstraints);

        add(jPanel1, BorderLayout.PAGE_END);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The URL text is read on the event thread before the worker starts. SlownessDetector stays
     * disabled until the result dialog is closed with OK or its window is closed, or until the
     * outer catch runs.
     */
    private void testClicked() {
        final String urlStr = _testUrlTextField.getText();
        _cardLayout.show(_testButtonContainer, TEST_SPINNER);
        SlownessDetector.setEnabled(false);
        new Thread(() -> {
            try {
                CertificateRepository certRepo = CertificateRepository.getDefault();
                boolean success = false;
                int certsBefore;
                String errorMsg;

                // The test is retried while it fails without an error after adding a certificate
                // to the repository, for example from a prompt. A test that fails without changing
                // the repository, or any exception, ends the loop.
                do  {
                    // The number of certificates is recorded before each attempt so the loop can
                    // tell whether the attempt added one.
                    certsBefore = certRepo.getAllDisplay().size();
                    errorMsg = null;

                    try {
                        // A malformed URL throws here and is reported through the same error path
                        // as a failed request.
                        URL url = new URL(urlStr);
                        success = CertificateUtils.testUrl(url, certRepo, false, true, null);
                    } catch (Exception ex) {
                        NormalException.logStackTrace(ex);
                        errorMsg = "Request failed with an error.";
                        // Appends one line for each exception in the cause chain, giving its
                        // simple class name and message, so a wrapped exception with one cause
                        // adds two lines.
                        Throwable cause = ex;
                        while (cause != null) {
                            errorMsg += "\n" + cause.getClass().getSimpleName() + ": " + cause.getMessage();
                            cause = cause.getCause();
                        }
                    }
                }  while (errorMsg == null && certsBefore != certRepo.getAllDisplay().size() && !success);
                // A failure without an exception still gets a message, so errorMsgUI is null only
                // after a successful request.
                if (errorMsg == null && !success) {
                    errorMsg = "Request to the URL " + urlStr + " failed.";
                }
                // The lambda below needs an effectively final copy of errorMsg.
                final String errorMsgUI = errorMsg;
                // The card swap and the dialog run on the event thread.
                SwingUtilities.invokeLater(() -> {
                    _cardLayout.show(_testButtonContainer, TEST_BUTTON);
                    boolean error = errorMsgUI != null;

                    NotifyDescriptor.Message nd = new NotifyDescriptor.Message(error ? errorMsgUI : "Made a successful request to the URL " + urlStr);
                    nd.setTitle(error ? "Error" : "Success");
                    nd.setMessageType(error ? NotifyDescriptor.WARNING_MESSAGE : NotifyDescriptor.INFORMATION_MESSAGE);

                    // notify blocks until the dialog is dismissed, and its return value decides
                    // whether SlownessDetector is enabled again.
                    Object userAction = DialogDisplayer.getDefault().notify(nd);
                    if (NotifyDescriptor.OK_OPTION.equals(userAction) || NotifyDescriptor.CLOSED_OPTION.equals(userAction)) {
                        SlownessDetector.setEnabled(true);
                    }

                });
            }catch (Exception ex) {
                _cardLayout.show(_testButtonContainer, TEST_BUTTON);
                SlownessDetector.setEnabled(true);
                Exceptions.printStackTrace(ex);
            }
        }, "Test URL Certificate").start();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private HeadingTextAndIcon _headingTextIcon;
    private JPanel _testButtonContainer;
    private JLabel _testLabel;
    private JTextField _testUrlTextField;
    private JSplitPane _topBottomSplit;
    private JPanel jPanel1;
    // End of variables declaration//GEN-END:variables

    private class CertificateRepositoryListener implements RepositoryListener {

        @Override
        public void onItemAdded(RepositoryEvent evt) {
            // The event item is cast to X509Certificate, so this listener expects the repository
            // to hold certificates.
            selectCertificate((X509Certificate) evt.getItem());
            render();
        }

        @Override
        public void onItemChanged(RepositoryEvent evt) {
            selectCertificate((X509Certificate) evt.getItem());
            render();
        }

        @Override
        public void onItemRemoved(RepositoryEvent evt) {
            selectFirstCertificate();
            render();
        }
    }
}
