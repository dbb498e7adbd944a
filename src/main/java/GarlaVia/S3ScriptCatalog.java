/*
 * Keeps a static registry that maps an upper-cased provider name to that provider's table of
 * script texts, and hands out catalog objects that read one provider's table. Each script key is
 * an upper-cased, file-style name ending in .RSD for tables or .RSB for procedures, and each value
 * is an XML string declaring columns or parameters and the operation to call. The static
 * initializer fills the registry once, when the class is initialised, with the AmazonS3 provider.
 * Callers get a catalog from forProvider or getDefault, then use getScript, hasScript or
 * getScriptNames. Provider and script names are upper-cased before every lookup, so matching
 * ignores case.
 */
package GarlaVia;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Instances exist only through the static factories, because the constructor is private. Each
 * instance wraps one script table: either a provider's registered table or an empty one. No method
 * here adds, removes or replaces entries after construction.
 */
public class S3ScriptCatalog {
	/**
	 * Registry keyed by the upper-cased provider name, whose value maps upper-cased script names
	 * to XML script text. Only the static initializer writes to it. Hashtable methods are
	 * synchronized, so lookups from different threads need no extra locking here.
	 */
	private static Hashtable<String, Hashtable<String, String>> providers = new Hashtable<String, Hashtable<String, String>>();
	
	/**
	 * Script table this catalog reads. For a registered provider it is the very table stored in
	 * providers, not a copy, so every catalog for that provider sees the same entries. Keys look
	 * like BUCKETS.RSD or COPYOBJECT.RSB.
	 */
	private Hashtable<String, String> scripts;
	
	/**
	 * Private, so instances come only from forProvider, or from getDefault through it. The empty
	 * table created here stays in place only when the requested provider is not registered.
	 */
	private S3ScriptCatalog() {
		// Starting with an empty table rather than null lets getScript, hasScript and
		// getScriptNames work on a catalog for an unknown provider. They then find nothing instead
		// of throwing.
		scripts = new Hashtable<String, String>();
	}

	/**
	 * Returns the script text stored under name, or null when name is null, empty or not present.
	 * Matching ignores case, but the extension is part of the key. For example, "buckets.rsd"
	 * becomes "BUCKETS.RSD" and returns the Buckets table script, while "buckets" becomes
	 * "BUCKETS" and returns null.
	 */
	public String getScript(String name) {
		// null serves as the not-found result, and hasScript depends on that.
		String result = null;
		// Checks for null before toUpperCase is called, and sends the empty string straight to the
		// null result without a lookup.
		if(name!=null && name.length()>0){
			// The static initializer stores keys in upper case, so the argument is normalised the
			// same way before lookup. Only the local parameter is reassigned; the caller's string
			// is unchanged, since Java strings are immutable.
			name = name.toUpperCase();	
			// Only a present key reaches get. An absent key leaves result at null.
			if(scripts.containsKey(name))
			{
			   // Hashtable cannot hold null values, so a key found here always yields non-null
			   // text.
			   result = scripts.get(name);
			}
		}
		// Either the script XML or null. No exception is thrown for a bad or unknown name.
		return result;
	}
	
	/**
	 * Reports whether getScript would find a script for name. It uses the same case-insensitive
	 * matching and gives false for null or empty names. For example, "objects.rsd" gives true,
	 * while "objects" without its extension gives false.
	 */
	public boolean hasScript(String name) {
		// Relies on getScript returning null only for a missing script. That holds because a
		// Hashtable cannot store null values.
		return getScript(name)!=null;
	}
	
	/**
	 * Lists this catalog's keys in the upper-cased form that getScript matches, extension
	 * included, such as BUCKETS.RSD or UPLOADOBJECT.RSB. The order is the Hashtable's internal
	 * order, not the order in which the static initializer added entries. A catalog for an unknown
	 * provider returns a zero-length array.
	 */
	public String[] getScriptNames() {
		// Hashtable.keys walks the table's internal buckets, which is why the result order does
		// not follow registration order.
		Enumeration<String> enumeration = scripts.keys();
		// Sized to the current entry count, so each enumerated key fills exactly one slot.
		String[] scriptNames = new String[scripts.size()];
		int i = 0;
		// Ends when the enumeration runs out. With an empty table the body never runs, and the
		// zero-length array is returned as is.
		while(enumeration.hasMoreElements())
		{
			// Copies each key into the next slot. The keys are already upper case, so callers get
			// names that getScript accepts unchanged.
			scriptNames[i++] = enumeration.nextElement();
		}
		
		// A new array is built on every call, so callers can change it without affecting the
		// catalog.
		return scriptNames;
	}
	
	/**
	 * Shortcut for the AmazonS3 catalog, the only provider the static initializer registers. It
	 * returns whatever forProvider returns and passes on the same declared exception.
	 */
	public static S3ScriptCatalog getDefault() throws CoreException {
		// "AmazonS3" upper-cases to the same key the static initializer uses, so this call finds
		// the registered table.
		return S3ScriptCatalog.forProvider("AmazonS3");
	}

	/**
	 * Tells whether a provider with this name is registered, ignoring case. For example,
	 * "amazons3", "AMAZONS3" and "AmazonS3" all give true, while any other name gives false.
	 * serviceName must not be null.
	 */
	public static boolean isProvider(String serviceName) {
		// toUpperCase is called directly on the argument, so a null serviceName throws
		// NullPointerException before any lookup.
		serviceName = serviceName.toUpperCase();
		// Provider keys are stored upper-cased, so checking after upper-casing matches how they
		// were registered.
		return providers.containsKey(serviceName);
	}

	/**
	 * Builds a catalog for the named provider, matched case-insensitively. A registered provider
	 * gives a catalog backed by its shared script table. An unknown name gives a catalog with an
	 * empty table rather than null, so callers who must tell the two apart should ask isProvider
	 * first. serviceName must not be null.
	 */
	public static S3ScriptCatalog forProvider(String serviceName) throws CoreException {
		// Same normalisation as isProvider, so the two methods agree on which names are
		// registered.
		serviceName = serviceName.toUpperCase();
		// Every call creates a new catalog object, even when the name is the same. Only the table
		// it reads may be shared.
		S3ScriptCatalog result = new S3ScriptCatalog();
		// Assigns the registry's own table, not a copy, so every catalog for this provider reads
		// the same entries.
		if(providers.containsKey(serviceName))
		    result.scripts = providers.get(serviceName);
		// Never null, so callers can call getScript on the result directly.
		return result;
	}
	
