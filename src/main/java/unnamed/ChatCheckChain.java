/*
 * Builds an ordered list of five steps from the app, user, device, network and report settings:
 * host reachability, app key, report key, account and server. getChecks exposes that list. Each
 * step's check returns 1000 when its condition holds and 1003 otherwise, or passes on the code of
 * a nested chain. finish is empty in every step except ReportCheck, where it registers the account
 * and records the host, key and channel. isReady tests that the inputs are present, but the
 * constructor already dereferences userConfig, appInfo and deviceInfo, so those must be non-null
 * before construction.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ChatCheckChain extends CheckChain {
    public Context context;
    public RequestParams appInfo;
    public UserConfig userConfig;
    public SdkInit deviceInfo;
    public TaskDetails netConfig;
    public TaskInfoImpl reportConfig;
    public ReportRegistry listener;
    public List checkers;
    
    public ChatCheckChain(final Context context, final RequestParams requestParams, final ReportRegistry requester, final SdkInit deviceinfo, final UserConfig usrconfig, final TaskDetails netConfig, final TaskInfoImpl report) {
        this.checkers = new ArrayList();
        this.context = context;
        this.appInfo = requestParams;
        this.listener = requester;
        this.deviceInfo = deviceinfo;
        this.userConfig = usrconfig;
        this.netConfig = netConfig;
        this.reportConfig = report;
        // Steps are added in a fixed order, and getChecks returns this same list, so this order is
        // the order callers see.
        final NetworkCheck networkCheck = new NetworkCheck(this.userConfig.getHostName(), this.listener);
        this.checkers.add(networkCheck);
        final AppKeyCheck appKeyCheck = new AppKeyCheck(this.userConfig.getAppId(), this.appInfo.getAppKey(), this.listener);
        this.checkers.add(appKeyCheck);
        final ReportCheck reportCheck = new ReportCheck(this.userConfig.getAppId(), this.userConfig, this.listener);
        this.checkers.add(reportCheck);
        final AccountCheck accountCheck = new AccountCheck(this.deviceInfo.getRequestParams(), this.netConfig, this.context, this.userConfig.getAccount(), this.listener, this.deviceInfo);
        this.checkers.add(accountCheck);
        final ServerCheck serverCheck = new ServerCheck(this.userConfig.getHostName(), this.deviceInfo, this.context, this.listener, this.reportConfig);
        this.checkers.add(serverCheck);
    }
    
    @Override
    public final List getChecks() {
        return this.checkers;
    }
    
    @Override
    public final boolean isReady() {
        // Of the string inputs, only the app key is tested for emptiness; the host name, app id
        // and account are not checked here.
        return this.context != null && this.appInfo != null && !TextUtils.isEmpty((CharSequence)this.appInfo.getAppKey()) && this.deviceInfo != null && this.deviceInfo.getRequestParams() != null && this.userConfig != null && this.netConfig != null && this.reportConfig != null;
    }
    
    public static final class NetworkCheck implements CheckChain.Step
    {
        public String host;
        public ReportRegistry reporter;
        
        public NetworkCheck(final String host, final ReportRegistry reporter) {
            this.host = host;
            this.reporter = reporter;
        }
        
        @Override
        public final void finish() {
        }
        
        @Override
        public final int check() {
            // Only the availability of the host, as reported by CheckUtils, decides between 1000
            // and 1003.
            if (CheckUtils.isAvailable(this.host)) {
                return 1000;
            }
            return 1003;
        }
    }
    
    public static final class ReportCheck implements CheckChain.Step
    {
        public String appId;
        public UserConfig config;
        public ReportRegistry reporter;
        
        public ReportCheck(final String appId, final UserConfig config, final ReportRegistry reporter) {
            this.appId = appId;
            this.config = config;
            this.reporter = reporter;
        }
        
        @Override
        public final void finish() {
            // The account is registered through a static ReportRegistry call, while the host name,
            // key and channel go to this step's own reporter instance.
            final String key = this.config.getKey();
            final String channel = this.config.getChannel();
            final String account = this.config.getAccount();
            final String hostName = this.config.getHostName();
            ReportRegistry.registerAccount(account);
            this.reporter.record(hostName);
            this.reporter.record(key);
            this.reporter.recordChannel(channel);
        }
        
        @Override
        public final int check() {
            final String key = this.config.getKey();
            final String account = this.config.getAccount();
            final String hostName = this.config.getHostName();
            // The key is bound to the app id before validation, so the binding happens even when
            // KeyUtils rejects the key and 1003 is returned; saveKey runs only for a valid key.
            CheckUtils.bindKey(this.appId, key);
            if (!KeyUtils.isValid(key)) {
                return 1003;
            }
            CheckUtils.saveKey(key, account, hostName);
            return 1000;
        }
    }
    
    public static final class AccountCheck implements CheckChain.Step
    {
        public AccountCheckChain check;
        
        /**
         * The arguments go straight into one nested AccountCheckChain, built once per step.
         */
        public AccountCheck(final RequestParams appinfo, final TaskDetails config, final Context context, final String account, final ReportRegistry requester, final SdkInit deviceInfo) {
            this.check = new AccountCheckChain(appinfo, config, context, account, requester, deviceInfo);
        }
        
        @Override
        public final void finish() {
        }
        
        @Override
        public final int check() {
            // A null nested chain gives 1003; otherwise the nested chain's run result is returned
            // unchanged.
            if (this.check == null) {
                return 1003;
            }
            return this.check.run();
        }
    }
    
    public static final class ServerCheck implements CheckChain.Step
    {
        public ServerCheckChain check;
        
        public ServerCheck(final String hostname, final SdkInit deviceInfo, final Context context, final ReportRegistry requester, final TaskInfoImpl taskInfo) {
            this.check = new ServerCheckChain(hostname, deviceInfo, context, requester, taskInfo);
        }
        
        @Override
        public final void finish() {
        }
        
        @Override
        public final int check() {
            // This step's result is exactly the code that the nested ServerCheckChain's run
            // produces.
            return this.check.run();
        }
    }
}
