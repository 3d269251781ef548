/*
 * Runs HttpPoster.post against a local JDK HttpServer that echoes the body, method and
 * Content-Type. It checks that post returns the response body for both success and error statuses,
 * and an empty string for a response with no content or a refused connection.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class HttpPosterTest {
    private static String postTo(int status) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ("got " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + " as " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type"))
                    .getBytes(StandardCharsets.UTF_8);
            // For 204 the length -1 tells HttpServer there is no body, so nothing is written.
            ex.sendResponseHeaders(status, status == 204 ? -1 : body.length);
            if (status != 204)
                ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            return HttpPoster.post("http://127.0.0.1:" + server.getAddress().getPort() + "/p", "{\"a\":1}");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void returnsBodyOrErrorBody() throws Exception {
        assertEquals("got {\"a\":1} as POST application/json", postTo(200));
        // A 500 still yields its body, so post returns the error body instead of throwing.
        assertEquals("got {\"a\":1} as POST application/json", postTo(500));
        assertEquals("", postTo(204));
    }

    @Test
    public void refusedHostGivesEmpty() throws Exception {
        int port;
        // Binding a socket and then closing it finds a port with nothing listening, so the post's
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertEquals("", HttpPoster.post("http://127.0.0.1:" + port + "/", "{}"));
    }
}