	static {
		// Raw type, so the puts below are unchecked. It holds the provider's script table while
		// scripts are added. The block runs once, during class initialisation, and Java finishes
		// it before any static method of the class can run, so the factories always see a filled
		// registry. The last entry added is SYS_EXTENSIONCOLUMNS.RSD, an internal script that
		// declares one string column, NextPageToken, with size 255 and marked as an api_call
		// extension.
		Hashtable temp;
		// Holds the upper-cased provider key used for registration.
		String engineName;
		
		/* S3 Provider*/
		engineName = "AmazonS3".toUpperCase();
		// One expression creates the table, stores it under the provider key and assigns it to
		// temp. Every later temp.put therefore lands in the table the registry already holds. The
		// key comes from upper-casing "AmazonS3", the same value getDefault, isProvider and
		// forProvider compute.
		providers.put(engineName, temp = new Hashtable<String, String>());
		

		// Buckets table. Each attr in the info block declares a column with an xs:type, an
		// other:internalname naming the field it is read from, and optional required and key
		// flags; Bucket is the only key. GET, POST and DELETE each call amazons3adoSelect,
		// amazons3adoInsert or amazons3adoDelete and push the output item toout. Unlike the
		// configuration tables that follow, it sets no relativexPath or apiTableName.
		temp.put("BUCKETS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
				"  <rsb:info title=\"Buckets\" description=\"Returns information for buckets. Buckets are used to store objects, which consist of data and its metadata.\">" +
				"    <attr name=\"Bucket\"             xs:type=\"string\"        required=\"true\"     other:internalname=\"bucket\"    key=\"true\" desc=\"The bucket's name.\" />" +
				"    <attr name=\"CreationDate\"       xs:type=\"timestamp\"     required=\"false\"    other:internalname=\"created\"              desc=\"The date the bucket was created.\"/>" +
				"    <attr name=\"OwnerId\"            xs:type=\"string\"        required=\"false\"    other:internalname=\"ownerid\"              desc=\"The bucket owner's canonical user ID.\"/>" +
				"    <attr name=\"OwnerDisplayName\"   xs:type=\"string\"        required=\"false\"    other:internalname=\"ownername\"            desc=\"The bucket owner's display name.\"/>" +
				"  </rsb:info>" +
			
				"  <!-- Operation definitions -->" +
				
				"  <rsb:script method=\"GET\">" +
				"    <rsb:call op=\"amazons3adoSelect\" out=\"toout\">" +
				"      <rsb:push item=\"toout\"/>" +
				"    </rsb:call>" +
				"  </rsb:script>" +				

				"  <rsb:script method=\"POST\">" +
				"    <rsb:call op=\"amazons3adoInsert\" out=\"toout\">" +
				"      <rsb:push item=\"toout\"/>" +
				"    </rsb:call>" +
				"  </rsb:script>" +

				"  <rsb:script method=\"DELETE\">" +
				"    <rsb:call op=\"amazons3adoDelete\" out=\"toout\">" +
				"      <rsb:push item=\"toout\"/>" +
				"    </rsb:call>" +
				"  </rsb:script>" +	
			
				"</rsb:script>");
		
		// Bucket ACL table, GET only. It sets relativexPath to the Grant element path under
		// AccessControlPolicy/AccessControlList and apiTableName to acl, the same values
		// OBJECTSACL.RSD sets. Internal names here are slash paths such as grantee/id, plus the
		// attribute form grantee@type. Bucket is marked other:filterable, and no column is marked
		// as a key.
		temp.put("BUCKETSACL.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
		 		"  <rsb:info title=\"BucketsACL\" description=\"Returns the access control list (ACL) of a bucket. An ACL allows you to set permissions on each object in a specific bucket.\">" +
		 		"    <attr name=\"GranteeType\"            xs:type=\"string\"    other:internalname=\"grantee@type\"           desc=\"The display name of the user.\"/>" +
		 		"    <attr name=\"GranteeId\"              xs:type=\"string\"    other:internalname=\"grantee/id\"             desc=\"The ID of the user.\" />" +
				"    <attr name=\"GranteeDisplayName\"     xs:type=\"string\"    other:internalname=\"grantee/displayname\"    desc=\"The display name of the user.\"/>" +
				"    <attr name=\"GranteeURI\"             xs:type=\"string\"    other:internalname=\"grantee/uri\"            desc=\"The display name of the user.\"/>" +
				"    <attr name=\"Permission\"             xs:type=\"string\"    other:internalname=\"permission\"             desc=\"Permission given to the user or group.\"/>" +
				"    <attr name=\"Bucket\"                 xs:type=\"string\"    other:internalname=\"bucket\" other:filterable=\"true\" desc=\"The name of the bucket that the ACL belongs to.\"/>" +
				"  </rsb:info>" +
				
				"  <rsb:set attr=\"relativexPath\" value=\"/AccessControlPolicy/AccessControlList/Grant\" />" +
				"  <rsb:set attr=\"apiTableName\" value=\"acl\" />" +
				
				"  <!-- Operation definitions -->" +
				"  <rsb:script method=\"GET\">" +
				"    <rsb:call op=\"amazons3adoSelect\" out=\"toout\">" +
				"      <rsb:push item=\"toout\"/>" +
				"    </rsb:call>" +
				"  </rsb:script>" +
				
				"</rsb:script>");
		
		// Bucket analytics configurations keyed by Id, GET only. Several internal names are nested
		// element paths. For example, DestinationBucket reads
		// StorageClassAnalysis/DataExport/Destination/S3BucketDestination/Bucket, and FilterPrefix
		// reads Filter/Prefix. relativexPath points at the AnalyticsConfiguration elements of the
		// list result, apiTableName is analytics, and Bucket is filterable.
		temp.put("BUCKETSANALYTICS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
										"  <rsb:info title=\"BucketsAnalytics\" description=\"Returns an analytics configuration (identified by the analytics configuration ID) from the bucket.\">" +
										"    <attr name=\"Id\"                     xs:type=\"string\"    key=\"true\"  other:internalname=\"Id\"                                                                     desc=\"The ID that identifies the analytics configuration.\"/>" +
										"    <attr name=\"FilterPrefix\"           xs:type=\"string\"                other:internalname=\"Filter/Prefix\"                                                          desc=\"The prefix that an object must have to be included in the analytics results.\"/>" +
										"    <attr name=\"OutputSchemaVersion\"    xs:type=\"string\"                other:internalname=\"StorageClassAnalysis/DataExport/OutputSchemaVersion\"                    desc=\"The version of the output schema to use when exporting data. Must be V_1.\"/>" +
										"    <attr name=\"DestinationBucket\"      xs:type=\"string\"                other:internalname=\"StorageClassAnalysis/DataExport/Destination/S3BucketDestination/Bucket\" desc=\"The Amazon Resource Name (ARN) of the bucket where analytics results are published.\"/>" +
										"    <attr name=\"DestinationFormat\"      xs:type=\"string\"                other:internalname=\"StorageClassAnalysis/DataExport/Destination/S3BucketDestination/Format\" desc=\"Specifies the output format of the analytics results.\"/>" +
										"    <attr name=\"DestinationPrefix\"      xs:type=\"string\"                other:internalname=\"StorageClassAnalysis/DataExport/Destination/S3BucketDestination/Prefix\" desc=\"The prefix that is prepended to all analytics results.\"/>" +
										"    <attr name=\"Bucket\"                 xs:type=\"string\"                other:internalname=\"bucket\"       other:filterable=\"true\"                                   desc=\"The name of the current bucket.\"/>" +
										"  </rsb:info>" +
										"  <rsb:set attr=\"relativexPath\" value=\"/ListBucketAnalyticsConfigurationsResult/AnalyticsConfiguration\" />" +
										"  <rsb:set attr=\"apiTableName\" value=\"analytics\" />" + 
										"  <!-- Operation definitions -->" +
										"  <rsb:script method=\"GET\">" +
										"    <rsb:call op=\"amazons3adoSelect\" out=\"toout\">" +
										"      <rsb:push item=\"toout\"/>" +
										"    </rsb:call>" +
										"  </rsb:script>" +
										"</rsb:script>");
		
		// Bucket compliance settings, GET only, with no key column. IsLocked, ConditionalHold and
		// DeleteAfterRetention are typed boolean, RetentionDays is typed integer, and LockTime is
		// typed string. relativexPath is the single BucketComplianceConfiguration element.
		// apiTableName is compliance, the same value OBJECTSCOMPLIANCE.RSD sets, so the two
		// scripts differ in path and columns, not in that name.
		temp.put("BUCKETSCOMPLIANCE.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
										  "  <rsb:info title=\"BucketsCompliance\" description=\"Returns information for a bucket's compliance.\">" +
										  "    <attr name=\"Status\"                 xs:type=\"string\"    other:internalname=\"Status\"                         desc=\"Either 'enabled' or 'disabled' to turn compliance on and off, respectively.\"/>" +
									  	  "    <attr name=\"LockTime\"               xs:type=\"string\"    other:internalname=\"LockTime\"                       desc=\"The time at which the compliance settings are 'locked'.\"/>" +
									  	  "    <attr name=\"IsLocked\"               xs:type=\"boolean\"   other:internalname=\"IsLocked\"                       desc=\"Indicator if the Bucket is locked.\"/>" +
									  	  "    <attr name=\"ConditionalHold\"        xs:type=\"boolean\"   other:internalname=\"ConditionalHold\"                desc=\"A Boolean value indicating if newly created objects are placed on conditional hold, meaning that they cannot be deleted until the conditional hold is explicitly turned off.\"/>" +
									  	  "    <attr name=\"DeleteAfterRetention\"   xs:type=\"boolean\"   other:internalname=\"DeleteAfterRetention\"           desc=\"A Boolean value indicating if the object should be deleted automatically at the end of the retention period.\"/>" +
									  	  "    <attr name=\"RetentionDays\"          xs:type=\"integer\"   other:internalname=\"RetentionDays\"                  desc=\"An integer for the minimum number of days that objects are always retained after their creation date or release from conditional hold.\"/>" + 
									  	  "    <attr name=\"Bucket\"                 xs:type=\"string\"    other:internalname=\"bucket\" other:filterable=\"true\" desc=\"Bucket in which the object is located.\"/>" +
									  	  "  </rsb:info>" +
										  "  <rsb:set attr=\"relativexPath\" value=\"/BucketComplianceConfiguration\" />" +
										  "  <rsb:set attr=\"apiTableName\" value=\"compliance\" />" +
										  "  <!-- Operation definitions -->" +
										  "  <rsb:script method=\"GET\">" +
										  "    <rsb:call op=\"amazons3adoSelect\" out=\"toout\">" +
										  "      <rsb:push item=\"toout\"/>" +
										  "    </rsb:call>" +
										  "  </rsb:script>" +				
										  "</rsb:script>");
		
		// Bucket CORS rules keyed by Id, which reads the ID field, GET only. Every column is typed
		// string, including MaxAgeSeconds. relativexPath points at CORSConfiguration/CORSRule,
		// apiTableName is cors, and Bucket is filterable as in the other bucket configuration
		// tables.
		temp.put("BUCKETSCORS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
									"  <rsb:info title=\"BucketsCORS\" description=\"Returns the CORS configuration information set for the bucket. CORS allows cross-domain communication.\">" +
									"    <attr name=\"Id\"             xs:type=\"string\"    key=\"true\"  other:internalname=\"ID\"              desc=\"An optional unique identifier for the rule.\" />" +
									"    <attr name=\"AllowedOrigin\"  xs:type=\"string\"                other:internalname=\"AllowedOrigin\"   desc=\"One or more response headers that you want customers to be able to access from their applications.\" />" +
									"    <attr name=\"AllowedMethod\"  xs:type=\"string\"                other:internalname=\"AllowedMethod\"   desc=\"Identifies an HTTP method that the domain/origin specified in the rule is allowed to execute.\"/>" +
									"    <attr name=\"MaxAgeSeconds\"  xs:type=\"string\"                other:internalname=\"MaxAgeSeconds\"   desc=\"The time in seconds that your browser is to cache the preflight response for the specified resource.\"/>" +
									"    <attr name=\"AllowedHeader\"  xs:type=\"string\"                other:internalname=\"AllowedHeader\"   desc=\"Specifies which headers are allowed in a pre-flight OPTIONS request through the Access-Control-Request-Headers header.\"/>" +
									"    <attr name=\"ExposeHeader\"   xs:type=\"string\"                other:internalname=\"ExposeHeader\"    desc=\"One or more headers in the response that you want customers to be able to access from their applications.\"/>" +
									"    <attr name=\"Bucket\"         xs:type=\"string\"                other:internalname=\"bucket\"    other:filterable=\"true\"  desc=\"The name of the bucket that CORS belongs to.\"/>" +
									"  </rsb:info>" +
									
									"  <rsb:set attr=\"relativexPath\" value=\"/CORSConfiguration/CORSRule\" />" +
									"  <rsb:set attr=\"apiTableName\" value=\"cors\" />" +
									
									"  <!-- Operation definitions -->" +
									"  <rsb:script method=\"GET\">" +
									"    <rsb:call op=\"amazons3adoSelect\" out=\"toout\">" +
									"      <rsb:push item=\"toout\"/>" +
									"    </rsb:call>" +
									"  </rsb:script>" +
									
									"</rsb:script>");
		
		// Bucket inventory configurations keyed by Id, GET only. The three destination columns
		// read children of Destination/S3BucketDestination, and ScheduleFrequency reads
		// Schedule/Frequency. IsEnabled is typed string, not boolean. relativexPath points at the
		// InventoryConfiguration elements of the list result, and apiTableName is inventory.
		temp.put("BUCKETSINVENTORY.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
									     "  <rsb:info title=\"BucketsInventory\" description=\"Returns an inventory configuration (identified by the inventory configuration ID) from the bucket.\">" +
									     "    <attr name=\"Id\"                     xs:type=\"string\"    key=\"true\"  other:internalname=\"ID\"                                         desc=\"The ID that identifies the inventory configuration.\"/>" +
									     "    <attr name=\"IsEnabled\"              xs:type=\"string\"                other:internalname=\"IsEnabled\"                                  desc=\"Specifies whether the inventory is enabled or disabled.\"/>" +
									     "    <attr name=\"DestinationFormat\"      xs:type=\"string\"                other:internalname=\"Destination/S3BucketDestination/Format\"     desc=\"Specifies the output format of the inventory results.\"/>" +
									     "    <attr name=\"DestinationBucket\"      xs:type=\"string\"                other:internalname=\"Destination/S3BucketDestination/Bucket\"     desc=\"The Amazon Resource Name (ARN) of the bucket where inventory results are published.\"/>" +
									     "    <attr name=\"DestinationEncryption\"  xs:type=\"string\"                other:internalname=\"Destination/S3BucketDestination/Encryption\" desc=\"Contains the type of server-side encryption used to encrypt the inventory results.\"/>" +
									     "    <attr name=\"ScheduleFrequency\"      xs:type=\"string\"                other:internalname=\"Schedule/Frequency\"                         desc=\"Specifies how frequently inventory results are produced.\"/>" +
									     "    <attr name=\"IncludedObjectVersions\" xs:type=\"string\"                other:internalname=\"IncludedObjectVersions\"                     desc=\"Object versions to include in the inventory list.\"/>" +
									     "    <attr name=\"Bucket\"                 xs:type=\"string\"                other:internalname=\"bucket\"          other:filterable=\"true\"    desc=\"The name of the current bucket.\"/>" +
									     "  </rsb:info>" +
									     "  <rsb:set attr=\"relativexPath\" value=\"/ListInventoryConfigurationsResult/InventoryConfiguration\" />" +
									     "  <rsb:set attr=\"apiTableName\" value=\"inventory\" />" + 
									     "  <!-- Operation definitions -->" +
									     "  <rsb:script method=\"GET\">" +
									     "    <rsb:call op=\"amazons3adoSelect\" out=\"toout\">" +
									     "      <rsb:push item=\"toout\"/>" +
									     "    </rsb:call>" +
									     "  </rsb:script>" +
									     "</rsb:script>");
	
		// Bucket lifecycle rules keyed by Id, GET only. Transition and Expiration are typed long
		// and read only the Days child of their element, while Storage reads
		// Transition/StorageClass. One rule's transition therefore shows up as two columns.
		// relativexPath is LifecycleConfiguration/Rule and apiTableName is lifecycle.
		temp.put("BUCKETSLIFECYCLE.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
									     "  <rsb:info title=\"BucketsLifecycle\" description=\"Returns the lifecycle configuration information set on the bucket.\">" +
									     "    <attr name=\"Id\"                 xs:type=\"string\"    key=\"true\"  other:internalname=\"ID\"                         desc=\"Unique identifier for the rule.\" />" +
									     "    <attr name=\"Filter\"             xs:type=\"string\"                other:internalname=\"Filter\"                     desc=\"Container element describing one or more filters used to identify a subset of objects to which the lifecycle rule applies.\"/>" +
									     "    <attr name=\"Status\"             xs:type=\"string\"                other:internalname=\"Status\"                     desc=\"If enabled, Amazon S3 executes the rule as scheduled. If disabled, Amazon S3 ignores the rule.\"/>" +
									     "    <attr name=\"Transition\"         xs:type=\"long\"                  other:internalname=\"Transition/Days\"            desc=\"Specifies a period in the objects' lifetime when Amazon S3 should transition them to the STANDARD_IA, ONEZONE_IA, or GLACIER storage class.\"/>" +
									     "    <attr name=\"Storage\"            xs:type=\"string\"                other:internalname=\"Transition/StorageClass\"    desc=\"Specifies the Amazon S3 storage class to which you want to transition the object.\"/>" +
									     "    <attr name=\"Expiration\"         xs:type=\"long\"                  other:internalname=\"Expiration/Days\"            desc=\"Specifies a period in the object's lifetime when Amazon S3 should take the appropriate expiration action.\"/>" +
									     "    <attr name=\"Bucket\"             xs:type=\"string\"                other:internalname=\"bucket\"  other:filterable=\"true\"  desc=\"The name of the current bucket.\"/>" +
									     "  </rsb:info>" +
									     "  <rsb:set attr=\"relativexPath\" value=\"/LifecycleConfiguration/Rule\" />" +
									     "  <rsb:set attr=\"apiTableName\" value=\"lifecycle\" />" + 
									     "  <!-- Operation definitions -->" +
									     "  <rsb:script method=\"GET\">" +
									     "    <rsb:call op=\"amazons3adoSelect\" out=\"toout\">" +
									     "      <rsb:push item=\"toout\"/>" +
									     "    </rsb:call>" +
									     "  </rsb:script>" +
									     "</rsb:script>");
		
		// Bucket replication rules keyed by Id, GET only. DeleteMarkerStatus reads
		// DeleteMarkerReplication/Status and DestinationBucket reads Destination/Bucket, both
		// nested under each rule. Priority is typed string. relativexPath is
		// ReplicationConfiguration/Rule and apiTableName is replication.
		temp.put("BUCKETSREPLICATION.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
									     "  <rsb:info title=\"BucketsReplication\" description=\"Returns a bucket's replication configuration.\">" +
									     "    <attr name=\"Id\"                 xs:type=\"string\"    key=\"true\"  other:internalname=\"ID\"                                desc=\"The unique identifier for the rule.\" />" +
									     "    <attr name=\"Priority\"           xs:type=\"string\"                other:internalname=\"Priority\"                          desc=\"If you specify multiple rules with overlapping filters, identifies the rule priority.\" />" +
									     "    <attr name=\"Status\"             xs:type=\"string\"                other:internalname=\"Status\"                            desc=\"Whether a rule is enabled. If Status is not set to Enabled, Amazon S3 ignores the rule.\"/>" +
									     "    <attr name=\"DeleteMarkerStatus\" xs:type=\"string\"                other:internalname=\"DeleteMarkerReplication/Status\"    desc=\"A container that describes whether Amazon S3 replicates the delete markers.\"/>" +
									     "    <attr name=\"DestinationBucket\"  xs:type=\"string\"                other:internalname=\"Destination/Bucket\"                desc=\"The name of the bucket where Amazon S3 stores replicas of objects identified by the rule.\"/>" +
									     "    <attr name=\"Bucket\"             xs:type=\"string\"                other:internalname=\"bucket\"   other:filterable=\"true\"  desc=\"The name of the current bucket.\"/>" +
									     "  </rsb:info>" +
									     "  <rsb:set attr=\"relativexPath\" value=\"/ReplicationConfiguration/Rule\" />" +
									     "  <rsb:set attr=\"apiTableName\" value=\"replication\" />" + 
									     "  <!-- Operation definitions -->" +
									     "  <rsb:script method=\"GET\">" +
									     "    <rsb:call op=\"amazons3adoSelect\" out=\"toout\">" +
									     "      <rsb:push item=\"toout\"/>" +
									     "    </rsb:call>" +
									     "  </rsb:script>" +
									     "</rsb:script>");
		
		// Objects table, keyed jointly by Object and Bucket, both required and filterable. Object
		// reads rss:title and Description reads rss:description, unlike the plain field names of
		// the other tables. GET and DELETE call amazons3adoSelect and amazons3adoDelete. The POST
		// block calls amazons3adoInsert but holds a throw element with code 400, saying inserts
		// are not supported and that the UploadObject stored procedure creates objects.
		temp.put("OBJECTS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
								"  <rsb:info title=\"Objects\" description=\"Returns information for objects inside a specific bucket.\">" +
								"    <attr name=\"Object\"             xs:type=\"string\"     required=\"true\"    other:internalname=\"rss:title\" key=\"true\"   other:filterable=\"true\"     desc=\"Objects's name.\" />" +
								"    <attr name=\"Description\"        xs:type=\"string\"     required=\"false\"   other:internalname=\"rss:description\"                                    desc=\"Object's description.\" />" +
								"    <attr name=\"LastModified\"       xs:type=\"datetime\"   required=\"false\"   other:internalname=\"lastmod\"                                            desc=\"Date the object was last modified.\"/>" +
								"    <attr name=\"OwnerId\"            xs:type=\"string\"     required=\"false\"   other:internalname=\"ownerid\"                                            desc=\"Objects owner's canonical user ID.\"/>" +
								"    <attr name=\"OwnerDisplayName\"   xs:type=\"string\"     required=\"false\"   other:internalname=\"ownername\"                                          desc=\"Objects owner's display name.\"/>" +
								"    <attr name=\"Size\"               xs:type=\"string\"     required=\"false\"   other:internalname=\"size\"                                               desc=\"Objects size.\"/>" +
								"    <attr name=\"Etag\"               xs:type=\"string\"     required=\"false\"   other:internalname=\"etag\"                                               desc=\"Objects Etag.\"/>" +
								"    <attr name=\"Bucket\"             xs:type=\"string\"     required=\"true\"    other:internalname=\"bucket\"    key=\"true\"   other:filterable=\"true\"     desc=\"Bucket in which the object is located.\"/>" +
								"  </rsb:info>" +
					
								"  <!-- Operation definitions -->" +
						
								"  <rsb:script method=\"GET\">" +
								"    <rsb:call op=\"amazons3adoSelect\" out=\"toout\">" +
								"      <rsb:push item=\"toout\"/>" +
								"    </rsb:call>" +
								"  </rsb:script>" +
						
								"  <rsb:script method=\"POST\">" +
								"    <rsb:call op=\"amazons3adoInsert\" out=\"toout\">" +
								"      <api:throw code=\"400\" desc=\"Inserts are not supported for Objects. To create new Objects, use the stored procedure UploadObject.\"/>" +
								"      <rsb:push item=\"toout\"/>" +
								"    </rsb:call>" +
								"  </rsb:script>" +

								"  <rsb:script method=\"DELETE\">" +
								"    <rsb:call op=\"amazons3adoDelete\" out=\"toout\">" +
								"      <rsb:push item=\"toout\"/>" +
								"    </rsb:call>" +
								"  </rsb:script>" +	
						
								"</rsb:script>");
				
		// Object ACL table, GET only. It uses the same relativexPath and apiTableName as
		// BUCKETSACL.RSD and adds a filterable Object column beside the filterable Bucket. Its
		// grantee columns read underscore-joined internal names such as grantee_id and
		// grantee_uri, where the bucket ACL script uses slash paths such as grantee/id.
		// GranteeType reads grantee@type in both.
		temp.put("OBJECTSACL.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
		 		"  <rsb:info title=\"ObjectsACL\" description=\"Returns the access control list (ACL) of an object.\">" +
		 		"    <attr name=\"GranteeType\"            xs:type=\"string\"    other:internalname=\"grantee@type\"           desc=\"Display name of the user.\"/>" +
		 		"    <attr name=\"GranteeId\"              xs:type=\"string\"    other:internalname=\"grantee_id\"             desc=\"The ID of the user.\" />" +
				"    <attr name=\"GranteeDisplayName\"     xs:type=\"string\"    other:internalname=\"grantee_displayname\"    desc=\"Display name of the user.\"/>" +
				"    <attr name=\"GranteeURI\"             xs:type=\"string\"    other:internalname=\"grantee_uri\"            desc=\"Display name of the user.\"/>" +
				"    <attr name=\"Permission\"             xs:type=\"string\"    other:internalname=\"permission\"             desc=\"Permission given to the user or group.\"/>" +
			 	"    <attr name=\"Bucket\"                 xs:type=\"string\"    other:internalname=\"bucket\"    other:filterable=\"true\" desc=\"Name of the bucket which includes this object.\"/>" +
			 	"    <attr name=\"Object\"                 xs:type=\"string\"    other:internalname=\"object\"    other:filterable=\"true\" desc=\"Name of the object which includes this ACL.\"/>" +
				"  </rsb:info>" +
				
				"  <rsb:set attr=\"relativexPath\" value=\"/AccessControlPolicy/AccessControlList/Grant\" />" +
				"  <rsb:set attr=\"apiTableName\" value=\"acl\" />" +
				
				"  <!-- Operation definitions -->" +
				"  <rsb:script method=\"GET\">" +
				"    <rsb:call op=\"amazons3adoSelect\" out=\"toout\">" +
				"      <rsb:push item=\"toout\"/>" +
				"    </rsb:call>" +
				"  </rsb:script>" +
				
				"</rsb:script>");
		
		// Object compliance table keyed by Object, which reads rss:title as in OBJECTS.RSD and is
		// filterable, GET only. RetentionTime is typed timestamp, and ConditionalHold and
		// LegalHold are typed boolean. relativexPath is the single ObjectComplianceConfiguration
		// element, and apiTableName is compliance, shared with the bucket compliance script.
		temp.put("OBJECTSCOMPLIANCE.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
				                          "  <rsb:info title=\"ObjectsCompliance\" description=\"Returns information for objects compliance inside a specific bucket.\">" +
				                          "    <attr name=\"Object\"             xs:type=\"string\"    other:internalname=\"rss:title\" key=\"true\" other:filterable=\"true\"  desc=\"Object's name.\" />" +
				                          "    <attr name=\"RetentionTime\"      xs:type=\"timestamp\" other:internalname=\"RetentionTime\"                  desc=\"An ISO time giving a new retention time for the object in which the object cannot be deleted before this time.\"/>" +
				                          "    <attr name=\"ConditionalHold\"    xs:type=\"boolean\"   other:internalname=\"ConditionalHold\"                desc=\"A Boolean value set to 'false' to release the object from the conditional hold setting in the bucket policy.\"/>" +
				                          "    <attr name=\"LegalHold\"          xs:type=\"boolean\"   other:internalname=\"LegalHold\"                      desc=\"A Boolean value to set the legal hold status.\"/>" +
				                          "    <attr name=\"SHA256\"             xs:type=\"string\"    other:internalname=\"SHA256\"                         desc=\"An integer for the minimum number of days that objects are always retained after their creation date or release from conditional hold.\"/>" + 
				                          	  "    <attr name=\"Bucket\"             xs:type=\"string\"    other:internalname=\"bucket\" other:filterable=\"true\" desc=\"Bucket in which the object is located.\"/>" +
				                          "  </rsb:info>" +
				                          "  <rsb:set attr=\"relativexPath\" value=\"/ObjectComplianceConfiguration\" />" +
				                          "  <rsb:set attr=\"apiTableName\" value=\"compliance\" />" +
				                          "  <!-- Operation definitions -->" +
				                          "  <rsb:script method=\"GET\">" +
				                          "    <rsb:call op=\"amazons3adoSelect\" out=\"toout\">" +
				                          "      <rsb:push item=\"toout\"/>" +
				                          "    </rsb:call>" +
				                          "  </rsb:script>" +				
				                          "</rsb:script>");
		
		// Public access block settings of a bucket, GET only, with four boolean flags read from
		// same-named fields and a filterable Bucket column. relativexPath is the single
		// PublicAccessBlockConfiguration element. Its apiTableName value, publicAccessBlock, is
		// the only mixed-case table name set in this registry.
		temp.put("PUBLICACCESSBLOCK.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
				"  <rsb:info title=\"PublicAccessBlock\" description=\"Retrieves the PublicAccessBlock configuration for an Amazon S3 bucket.\">" +
				"    <attr name=\"BlockPublicAcls\"        xs:type=\"boolean\"   other:internalname=\"BlockPublicAcls\"        desc=\"Specifies whether Amazon S3 will block public access control lists (ACLs) for this bucket and objects in this bucket.\"/>" +
				"    <attr name=\"IgnorePublicAcls\"       xs:type=\"boolean\"   other:internalname=\"IgnorePublicAcls\"       desc=\"Specifies whether Amazon S3 will ignore public ACLs for this bucket and objects in this bucket.\" />" +
			  	"    <attr name=\"BlockPublicPolicy\"      xs:type=\"boolean\"   other:internalname=\"BlockPublicPolicy\"      desc=\"Specifies whether Amazon S3 will block public bucket policies for this bucket.\"/>" +
			  	"    <attr name=\"RestrictPublicBuckets\"  xs:type=\"boolean\"   other:internalname=\"RestrictPublicBuckets\"  desc=\"Specifies whether Amazon S3 will restrict public bucket policies for this bucket.\"/>" +
			  	"    <attr name=\"Bucket\"                 xs:type=\"string\"    other:internalname=\"bucket\"  other:filterable=\"true\" desc=\"The name of the bucket that Lifecycle belongs to.\"/>" +
			  	"  </rsb:info>" +
				"  <rsb:set attr=\"relativexPath\" value=\"/PublicAccessBlockConfiguration\" />" +
				"  <rsb:set attr=\"apiTableName\" value=\"publicAccessBlock\" />" +
				"  <!-- Operation definitions -->" +
				"  <rsb:script method=\"GET\">" +
				"    <rsb:call op=\"amazons3adoSelect\" out=\"toout\">" +
				"      <rsb:push item=\"toout\"/>" +
				"    </rsb:call>" +
				"  </rsb:script>" +				
				"</rsb:script>");
		
		// Connection-test table with no columns and no method-specific blocks. Its call to
		// amazons3adoTestConnection sits directly under the root script element, and the toout
		// output is pushed as in the other scripts.
		temp.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
									"  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">" +
									"  </rsb:info>" +
									"  <rsb:call op=\"amazons3adoTestConnection\" out=\"toout\">" +
									"    <rsb:push item=\"toout\"/>" +
									"  </rsb:call>" +
									"</rsb:script>");
		
