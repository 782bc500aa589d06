/*
 * Reports ad fill, impression and click events, plus failed load attempts for each network, for an
 * ad object that a subclass supplies. Subclasses return their current mediation ad from getLoadAd.
 * trackEcpm reads that ad's cache list or shown-ad info and sends events tagged by network.
 * trackLoadInfos sends one error event per load-info record. Both methods return without sending
 * anything when the slot id is empty or no ad object exists yet.
 */
package app.ads.interstitial;

import android.text.TextUtils;

import com.bytedance.msdk.api.AdLoadInfo;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.mellador.unionsdk.ad.AdBase;
import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.utils.EventTracker;
import com.mellador.unionsdk.utils.EventBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上报广告填充、展示、点击事件以及各广告平台的加载失败信息
 */
public abstract class BaseAdapter
{
    protected String fillEvent = "ad_fill";
    protected String showEvent = "ad_impression";
    protected String clickEvent = "ad_click";

    /**
     * Returns the subclass's current mediation ad. It can be null before the first load, and both
     * tracking methods check for that.
     */
    abstract TTLoadBase getLoadAd();

    /**
     * The initializer reads the three event-name fields, so it depends on them being declared and
     * assigned above it. Java runs field initializers in declaration order, so the map keys are
     * exactly those names.
     */
    protected Map<String, String> eventLabels = new HashMap<String, String>()
    {{
        put(fillEvent, "广告填充");
        put(showEvent, "广告展示");
        put(clickEvent, "广告点击");
    }};

    protected void trackEcpm(String slotId, String event, AdType adType)
    {
        if (TextUtils.isEmpty(slotId))
        {
            return;
        }

        TTLoadBase ad = getLoadAd();
        if (ad == null)
        {
            return;
        }

        // A fill sends one event per cached entry, so a null or empty cache sends nothing. Show
        // and click send at most one event, for the ad currently displayed.
        if (event.equals(fillEvent))
        {
            List<GMAdEcpmInfo> cacheList = ad.getCacheList();
            if (cacheList != null)
            {
                for (GMAdEcpmInfo info : cacheList)
                {
                    new EventBuilder(event, eventLabels.get(event))
                            .put("tab1", getEcpmTag(info))
                            .put("tab2", info.getAdNetworkRitId())
                            .put("ad_t", AdBase.getTypeName(adType))
                            .build().send();
                }
            }
        } else
        {
            // ecpm 的可以获取为空
            GMAdEcpmInfo showEcpm = ad.getShowEcpm();
            if (showEcpm != null)
            {
                new EventBuilder(event, eventLabels.get(event))
                        .put("tab1", getEcpmTag(showEcpm))
                        .put("tab2", showEcpm.getAdNetworkRitId())
                        .put("ad_t", AdBase.getTypeName(adType))
                        .build().send();
            }
        }
    }

    /**
     * Maps the platform name to an AdBase tag. A custom name of ylh_bidding is grouped with gdt,
     * and an unmatched network gives an empty string. A null platform name throws
     * NullPointerException at the first equals call.
     */
    private String getEcpmTag(GMAdEcpmInfo info)
    {
        String network = info.getAdNetworkPlatformName();
        String custom = info.getCustomAdNetworkPlatformName();
        String tag = "";
        if (network.equals("pangle"))
        {
            tag = AdBase.UNION;
        } else if (network.equals("gdt") || (!TextUtils.isEmpty(custom) && custom.equals("ylh_bidding")))
        {
            tag = AdBase.TSA;
        } else if (network.equals("mintegral"))
        {
            tag = AdBase.MTG;
        } else if (network.equals("ks"))
        {
            tag = AdBase.KS;
        } else if (network.equals("sigmob"))
        {
            tag = AdBase.SIGMOB;
        } else if (network.equals("klevin"))
        {
            tag = AdBase.KLEIN;
        }

        return tag;
    }

    /**
     * Uses the same network matching as getEcpmTag but yields error-event names. An unmatched
     * network gives an empty event name.
     */
    private String getLoadErrorTag(AdLoadInfo info)
    {
        String network = info.getAdnName();
        String custom = info.getCustomAdnName();
        String tag = "";
        if (network.equals("pangle"))
        {
            tag = "union_ad_error";
        } else if (network.equals("gdt") || (!TextUtils.isEmpty(custom) && custom.equals("ylh_bidding")))
        {
            tag = "tsa_ad_error";
        } else if (network.equals("mintegral"))
        {
            tag = "mtg_ad_error";
        } else if (network.equals("ks"))
        {
            tag = "ks_ad_error";
        } else if (network.equals("sigmob"))
        {
            tag = "sigmob_ad_error";
        } else if (network.equals("klevin"))
        {
            tag = "klein_ad_error";
        }
        return tag;
    }

    protected void trackLoadInfos(String slotId, AdType adType)
    {
        if (TextUtils.isEmpty(slotId))
        {
            return;
        }

        TTLoadBase ad = getLoadAd();
        if (ad == null)
        {
            return;
        }

        List<AdLoadInfo> adLoadInfoList = ad.getAdLoadInfoList();
        if (adLoadInfoList == null)
        {
            return;
        }

        for (AdLoadInfo info : adLoadInfoList)
        {
            // For example, type 7, mediation rit "abc", code 20001 and message "no fill" become
            // "7-abc_20001_no fill".
            String value = info.getAdType() + "-" + info.getMediationRit() + "_" + info.getErrCode() + "_" + info.getErrMsg();

            // Sends one error event per load attempt, named by the network that made it.
            new EventTracker(getLoadErrorTag(info))
                    .put("ID", value).build().send();
        }
    }
}
