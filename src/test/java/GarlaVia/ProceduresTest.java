package GarlaVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class ProceduresTest extends StandIns {
	@Test
	public void uploadTakesAFolderContentAndLargeFilesInParts() throws Exception {
		Path local = Files.createTempDirectory("upload");
		Files.writeString(local.resolve("one.txt"), "one");
		Files.writeString(local.resolve("two.txt"), "two!");
		byte[] large = new byte[6 * 1024 * 1024 + 7];
		new Random(1).nextBytes(large);
		Files.write(local.resolve("large.bin"), large);
		run("INSERT INTO Buckets (Bucket) VALUES ('p-up')");
		assertEquals(List.of("Success", "Success", "Success", "Success"), run("EXEC UploadObject Bucket='p-up', LocalFilePath='" + local + "', ChunkSize=5",
				"EXEC UploadObject @Bucket='p-up', @FileName='hello.txt', @Content='Hello', @FolderPath='greetings/'"));
		assertEquals(List.of("greetings/hello.txt\t5", "large.bin\t" + large.length, "one.txt\t3", "two.txt\t4"), run("SELECT Object, Size FROM Objects WHERE Bucket='p-up'"));
		assertEquals(List.of("\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(large)) + "\""),
				run("SELECT Etag FROM Objects WHERE Bucket='p-up' AND Object='large.bin'"));
	}

	@Test
	public void theAggregateFormsNameFilesAndTheirAccess() throws Exception {
		Path file = Files.writeString(Files.createTempFile("aggregate", ".txt"), "data");
		run("INSERT INTO Buckets (Bucket) VALUES ('p-aggregate')");
		run("EXEC UploadObject Bucket='p-aggregate', FolderPath='xml', ObjectInformationAggregate='<Row><LocalFilePath>" + file + "</LocalFilePath><Access>ANONREAD</Access></Row>'",
				"EXEC UploadObject Bucket='p-aggregate', FolderPath='json', ObjectInformationAggregate='[{\"LocalFilePath\": \"" + file + "\", \"Access\": \"AUTHREAD\"}]'",
				"INSERT INTO Files#TEMP (LocalFilePath) VALUES ('" + file + "')", "EXEC UploadObject Bucket='p-aggregate', FolderPath='temp', ObjectInformationAggregate='Files#TEMP'");
		String name = file.getFileName().toString();
		assertEquals(List.of("json/" + name + "\thttp://acs.amazonaws.com/groups/global/AuthenticatedUsers", "xml/" + name + "\thttp://acs.amazonaws.com/groups/global/AllUsers", "temp/" + name + "\tnull"),
				run("SELECT Object, GranteeURI FROM ObjectsACL WHERE Bucket='p-aggregate' AND Permission='READ'", "SELECT Object, GranteeURI FROM ObjectsACL WHERE Bucket='p-aggregate' AND Object='temp/" + name + "'"));
	}

	@Test
	public void objectsAreCopiedMovedAndDeleted() throws Exception {
		run("INSERT INTO Buckets (Bucket) VALUES ('p-from')", "INSERT INTO Buckets (Bucket) VALUES ('p-to')");
		put("/p-from/a.txt", "a");
		put("/p-from/b.txt", "b");
		assertEquals(List.of("Success", "Success", "Success"), run("EXEC CopyObject BucketSource='p-from', ObjectSource='a.txt', BucketDestination='p-to'",
				"EXEC MoveObject BucketSource='p-from', ObjectSource='b.txt', BucketDestination='p-to', ObjectDestination='moved.txt'", "EXEC DeleteObject Bucket='p-to', Object='a.txt'"));
		assertEquals(List.of("p-from\ta.txt", "p-to\tmoved.txt"), run("SELECT Bucket, Object FROM Objects WHERE Bucket='p-from'", "SELECT Bucket, Object FROM Objects WHERE Bucket='p-to'"));
	}

	@Test
	public void downloadsGiveContentRangesDatesAndFiles() throws Exception {
		run("INSERT INTO Buckets (Bucket) VALUES ('p-down')");
		put("/p-down/hello.txt", "Hello");
		put("/p-down/dir/x.txt", "x");
		assertEquals(List.of("Success\tSGVsbG8=", "Success\tZWxs", "Success\tbG8=", "Success\teA==", "Success\tSGVsbG8="),
				run("EXEC DownloadObjects Bucket='p-down', Object='hello.txt'", "EXEC DownloadObjects Bucket='p-down', Object='hello.txt', ByteRangeStart=1, ByteRangeEnd=3",
						"EXEC DownloadObjects Bucket='p-down', Object='hello.txt', ByteRangeStart=3", "EXEC DownloadObjects Bucket='p-down', UpdatedStartDate='2001-01-01', UpdatedEndDate='2999-01-01T00:00:00Z'",
						"EXEC DownloadObjects Bucket='p-down', UpdatedStartDate='3000-01-01'", "EXEC DownloadObjects Bucket='p-down', UpdatedEndDate='2000-01-01'"));
		Path local = Files.createTempDirectory("download");
		run("EXEC DownloadObjects Bucket='p-down', LocalFolderPath='" + local + "'");
		assertArrayEquals("Hello".getBytes(), Files.readAllBytes(local.resolve("hello.txt")));
		assertArrayEquals("x".getBytes(), Files.readAllBytes(local.resolve("dir/x.txt")));
	}

	@Test
	public void aclInputsGoAsHeadersAndThePolicyAsTheBody() throws Exception {
		run("INSERT INTO Buckets (Bucket) VALUES ('p-acl')");
		put("/p-acl/a.txt", "a");
		String policy = "<AccessControlPolicy><AccessControlList><Grant><Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"CanonicalUser\"><ID>reader</ID></Grantee>"
				+ "<Permission>READ_ACP</Permission></Grant></AccessControlList></AccessControlPolicy>";
		run("EXEC PutBucketAcl Bucket='p-acl', ACL='public-read'", "EXEC PutObjectAcl Bucket='p-acl', Key='a.txt', AccessControlPolicy='" + policy + "'");
		assertEquals(List.of("Group\thttp://acs.amazonaws.com/groups/global/AllUsers\tREAD", "CanonicalUser\treader\tREAD_ACP"),
				run("SELECT GranteeType, GranteeURI, Permission FROM BucketsACL WHERE Bucket='p-acl' AND Permission='READ'", "SELECT GranteeType, GranteeId, Permission FROM ObjectsACL WHERE Bucket='p-acl'"));
		run("EXEC PutObjectAcl Bucket='p-acl', Key='a.txt', GrantWrite='id=\"writer\"'");
		assertEquals(List.of("writer\tWRITE"), run("SELECT GranteeId, Permission FROM ObjectsACL WHERE Bucket='p-acl'"));
	}

	@Test
	public void aMissingRequiredInputIsNamed() throws Exception {
		try {
			run("EXEC CopyObject BucketSource='p-from'");
			fail();
		} catch(SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ObjectSource"));
		}
	}
}