		// Index listing table. Its columns cover index, column, catalog, schema and table names,
		// two boolean flags, type and sort order, and most columns carry no xs:type. It takes a
		// TableName input and pushes the result of coreListIndexes directly, instead of calling
		// one of the amazons3ado operations.
		temp.put("SYS_INDEXES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
									"  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">" +
									"    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />" +
									"    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />" +
									"    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />" +
									"    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />" +
									"    <attr name=\"TableName\"                    desc=\"The name of the table.\" />" +
									"    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>" +
									"    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />" +
									"    <attr name=\"Type\"                         desc=\"The type of the column.\" />" +
									"    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />" +
									"        <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />" +	
									"  </rsb:info>" +
									"  <rsb:push op=\"coreListIndexes\" />" +
									"</rsb:script>");
		
		/* STORED PROCEDURES */
		temp.put("COPYOBJECT.RSB","<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
							"  <rsb:info title=\"CopyObject\"   description=\"Copies an object from one bucket to another.\">" + 
							"    <input name=\"BucketSource\"          xs:type=\"string\"    required=\"true\"     desc=\"Bucket name where the object to be copied is located.\"/>" + 
							"    <input name=\"ObjectSource\"          xs:type=\"string\"    required=\"true\"     desc=\"Object name of the object that will be copied.\" />" + 
							"    <input name=\"BucketDestination\"     xs:type=\"string\"    required=\"true\"     desc=\"Bucket name where the object will be copied to.\" />" + 
							"    <input name=\"ObjectDestination\"     xs:type=\"string\"    required=\"false\"    desc=\"New name of the object in the new bucket. If not specified, the name will be the same.\" />" + 
							"    <output name=\"Status\"       desc=\"Stored procedure execution status.\"/>" + 
							"  </rsb:info>" + 
							"  <rsb:set attr=\"operationName\"         value=\"CopyObject\" />" + 
							"  <rsb:call op=\"amazons3adoExecuteOperation\" out=\"toout\">" + 
							"      <rsb:push item=\"toout\" />" + 
							"  </rsb:call>" + 
							"</rsb:script>");
		
