package host;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in MongoDB server: mongo-java-server's in-memory backend, bound to a port of this machine.
 * Nothing it holds outlives it.
 */
public class StandInServer extends MemoryBackend {

    public static MongoServer start(String host, int port) {
        MongoServer server = new MongoServer(new StandInServer());
        server.bind(host, port);
        return server;
    }
}
