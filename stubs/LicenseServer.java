// Stand-in for the licence server, not the service itself: it refuses every request with HTTP 403
// and a reason, so that no licence is ever activated or installed through it.
// Run: java stubs/LicenseServer.java PORT
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LicenseServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", x -> {
			x.getRequestBody().readAllBytes();
			byte[] reason = "This licence server stand-in refuses every request.".getBytes(UTF_8);
			x.sendResponseHeaders(403, reason.length);
			x.getResponseBody().write(reason);
			x.close();
		});
		server.start();
		System.out.println("Licence server stand-in on http://127.0.0.1:" + args[0] + "/, refusing every request");
	}
}
