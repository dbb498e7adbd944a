package GarlaVia;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigurationTablesTest extends StandIns {
	@BeforeClass
	public static void configure() throws Exception {
		start();
		run("INSERT INTO Buckets (Bucket) VALUES ('c-alpha')", "INSERT INTO Buckets (Bucket) VALUES ('c-bare')");
		put("/c-alpha/a.txt", "hello");
		put("/c-alpha?lifecycle", "<LifecycleConfiguration><Rule><ID>r1</ID><Filter><Prefix>logs/</Prefix></Filter><Status>Enabled</Status><Expiration><Days>30</Days></Expiration></Rule>"
				+ "<Rule><ID>r2</ID><Filter/><Status>Disabled</Status><Expiration><Days>365</Days></Expiration></Rule></LifecycleConfiguration>");
		put("/c-alpha?publicAccessBlock", "<PublicAccessBlockConfiguration><BlockPublicAcls>true</BlockPublicAcls><IgnorePublicAcls>false</IgnorePublicAcls>"
				+ "<BlockPublicPolicy>true</BlockPublicPolicy><RestrictPublicBuckets>false</RestrictPublicBuckets></PublicAccessBlockConfiguration>");
		put("/c-alpha?cors", "<CORSConfiguration><CORSRule><ID>c1</ID><AllowedOrigin>*</AllowedOrigin><AllowedMethod>GET</AllowedMethod><AllowedMethod>PUT</AllowedMethod></CORSRule>"
				+ "<CORSRule><ID>c2</ID><AllowedOrigin>http://x</AllowedOrigin><AllowedMethod>POST</AllowedMethod></CORSRule></CORSConfiguration>");
	}

	@Test
	public void repeatedElementsOfEachBucketAreRows() throws Exception {
		assertEquals(List.of("r1\tEnabled\t30\tlogs/\tc-alpha", "r2\tDisabled\t365\tnull\tc-alpha"), run("SELECT Id, Status, Expiration, Filter, Bucket FROM BucketsLifecycle"));
		assertEquals(List.of("c1\t*\tGET,PUT", "c2\thttp://x\tPOST"), run("SELECT Id, AllowedOrigin, AllowedMethod FROM BucketsCORS WHERE Bucket='c-alpha'"));
	}

	@Test
	public void aSingleElementIsOneRow() throws Exception {
		assertEquals(List.of("true\tfalse\ttrue\tfalse\tc-alpha"), run("SELECT * FROM PublicAccessBlock WHERE Bucket='c-alpha'"));
	}

	@Test
	public void aclRowsTakeAttributesAndUnderscorePaths() throws Exception {
		assertEquals(List.of("CanonicalUser\tstand-in-owner\tnull\tFULL_CONTROL\tc-alpha"), run("SELECT GranteeType, GranteeId, GranteeURI, Permission, Bucket FROM BucketsACL WHERE Bucket='c-alpha'"));
		assertEquals(List.of("stand-in-owner\tstand-in\tFULL_CONTROL\ta.txt"), run("SELECT GranteeId, GranteeDisplayName, Permission, Object FROM ObjectsACL WHERE Bucket='c-alpha'"));
	}

	@Test
	public void aBucketWithoutTheConfigurationGivesNoRows() throws Exception {
		assertEquals(List.of(), run("SELECT * FROM BucketsLifecycle WHERE Bucket='c-bare'", "SELECT * FROM BucketsReplication WHERE Bucket='c-alpha'"));
	}
}
