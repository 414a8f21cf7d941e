// Stand-in for the AMap statistics SDK's database description, which RecordDatabase.createSpec reads.
package unnamed;

public class RecordDbConfig {
}