		// The stored procedures start with COPYOBJECT.RSB above and use the .RSB suffix. Each
		// declares input and output parameters instead of attr columns, sets operationName to the
		// procedure's name, and calls amazons3adoExecuteOperation, pushing toout. CopyObject
		// requires BucketSource, ObjectSource and BucketDestination and takes an optional
		// ObjectDestination. DeleteObject requires Bucket and Object. Both report a Status output.
		temp.put("DELETEOBJECT.RSB","<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
				"  <rsb:info title=\"DeleteObject\"   description=\"Deletes an object from the specified bucket.\">" + 
				"    <input name=\"Bucket\"          xs:type=\"string\"    required=\"true\"     desc=\"Bucket name where the object to be deleted is located.\"/>" + 
				"    <input name=\"Object\"          xs:type=\"string\"    required=\"true\"     desc=\"Object name of the object that will be deleted.\" />" + 
				"    <output name=\"Status\"       desc=\"Stored procedure execution status.\"/>" + 
				"  </rsb:info>" + 
				"  <rsb:set attr=\"operationName\"         value=\"DeleteObject\" />" + 
				"  <rsb:call op=\"amazons3adoExecuteOperation\" out=\"toout\">" + 
				"      <rsb:push item=\"toout\" />" + 
				"  </rsb:call>" + 
				"</rsb:script>");
		
