/*
 * Receives startup progress messages, such as those AppStarter sends.
 */
package za.co.zendevel.vp.client.index.boot;

public interface StatusSink {

        void showStatus(String message);
        
    }
