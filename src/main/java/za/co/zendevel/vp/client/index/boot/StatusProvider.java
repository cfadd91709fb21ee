package za.co.zendevel.vp.client.index.boot;

import javax.xml.ws.Provider;

/**
 * Lets the started application report status through the Provider interface, needing no class from
 * this package.
 */
class StatusProvider implements Provider {

        final StatusSink status;
        final AppStarter starter;

        StatusProvider(AppStarter starter,StatusSink status) {
            this.starter=starter;
            this.status=status;
        }

        public String reportStatus(String statusText) {
            // Forward the status text to the sink
            status.showStatus(statusText);
            // Nothing is returned to the caller
            return null;
        }

        @Override
        public Object invoke(Object request) {
            // A non-String request throws ClassCastException; the result is always null.
            return reportStatus((String) request);
        }
        
        
    }