		// DownloadObjects requires only Bucket. Object, LocalFolderPath, ByteRangeStart and
		// ByteRangeEnd (typed long) and UpdatedStartDate and UpdatedEndDate (typed datetime) are
		// optional. FileStream is flagged streamoutput and, by its description, is used only when
		// LocalFolderPath is not set. The Content output is described as base64 file content for
		// that same case.
		temp.put("DOWNLOADOBJECTS.RSB","<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
							"   <rsb:info title=\"DownloadObjects\" description=\"Passes the name of a bucket and object to download.\">" + 
							"     <input   name=\"Bucket\"             desc=\"Bucket name where the object is located.\"                                                                                                                 xs:type=\"string\"     required=\"true\"                             />" + 
							"     <input   name=\"Object\"             desc=\"Object name for the object that should be retrieved. If not specified, all the objects from the specified bucket will be retrieved.\"                      xs:type=\"string\"     required=\"false\"                            />" + 
							"     <input   name=\"LocalFolderPath\"    desc=\"The path, or URI, to the file that will receive the data of the object.\"                                                                                  xs:type=\"string\"     required=\"false\"                             />" + 
							"    <input   name=\"ByteRangeStart\"     desc=\"The start of the byte range to download.\"                                                                                                                 xs:type=\"long\"       required=\"false\"                            />" + 
							"     <input   name=\"ByteRangeEnd\"       desc=\"The end of the byte range to download.\"                                                                                                                   xs:type=\"long\"       required=\"false\"                            />" + 
							"     <input   name=\"UpdatedStartDate\"   desc=\"The start of the date range to download objects. If not specified, objects will be downloaded from the oldest until the UpdatedEndDate.\"   xs:type=\"datetime\"   required=\"false\"                            />" + 
							"     <input   name=\"UpdatedEndDate\"     desc=\"The end of the date range to download objects. If not specified, objects will be downloaded from the specified UpdatedStartDate until the present day.\"   xs:type=\"datetime\"   required=\"false\"                            />" + 
							"     <input   name=\"FileStream\"         desc=\"An instance of an output stream where file data is written to. Only used if LocalFolderPath is not set.\"                                                                                             streamoutput=\"true\"   />" + 
							"     <output  name=\"Status\"             desc=\"Stored procedure execution status.\"                                                                                                                                                                                        />" + 
							"     <output  name=\"Content\"            desc=\"If the LocalFolderPath input is empty the file content will be outputted as base64.\"                                                                                                                                                                                    />" + 
							"  </rsb:info>" + 
							"   <rsb:set attr=\"operationName\" value=\"DownloadObjects\" />" + 
							"   <rsb:call op=\"amazons3adoExecuteOperation\" out=\"toout\">" + 
							"     <rsb:push item=\"toout\" />" + 
							"   </rsb:call>" + 
							" </rsb:script>");
		
