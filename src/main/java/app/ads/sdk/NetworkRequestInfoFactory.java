package app.ads.sdk;

import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.Config;

/**
 * The splash's fallback network request: the local Config's csj app id and its first csj splash
 * position.
 */
public class NetworkRequestInfoFactory {
    public static GMNetworkRequestInfo create() {
        Config.Platform csj = UnionSdkUtils.getInstance().getConfig().csj;
        String rit = csj.splash.isEmpty() ? "" : csj.splash.get(0).posId;
        return new GMNetworkRequestInfo("pangle", csj.appId, rit);
    }
}
