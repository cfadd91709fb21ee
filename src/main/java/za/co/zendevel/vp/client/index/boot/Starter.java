/*
 * Callback that does the startup work and reports progress to the given StatusSink.
 */
package za.co.zendevel.vp.client.index.boot;

public interface Starter {
        
        void start(StatusSink status);
        
    }
