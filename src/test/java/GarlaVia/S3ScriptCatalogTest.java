package GarlaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class S3ScriptCatalogTest {
	@Test
	public void namesAreFoundWithoutRegardToCaseAndOnlyWithTheirExtension() throws Exception {
		S3ScriptCatalog catalog = S3ScriptCatalog.getDefault();
		assertNotNull(catalog.getScript("objects.rsd"));
		assertEquals(catalog.getScript("OBJECTS.RSD"), catalog.getScript("Objects.Rsd"));
		assertTrue(catalog.hasScript("CopyObject.rsb"));
		assertNull(catalog.getScript("OBJECTS"));
		assertNull(catalog.getScript(null));
		assertNull(catalog.getScript(""));
		assertFalse(catalog.hasScript("Nothing.RSD"));
		assertTrue(Arrays.asList(catalog.getScriptNames()).contains("UPLOADOBJECT.RSB"));
	}

	@Test
	public void anUnknownProviderGivesAnEmptyCatalog() throws Exception {
		assertTrue(S3ScriptCatalog.isProvider("amazons3"));
		assertFalse(S3ScriptCatalog.isProvider("Other"));
		assertEquals(0, S3ScriptCatalog.forProvider("Other").getScriptNames().length);
		assertNull(S3ScriptCatalog.forProvider("Other").getScript("OBJECTS.RSD"));
	}
}
