/*
 * Builds the modal, undecorated splash window: the splash image on top and a fixed-size status bar
 * below with a centred label. start hands the Starter to a new thread running StartTask, which
 * shows the dialog on the event thread and runs the starter off it. StatusUpdateTask later sets
 * the label text or disposes the dialog.
 */
package za.co.zendevel.vp.client.index.boot;

import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Splash window displaying loading status
 *
 */
public class SplashDialog extends JDialog {

    /**
     * Creates new form
     */
    public SplashDialog() {
        // Modal with no owner, so setVisible(true) does not return until the dialog is disposed;
        // this is why the startup work runs on its own thread.
        super((Frame) null, true);
        buildLayout();
        pack();
        setLocationRelativeTo(null);
    }
    
    /**
     * Returns at once, so the calling event thread stays free to show the dialog and apply status
     * updates.
     */
    public void start(Starter starter) {
        (new Thread(new StartTask(this, starter))).start();
    }

    private void buildLayout() {
        splashLabel = new JLabel();
        contentPanel = new JPanel();
        statusLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Docuflow Scan Client Starting..");
        setIconImage(null);
        setResizable(false);
        // The dialog has no title bar or close button; StatusUpdateTask disposes it when the
        // "LOAD" status arrives.
        setUndecorated(true);

        getContentPane().setLayout(new java.awt.GridBagLayout());

        splashLabel.setIcon(new ImageIcon(getClass().getResource("/za/co/zendevel/vp/client/index/boot/splash.png"))); // NOI18N
        java.awt.GridBagConstraints constraints = new java.awt.GridBagConstraints();
        constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        getContentPane().add(splashLabel, constraints);

        contentPanel.setBackground(new java.awt.Color(145, 154, 176));
        contentPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        // Setting the minimum, maximum and preferred sizes all to 430x23 fixes the status bar's
        // size under GridBagLayout.
        contentPanel.setMaximumSize(new java.awt.Dimension(430, 23));
        contentPanel.setMinimumSize(new java.awt.Dimension(430, 23));
        contentPanel.setPreferredSize(new java.awt.Dimension(430, 23));
        contentPanel.setLayout(new java.awt.GridBagLayout());

        statusLabel.setForeground(new java.awt.Color(44, 53, 74));
        statusLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        statusLabel.setText("Loading...");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE;
        gridBagConstraints.weightx = 1.0;
        contentPanel.add(statusLabel, gridBagConstraints);

        java.awt.GridBagConstraints contentConstraints = new java.awt.GridBagConstraints();
        contentConstraints.gridx = 0;
        contentConstraints.gridy = 1;
        contentConstraints.fill = java.awt.GridBagConstraints.BOTH;
        contentConstraints.weightx = 1.0;
        contentConstraints.weighty = 1.0;
        getContentPane().add(contentPanel, contentConstraints);

        pack();
    }

    private JPanel contentPanel;
    private JLabel splashLabel;
    /**
     * Package-private so StatusUpdateTask can set its text on the event thread.
     */
    JLabel statusLabel;

}