		// MoveObject declares the same four inputs as CopyObject with the same required flags, and
		// the same Status output. Only the title, descriptions and operationName value differ, so
		// both procedures reach amazons3adoExecuteOperation with identical parameter names.
		temp.put("MOVEOBJECT.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
							"  <rsb:info title=\"MoveObject\"   description=\"Moves an object from one bucket to another.\">" + 
							"    <input name=\"BucketSource\"          xs:type=\"string\"    required=\"true\"     desc=\"Bucket name where the object to be moved is located.\"/>" + 
							"    <input name=\"ObjectSource\"          xs:type=\"string\"    required=\"true\"     desc=\"Object name of the object that will be moved.\" />" + 
							"    <input name=\"BucketDestination\"     xs:type=\"string\"    required=\"true\"     desc=\"Bucket name where the object will be moved to.\" />" + 
							"    <input name=\"ObjectDestination\"     xs:type=\"string\"    required=\"false\"    desc=\"New name of the object in the new bucket. If not specified, the name will be the same.\" />" + 
							"    <output name=\"Status\"       desc=\"Stored procedure execution status.\"/>" + 
							"  </rsb:info>" + 
							"  <rsb:set attr=\"operationName\"         value=\"MoveObject\" />" + 
							"  <rsb:call op=\"amazons3adoExecuteOperation\" out=\"toout\">" + 
							"      <rsb:push item=\"toout\" />" + 
							"  </rsb:call>" + 
							"</rsb:script>");
		
