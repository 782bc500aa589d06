/*
 * Checks how AdUnitManager's private getUnitId picks a unit id for an ad type from a MultiConfig's
 * units. Each case builds a config from a list of unit types and calls the method by reflection.
 * Because every unit's id records its type and list position, an assertion shows which unit won.
 */
package com.mellador.unionsdk.ad;

import static org.junit.Assert.assertEquals;

import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.model.MultiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdUnitManagerRulesTest {
    /** getUnitId for units of these unit types, in this order; a unit's id is "type@index". */
    private static String unitId(AdType type, int... unitTypes) throws Exception {
        MultiConfig config = new MultiConfig();
        config.units = new ArrayList<>();
        for (int t : unitTypes) {
            MultiConfig.Units unit = new MultiConfig.Units();
            unit.unit_type = t;
            // The index is the list size before the add, so types 6, 5 give ids "6@0" and "5@1".
            unit.unit_id = t + "@" + config.units.size();
            config.units.add(unit);
        }
        // The method is private, so it is looked up by name and made accessible; a changed name or
        // parameter type makes getDeclaredMethod throw NoSuchMethodException.
        Method m = AdUnitManager.class.getDeclaredMethod("getUnitId", AdType.class);
        m.setAccessible(true);
        return (String) m.invoke(new AdUnitManager(config), type);
    }

    @Test
    public void interstitialTakesATypeTenUnitOverTypeSix() throws Exception {
        assertEquals("10@0", unitId(AdType.interstitial, 10, 6));
        assertEquals("6@0", unitId(AdType.interstitial, 6, 2));
    }

    @Test
    public void aMissingTypeFallsThroughToTheNextCaseUntilSplash() throws Exception {
        // Reward video with types 6 and 5 is expected to take the type-5 unit at index 1.
        // Interstitial with only type 3 takes it. Splash and feed with none of their types are
        // expected to give an empty string, not null.
        assertEquals("5@1", unitId(AdType.rewardVideo, 6, 5));
        assertEquals("2@1", unitId(AdType.rewardVideo, 3, 2));
        assertEquals("3@0", unitId(AdType.interstitial, 3));
        assertEquals("", unitId(AdType.splash, 2, 5, 6, 10));
        assertEquals("", unitId(AdType.feed, 2, 3, 5, 6, 10));
    }
}
