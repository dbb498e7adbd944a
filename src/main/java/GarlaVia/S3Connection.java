/*
 * Implements the JDBC connection on which script-driven statements run, turning script operations
 * into signed REST calls to S3. Properties come from the URL and Info, scripts are fetched from
 * S3ScriptCatalog and parsed once, and call dispatches each operation name to a handler that reads
 * the input item and appends result items, all as string Hashtables. Every handler reaches S3
 * through s3, which builds a path-style URI, signs it when both keys are set, sends it on one
 * shared HttpClient and throws CoreException for any non-2xx answer; get adds XML parsing and
 * turns 404 into null. The static helpers children, nodes and value read both responses and
 * scripts by element name, ignoring prefixes and case. Beyond createStatement, the JDBC methods
 * are no-ops, fixed answers or unsupported.
 */
package GarlaVia;

import cdata.jdbc.amazons3.AmazonS3Statement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.Executor;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The java.sql.Connection: the connection properties, the parsed-script cache, the #TEMP rows,
 * and the operations that the scripts call, which send their REST requests to S3's Endpoint.
 */
public class S3Connection implements Connection {
	/**
	 * Cut off the URL before its properties are read, so the constructor expects a URL that begins
	 * with it.
	 */
	public static final String URL_PREFIX = "jdbc:amazons3:";

	/**
	 * UploadObject's Access values and the canned ACLs that they send as x-amz-acl.
	 */
	private static Hashtable<String, String> cannedAcls = new Hashtable<String, String>(Map.of("PRIVATE", "private", "ANONREAD", "public-read", "ANONREADWRITE", "public-read-write", "AUTHREAD", "authenticated-read"));

	/**
	 * Property names are kept upper case, so they are found without regard to case.
	 */
	private Hashtable<String, String> properties = new Hashtable<String, String>();
	/**
	 * Source of script texts by name; getScript reads from it only when its cache has no entry.
	 */
	private S3ScriptCatalog catalog;
	/**
	 * Root elements of parsed scripts, keyed by upper-case script name; filled lazily by getScript
	 * and emptied only by clearMetadataCache.
	 */
	private Hashtable<String, Element> scripts = new Hashtable<String, Element>();
	/**
	 * #TEMP tables by upper-case name, each a list of rows in the order addTempRow appended them;
	 * upload reads one when ObjectInformationAggregate names it, and the rows stay for the life of
	 * the connection.
	 */
	private Hashtable<String, Vector<Hashtable<String, String>>> tempTables = new Hashtable<String, Vector<Hashtable<String, String>>>();
	/**
	 * One client, held to HTTP/1.1, carries every request of this connection, the license request
	 * included.
	 */
	private HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
	/**
	 * Set by close and abort; of the operations, only createStatement refuses to work once it is
	 * set.
	 */
	private boolean closed;

	/**
	 * Reads name=value pairs split by ; after the prefix, trimming both sides and upper-casing
	 * names; equals > 0 skips pairs with no = and pairs that start with =. For example
	 * jdbc:amazons3:AccessKey=a; Region=eu gives ACCESSKEY=a and REGION=eu.
	 */
	public S3Connection(String url, Properties info) throws SQLException {
		for(String pair : url.substring(URL_PREFIX.length()).split(";")) {
			int equals = pair.indexOf('=');
			if(equals > 0)
				properties.put(pair.substring(0, equals).trim().toUpperCase(), pair.substring(equals + 1).trim());
		}
		// Added after the URL pairs, so a property given both ways takes its value from info.
		if(info != null)
			for(String name : info.stringPropertyNames())
				properties.put(name.toUpperCase(), info.getProperty(name));
		catalog = S3ScriptCatalog.getDefault();
	}

	/**
	 * Looks the name up regardless of case; a property set to an empty string counts as unset, so
	 * otherwise is returned for it too.
	 */
	private String property(String name, String otherwise) {
		String value = properties.get(name.toUpperCase());
		return value == null || value.isEmpty() ? otherwise : value;
	}

	/**
	 * The parsed script of a name such as OBJECTS.RSD, from the cache, else from the catalog;
	 * null when the catalog has none.
	 */
	Element getScript(String name) throws SQLException {
		// Upper-casing makes both the cache key and the catalog lookup independent of the caller's
		// case.
		name = name.toUpperCase();
		Element script = scripts.get(name);
		// A name the catalog can serve is parsed once and cached; one it cannot serve is not
		// cached, so it is looked up again on every call.
		if(script == null && catalog.hasScript(name))
			scripts.put(name, script = parse(catalog.getScript(name).getBytes(UTF_8)).getDocumentElement());
		return script;
	}

	/**
	 * Table names are upper-cased so upload finds the rows whatever case either side uses; the
	 * first row creates the table.
	 */
	void addTempRow(String table, Hashtable<String, String> row) {
		tempTables.computeIfAbsent(table.toUpperCase(), name -> new Vector<Hashtable<String, String>>()).add(row);
	}

