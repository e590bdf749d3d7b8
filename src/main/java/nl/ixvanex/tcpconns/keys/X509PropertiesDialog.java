/*
 * Shows one certificate's property tree in a modal dialog that has a Close button. showDialog
 * labels the dialog with the certificate's common name and fills its tree through
 * X509SelectionDialog's updateX509PropertiesTree, passing a one-element chain. That borrowed
 * dialog is disposed before this one is shown. initComponents builds the label, a scrolling tree
 * and the button, and lays them out with GroupLayout.
 */
package nl.ixvanex.tcpconns.keys;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Shows the properties tree of one certificate, as the key manager shows a selected entry, with a
 * button that closes it.
 */
public class X509PropertiesDialog extends javax.swing.JDialog {

    public static final long serialVersionUID = 1L;

    private javax.swing.JButton btnClose;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblX509Properties;
    private javax.swing.JTree x509PropertiesTree;

    public X509PropertiesDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * With no private key passed, the tree is built as it is for a certificate that has no key.
     */
    public static void showDialog(java.awt.Frame parent, X509Certificate x509) {
        showDialog(parent, x509, null);
    }

    /**
     * Shows the properties modally; privateKey only tells whether a private key is present.
     */
    public static void showDialog(java.awt.Frame parent, X509Certificate x509, PrivateKey privateKey) {
        // Modal, so setVisible at the end of this method blocks until the dialog is closed.
        X509PropertiesDialog dialog = new X509PropertiesDialog(parent, true);
        dialog.lblX509Properties.setText("Properties of \"" + new KeyStoreHelper.DNProcessor(x509).getCommonName() + "\"");
        // The selection dialog's tree builder fills this dialog's tree; that dialog is never shown.
        X509SelectionDialog treeBuilder = new X509SelectionDialog(parent, true);
        // The tree passed in belongs to this dialog, not to the builder, so the builder writes
        // into a component it does not own; the constructor has already created that tree through
        // initComponents.
        treeBuilder.updateX509PropertiesTree(new X509Certificate[] { x509 }, privateKey, dialog.x509PropertiesTree);
        // Disposing the builder frees only its own window; the filled tree belongs to dialog and
        // stays intact.
        treeBuilder.dispose();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    private void initComponents() {

        lblX509Properties = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        x509PropertiesTree = new javax.swing.JTree();
        btnClose = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog, just as the Close button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Certificate Properties");

        lblX509Properties.setText("Certificate Properties:");

        // The tree sits inside a scroll pane, so a long property list scrolls instead of
        // stretching the dialog.
        jScrollPane1.setViewportView(x509PropertiesTree);

        btnClose.setText("Close");
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane has a preferred width of 500 pixels and can grow without limit; the
        // button is aligned to the trailing edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblX509Properties)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, btnClose)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE))
                .addContainerGap())
        );
        // There is a fixed 15-pixel gap above the label, and the scroll pane, with a preferred
        // height of 362, takes up any extra height when the dialog is resized.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(15, 15, 15)
                .add(lblX509Properties)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnClose)
                .addContainerGap())
        );
        pack();
    }
}
