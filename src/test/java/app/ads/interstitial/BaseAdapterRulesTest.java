/*
 * Checks, through reflection on an otherwise empty adapter, how BaseAdapter maps a network name
 * and a custom network name to the tag used for fill and show, and to the load error event.
 */
package app.ads.interstitial;

import static org.junit.Assert.assertEquals;

import com.bytedance.msdk.api.AdLoadInfo;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.mellador.unionsdk.ad.AdBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class BaseAdapterRulesTest {
    @Test
    public void eachNetworkGetsItsTagForFillAndShowAndItsLoadErrorEvent() throws Exception {
        // Only getLoadAd is overridden, and it returns null, because the test calls nothing but
        // the two tag mappings.
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            TTLoadBase getLoadAd() {
                return null;
            }
        };
        // getDeclaredMethod together with setAccessible reaches both methods whatever their access
        // level.
        Method ecpmTag = BaseAdapter.class.getDeclaredMethod("getEcpmTag", GMAdEcpmInfo.class);
        Method errorTag = BaseAdapter.class.getDeclaredMethod("getLoadErrorTag", AdLoadInfo.class);
        ecpmTag.setAccessible(true);
        errorTag.setAccessible(true);
        // ks with the ylh_bidding custom name counts as TSA, ks with an empty custom name stays
        // KS, and baidu maps to empty strings for both tag and event.
        String[][] cases = { // network, custom network, fill/show tag, load error event
                {"pangle", null, AdBase.UNION, "union_ad_error"},
                {"gdt", null, AdBase.TSA, "tsa_ad_error"},
                {"ks", "ylh_bidding", AdBase.TSA, "tsa_ad_error"},
                {"mintegral", null, AdBase.MTG, "mtg_ad_error"},
                {"ks", "", AdBase.KS, "ks_ad_error"},
                {"sigmob", null, AdBase.SIGMOB, "sigmob_ad_error"},
                {"klevin", null, AdBase.KLEIN, "klein_ad_error"},
                {"baidu", null, "", ""}};
        for (String[] c : cases) {
            assertEquals(c[2], ecpmTag.invoke(adapter, new GMAdEcpmInfo(0, c[0], c[1], "rit", 0, "0", "", null, "")));
            assertEquals(c[3], errorTag.invoke(adapter, new AdLoadInfo(c[0], c[1], 0, "rit", 0, "")));
        }
    }
}
