/*
 * STAND-IN for the Docuflow Scan index client, which is not part of this
 * repository. The build packs it into app.dat so that the launcher has an
 * application to start: it reports its progress, closes the splash and opens
 * a plain window that shows the arguments it was given.
 */
package za.co.zendevel.vp.client.index;

import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.xml.ws.Provider;

public class App {

    public static void start(String[] args, Provider status) {
        status.invoke("Opening index client");
        Package pkg = App.class.getPackage();
        EventQueue.invokeLater(() -> {
            JFrame frame = new JFrame(pkg.getImplementationTitle() + " " + pkg.getImplementationVersion());
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            JTextArea argsText = new JTextArea(String.join("\n", args), 10, 40);
            argsText.setEditable(false);
            frame.add(argsText);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
        status.invoke("LOAD");
    }

}
