// Stand-in for the licence validation server behind ValidateURL: a small HTTP server on localhost
// that answers every request with a refusal. It never answers "OK", so a download never starts.

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public final class LicenceServer {

	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			byte[] body = "REFUSED".getBytes("US-ASCII");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return server;
	}

	// the port is the one ValidateURL names in GameMidlet.jad unless another is given
	public static void main(String[] args) throws IOException
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("licence stand-in refusing every request on localhost");
	}
}
