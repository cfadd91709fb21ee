/*
 * Starts the application from a worker thread and reports progress to a StatusSink. It finds the
 * bundled app.dat, copies it to a temp file when it is not a plain file, and opens it as AppData.
 * It then builds a UrlClassLoader with one URL per top-level folder among the entry names, loads
 * App through that loader and calls its static start method by reflection. Any IOException or
 * RuntimeException ends in an error dialog followed by the "LOAD" status, which closes the splash.
 */
package za.co.zendevel.vp.client.index.boot;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.xml.ws.Provider;

class AppStarter implements Starter {

    private final String[] args;
    
    public AppStarter(String[] args) {
        this.args=args;
    }

    @Override
    public void start(StatusSink statusSink) {
        // This runs on the StartTask thread, not the event thread, so the dialog is queued with
        // invokeLater; reflection failures arrive here already wrapped as IOException.
        try {
            startApplication(statusSink);
        } catch (IOException|RuntimeException ex) {
            EventQueue.invokeLater(() -> {
                JOptionPane.showMessageDialog(null, ex, "Error starting up", JOptionPane.ERROR_MESSAGE );  
                // Close the splash so the program can end
                statusSink.showStatus("LOAD");
            });
        }
    }

    private void startApplication(StatusSink statusSink) throws IOException {
        statusSink.showStatus("Clearing security manager");
        System.setSecurityManager(null);
        statusSink.showStatus("Locating application data");
        URL appDataUrl = Launcher.class.getResource("/app.dat");
        if (appDataUrl==null) {
            throw new IOException("Unable to app.dat");
        } else {
            File tempFile=null;
            // new File(URI) accepts only file: URIs, so a resource reached any other way, such as
            // inside a jar, is first copied out to a temp file.
            if (!appDataUrl.getProtocol().equals("file")) {
                // Copy file to temp folder
                statusSink.showStatus("Creating temp file for application data");
                // Stays true until the copy completes, so a partly written temp file is deleted in
                // the finally block.
                boolean deleteTemp=true;
                tempFile = File.createTempFile("vpindexclient", ".dat");
                try {
                    try (InputStream in=appDataUrl.openStream()) {
                        try (OutputStream out = new FileOutputStream(tempFile)) {
                            int r;
                            byte[] inBuf = new byte[10240];
                            // read returns -1 at end of stream; a zero-length read writes nothing.
                            while ((r=in.read(inBuf))>=0) { 
                                if (r>0) out.write(inBuf, 0, r); 
                            }
                        }
                    }
                    deleteTemp=false;
                    appDataUrl=tempFile.toURI().toURL();
                } finally {
                    if (deleteTemp) {
                        tempFile.delete();
                    }
                }
            }
            statusSink.showStatus("Loading application data");

            // Load the application data
            try {
                File appDataFile;
                try {
                    appDataFile = new File(appDataUrl.toURI());
                } catch (URISyntaxException ex) {
                    throw new IOException(ex);
                }
                AppData appData=AppData.open(appDataFile, "http://www.docuflow.example/");
                // Construct class loader
                URL baseUrl = appData.getBaseUrl();
                Set classUrls = new TreeSet(Comparator.comparing(URL::toString)); // ordered and deduplicated by URL text
                for (String entryName:(Set<String>) appData.getEntryNames()) {
                    // Only entries with a slash after at least one character add a URL:
                    // "lib/a/B.class" gives folder "lib/" and base + "lib/", while "x.dat" or "/x"
                    // is skipped.
                    int pos = entryName.indexOf("/");
                    if (pos>0) {
                        String folder=entryName.substring(0, pos+1);
                        classUrls.add(new URL(baseUrl, baseUrl.toString().concat(folder)));
                    }
                }
                ClassLoader loaderToStart = new UrlClassLoader(Launcher.class.getClassLoader(),classUrls);
                try {
                    // The context class loader is set on both the event thread (queued) and this
                    // thread before App is loaded.
                    EventQueue.invokeLater(() -> Thread.currentThread().setContextClassLoader(loaderToStart));
                    // Start application
                    Thread.currentThread().setContextClassLoader(loaderToStart);
                    Class appClass = Class.forName("za.co.zendevel.vp.client.index.App", true, loaderToStart);
                    // start must be static, taking String[] and Provider, because it is invoked on
                    // a null target; status sent through the Provider reaches the same sink.
                    appClass.getMethod("start", String[].class,Provider.class).invoke(null, args,new StatusProvider(this, statusSink));
                } catch (InvocationTargetException|IllegalAccessException|NoSuchMethodException|ClassNotFoundException ex) {
                    throw new IOException(ex);
                } 
            } finally {
                // Deletes the temp copy once App.start has returned or thrown.
                if (tempFile!=null) tempFile.delete();
            }
        }
    }
    
}