	/**
	 * Runs an operation that a script calls or pushes, with the script's input item, and gives
	 * back the items that it outputs.
	 */
	Vector<Hashtable<String, String>> call(String op, Hashtable<String, String> item, Element script) throws SQLException {
		// info throws if the script has no info child; its title tells which table the operation
		// acts on, such as Buckets.
		Element info = info(script);
		String title = info.getAttribute("title");
		Vector<Hashtable<String, String>> out = new Vector<Hashtable<String, String>>();
		// Operation names are compared exactly, case included; any name not listed below throws
		// CoreException.
		if(op.equals("amazons3adoSelect"))
			select(item, title, children(info, "attr"), out);
		else if(op.equals("amazons3adoInsert")) {
			// Only the Buckets table creates anything on S3, a bucket named by the item; for other
			// tables the item is only echoed back as the inserted row.
			if(title.equals("Buckets"))
				s3("PUT", item.get("Bucket"), null, null, null, null);
			out.add(item);
		}
		else if(op.equals("amazons3adoDelete")) {
			// With no Object the path ends at the bucket, so the DELETE removes the bucket itself;
			// s3 throws on a non-2xx answer, so the row is added only after S3 accepted the
			// delete.
			s3("DELETE", item.get("Bucket"), item.get("Object"), null, null, null);
			out.add(item);
		}
		else if(op.equals("amazons3adoExecuteOperation"))
			operation(item, children(info, "input"), out);
		else if(op.equals("amazons3adoTestConnection"))
			s3("GET", null, null, null, null, null);
		else if(op.equals("coreListIndexes"))
			listIndexes(item.get("TableName"), out);
		else if(op.equals("coreClearMetadataCache"))
			clearMetadataCache(item.get("CacheType"), item.get("Name"));
		else if(op.equals("coreInstallLicense"))
			installLicense(item);
		else
			throw new CoreException("Unknown operation: " + op);
		// Operations that produce nothing, such as the connection test or cache clearing, give
		// back an empty list.
		return out;
	}

	/**
	 * Buckets lists the account's buckets. Otherwise each bucket, the one named or all, is read:
	 * with no apiTableName its objects are listed, else apiTableName is sent as the query string
	 * of a GET and relativexPath picks the row elements out of the XML answer.
	 */
	private void select(Hashtable<String, String> item, String title, Vector<Element> columns, Vector<Hashtable<String, String>> out) throws SQLException {
		String table = item.get("apiTableName");
		if(title.equals("Buckets")) {
			// A GET on the root lists every bucket; the owner is read from that same list for each
			// row, so all rows share it.
			Document list = get(null, null, null);
			for(Node bucket : nodes(list, "ListAllMyBucketsResult/Buckets/Bucket"))
				out.add(row("bucket", value(bucket, "Name"), "created", value(bucket, "CreationDate"),
						"ownerid", value(list, "ListAllMyBucketsResult/Owner/ID"), "ownername", value(list, "ListAllMyBucketsResult/Owner/DisplayName")));
			return;
		}
		for(String bucket : bucketNames(item)) {
			// With no apiTableName each listed object becomes a row, filtered by the item's Object
			// used as a key prefix.
			if(table == null) {
				for(Node object : objects(bucket, item.get("Object")))
					out.add(row("rss:title", value(object, "Key"), "lastmod", value(object, "LastModified"), "size", value(object, "Size"), "etag", value(object, "ETag"),
							"ownerid", value(object, "Owner/ID"), "ownername", value(object, "Owner/DisplayName"), "bucket", bucket));
				continue;
			}
			Vector<String> keys = new Vector<String>();
			// Tables whose title does not start with Objects are read once per bucket, with a null
			// key so the GET addresses the bucket; Objects tables are read per object, the one
			// named or every listed key.
			if(!title.startsWith("Objects"))
				keys.add(null);
			else if(item.containsKey("Object"))
				keys.add(item.get("Object"));
			else
				for(Node object : objects(bucket, null))
					keys.add(value(object, "Key"));
			for(String key : keys) {
				Document answer = get(bucket, key, table);
				// A 404 for one bucket or key skips it instead of failing the whole query.
				if(answer == null)
					continue;
				for(Node node : nodes(answer, item.get("relativexPath"))) {
					// bucket, object and rss:title are set first and the containsKey check keeps
					// column values from replacing them; a null key leaves object and rss:title
					// out of the row.
					Hashtable<String, String> row = row("bucket", bucket, "object", key, "rss:title", key);
					// Each column's value is read below the row element at its internalname, so an
					// internalname may be a path of / or _ steps or end in @attribute.
					for(Element column : columns)
						if(!row.containsKey(internalname(column)))
							put(row, internalname(column), value(node, internalname(column)));
					out.add(row);
				}
			}
		}
	}

	/**
	 * The item's Bucket alone, else every bucket of the account in the order S3 lists them.
	 */
	private Vector<String> bucketNames(Hashtable<String, String> item) throws SQLException {
		Vector<String> names = new Vector<String>();
		if(item.containsKey("Bucket"))
			names.add(item.get("Bucket"));
		else
			for(Node bucket : nodes(get(null, null, null), "ListAllMyBucketsResult/Buckets/Bucket"))
				names.add(value(bucket, "Name"));
		return names;
	}

	private Vector<Node> objects(String bucket, String prefix) throws SQLException {
		// The prefix is URL-encoded into the listing query; a bucket that answers 404 gives no
		// objects rather than an error.
		Document list = get(bucket, null, prefix == null ? null : "prefix=" + encode(prefix));
		return list == null ? new Vector<Node>() : nodes(list, "ListBucketResult/Contents");
	}

