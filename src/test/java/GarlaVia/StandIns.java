package GarlaVia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;

/**
 * Test helper: starts the S3 and licence-server stand-ins of stubs/ once, on free loopback ports,
 * and runs SQL through DriverManager with every request signed.
 */
public abstract class StandIns {
	static String endpoint;
	static String url;
	static Path folder;

	@BeforeClass
	public static void start() throws Exception {
		if(url != null)
			return;
		folder = Files.createTempDirectory("s3-stand-in");
		endpoint = "http://127.0.0.1:" + launch("S3Server", folder.toString());
		url = "jdbc:amazons3:Endpoint=" + endpoint + ";AccessKey=AKIDTEST;SecretKey=secret;LicenseServer=http://127.0.0.1:" + launch("LicenseServer") + "/;";
	}

	private static int launch(String stub, String... args) throws Exception {
		int port;
		try(ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		List<String> command = new ArrayList<String>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/" + stub + ".java", String.valueOf(port)));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// The stand-in prints its one line once it listens.
		new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		return port;
	}

	/**
	 * Runs each SQL in turn on one connection: each row of a result, tab-separated, or else the
	 * update count.
	 */
	static List<String> run(String... sqls) throws SQLException {
		List<String> lines = new ArrayList<String>();
		try(Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
			for(String sql : sqls) {
				if(!statement.execute(sql)) {
					lines.add(String.valueOf(statement.getUpdateCount()));
					continue;
				}
				ResultSet rows = statement.getResultSet();
				while(rows.next()) {
					StringBuilder line = new StringBuilder();
					for(int c = 1; c <= rows.getMetaData().getColumnCount(); c++)
						line.append(c > 1 ? "\t" : "").append(rows.getObject(c));
					lines.add(line.toString());
				}
			}
		}
		return lines;
	}

	/**
	 * A plain, unsigned S3 PUT to the stand-in.
	 */
	static void put(String path, String body) throws Exception {
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(endpoint + path)).PUT(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.discarding());
	}
}
