/*
 * Computes fifteen message digests over either the bytes of a file or the UTF-8 bytes of typed
 * text, and lists each one as hex in a text area. The selected index of comboAction picks the
 * mode, and edtFileNameOrText holds either the path or the text. The Choose file button only fills
 * that field. Calculate registers providers through KeyStoreHelper.assertProviders, creates one
 * MessageDigest per algorithm, and feeds every 4096-byte chunk to all of them. It then appends one
 * line per digest, pairing getAlgorithm() with the Utils.toHex output.
 */
package nl.ixvanex.tcpconns.keys;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Dialog to calculate Message Digests (Hashes) for a given File specified by edtFileNameOrText. This dialog can also be used to Message Digests (Hashes) for a given TextString also specified by edtFileNameOrText.
 * <br><br>
 * The following MessageDigests are calculated: SHA-512, SHA-256, SHA1, MD5, WHIRLPOOL, GOST3411, RIPEMD128, RIPEMD160, RIPEMD256, RIPEMD320, SHA-224, SHA-384, TIGER, MD4, MD2.
 *
 */
public class MessageDigestDialog extends javax.swing.JDialog {

    /**
     * Long Serial Version UID.
     */
    public static final long serialVersionUID = 5L;

    private javax.swing.JButton btnCalculateMessageDigest;
    private javax.swing.JButton btnChooseFileName;
    /**
     * The selected index decides the branch in btnCalculateMessageDigestActionPerformed: 0 reads a
     * file and 1 hashes text. Reordering the model entries in initComponents therefore swaps the
     * two modes.
     */
    private javax.swing.JComboBox comboAction;
    /**
     * Read only when a button is pressed; its meaning depends on comboAction, either a path opened
     * as typed or the text whose bytes are hashed.
     */
    private javax.swing.JTextField edtFileNameOrText;
    /**
     * Cleared at the start of each calculation, rewritten with a header and one line per digest,
     * then fully selected so the result is ready to copy.
     */
    private javax.swing.JTextArea edtMessageDigests;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblAction;
    private javax.swing.JLabel lblFilenameOrText;

    /**
     * Creates the dialog and its components.
     */
    public MessageDigestDialog(java.awt.Frame parent, boolean modal) {
        // The modal flag goes straight to JDialog, and initComponents must run here because every
        // widget field stays null until it does.
        super(parent, modal);
        initComponents();
    }

    /**
     * Shows this dialog modally, centred on the parent.
     * @param parent the owner frame
     */
    public static void showDialog(java.awt.Frame parent) {
        MessageDigestDialog dialog = new MessageDigestDialog(parent, true);
        // pack() in initComponents has already fixed the size, so centring on the parent uses the
        // final dialog size.
        dialog.setLocationRelativeTo(parent);
        // Because showDialog always passes modal as true, this call blocks until the dialog
        // closes, and DISPOSE_ON_CLOSE then releases it.
        dialog.setVisible(true);
    }