		// PutBucketAcl requires Bucket. ACL accepts only the listed canned values. ACL and the
		// five Grant inputs carry other:internalname values in x-amz- header form; for example,
		// GrantRead maps to x-amz-grant-read and GrantFullControl to x-amz-grant-full-control.
		// AccessControlPolicy has no internal name, and every input except Bucket is optional.
		temp.put("PUTBUCKETACL.RSB","<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
							"   <rsb:info title=\"PutBucketAcl\" description=\"Moves an object from one bucket to another.\">" + 
							"     <input   name=\"AccessControlPolicy\"   desc=\"Object name of the object that will be moved.\"                                        xs:type=\"string\"   required=\"false\"                                                                                                                                                                                  />" +  
							"    <input   name=\"Bucket\"                desc=\"Bucket name where the object will be moved to.\"                                       xs:type=\"string\"   required=\"true\"                                                                                                                                                                                  />" + 
							"     <input   name=\"ACL\"                   desc=\"The canned ACL to apply to the object.\"                                               xs:type=\"string\"   required=\"false\"   other:internalname=\"x-amz-acl\"                  values=\"private,public-read,public-read-write,authenticated-read,aws-exec-read,bucket-owner-read,bucket-owner-full-control\"   />" + 
							"     <input   name=\"GrantFullControl\"      desc=\"Allows grantee the read, write, read ACP, and write ACP permissions on the bucket.\"   xs:type=\"string\"   required=\"false\"   other:internalname=\"x-amz-grant-full-control\"                                                                                                                                 />" + 
							"     <input   name=\"GrantRead\"             desc=\"Allows grantee to list the objects in the bucket.\"                                    xs:type=\"string\"   required=\"false\"   other:internalname=\"x-amz-grant-read\"                                                                                                                                         />" + 
							"     <input   name=\"GrantReadAcp\"          desc=\"Allows grantee to read the bucket ACL.\"                                               xs:type=\"string\"   required=\"false\"   other:internalname=\"x-amz-grant-read-acp\"                                                                                                                                     />" + 
							"     <input   name=\"GrantWrite\"            desc=\"Allows grantee to create new objects in the bucket.\"                                  xs:type=\"string\"   required=\"false\"   other:internalname=\"x-amz-grant-write\"                                                                                                                                        />" + 
							"     <input   name=\"GrantWriteAcp\"         desc=\"Allows grantee to write the ACL for the applicable bucket.\"                           xs:type=\"string\"   required=\"false\"   other:internalname=\"x-amz-grant-write-acp\"                                                                                                                                    />" + 
							"     <output  name=\"Status\"                desc=\"Stored procedure execution status.\"                                                                                                                                                                                                                                                                       />" + 
							"  </rsb:info>" + 
							"   <rsb:set attr=\"operationName\" value=\"PutBucketAcl\" />" + 
							"   <rsb:call op=\"amazons3adoExecuteOperation\" out=\"toout\">" + 
							"     <rsb:push item=\"toout\" />" + 
							"   </rsb:call>" + 
							" </rsb:script>");
		
