package unnamed;

public interface Starter {
        
        void start(StatusSink status);
        
    }