    /**
     * Creates every widget, wires the two buttons to their handlers, builds a nested GroupLayout
     * from the org.jdesktop layout library, and finally packs the dialog.
     */
    private void initComponents() {

        lblAction = new javax.swing.JLabel();
        comboAction = new JComboBox();
        lblFilenameOrText = new javax.swing.JLabel();
        edtFileNameOrText = new javax.swing.JTextField();
        btnChooseFileName = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        edtMessageDigests = new javax.swing.JTextArea();
        btnCalculateMessageDigest = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Calculate Message Digest (Hash)");
        lblAction.setText("Action");

        // Entry order maps to the indexes the calculate handler tests: "file" is 0 and "text" is
        // 1.
        comboAction.setModel(new DefaultComboBoxModel(new String[] { "file", "text" }));

        lblFilenameOrText.setText("Filename or text");

        btnChooseFileName.setText("Choose file");
        btnChooseFileName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnChooseFileNameActionPerformed(evt);
            }
        });

        // Columns and rows are only preferred-size hints, because the surrounding layouts let the
        // scroll pane stretch.
        edtMessageDigests.setColumns(18);
        edtMessageDigests.setRows(5);
        jScrollPane1.setViewportView(edtMessageDigests);

        // The inner panel holds only the scroll pane, with preferred size 260 by 179, and it may
        // grow up to Short.MAX_VALUE in both directions.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 179, Short.MAX_VALUE)
        );

        btnCalculateMessageDigest.setText("Calculate");
        btnCalculateMessageDigest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCalculateMessageDigestActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally there is a column of trailing-aligned labels, then one stretchable column
        // holding the combo, the field, the two-button row and the result panel.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, lblAction)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, lblFilenameOrText))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(edtFileNameOrText, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                    .add(comboAction, 0, 260, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(btnChooseFileName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnCalculateMessageDigest, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically, label and combo share a baseline row, then label and field, then both
        // buttons, and the result panel takes all remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblAction)
                    .add(comboAction, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblFilenameOrText)
                    .add(edtFileNameOrText, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnCalculateMessageDigest)
                    .add(btnChooseFileName))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Sizes the dialog from the preferred sizes above, which showDialog depends on before
        // centring it.
        pack();
    }

    private void btnChooseFileNameActionPerformed(java.awt.event.ActionEvent evt) {
        // The cast requires the owner passed to the constructor to be a JFrame. A null result
        // leaves whatever text the field already held.
        String fileName = KeyStoreHelper.openDialog((javax.swing.JFrame)getParent(), null);
        if (fileName != null) {
            edtFileNameOrText.setText(fileName);
        }
    }

    /**
     * Reads the mode, turns the input into a stream, runs the digests over it in chunks and writes
     * the report. Errors are reported differently per mode: a dialog for files, console output for
     * text.
     */
    private void btnCalculateMessageDigestActionPerformed(java.awt.event.ActionEvent evt) {
        // Registers the providers that the "BC" lookups below depend on; it runs on every press,
        // before any digest is created.
        KeyStoreHelper.assertProviders();
        // Clearing first means a failed file read leaves the area empty instead of showing the
        // previous result.
        edtMessageDigests.setText("");
        if (comboAction.getSelectedIndex() == 0) {
            // file
            java.io.InputStream inputStream = null;
            try {
                try {
                    // The path is opened exactly as typed, so a missing or unreadable file throws
                    // here and the outer catch shows the error dialog.
                    inputStream = new java.io.FileInputStream(edtFileNameOrText.getText());
                    // Slot order is fixed and is also the order of the output lines.
                    java.security.MessageDigest[] digests = new java.security.MessageDigest[15];
                    // Each lookup has its own try, so a failed lookup does not stop the later
                    // slots from being filled. SHA1 and MD5 pass no provider name, so any
                    // registered provider may supply them.
                    try{digests[0] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("SHA-512", "BC");}catch(Exception e){}
                    try{digests[1] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("SHA-256", "BC");}catch(Exception e){}
                    try{digests[2] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("SHA1");}catch(Exception e){}
                    try{digests[3] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("MD5");}catch(Exception e){}
                    try{digests[4] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("Whirlpool", "BC");}catch(Exception e){}
                    try{digests[5] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("GOST3411", "BC");}catch(Exception e){}
                    try{digests[6] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("RipeMD128", "BC");}catch(Exception e){}
                    try{digests[7] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("RipeMD160", "BC");}catch(Exception e){}
                    try{digests[8] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("RipeMD256", "BC");}catch(Exception e){}
                    try{digests[9] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("RipeMD320", "BC");}catch(Exception e){}
                    try{digests[10] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("SHA-224", "BC");}catch(Exception e){}
                    try{digests[11] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("SHA-384", "BC");}catch(Exception e){}
                    try{digests[12] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("Tiger", "BC");}catch(Exception e){}
                    try{digests[13] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("MD4", "BC");}catch(Exception e){}
                    try{digests[14] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("MD2", "BC");}catch(Exception e){}
                    // Chunked reading keeps memory at one 4096-byte buffer whatever the file size.
                    // A 10000-byte file reads as 4096, 4096 and 1808 bytes, then -1.
                    byte[] buffer = new byte[4096];
                    int bytesRead = inputStream.read(buffer);
                    // read returns -1 at end of stream. For an empty file the loop body never
                    // runs, and each digest is of zero bytes.
                    while (bytesRead > 0) {
                        for (int i = 0, n = digests.length; i <= n - 1; i++) {
                            // Every digest gets the same chunk, so the input is read only once for
                            // all fifteen algorithms.
                            digests[i].update(buffer, 0, bytesRead);
                        }
                        bytesRead = inputStream.read(buffer);
                    }
                    edtMessageDigests.setText("Message digests for \"" + edtFileNameOrText.getText() + "\" \n\r");
                    byte[] digest = null;
                    for (int i = 0, n = digests.length; i <= n - 1; i++) {
                        // digest() completes the hash and resets the object, and each one is
                        // called exactly once here.
                        digest = digests[i].digest();
                        edtMessageDigests.append("\n\r" + digests[i].getAlgorithm() + ":  " + nl.ixvanex.tcpconns.utils.Utils.toHex(digest, true));
                    }
                } finally {
                    // Closing in finally runs after success or failure, and the inner catch drops
                    // any close error, including the one thrown when the stream was never opened.
                    try { inputStream.close(); } catch (Exception e2) {}
                }
            } catch (Exception e) {
                // Any exception from opening, reading or hashing ends up here, and the message
                // names only the path, not the cause.
                javax.swing.JOptionPane.showMessageDialog(this, "Could not read \"" + edtFileNameOrText.getText() + "\"", "There was an error", javax.swing.JOptionPane.ERROR_MESSAGE);
            }
        } else if (comboAction.getSelectedIndex() == 1) {
            // text
            java.io.DataOutputStream dataOutputStream = null;
            java.io.InputStream inputStream = null;
            try {
                try {
                    // the text is hashed as its UTF-8 bytes
                    java.io.ByteArrayOutputStream byteArrayOutputStream = new java.io.ByteArrayOutputStream();
                    // The text is written to an in-memory buffer and wrapped as a
                    // ByteArrayInputStream, so the same chunked loop as the file branch can be
                    // reused. For example, the 10-character ASCII text "hello12345" becomes 10
                    // bytes, one read of 10, then -1.
                    dataOutputStream = new java.io.DataOutputStream(byteArrayOutputStream);
                    dataOutputStream.write(edtFileNameOrText.getText().getBytes("UTF-8"));
                    dataOutputStream.flush();
                    byteArrayOutputStream.flush();
                    inputStream = new java.io.ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                    java.security.MessageDigest[] digests = new java.security.MessageDigest[15];
                    try{digests[0] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("SHA-512", "BC");}catch(Exception e){}
                    try{digests[1] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("SHA-256", "BC");}catch(Exception e){}
                    try{digests[2] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("SHA1");}catch(Exception e){}
                    try{digests[3] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("MD5");}catch(Exception e){}
                    try{digests[4] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("Whirlpool", "BC");}catch(Exception e){}
                    try{digests[5] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("GOST3411", "BC");}catch(Exception e){}
                    try{digests[6] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("RipeMD128", "BC");}catch(Exception e){}
                    try{digests[7] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("RipeMD160", "BC");}catch(Exception e){}
                    try{digests[8] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("RipeMD256", "BC");}catch(Exception e){}
                    try{digests[9] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("RipeMD320", "BC");}catch(Exception e){}
                    try{digests[10] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("SHA-224", "BC");}catch(Exception e){}
                    try{digests[11] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("SHA-384", "BC");}catch(Exception e){}
                    try{digests[12] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("Tiger", "BC");}catch(Exception e){}
                    try{digests[13] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("MD4", "BC");}catch(Exception e){}
                    try{digests[14] = (java.security.MessageDigest)java.security.MessageDigest.getInstance("MD2", "BC");}catch(Exception e){}
                    byte[] buffer = new byte[4096];
                    int bytesRead = inputStream.read(buffer);
                    while (bytesRead > 0) {
                        for (int i = 0, n = digests.length; i <= n - 1; i++) {
                            digests[i].update(buffer, 0, bytesRead);
                        }
                        bytesRead = inputStream.read(buffer);
                    }
                    // Here the header repeats the typed text itself rather than a path.
                    edtMessageDigests.setText("Message digests for \"" + edtFileNameOrText.getText() + "\" \n\r");
                    byte[] digest = null;
                    for (int i = 0, n = digests.length; i <= n - 1; i++) {
                        digest = digests[i].digest();
                        edtMessageDigests.append("\n\r" + digests[i].getAlgorithm() + ":  " + nl.ixvanex.tcpconns.utils.Utils.toHex(digest, true));
                    }
                } finally {
                    // Each close has its own try, so a failure on the input stream does not skip
                    // closing the output stream.
                    try { inputStream.close(); } catch (Exception e2) {}
                    try { dataOutputStream.close(); } catch (Exception e2) {}
                }
            } catch (Exception e) {
                // In text mode an error is only printed to standard output, with no dialog.
                System.out.println(e);
            }
        }
        // Runs in both modes and after an error too, selecting whatever the area then holds.
        edtMessageDigests.selectAll();
    }

}