		// PutObjectAcl has the same ACL, AccessControlPolicy and Grant inputs and x-amz- internal
		// names as PutBucketAcl. It adds a required Key and an optional VersionId, so it addresses
		// one object, or one version of it, within the required Bucket.
		temp.put("PUTOBJECTACL.RSB","<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
				"   <rsb:info title=\"PutObjectAcl\" description=\"Moves an object from one bucket to another.\">" + 
				"     <input   name=\"Bucket\"                desc=\"Bucket name where the object will be moved to.\"                                       xs:type=\"string\"   required=\"true\"                                                                                                                                                                                  />" + 
				"    <input   name=\"Key\"                   desc=\"Key for which the PUT action was initiated.\"                                          xs:type=\"string\"   required=\"true\"                                                                                                                                                                                  />" + 
				"    <input   name=\"AccessControlPolicy\"   desc=\"Object name of the object that will be moved.\"                                        xs:type=\"string\"   required=\"false\"                                                                                                                                                                                 />" + 
				"    <input   name=\"VersionId\"             desc=\"VersionId used to reference a specific version of the object.\"                        xs:type=\"string\"   required=\"false\"                                                                                                                                                                                 />" + 
				"    <input   name=\"ACL\"                   desc=\"The canned ACL to apply to the object.\"                                               xs:type=\"string\"   required=\"false\"   other:internalname=\"x-amz-acl\"                  values=\"private,public-read,public-read-write,authenticated-read,aws-exec-read,bucket-owner-read,bucket-owner-full-control\"   />" + 
				"     <input   name=\"GrantFullControl\"      desc=\"Allows grantee the read, write, read ACP, and write ACP permissions on the bucket.\"   xs:type=\"string\"   required=\"false\"   other:internalname=\"x-amz-grant-full-control\"                                                                                                                                 />" + 
				"     <input   name=\"GrantRead\"             desc=\"Allows grantee to list the objects in the bucket.\"                                    xs:type=\"string\"   required=\"false\"   other:internalname=\"x-amz-grant-read\"                                                                                                                                         />" + 
				"     <input   name=\"GrantReadAcp\"          desc=\"Allows grantee to read the bucket ACL.\"                                               xs:type=\"string\"   required=\"false\"   other:internalname=\"x-amz-grant-read-acp\"                                                                                                                                     />" + 
				"     <input   name=\"GrantWrite\"            desc=\"Allows grantee to create new objects in the bucket.\"                                  xs:type=\"string\"   required=\"false\"   other:internalname=\"x-amz-grant-write\"                                                                                                                                        />" + 
				"     <input   name=\"GrantWriteAcp\"         desc=\"Allows grantee to write the ACL for the applicable bucket.\"                           xs:type=\"string\"   required=\"false\"   other:internalname=\"x-amz-grant-write-acp\"                                                                                                                                    />" + 
				"     <output  name=\"Status\"                desc=\"Stored procedure execution status.\"                                                                                                                                                                                                                                                                       />" + 
				"  </rsb:info>" + 
				"   <rsb:set attr=\"operationName\" value=\"PutObjectAcl\" />" + 
				"   <rsb:call op=\"amazons3adoExecuteOperation\" out=\"toout\">" + 
				"     <rsb:push item=\"toout\" />" + 
				"   </rsb:call>" + 
				" </rsb:script>");
		
		// UploadObject requires Bucket. ChunkSize is typed integer with default 15, and Access
		// defaults to PRIVATE with four allowed values. LocalFilePath and Access name
		// ObjectInformationAggregate as their parent element, with other:order 1 and 2 fixing
		// their order inside that aggregate. Content is flagged streaminput and, by its
		// description, is for uploads without LocalFilePath or FolderPath.
		temp.put("UPLOADOBJECT.RSB","<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
				 "   <rsb:info title=\"UploadObject\" description=\"Uploads objects in a single operation.\">" + 
				 "     <input   name=\"Bucket\"                       desc=\"Bucket name of the object location.\"                                                                                                                xs:type=\"string\"    required=\"true\"                                                                                                                                                                                              />" + 
				 "     <input   name=\"FolderPath\"                   desc=\"The path to the folder that receives the data of the object.\"                                                                                       xs:type=\"string\"    required=\"false\"                                                                                                                                                                                             />" + 
				 "     <input   name=\"ChunkSize\"                    desc=\"The chunk size in MB for multi-part uploads. The value must be 5 MB or larger.\"                                                                     xs:type=\"integer\"   required=\"false\"                     default=\"15\"                                                                                                                                                            />" + 
				 "     <input   name=\"LocalFilePath\"                desc=\"The path to the file that is uploaded in the bucket. If this is a path to a folder, then all the files in the folder are uploaded in the bucket.\"   xs:type=\"string\"                       other:order=\"1\"                       other:parentElement=\"ObjectInformationAggregate\"                                                                                                    />" + 
				 "     <input   name=\"Access\"                       desc=\"The access policy for this object.\"                                                                                                                 xs:type=\"string\"                       other:order=\"2\"   default=\"PRIVATE\"   other:parentElement=\"ObjectInformationAggregate\"                                                 values=\"PRIVATE,ANONREAD,ANONREADWRITE,AUTHREAD\"   />" + 
				 "     <input   name=\"ObjectInformationAggregate\"   desc=\"An aggregate representing the object information. Can be in the form of XML, JSON or a #TEMP table.\"                                                xs:type=\"string\"                                                                                                                                     other:required=\"false\"                                                      />" + 
				 "     <input   name=\"Content\"                      desc=\"The content as InputStream to be uploaded when LocalFilePath or FolderPath is not specified.\"                                                                                                                                                                                       streaminput=\"true\"                                                                               />" + 
				 "     <input   name=\"FileName\"                     desc=\"FileName uploaded in Amazon S3. Required when FileContent is specified.\"                                                                            xs:type=\"string\"    required=\"false\"                                                                                                                                                                                             />" + 
				 "     <output  name=\"Status\"                       desc=\"Stored procedure execution status.\"                                                                                                                                                                                                                                                                                                                                                  />" + 
				 "   </rsb:info>" + 
				 "   <rsb:set attr=\"operationName\" value=\"UploadObject\" />" + 
				 "   <rsb:call op=\"amazons3adoExecuteOperation\" out=\"toout\">" + 
				 "     <rsb:push item=\"toout\" />" + 
				 "   </rsb:call>" + 
				 " </rsb:script>");
		
		/* SYSTEM TABLES */
		temp.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
				"  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">" + 
				"    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>" + 
				"    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" + 
				"  </rsb:info>" + 
				"  <rsb:push op=\"coreInstallLicense\"/>" + 
				"</rsb:script>");
		
		// Hidden system procedures, marked other:ishidden, sit between here and the end.
		// SYS_ACTIVATELICENSE.RSB above pushes coreInstallLicense with required ProductKey and
		// FileLocation inputs. This one pushes coreClearMetadataCache. Its CacheType input is
		// limited to the listed values, and Name names a table or procedure; neither is marked
		// required.
		temp.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
				"  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">" + 
				"    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />" + 
				"    <input name=\"Name\" desc=\"The table or procedure name.\"/>" + 
				"  </rsb:info>" + 
				"  <rsb:push op=\"coreClearMetadataCache\"/>" + 
				"</rsb:script>");
		
		// Trial-license procedure that pushes the same coreInstallLicense operation as
		// SYS_ACTIVATELICENSE.RSB, but requires Name, Email and FileLocation instead of a
		// ProductKey. Like the other hidden SYS_ procedures, its description is empty. It is the
		// last .RSB entry added to the table.
		temp.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
				"  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">" + 
				"    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>" + 
				"    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>" + 
				"    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" + 
				"  </rsb:info>" + 
				"  <rsb:push op=\"coreInstallLicense\"/>" + 
				"</rsb:script>");
		
		/* extension columns support */
		temp.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
				"  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">" +
				"    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />" +
				"  </rsb:info>" +
				"</rsb:script>");
	}	
}
