// The backend stand-in for the service's servers, for running the app on this machine:
// the socket.io push channel. A client connects with ?user_loggedsession=...; events go to the
// client of one session.
package stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Push {
    private final Map<String, SocketIOClient> clients = new ConcurrentHashMap<>();

    /** Listens on host:port; throws if the port can't be bound. */
    void start(String host, int port) {
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer server = new SocketIOServer(config);
        server.addConnectListener(client -> {
            String session = client.getHandshakeData().getSingleUrlParam("user_loggedsession");
            if (session != null) {
                clients.put(session, client);
            }
        });
        server.addDisconnectListener(client -> clients.values().remove(client));
        server.start();
    }

    /** Sends event with string args to the session's client; false when it isn't connected. */
    boolean send(String session, String event, Object... args) {
        SocketIOClient client = session == null ? null : clients.get(session);
        if (client == null || !client.isChannelOpen()) {
            return false;
        }
        client.sendEvent(event, args);
        return true;
    }
}
