// Stand-in for Amazon S3, not the service itself: a small subset of its REST API, path-style
// (http://127.0.0.1:PORT/bucket/key), with no authentication, that keeps buckets, objects and
// sub-resources in FOLDER, so that the driver can be run and tested on this machine.
// Run: java stubs/S3Server.java PORT FOLDER
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class S3Server {
	static final String OWNER = "<Owner><ID>stand-in-owner</ID><DisplayName>stand-in</DisplayName></Owner>";
	static final String XSI = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
	// Query parameters that are not sub-resources.
	static final List<String> PARAMETERS = List.of("prefix", "versionId", "marker", "max-keys", "delimiter", "encoding-type");
	static Path root;

	public static void main(String[] args) throws IOException {
		root = Files.createDirectories(Paths.get(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", S3Server::handle);
		server.start();
		System.out.println("S3 stand-in on http://127.0.0.1:" + args[0] + "/, keeping " + root);
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			serve(x);
		} catch(Exception e) {
			error(x, 500, "InternalError", e.toString());
		}
		x.close();
	}

	static void serve(HttpExchange x) throws Exception {
		String method = x.getRequestMethod();
		String[] path = x.getRequestURI().getPath().substring(1).split("/", 2);
		String bucket = path[0];
		String key = path.length > 1 && !path[1].isEmpty() ? path[1] : null;
		Map<String, String> query = new TreeMap<>();
		if(x.getRequestURI().getRawQuery() != null)
			for(String pair : x.getRequestURI().getRawQuery().split("&"))
				query.put(decode(pair.split("=", 2)[0]), pair.contains("=") ? decode(pair.split("=", 2)[1]) : "");
		byte[] body = x.getRequestBody().readAllBytes();
		Headers headers = x.getRequestHeaders();
		if(bucket.isEmpty()) {
			StringBuilder list = new StringBuilder("<ListAllMyBucketsResult>" + OWNER + "<Buckets>");
			try(Stream<Path> buckets = Files.list(root)) {
				for(Path b : buckets.sorted().collect(Collectors.toList()))
					list.append("<Bucket><Name>").append(escape(b.getFileName().toString())).append("</Name><CreationDate>").append(time(b)).append("</CreationDate></Bucket>");
			}
			send(x, 200, list.append("</Buckets></ListAllMyBucketsResult>").toString());
			return;
		}
		Path b = root.resolve(bucket);
		// Any query name outside PARAMETERS counts as a sub-resource, so a ListObjectsV2 request
		// with list-type=2 is handled as a sub-resource here, unlike S3, which lists the bucket.
		String sub = query.keySet().stream().filter(name -> !PARAMETERS.contains(name)).findFirst().orElse(null);
		if(key == null && sub == null && method.equals("PUT")) {
			if(Files.isDirectory(b)) {
				error(x, 409, "BucketAlreadyOwnedByYou", "Your previous request to create the named bucket succeeded and you already own it.");
				return;
			}
			Files.createDirectories(b.resolve("o"));
			Files.createDirectories(b.resolve("s"));
			Files.createDirectories(b.resolve("u"));
			send(x, 200, "");
			return;
		}
		if(!Files.isDirectory(b)) {
			error(x, 404, "NoSuchBucket", "The specified bucket does not exist.");
			return;
		}
		Path object = b.resolve("o").resolve(encode(key == null ? "" : key));
		if("uploads".equals(sub) && method.equals("POST")) {
			String upload = UUID.randomUUID().toString();
			Files.write(b.resolve("u").resolve(upload), encode(key).getBytes(UTF_8));
			keepAcl(headers, b, key);
			send(x, 200, "<InitiateMultipartUploadResult><Bucket>" + escape(bucket) + "</Bucket><Key>" + escape(key) + "</Key><UploadId>" + upload + "</UploadId></InitiateMultipartUploadResult>");
			return;
		}
		if("uploadId".equals(sub) || "partNumber".equals(sub)) {
			Path upload = b.resolve("u").resolve(query.get("uploadId").replaceAll("[^0-9a-f-]", ""));
			if(!Files.exists(upload)) {
				error(x, 404, "NoSuchUpload", "The specified multipart upload does not exist.");
			}
			else if(method.equals("PUT")) {
				// Any integer is taken as a part number, and parts of any size are kept, unlike
				// S3, which accepts only part numbers 1 to 10000 and needs every part but the last
				// to be at least 5 MiB.
				Files.write(Paths.get(upload + "." + Integer.parseInt(query.get("partNumber"))), body);
				x.getResponseHeaders().set("ETag", etag(body));
				send(x, 200, "");
			}
			else {
				// Completes the upload: the parts are joined in the order of their numbers.
				try(Stream<Path> files = Files.list(b.resolve("u"))) {
					// The request body is ignored and every stored part of the upload is joined,
					// unlike S3, which joins only the parts and ETags listed in the body and
					// refuses an unknown one with InvalidPart.
					List<Path> parts = files.filter(p -> p.getFileName().toString().startsWith(upload.getFileName() + "."))
							.sorted(Comparator.comparingInt(p -> Integer.parseInt(p.getFileName().toString().replaceAll(".*\\.", "")))).collect(Collectors.toList());
					try(OutputStream out = Files.newOutputStream(object)) {
						for(Path part : parts)
							out.write(Files.readAllBytes(part));
					}
					for(Path part : parts)
						Files.delete(part);
				}
				Files.delete(upload);
				// The ETag is the MD5 of the whole joined object, unlike S3, which gives a
				// multipart object an ETag built from the parts' MD5s with a -N part count
				// appended.
				send(x, 200, "<CompleteMultipartUploadResult><Bucket>" + escape(bucket) + "</Bucket><Key>" + escape(key) + "</Key><ETag>" + etag(Files.readAllBytes(object)) + "</ETag></CompleteMultipartUploadResult>");
			}
			return;
		}
		if(sub != null) {
			Path resource = b.resolve("s").resolve(sub + (key == null ? "" : "@" + encode(key)));
			if(key != null && !Files.exists(object))
				error(x, 404, "NoSuchKey", "The specified key does not exist.");
			else if(method.equals("PUT")) {
				if(!sub.equals("acl") || !keepAcl(headers, b, key))
					Files.write(resource, body);
				send(x, 200, "");
			}
			else if(method.equals("DELETE")) {
				Files.deleteIfExists(resource);
				send(x, 204, "");
			}
			else if(Files.exists(resource))
				send(x, 200, Files.readString(resource));
			else if(sub.equals("acl"))
				send(x, 200, acl("private", Map.of()));
			else
				error(x, 404, "NoSuchConfiguration", "The bucket or object has no " + sub + " configuration.");
			return;
		}
		if(key == null && method.equals("DELETE")) {
			try(Stream<Path> objects = Files.list(b.resolve("o"))) {
				if(objects.findAny().isPresent()) {
					error(x, 409, "BucketNotEmpty", "The bucket you tried to delete is not empty.");
					return;
				}
			}
			try(Stream<Path> all = Files.walk(b)) {
				for(Path p : all.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
					Files.delete(p);
			}
			send(x, 204, "");
		}
		else if(key == null) {
			String prefix = query.getOrDefault("prefix", "");
			// IsTruncated is always false, and max-keys, marker and delimiter are ignored, so
			// every key with the prefix comes back in one listing, unlike S3, which returns at
			// most 1000 keys a page and groups keys by delimiter into CommonPrefixes.
			StringBuilder list = new StringBuilder("<ListBucketResult><Name>" + escape(bucket) + "</Name><Prefix>" + escape(prefix) + "</Prefix><IsTruncated>false</IsTruncated>");
			try(Stream<Path> objects = Files.list(b.resolve("o"))) {
				for(Path o : objects.sorted(Comparator.comparing(S3Server::keyOf)).collect(Collectors.toList()))
					if(keyOf(o).startsWith(prefix))
						list.append("<Contents><Key>").append(escape(keyOf(o))).append("</Key><LastModified>").append(time(o)).append("</LastModified><ETag>")
								.append(escape(etag(Files.readAllBytes(o)))).append("</ETag><Size>").append(Files.size(o)).append("</Size>").append(OWNER)
								.append("<StorageClass>STANDARD</StorageClass></Contents>");
			}
			send(x, 200, list.append("</ListBucketResult>").toString());
		}
		else if(method.equals("PUT")) {
			String source = headers.getFirst("x-amz-copy-source");
			if(source != null) {
				String[] from = decode(source.replace("+", "%2B")).replaceFirst("^/", "").split("/", 2);
				Path copied = root.resolve(from[0]).resolve("o").resolve(encode(from.length > 1 ? from[1] : ""));
				if(!Files.exists(copied)) {
					error(x, 404, "NoSuchKey", "The specified key does not exist.");
					return;
				}
				body = Files.readAllBytes(copied);
			}
			Files.write(object, body);
			keepAcl(headers, b, key);
			x.getResponseHeaders().set("ETag", etag(body));
			send(x, 200, source == null ? "" : "<CopyObjectResult><LastModified>" + time(object) + "</LastModified><ETag>" + escape(etag(body)) + "</ETag></CopyObjectResult>");
		}
		else if(!Files.exists(object))
			error(x, 404, "NoSuchKey", "The specified key does not exist.");
		else if(method.equals("DELETE")) {
			// Only an existing key gets here: a DELETE of a missing key gets 404 NoSuchKey from
			// the branch above, unlike S3, which answers 204 for it.
			Files.delete(object);
			try(Stream<Path> resources = Files.list(b.resolve("s"))) {
				for(Path p : resources.filter(p -> p.getFileName().toString().endsWith("@" + encode(key))).collect(Collectors.toList()))
					Files.delete(p);
			}
			send(x, 204, "");
		}
		else {
			byte[] data = Files.readAllBytes(object);
			x.getResponseHeaders().set("ETag", etag(data));
			String range = headers.getFirst("Range");
			int status = 200;
			if(range != null && range.startsWith("bytes=")) {
				String[] ends = range.substring(6).split("-", 2);
				int start = ends[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(ends[1])) : Integer.parseInt(ends[0]);
				int end = ends[0].isEmpty() || ends[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(ends[1]));
				x.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
				// A start equal to the length gives an empty 206, and a start past it makes
				// copyOfRange throw, which handle answers with 500, unlike S3, which answers 416
				// InvalidRange.
				data = Arrays.copyOfRange(data, start, Math.max(start, end + 1));
				status = 206;
			}
			x.getResponseHeaders().set("Last-Modified", time(object));
			send(x, status, data);
		}
	}

	/**
	 * Keeps the ACL that x-amz-acl and x-amz-grant-* headers give; false when there are none.
	 */
	static boolean keepAcl(Headers headers, Path bucket, String key) throws IOException {
		Map<String, String> grants = new TreeMap<>();
		for(String name : headers.keySet())
			if(name.toLowerCase().startsWith("x-amz-grant-"))
				grants.put(name.toLowerCase().substring(12).toUpperCase().replace('-', '_'), headers.getFirst(name));
		String canned = headers.getFirst("x-amz-acl");
		if(canned == null && grants.isEmpty())
			return false;
		Files.writeString(bucket.resolve("s").resolve("acl" + (key == null ? "" : "@" + encode(key))), acl(canned, grants));
		return true;
	}

	/**
	 * An AccessControlPolicy: the owner's FULL_CONTROL with a canned ACL, the groups that it opens
	 * to, and a grant per grantee (id="...", uri="..." or emailAddress="...") of each grant header.
	 */
	static String acl(String canned, Map<String, String> grants) {
		StringBuilder list = new StringBuilder();
		if(canned != null)
			list.append(grant("<Grantee " + XSI + " xsi:type=\"CanonicalUser\"><ID>stand-in-owner</ID><DisplayName>stand-in</DisplayName></Grantee>", "FULL_CONTROL"));
		if("public-read".equals(canned) || "public-read-write".equals(canned))
			list.append(grant(group("AllUsers"), "READ"));
		if("public-read-write".equals(canned))
			list.append(grant(group("AllUsers"), "WRITE"));
		if("authenticated-read".equals(canned))
			list.append(grant(group("AuthenticatedUsers"), "READ"));
		for(Map.Entry<String, String> permission : grants.entrySet())
			for(String grantee : permission.getValue().split(",")) {
				String[] pair = grantee.trim().split("=", 2);
				String value = escape(pair[1].replace("\"", "").trim());
				String grantXml = pair[0].equals("uri") ? "<Grantee " + XSI + " xsi:type=\"Group\"><URI>" + value + "</URI></Grantee>"
						: pair[0].equals("id") ? "<Grantee " + XSI + " xsi:type=\"CanonicalUser\"><ID>" + value + "</ID></Grantee>"
						: "<Grantee " + XSI + " xsi:type=\"AmazonCustomerByEmail\"><EmailAddress>" + value + "</EmailAddress></Grantee>";
				list.append(grant(grantXml, permission.getKey()));
			}
		return "<AccessControlPolicy>" + OWNER + "<AccessControlList>" + list + "</AccessControlList></AccessControlPolicy>";
	}

	static String group(String name) {
		return "<Grantee " + XSI + " xsi:type=\"Group\"><URI>http://acs.amazonaws.com/groups/global/" + name + "</URI></Grantee>";
	}

	static String grant(String grantee, String permission) {
		return "<Grant>" + grantee + "<Permission>" + permission + "</Permission></Grant>";
	}

	static String keyOf(Path object) {
		return decode(object.getFileName().toString());
	}

	static String time(Path path) throws IOException {
		return Files.getLastModifiedTime(path).toInstant().truncatedTo(ChronoUnit.MILLIS).toString();
	}

	static String etag(byte[] data) throws Exception {
		return "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data)) + "\"";
	}

	static String encode(String text) {
		return URLEncoder.encode(text, UTF_8);
	}

	static String decode(String text) {
		return URLDecoder.decode(text, UTF_8);
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void error(HttpExchange x, int status, String code, String message) throws IOException {
		send(x, status, "<Error><Code>" + code + "</Code><Message>" + escape(message) + "</Message></Error>");
	}

	static void send(HttpExchange x, int status, String xml) throws IOException {
		if(!xml.isEmpty())
			x.getResponseHeaders().set("Content-Type", "application/xml");
		send(x, status, xml.getBytes(UTF_8));
	}

	static void send(HttpExchange x, int status, byte[] data) throws IOException {
		x.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if(data.length > 0)
			x.getResponseBody().write(data);
	}
}
