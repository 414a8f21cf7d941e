// Stand-in for the AMap SDK's user settings that the checks read.
package unnamed;

public interface UserConfig {
    String getAppId();

    String getKey();

    String getChannel();

    String getAccount();

    String getHostName();
}
