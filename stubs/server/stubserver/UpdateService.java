/* Stand-in for the Update server (placeholder until its issue is done). */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class UpdateService implements StubServer.Service {
    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        StubServer.send(exchange, 404, "text/plain", "no such path " + path);
    }
}
