package unnamed;

public interface StatusSink {

        void showStatus(String message);
        
    }