	/**
	 * Each success adds a row with Status Success; any failed S3 request throws before its row is
	 * added.
	 */
	private void operation(Hashtable<String, String> item, Vector<Element> inputs, Vector<Hashtable<String, String>> out) throws SQLException {
		String name = item.get("operationName");
		if(name.equals("CopyObject") || name.equals("MoveObject")) {
			String source = item.get("ObjectSource");
			// Copies by a PUT carrying x-amz-copy-source, /bucket/key encoded like a request path;
			// with no ObjectDestination the copy keeps the source key.
			s3("PUT", item.get("BucketDestination"), item.getOrDefault("ObjectDestination", source), null,
					row("x-amz-copy-source", "/" + encode(item.get("BucketSource")) + "/" + encodeKey(source)), null);
			// A move deletes the source only after the copy succeeded, since s3 throws on a failed
			// copy before this line is reached.
			if(name.equals("MoveObject"))
				s3("DELETE", item.get("BucketSource"), source, null, null, null);
			out.add(row("Status", "Success"));
		}
		else if(name.equals("DeleteObject")) {
			s3("DELETE", item.get("Bucket"), item.get("Object"), null, null, null);
			out.add(row("Status", "Success"));
		}
		else if(name.equals("DownloadObjects"))
			download(item, out);
		else if(name.equals("UploadObject"))
			upload(item, out);
		else if(name.equals("PutBucketAcl") || name.equals("PutObjectAcl")) {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			// Only inputs whose internalname is an x-amz- header, and for which the item has a
			// value under the input's declared name, become request headers.
			for(Element input : inputs)
				if(internalname(input).startsWith("x-amz-") && item.containsKey(input.getAttribute("name")))
					headers.put(internalname(input), item.get(input.getAttribute("name")));
			String policy = item.get("AccessControlPolicy");
			// The query is acl, or acl&versionId=... to address one version; AccessControlPolicy,
			// when given, is sent as the XML body.
			s3("PUT", item.get("Bucket"), item.get("Key"), "acl" + (item.containsKey("VersionId") ? "&versionId=" + encode(item.get("VersionId")) : ""),
					headers, policy == null ? null : policy.getBytes(UTF_8));
			out.add(row("Status", "Success"));
		}
		else
			throw new CoreException("Unknown operation: " + name);
	}

	/**
	 * Fetches each key's data, the named Object or every listed object whose LastModified falls
	 * within the update dates, and either returns it Base64-encoded as Content or writes it below
	 * LocalFolderPath.
	 */
	private void download(Hashtable<String, String> item, Vector<Hashtable<String, String>> out) throws SQLException {
		String bucket = item.get("Bucket");
		String folder = item.get("LocalFolderPath");
		Vector<String> keys = new Vector<String>();
		if(item.containsKey("Object"))
			keys.add(item.get("Object"));
		else {
			// Either bound may be missing and both are inclusive; timestamp reads a date alone as
			// its midnight.
			Timestamp start = item.containsKey("UpdatedStartDate") ? timestamp(item.get("UpdatedStartDate")) : null;
			Timestamp end = item.containsKey("UpdatedEndDate") ? timestamp(item.get("UpdatedEndDate")) : null;
			for(Node object : objects(bucket, null)) {
				Timestamp modified = timestamp(value(object, "LastModified"));
				if((start == null || !modified.before(start)) && (end == null || !modified.after(end)))
					keys.add(value(object, "Key"));
			}
		}
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// An open end is allowed: ByteRangeEnd=99 alone sends bytes=0-99, and ByteRangeStart=100
		// alone sends bytes=100-, which reads to the end of the object.
		if(item.containsKey("ByteRangeStart") || item.containsKey("ByteRangeEnd"))
			headers.put("Range", "bytes=" + item.getOrDefault("ByteRangeStart", "0") + "-" + item.getOrDefault("ByteRangeEnd", ""));
		for(String key : keys) {
			// The same Range header applies to every key.
			byte[] data = s3("GET", bucket, key, null, headers, null).body();
			if(folder == null) {
				out.add(row("Status", "Success", "Content", Base64.getEncoder().encodeToString(data)));
				continue;
			}
			// Slashes in a key become subfolders of the folder, created as needed, and an existing
			// file of that name is overwritten.
			Path file = Paths.get(folder, key);
			try {
				Files.createDirectories(file.getParent());
				Files.write(file, data);
			} catch(IOException e) {
				throw new CoreException("Cannot write " + file + ": " + e);
			}
			out.add(row("Status", "Success"));
		}
	}

