package za.co.zendevel.vp.client.index.boot;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The application data: a zip archive whose top-level folders are class path
 * roots.
 *
 */
class AppData {

    private final URL baseUrl;
    /**
     * Entry names in archive order, duplicates dropped; the set cannot be changed through this
     * object.
     */
    private final Set entryNames;

    private AppData(URL baseUrl,Set entryNames) {
        this.baseUrl=baseUrl;
        this.entryNames=Collections.unmodifiableSet(entryNames);
    }

    /**
     * Reads the entry names of the archive.
     *
     * @param file the archive
     * @param codebase the address the application data is published at; the
     * archive is read from the file alone
     * @return
     * @throws IOException
     */
    static AppData open(File file,String codebase) throws IOException {
        Set names = new LinkedHashSet();
        try (ZipFile zip=new ZipFile(file)) {
            Enumeration entries = zip.entries();
            while (entries.hasMoreElements()) {
                names.add(((ZipEntry) entries.nextElement()).getName());
            }
        }
        // Example: the file /tmp/vp.dat gives jar:file:/tmp/vp.dat!/. The zip is closed here; its
        // entries are read later through this URL.
        return new AppData(new URL("jar:"+file.toURI().toURL()+"!/"),names);
    }

    /**
     * The URL under which the archive's entries are found.
     *
     * @return
     */
    URL getBaseUrl() {
        return baseUrl;
    }

    Set getEntryNames() {
        return entryNames;
    }

}
