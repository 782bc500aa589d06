/*
 * Holds one ad object per configured unit and shows them by ad type. The constructor sorts the
 * config's units by unit_type. show() then creates an adapter for each known unit type, starts its
 * load and stores it in adMap under its unit_id. reportEvent and load look up a unit id by ad type
 * and act only on objects already in adMap, so they do nothing before show() or after destroy().
 */
package com.mellador.unionsdk.ad;

import android.os.Handler;
import android.text.TextUtils;

import app.ads.interstitial.AdAdapter;
import app.ads.interstitial.AdLifecycle;
import app.ads.interstitial.BannerAd;
import app.ads.interstitial.FullVideoInterstitialAd;
import app.ads.interstitial.InterstitialFullAdLoader;
import app.ads.interstitial.RewardVideoAdapter;
import app.ads.interstitial.SplashAdapter;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.MultiConfig;
import com.mellador.unionsdk.utils.EventBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * @类名描述：管理多广告单元
 **/
public class AdUnitManager implements AdAdapter {
    private static final String GROMORE_TAG = "Gromore";
    private MultiConfig config;
    private Handler handler;
    /**
     * 全局配置的多广告单元
     */
    private Map<String, AdLifecycle> adMap = new HashMap<>();

    /**
     * Sorts config.units in place, ascending by unit_type. The sort is stable, so units of one
     * type keep their order, and getUnitId's scan directions depend on this order.
     */
    public AdUnitManager(MultiConfig config) {
        Collections.sort(config.units, new Comparator<MultiConfig.Units>() {
            @Override
            public int compare(MultiConfig.Units o1, MultiConfig.Units o2) {
                return o1.unit_type - o2.unit_type;
            }
        });
        this.config = config;
        handler = UnionSdkUtils.getInstance().getMainHandler();
    }

    /**
     * Returns the unit_id for an ad type, or "" when none fits, the type has no case, or reading
     * the units throws. Example: with units sorted as types [2, 3, 6, 10], interstitial scans from
     * the end and returns the type-10 unit, so 10 wins over 6. A rewardVideo request with no
     * type-5 unit falls through and gets that same type-10 unit.
     */
    private String getUnitId(GameConfigLoader.AdType type) {
        try {
            // no break: when no unit of the requested type exists, the next case's unit type is tried
            switch (type) {
                case rewardVideo:
                    for (MultiConfig.Units unit : config.units) {
                        if (unit.unit_type == 5) {
                            return unit.unit_id;
                        }
                    }
                case interstitial:
                    for (int i = config.units.size() - 1; i >= 0; i--) {
                        if (config.units.get(i).unit_type == 10 || config.units.get(i).unit_type == 6) {
                            return config.units.get(i).unit_id;
                        }
                    }
                case banner:
                    for (MultiConfig.Units unit : config.units) {
                        if (unit.unit_type == 2) {
                            return unit.unit_id;
                        }
                    }
                case splash:
                    for (MultiConfig.Units unit : config.units) {
                        if (unit.unit_type == 3) {
                            return unit.unit_id;
                        }
                    }
                    break;
                default:
                    return "";
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void reportEvent(GameConfigLoader.AdType adType) {
        AdLifecycle adLifecycle;
        // The request_all event with the type name is sent only when a loaded object exists for
        // the unit; then that object is shown.
        String unitId = getUnitId(adType);
        if (TextUtils.isEmpty(unitId)) {
            return;
        }
        adLifecycle = adMap.get(unitId);
        if (adLifecycle == null) return;
        EventBuilder builder = new EventBuilder("request_all", "广告触发");
        builder.put("ad_t", AdBase.getTypeName(adType)).build().send();
        adLifecycle.show();
    }

    @Override
    public void destroy() {
        if (adMap != null) {
            for (Map.Entry<String, AdLifecycle> entry : adMap.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().destroy();
                }
            }
            adMap.clear();
        }
    }

    @Override
    public void load() {
        // Reloads the unit found for banner. With no type-2 unit, getUnitId falls through to a
        // type-3 unit, whose SplashAdapter fails the BannerAd cast; the exception is printed and
        // nothing reloads.
        String unitId = getUnitId(GameConfigLoader.AdType.banner);
        if (TextUtils.isEmpty(unitId)) {
            return;
        }
        AdLifecycle adLifecycle = adMap.get(unitId);
        if (adLifecycle == null) return;
        try {
            BannerAd bannerAd = (BannerAd) adLifecycle;
            bannerAd.reloadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // Each object starts loading before it is stored; unit types other than 2, 3, 5, 6 and 10
        // are skipped and get no map entry.
        if (config != null && config.units != null && config.units.size() > 0) {
            for (MultiConfig.Units unit : config.units) {
                AdLifecycle adLifecycle = null;
                switch (unit.unit_type) {
                    case 2:
                        //banner
                        adLifecycle = new BannerAd(unit.unit_id);
                        break;
                    case 3:
                        //开屏
                        adLifecycle = new SplashAdapter(unit.unit_id);
                        break;
                    case 5:
                        //激励视频
                        adLifecycle = new RewardVideoAdapter(unit.unit_id);
                        break;
                    case 10:
                        //插全
                        adLifecycle = new InterstitialFullAdLoader(unit.unit_id);
                        break;
                    case 6:
                        //插屏
                        adLifecycle = new FullVideoInterstitialAd(unit.unit_id);
                        break;
                    default:
                        break;
                }
                if (adLifecycle != null) {
                    adLifecycle.load();
                    adMap.put(unit.unit_id, adLifecycle);
                }
            }
        }
    }
}