	/**
	 * Uploads the files of ObjectInformationAggregate (XML elements, JSON, or a #TEMP table),
	 * else LocalFilePath, else Content under FileName; a file or folder path stands for its files.
	 */
	private void upload(Hashtable<String, String> item, Vector<Hashtable<String, String>> out) throws SQLException {
		// Each entry is a map whose LocalFilePath and Access are found regardless of case by
		// field.
		String aggregate = item.get("ObjectInformationAggregate");
		Vector<Map<String, ?>> entries = new Vector<Map<String, ?>>();
		// With no aggregate the item itself is the only entry.
		if(aggregate == null)
			entries.add(item);
		else if(aggregate.trim().startsWith("<")) {
			// Wrapping in one root lets a list of sibling elements parse as a document; each
			// element named LocalFilePath, at any depth, makes one entry of all its parent's child
			// elements, keyed by their local names.
			NodeList all = parse(("<aggregate>" + aggregate + "</aggregate>").getBytes(UTF_8)).getElementsByTagName("*");
			for(int i = 0; i < all.getLength(); i++) {
				if(!local(all.item(i).getNodeName()).equalsIgnoreCase("LocalFilePath"))
					continue;
				Hashtable<String, String> entry = new Hashtable<String, String>();
				for(Element field : children(all.item(i).getParentNode(), "*"))
					entry.put(local(field.getTagName()), field.getTextContent().trim());
				entries.add(entry);
			}
		}
		else if(aggregate.trim().startsWith("{") || aggregate.trim().startsWith("[")) {
			Object json = new JSONTokener(aggregate).nextValue();
			// A single value is treated as a one-element array; every element must be an object,
			// and toMap keeps JSON numbers and booleans, which field turns into text.
			JSONArray array = json instanceof JSONArray ? (JSONArray)json : new JSONArray().put(json);
			for(int i = 0; i < array.length(); i++)
				entries.add(array.getJSONObject(i).toMap());
		}
		else if(tempTables.containsKey(aggregate.trim().toUpperCase()))
			entries.addAll(tempTables.get(aggregate.trim().toUpperCase()));
		else
			throw new CoreException("ObjectInformationAggregate is neither XML, JSON nor a #TEMP table: " + aggregate);
		// FolderPath gets exactly one trailing slash: docs and docs/ both give the key prefix
		// docs/, and no FolderPath gives no prefix.
		String folder = item.containsKey("FolderPath") ? item.get("FolderPath").replaceAll("/$", "") + "/" : "";
		// ChunkSize is in MiB: 5 gives 5 * 1024 * 1024 = 5242880 bytes, the largest size put still
		// sends as one PUT.
		long chunk = Long.parseLong(item.get("ChunkSize")) * 1024 * 1024;
		try {
			for(Map<String, ?> entry : entries) {
				// An entry's own Access overrides the item's.
				String access = field(entry, "Access") == null ? item.get("Access") : field(entry, "Access");
				// An entry without LocalFilePath uploads the item's Content as one object named
				// FileName, or nothing at all when there is no Content.
				if(field(entry, "LocalFilePath") == null) {
					if(item.containsKey("Content")) {
						byte[] content = item.get("Content").getBytes(UTF_8);
						put(item.get("Bucket"), folder + item.get("FileName"), new ByteArrayInputStream(content), content.length, access, chunk);
						out.add(row("Status", "Success"));
					}
					continue;
				}
				File path = new File(field(entry, "LocalFilePath"));
				// A folder uploads only the plain files directly in it, not those of subfolders;
				// each object key is the folder prefix plus the file's own name, dropping the
				// local path above it.
				File[] files = path.isDirectory() ? path.listFiles(File::isFile) : new File[] { path };
				// Sorting by path fixes the upload order and so the order of the Status rows.
				Arrays.sort(files);
				for(File file : files) {
					// The stream is closed after each file, whether or not its upload succeeds.
					try(InputStream in = new FileInputStream(file)) {
						put(item.get("Bucket"), folder + file.getName(), in, file.length(), access, chunk);
					}
					out.add(row("Status", "Success"));
				}
			}
		} catch(IOException e) {
			throw new CoreException("Cannot read the file to upload: " + e);
		}
	}

	/**
	 * Returns, as text, a non-null value whose key equals name regardless of case, so a JSON
	 * number gives its digits; null when there is none.
	 */
	private static String field(Map<String, ?> entry, String name) {
		for(Map.Entry<String, ?> field : entry.entrySet())
			if(field.getKey().equalsIgnoreCase(name) && field.getValue() != null)
				return field.getValue().toString();
		return null;
	}

	/**
	 * Puts one object, as a multipart upload in parts of chunk bytes when it is larger than that.
	 */
	private void put(String bucket, String key, InputStream in, long length, String access, long chunk) throws SQLException, IOException {
		// access must not be null; only the four canned values add an x-amz-acl header, and other
		// values send none.
		Hashtable<String, String> headers = new Hashtable<String, String>();
		if(cannedAcls.containsKey(access.toUpperCase()))
			headers.put("x-amz-acl", cannedAcls.get(access.toUpperCase()));
		// An object of exactly chunk bytes still goes as one PUT.
		if(length <= chunk) {
			s3("PUT", bucket, key, null, headers, in.readAllBytes());
			return;
		}
		// A larger object starts a multipart upload with POST ?uploads, whose answer carries the
		// UploadId that every part and the completion must name.
		String upload = value(parse(s3("POST", bucket, key, "uploads", headers, null).body()), "InitiateMultipartUploadResult/UploadId");
		StringBuilder parts = new StringBuilder("<CompleteMultipartUpload>");
		byte[] data;
		// Parts are numbered from 1 and read until the stream is empty: 12 MiB with a 5 MiB chunk
		// sends parts 1 and 2 of 5 MiB and part 3 of 2 MiB, so only the last part can be shorter.
		for(int part = 1; (data = in.readNBytes((int)chunk)).length > 0; part++) {
			// Part requests carry no ACL header, the ACL having gone with the initiating POST;
			// each part's ETag, read from the answer's header, is recorded with its number for the
			// completion.
			String etag = s3("PUT", bucket, key, "partNumber=" + part + "&uploadId=" + encode(upload), null, data).headers().firstValue("ETag").orElse("");
			parts.append("<Part><PartNumber>").append(part).append("</PartNumber><ETag>").append(etag).append("</ETag></Part>");
		}
		// The completing POST lists the parts in the order they were sent, which is their number
		// order.
		s3("POST", bucket, key, "uploadId=" + encode(upload), null, parts.append("</CompleteMultipartUpload>").toString().getBytes(UTF_8));
	}

