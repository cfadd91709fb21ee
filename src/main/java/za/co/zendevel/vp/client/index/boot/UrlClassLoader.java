/*
 * Loads classes and resources from an ordered list of base URLs, searched first to last, and tests
 * each candidate by opening a connection to it. findClass reads the class bytes and defines the
 * class. The first time a package is seen, it is defined from that base's META-INF/MANIFEST.MF.
 * Class and manifest reads go through callWithRetry, which repeats calls that fail because of a
 * thread interrupt. Per-name locks come from WeakLockingClassLoader, and both classes register as
 * parallel capable.
 */
package za.co.zendevel.vp.client.index.boot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URL;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class UrlClassLoader extends WeakLockingClassLoader {

    static {
        // Registration succeeds only when the superclass has registered too, as
        // WeakLockingClassLoader does.
        ClassLoader.registerAsParallelCapable();
    }    
    
    /**
     * Copied into an unmodifiable list, so later changes to the caller's collection are not seen;
     * the list order is the search order.
     */
    private final Collection urls;
    
    public UrlClassLoader(ClassLoader parent,Collection urls) {
        super(parent);
        this.urls=Collections.unmodifiableList(new ArrayList(urls));
    }

    /**
     * Follows the cause chain, so an IOException wrapping an InterruptedException still counts as
     * interrupt-caused.
     */
    private static boolean isInterruptCause(Throwable th) {
        if (th instanceof InterruptedException) {
            return true;
        } else if (th instanceof InterruptedIOException) {
            return true;
        } else if (th instanceof ClosedByInterruptException) {
            return true;
        } else {
            Throwable cause = th.getCause();
            return (cause==null)?false:isInterruptCause(cause);
        }
    }

    /**
     * "a.b.C" gives "a.b"; a name with no dot gives the empty string, which findClass treats as
     * the default package.
     */
    private static String packageName(String classFullname) {
        int pos = classFullname.lastIndexOf(".");
        return (pos<0)?"":classFullname.substring(0,pos);
    }

    /**
     * Clears a pending interrupt before the first attempt and after each interrupt-caused failure,
     * so the flag cannot make every retry fail. The loop ends only on success or on a failure not
     * caused by an interrupt, which is rethrown. The flag is set again on exit if any interrupt
     * was seen.
     */
    private static Object callWithRetry(IoCallable callable) throws IOException {
        boolean interrupt = false;
        if (Thread.interrupted()) interrupt=true;
        try {
            // Retry for as long as failures come from interrupts
            while (true) {
                try {
                    return callable.call();
                } catch (IOException | RuntimeException ex) {
                    if (Thread.interrupted()) {
                        interrupt=true;
                    } else if (isInterruptCause(ex)) {
                        interrupt=true;
                    } else {
                        throw ex;
                    }
                }
            }
        } finally {
            // Restore the interrupt flag
            if (interrupt) Thread.currentThread().interrupt();
        }
    }

    private void definePackageFromManifest(String pkgFullname,URL classPathUrl) throws IOException {
        URL manifestUrl;
        // If this base has no manifest, no package is defined here.
        manifestUrl=(URL) callWithRetry(() -> getResourceUrl(classPathUrl,"META-INF/MANIFEST.MF"));
        if (manifestUrl!=null) {
            // Load the manifest
            Manifest manifest;
            manifest = new Manifest();
            byte[] manifestBytes;
            manifestBytes=(byte[]) callWithRetry(() -> readBytes(manifestUrl));
            manifest.read(new ByteArrayInputStream(manifestBytes));

            // Prep the package info
            String specTitle = null;
            String specVersion = null;
            String specVendor = null;
            String implTitle = null;
            String implVersion = null;
            String implVendor = null;
            String sealed=null;

            // Package-specific attributes
            Attributes pkgAttributes;
            // Per-package sections are named by path with a trailing slash, so package "a.b" looks
            // up section "a/b/".
            pkgAttributes = manifest.getAttributes(pkgFullname.replace('.', '/') + '/');
            if (pkgAttributes!=null) {
                specTitle=pkgAttributes.getValue(Attributes.Name.SPECIFICATION_TITLE);
                specVersion=pkgAttributes.getValue(Attributes.Name.SPECIFICATION_VERSION);
                specVendor=pkgAttributes.getValue(Attributes.Name.SPECIFICATION_VENDOR);
                implTitle=pkgAttributes.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
                implVersion=pkgAttributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
                implVendor=pkgAttributes.getValue(Attributes.Name.IMPLEMENTATION_VENDOR);
                sealed=pkgAttributes.getValue(Attributes.Name.SEALED);
            }

            // Main attributes of the manifest
            Attributes top;
            top = manifest.getMainAttributes();
            if (top!=null) {
                // Fall back to them for anything still missing
                if (specTitle==null) specTitle=top.getValue(Attributes.Name.SPECIFICATION_TITLE);
                if (specVersion==null) specVersion=top.getValue(Attributes.Name.SPECIFICATION_VERSION);
                if (specVendor==null) specVendor=top.getValue(Attributes.Name.SPECIFICATION_VENDOR);
                if (implTitle==null) implTitle=top.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
                if (implVersion==null) implVersion=top.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
                if (implVendor==null) implVendor=top.getValue(Attributes.Name.IMPLEMENTATION_VENDOR);
                if (sealed==null) sealed=top.getValue(Attributes.Name.SEALED);
            }

            // Seal the package only when the manifest asks for it
            URL seal;
            // Only the exact string "true" seals the package, to the base URL it came from.
            if ("true".equals(sealed)) seal=classPathUrl;
            else seal=null;
            // definePackage throws IllegalArgumentException if the package already exists, and
            // findClass ignores that case.
            definePackage(pkgFullname, specTitle, specVersion, specVendor, implTitle, implVersion, implVendor, seal);
        }
    }

    @Override
    protected Class findClass(String fullName) throws ClassNotFoundException {
        // "a.b.C" becomes "a/b/C.class", looked up under each base in order; the first base that
        // holds it wins.
        String classResourcePath=fullName.replace(".", "/").concat(".class");
        for (URL url:(Collection<URL>) urls) {
            URL classResourceUrl;
            try {
                classResourceUrl=(URL) callWithRetry(() -> getResourceUrl(url,classResourcePath));
            } catch (IOException ex) {
                // An I/O error on one base ends the search with ClassNotFoundException instead of
                // trying the next base.
                throw new ClassNotFoundException("Error finding class resource: "+classResourcePath+": "+ex,ex);
            }
            if (classResourceUrl==null) continue;
            byte[] classBytes;
            try {
                classBytes=(byte[]) callWithRetry(() -> readBytes(classResourceUrl));
            } catch (IOException ex) {
                throw new ClassNotFoundException("Error reading class bytes",ex);
            }
            String pkgFullname=packageName(fullName);
            // Each package is defined once per loader, and the default package's empty name is
            // skipped.
            if (!pkgFullname.isEmpty() && getPackage(pkgFullname)==null) {
                try {
                    definePackageFromManifest(pkgFullname,url);
                } catch (IOException ex) {
                    throw new ClassNotFoundException("Error defining package: "+pkgFullname+": "+ex,ex);
                } catch (IllegalArgumentException ex) {
                    // Another thread defined the package first
                }
            }
            
            return defineClass(fullName,classBytes,0,classBytes.length,null);
        }
        throw new ClassNotFoundException(fullName);
    }
    
    private URL getResourceUrl(URL url,String resourcePath) throws IOException {
        String base=url.toString();
        // Adds a trailing slash to the base and removes a leading one from the path, so
        // "file:/lib" and "/x/Y.class" join as "file:/lib/x/Y.class" instead of replacing the
        // base's last segment.
        if (!base.endsWith("/")) base=base.concat("/");
        if (resourcePath.startsWith("/")) resourcePath=resourcePath.substring(1);
        try {
            URL resource=new URL(url,base+resourcePath);
            // Tests existence by opening and closing a stream: FileNotFoundException returns null,
            // and any other IOException reaches the caller.
            resource.openConnection().getInputStream().close();
            return resource;
        } catch (FileNotFoundException ex) {
            return null;
        }
    }

    @Override
    protected URL findResource(String resourcePath) {
        for (URL url:(Collection<URL>) urls) {
            URL resourceUrl;
            try {
                resourceUrl=getResourceUrl(url, resourcePath);
            } catch (IOException ex) {
                // Unlike findResources, this skips a base that fails with an I/O error, since the
                // method cannot throw IOException.
                continue;
            }
            if (resourceUrl!=null) return resourceUrl;
        }
        return null;
    }

    @Override
    protected Enumeration findResources(String resourcePath) throws IOException {
        // Collects the match from every base in search order; an I/O error on any base aborts the
        // whole lookup.
        List resources = new LinkedList();
        for (URL url:(Collection<URL>) urls) {
            URL resourceUrl=getResourceUrl(url, resourcePath);
            if (resourceUrl!=null) resources.add(resourceUrl);
        }
        return Collections.enumeration(resources);
    }

    private byte[] readBytes(URL url) throws IOException {
        try (InputStream in=url.openStream()) {
            int r;
            ByteArrayOutputStream outBuf = new ByteArrayOutputStream(10000);
            byte[] inBuf = new byte[10240];
            // Reads to the end of the stream and keeps the whole resource in memory.
            while ((r=in.read(inBuf))>=0) {
                if (r>0) outBuf.write(inBuf, 0, r);
            }
            return outBuf.toByteArray();
        }
    }
}
