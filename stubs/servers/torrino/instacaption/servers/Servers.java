// Starts the Instagram and backend stand-in servers from the command line, for runs by hand.
package torrino.instacaption.servers;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Usage: Servers [DATA_DIR] (default src/test/resources/servers). Prints the two base URLs as
 * the app's settings and serves until stopped.
 */
public class Servers {
    public static void main(String[] args) throws Exception {
        Path dataDir = Paths.get(args.length > 0 ? args[0] : "src/test/resources/servers");
        InstagramServer instagram = InstagramServer.start(dataDir);
        BackendServer backend = BackendServer.start(dataDir);
        System.out.println("instagramBaseUrl=" + instagram.url());
        System.out.println("backendBaseUrl=" + backend.url());
        Thread.currentThread().join();
    }
}