	/**
	 * A row per key column of each table script, or of the table named.
	 */
	private void listIndexes(String table, Vector<Hashtable<String, String>> out) throws SQLException {
		// With no table every catalog script name is considered, else only table.RSD; sorting
		// gives a stable row order.
		String[] names = table == null ? catalog.getScriptNames() : new String[] { table + ".RSD" };
		Arrays.sort(names);
		for(String name : names) {
			// Only table scripts, ending in .RSD in any case, are read, and a name the catalog
			// lacks is skipped.
			Element script = name.toUpperCase().endsWith(".RSD") ? getScript(name) : null;
			if(script == null)
				continue;
			Element info = info(script);
			// Each column marked key="true" becomes its own one-column unique primary index, named
			// after the column.
			for(Element column : children(info, "attr"))
				if(column.getAttribute("key").equals("true"))
					out.add(row("IndexName", column.getAttribute("name"), "ColumnName", column.getAttribute("name"), "TableName", info.getAttribute("title"),
							"IsUnique", "true", "IsPrimary", "true", "Type", column.getAttribute("xs:type")));
		}
	}

	/**
	 * Drops parsed scripts: all, or the tables or the procedures by CacheType, or only Name.
	 */
	private void clearMetadataCache(String type, String name) {
		// No CacheType or All gives the empty extension, which every key ends with; Tables or
		// TableColumns pick .RSD, Procedures or ProcedureParameters .RSB, regardless of case; any
		// other type gives null and drops nothing unless Name is given.
		String extension = type == null || type.equalsIgnoreCase("All") ? "" : type.matches("(?i)Tables|TableColumns") ? ".RSD"
				: type.matches("(?i)Procedures|ProcedureParameters") ? ".RSB" : null;
		// Iterates over a copy of the keys so entries can be removed in the loop. A Name overrides
		// CacheType and drops every script of that name whatever its extension: Objects drops both
		// OBJECTS.RSD and OBJECTS.RSB.
		for(String key : new Vector<String>(scripts.keySet()))
			if(name != null ? key.startsWith(name.toUpperCase() + ".") : extension != null && key.endsWith(extension))
				scripts.remove(key);
	}

	/**
	 * Sends the inputs to LicenseServer and writes an accepted answer to FileLocation.
	 */
	private void installLicense(Hashtable<String, String> item) throws SQLException {
		// An empty LicenseServer property counts as unset.
		String server = property("LicenseServer", null);
		if(server == null)
			throw new CoreException("No LicenseServer is set, so the licence cannot be installed.");
		StringBuilder form = new StringBuilder();
		// Every input of the item is form-encoded, in the Hashtable's iteration order.
		for(Map.Entry<String, String> input : item.entrySet())
			form.append(form.length() > 0 ? "&" : "").append(encode(input.getKey())).append('=').append(encode(input.getValue()));
		HttpResponse<byte[]> answer = send("POST", URI.create(server), Map.of("Content-Type", "application/x-www-form-urlencoded"), form.toString().getBytes(UTF_8));
		// A refusal carries the HTTP status as both SQL state and vendor code, with the server's
		// answer as the message.
		if(answer.statusCode() / 100 != 2)
			throw new CoreException("The licence server refused: " + new String(answer.body(), UTF_8), String.valueOf(answer.statusCode()), answer.statusCode());
		try {
			// FileLocation must be given; the answer body is written there unchanged, replacing
			// any existing file.
			Files.write(Paths.get(item.get("FileLocation")), answer.body());
		} catch(IOException e) {
			throw new CoreException("Cannot write the licence: " + e);
		}
	}

	/**
	 * GETs an S3 resource and parses its XML; null when S3 answers 404.
	 */
	private Document get(String bucket, String key, String query) throws SQLException {
		// A 2xx body that is not XML makes parse throw CoreException.
		try {
			return parse(s3("GET", bucket, key, query, null, null).body());
		} catch(CoreException e) {
			// s3 stores the HTTP status as the vendor code, so 404 means S3 answered Not Found,
			// for a missing bucket or key alike; errors without a status have code 0 and are
			// rethrown.
			if(e.getErrorCode() == 404)
				return null;
			throw e;
		}
	}

