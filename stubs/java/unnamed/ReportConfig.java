// Stand-in for the AMap SDK's SDKInfo, the SDK a request or report belongs to.
package unnamed;

public class ReportConfig {
}
