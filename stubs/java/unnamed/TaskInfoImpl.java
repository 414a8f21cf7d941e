// Stand-in for the AMap SDK's report settings that the server check takes.
package unnamed;

public class TaskInfoImpl {
}
