package unnamed;

import java.io.IOException;

interface IoCallable {

        Object call() throws IOException;
        
    }