	/**
	 * Sends a path-style request to Endpoint/bucket/key?query, signed with AWS Signature Version
	 * 4 when AccessKey and SecretKey are set. An S3 error answer becomes a CoreException with
	 * S3's code and message.
	 */
	HttpResponse<byte[]> s3(String method, String bucket, String key, String query, Map<String, String> headers, byte[] body) throws SQLException {
		// Bucket and key are encoded with the key's slashes kept: bucket b and key dir/a b.txt
		// give /b/dir/a%20b.txt, and no bucket gives /, the account root.
		String path = "/" + (bucket == null ? "" : encode(bucket) + (key == null ? "" : "/" + encodeKey(key)));
		// Trailing slashes of Endpoint are removed so the path's slash is not doubled; query is
		// appended as given, so callers encode its values.
		URI uri = URI.create(property("Endpoint", "https://s3.amazonaws.com").replaceAll("/+$", "") + path + (query == null ? "" : "?" + query));
		// A TreeMap with lower-case names keeps the headers in the sorted order the signature's
		// canonical request needs.
		TreeMap<String, String> all = new TreeMap<String, String>();
		if(headers != null)
			for(Map.Entry<String, String> header : headers.entrySet())
				all.put(header.getKey().toLowerCase(), header.getValue());
		String accessKey = property("AccessKey", null);
		String secretKey = property("SecretKey", null);
		// Without both keys the request goes unsigned, with only the caller's headers.
		if(accessKey != null && secretKey != null) {
			// host is needed only for the signature: HttpClient does not allow a Host header to be
			// set and sends its own, so it is removed again below. A URI without a port gives -1,
			// and the port is left out.
			all.put("host", uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort()));
			// The UTC time in the basic form the signature expects; its first eight characters
			// become the scope's date.
			all.put("x-amz-date", DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC).format(Instant.now()));
			// The hex SHA-256 of the body is both sent and signed; a request without a body hashes
			// the empty byte array.
			all.put("x-amz-content-sha256", HexFormat.of().formatHex(digest(body == null ? new byte[0] : body)));
			// The raw, still encoded path is signed, so it matches the path that is sent.
			String authorization = authorization(method, uri.getRawPath(), query, all, accessKey, secretKey, property("Region", "us-east-1"));
			all.remove("host");
			all.put("authorization", authorization);
		}
		HttpResponse<byte[]> answer = send(method, uri, all, body);
		// S3's XML error supplies message and code, with the status as vendor code; a body that is
		// not XML, such as an empty one, yields a message built from the status, which then serves
		// as SQL state too.
		if(answer.statusCode() / 100 != 2) {
			Document error;
			try {
				error = parse(answer.body());
			} catch(CoreException e) {
				throw new CoreException("S3 answered HTTP " + answer.statusCode() + " to " + method + " " + path, String.valueOf(answer.statusCode()), answer.statusCode());
			}
			throw new CoreException(value(error, "Error/Message"), value(error, "Error/Code"), answer.statusCode());
		}
		return answer;
	}

	/**
	 * The Authorization header of AWS Signature Version 4 for S3. headers holds every header that
	 * is signed, with lower-case names, host, x-amz-date and x-amz-content-sha256 among them.
	 */
	static String authorization(String method, String path, String query, TreeMap<String, String> headers, String accessKey, String secretKey, String region) throws CoreException {
		// Canonical query: each parameter keeps its encoding, a bare name gets = appended and the
		// list is sorted as text, so uploads becomes uploads= and partNumber=1&uploadId=u stays in
		// that order.
		Vector<String> parameters = new Vector<String>();
		if(query != null)
			for(String parameter : query.split("&"))
				parameters.add(parameter.contains("=") ? parameter : parameter + "=");
		Collections.sort(parameters);
		// The canonical request is method, path and query, one name:value line per header in
		// sorted order with values trimmed, a blank line, the header names joined by ;, and the
		// payload hash.
		StringBuilder canonical = new StringBuilder(method + "\n" + path + "\n" + String.join("&", parameters) + "\n");
		for(Map.Entry<String, String> header : headers.entrySet())
			canonical.append(header.getKey()).append(':').append(header.getValue().trim()).append('\n');
		String signed = String.join(";", headers.keySet());
		canonical.append('\n').append(signed).append('\n').append(headers.get("x-amz-content-sha256"));
		String date = headers.get("x-amz-date");
		// The scope's date is the first eight characters of x-amz-date, so that header must be
		// present, as must x-amz-content-sha256.
		String scope = date.substring(0, 8) + "/" + region + "/s3/aws4_request";
		// The string to sign names the algorithm, the full time, the scope and the hex SHA-256 of
		// the canonical request.
		String toSign = "AWS4-HMAC-SHA256\n" + date + "\n" + scope + "\n" + HexFormat.of().formatHex(digest(canonical.toString().getBytes(UTF_8)));
		try {
			// The signing key is chained through the scope's four parts, and its last step signs.
			byte[] key = ("AWS4" + secretKey).getBytes(UTF_8);
			// The limit of 5 keeps toSign whole though it contains the scope's own slashes: date,
			// region, s3 and aws4_request are folded into the key in turn, and the fifth HMAC,
			// over toSign, leaves the signature in key.
			for(String part : (scope + "/" + toSign).split("/", 5)) {
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(new SecretKeySpec(key, "HmacSHA256"));
				key = mac.doFinal(part.getBytes(UTF_8));
			}
			// The credential names the access key and the scope; the signature is the hex of that
			// last HMAC.
			return "AWS4-HMAC-SHA256 Credential=" + accessKey + "/" + scope + ", SignedHeaders=" + signed + ", Signature=" + HexFormat.of().formatHex(key);
		} catch(GeneralSecurityException e) {
			throw new CoreException("Cannot sign the request: " + e);
		}
	}

	/**
	 * Wraps the checked exception of getInstance in CoreException so callers deal only with SQL
	 * errors.
	 */
	private static byte[] digest(byte[] data) throws CoreException {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch(GeneralSecurityException e) {
			throw new CoreException("Cannot hash the request: " + e);
		}
	}

	/**
	 * A null body sends none; network failures and an interrupted wait become CoreException
	 * carrying the cause's text.
	 */
	private HttpResponse<byte[]> send(String method, URI uri, Map<String, String> headers, byte[] body) throws CoreException {
		HttpRequest.Builder request = HttpRequest.newBuilder(uri).method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		headers.forEach(request::header);
		try {
			return http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		} catch(IOException | InterruptedException e) {
			throw new CoreException("Cannot reach " + uri + ": " + e);
		}
	}

	/**
	 * The factory is not namespace aware, so node names keep their prefixes, such as rsb:info;
	 * local and the helpers below strip them when matching.
	 */
	static Document parse(byte[] xml) throws CoreException {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors and throws on fatal ones,
			// which the catch turns into CoreException.
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(new ByteArrayInputStream(xml));
		} catch(Exception e) {
			throw new CoreException("Cannot read the XML: " + e.getMessage());
		}
	}

	/**
	 * The child elements whose name, less any prefix, is name without regard to case; "*" takes
	 * them all.
	 */
	static Vector<Element> children(Node parent, String name) {
		Vector<Element> children = new Vector<Element>();
		// Only direct children are scanned, in document order; text and other non-element nodes
		// are skipped.
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if(node instanceof Element && (name.equals("*") || local(node.getNodeName()).equalsIgnoreCase(name)))
				children.add((Element)node);
		return children;
	}

	/**
	 * A script's rsb:info, which holds its columns, inputs and outputs.
	 */
	static Element info(Element script) {
		// Takes the first info child; a script without one throws an index exception here, so
		// every script must declare it.
		return children(script, "info").get(0);
	}

	private static String local(String name) {
		// Without a colon indexOf gives -1 and the whole name is kept: rsb:info gives info, and
		// Name stays Name.
		return name.substring(name.indexOf(':') + 1);
	}

	/**
	 * The elements at a path below from, its steps split by / or _.
	 */
	static Vector<Node> nodes(Node from, String path) {
		// The walk starts with from itself; each step replaces the set with the matching children
		// of every node in it, so a step that matches nothing empties the result.
		Vector<Node> found = new Vector<Node>(Collections.singleton(from));
		// Empty steps, from a leading, trailing or doubled separator, are skipped, so /A/B, A_B
		// and A//B walk alike, and an empty path gives from itself.
		for(String step : path.split("[/_]")) {
			if(step.isEmpty())
				continue;
			Vector<Node> next = new Vector<Node>();
			for(Node node : found)
				next.addAll(children(node, local(step)));
			found = next;
		}
		return found;
	}

	/**
	 * The text at a path below from, or the attribute after an @; the texts of repeated elements
	 * are joined by commas, and nothing found is null.
	 */
	static String value(Node from, String path) {
		// Only the first @ counts: Owner@id reads the id attribute of each Owner element, and @id
		// reads from's own attribute.
		int at = path.indexOf('@');
		StringBuilder text = new StringBuilder();
		for(Node node : nodes(from, at < 0 ? path : path.substring(0, at))) {
			// getTextContent joins all descendant text, so an element with child elements gives
			// their texts run together.
			String value = node.getTextContent().trim();
			if(at >= 0) {
				// A node lacking the attribute gives the empty value and so adds nothing.
				value = "";
				NamedNodeMap attributes = node.getAttributes();
				for(int i = 0; i < attributes.getLength(); i++)
					if(local(attributes.item(i).getNodeName()).equalsIgnoreCase(path.substring(at + 1)))
						value = attributes.item(i).getNodeValue();
			}
			// Empty values are skipped: two Name elements holding a and b give a,b, while an empty
			// one and one holding b give b alone.
			if(!value.isEmpty())
				text.append(text.length() > 0 ? "," : "").append(value);
		}
		return text.length() > 0 ? text.toString() : null;
	}

	static String internalname(Element column) {
		// A column may name its data element by other:internalname; without it, the column name is
		// the path used.
		return column.hasAttribute("other:internalname") ? column.getAttribute("other:internalname") : column.getAttribute("name");
	}

	/**
	 * A ten-character value, a date alone, is read as its midnight. A value with an offset or Z,
	 * as in S3's LastModified, is parsed as an exact instant; one without, that midnight included,
	 * falls back to Timestamp.valueOf in the JVM's default time zone, which throws
	 * IllegalArgumentException for any other form.
	 */
	static Timestamp timestamp(String value) {
		if(value.length() == 10)
			value += "T00:00:00";
		try {
			return Timestamp.from(OffsetDateTime.parse(value).toInstant());
		} catch(DateTimeParseException e) {
			return Timestamp.valueOf(value.replace('T', ' '));
		}
	}

	/**
	 * An item of the names and values given in turn; a null value leaves its name out.
	 */
	private static Hashtable<String, String> row(String... namesAndValues) {
		// Names and values alternate: row(a, x, b, null) gives {a=x}, since put drops null values,
		// which a Hashtable cannot hold.
		Hashtable<String, String> row = new Hashtable<String, String>();
		for(int i = 0; i < namesAndValues.length; i += 2)
			put(row, namesAndValues[i], namesAndValues[i + 1]);
		return row;
	}

	private static void put(Hashtable<String, String> row, String name, String value) {
		if(value != null)
			row.put(name, value);
	}

	/**
	 * URLEncoder does form encoding; the replacements turn it into the RFC 3986 percent-encoding
	 * the signature uses: space becomes %20 not +, * becomes %2A, and ~ stays literal, so a b*~
	 * becomes a%20b%2A~.
	 */
	static String encode(String text) {
		return URLEncoder.encode(text, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/**
	 * Keeps the key's slashes as path separators: dir/a b gives dir/a%20b.
	 */
	private static String encodeKey(String key) {
		return encode(key).replace("%2F", "/");
	}

	/**
	 * Defaults to a forward-only, read-only statement whose cursors are held over commit.
	 */
	public Statement createStatement() throws SQLException {
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return createStatement(resultSetType, resultSetConcurrency, ResultSet.HOLD_CURSORS_OVER_COMMIT);
	}

	/**
	 * Every statement is created with this connection and the three settings as passed in.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		if(closed)
			throw new CoreException("The connection is closed.");
		return new AmazonS3Statement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	/**
	 * Only marks the connection closed; the HttpClient, the script cache and the #TEMP rows
	 * remain.
	 */
	public void close() {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * The timeout is unused; validity means only that neither close nor abort has been called.
	 */
	public boolean isValid(int timeout) {
		return !closed;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		throw new SQLFeatureNotSupportedException("prepareStatement");
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new SQLFeatureNotSupportedException("prepareStatement");
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new SQLFeatureNotSupportedException("prepareStatement");
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		throw new SQLFeatureNotSupportedException("prepareStatement");
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLFeatureNotSupportedException("prepareStatement");
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		throw new SQLFeatureNotSupportedException("prepareStatement");
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		throw new SQLFeatureNotSupportedException("prepareCall");
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new SQLFeatureNotSupportedException("prepareCall");
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new SQLFeatureNotSupportedException("prepareCall");
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		throw new SQLFeatureNotSupportedException("getMetaData");
	}

	public String nativeSQL(String sql) {
		return sql;
	}

	/**
	 * Each operation acts on S3 at once, so auto-commit is always on, and setAutoCommit, commit
	 * and rollback do nothing.
	 */
	public void setAutoCommit(boolean autoCommit) {
	}

	public boolean getAutoCommit() {
		return true;
	}

	public void commit() {
	}

	public void rollback() {
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		throw new SQLFeatureNotSupportedException("rollback");
	}

	public Savepoint setSavepoint() throws SQLException {
		throw new SQLFeatureNotSupportedException("setSavepoint");
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		throw new SQLFeatureNotSupportedException("setSavepoint");
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new SQLFeatureNotSupportedException("releaseSavepoint");
	}

	/**
	 * Read-only, catalog, schema, isolation, warnings, type map, holdability and client info
	 * settings are accepted and ignored, and their getters give fixed values.
	 */
	public void setReadOnly(boolean readOnly) {
	}

	public boolean isReadOnly() {
		return false;
	}

	public void setCatalog(String catalog) {
	}

	public String getCatalog() {
		return null;
	}

	public void setSchema(String schema) {
	}

	public String getSchema() {
		return null;
	}

	public void setTransactionIsolation(int level) {
	}

	public int getTransactionIsolation() {
		return TRANSACTION_NONE;
	}

	public SQLWarning getWarnings() {
		return null;
	}

	public void clearWarnings() {
	}

	public Map<String, Class<?>> getTypeMap() {
		return new HashMap<String, Class<?>>();
	}

	public void setTypeMap(Map<String, Class<?>> map) {
	}

	public void setHoldability(int holdability) {
	}

	public int getHoldability() {
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public Clob createClob() throws SQLException {
		throw new SQLFeatureNotSupportedException("createClob");
	}

	public Blob createBlob() throws SQLException {
		throw new SQLFeatureNotSupportedException("createBlob");
	}

	public NClob createNClob() throws SQLException {
		throw new SQLFeatureNotSupportedException("createNClob");
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new SQLFeatureNotSupportedException("createSQLXML");
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new SQLFeatureNotSupportedException("createArrayOf");
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new SQLFeatureNotSupportedException("createStruct");
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
	}

	public String getClientInfo(String name) {
		return null;
	}

	public Properties getClientInfo() {
		return new Properties();
	}

	/**
	 * The executor is not used; like close, abort only marks the connection closed.
	 */
	public void abort(Executor executor) {
		closed = true;
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) {
	}

	public int getNetworkTimeout() {
		return 0;
	}

	/**
	 * Unwraps only to types this class already is; any other type throws CoreException.
	 */
	public <T> T unwrap(Class<T> type) throws SQLException {
		if(type.isInstance(this))
			return type.cast(this);
		throw new CoreException("Not a wrapper of " + type.getName());
	}

	public boolean isWrapperFor(Class<?> type) {
		return type.isInstance(this);
	}
}
