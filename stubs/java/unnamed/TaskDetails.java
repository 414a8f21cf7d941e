// Stand-in for the AMap SDK's network settings that the account check takes.
package unnamed;

public class TaskDetails {
}
