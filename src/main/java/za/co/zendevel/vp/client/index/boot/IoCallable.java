/*
 * Wraps I/O work that may throw IOException so UrlClassLoader's retry helper can run it.
 */
package za.co.zendevel.vp.client.index.boot;

import java.io.IOException;

interface IoCallable {

        Object call() throws IOException;
        
    }
