/*
 * Pins the charge-time rules and the BatteryInfo parcel round trip. Every calculator call passes
 * null as its first argument, so the results depend on the level alone.
 */
package com.meldavel.quickbatterycharge2021;

import static com.meldavel.quickbatterycharge2021.utils.ChargeTimeCalculator.getAcChargeTime;
import static com.meldavel.quickbatterycharge2021.utils.ChargeTimeCalculator.getRemainingTime;
import static com.meldavel.quickbatterycharge2021.utils.ChargeTimeCalculator.getUsbChargeTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.meldavel.quickbatterycharge2021.model.BatteryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryRulesTest {

    @Test
    public void chargeTimesFollowTheLevelAndAcBeatsUsb() {
        // The endpoints read as minutes: 120 on AC and 300 on USB at 0%, with nothing left at
        // 100%. Time remaining runs the other way, 0 at 0% and 960 at 100%. They agree with
        // BatteryServiceTest, where 43% still to charge on AC gives 120 × 43 / 100 = 51.6, shown
        // as 51 min.
        assertEquals(Arrays.asList(120, 0, 300, 0, 0, 960), Arrays.asList(getAcChargeTime(null, 0),
                getAcChargeTime(null, 100), getUsbChargeTime(null, 0), getUsbChargeTime(null, 100),
                getRemainingTime(null, 0), getRemainingTime(null, 100)));
        assertTrue(getAcChargeTime(null, 50) < getUsbChargeTime(null, 50));
        assertTrue(getAcChargeTime(null, 80) < getAcChargeTime(null, 20));
        assertTrue(getRemainingTime(null, 20) < getRemainingTime(null, 80));
    }

    @Test
    public void batteryInfoSurvivesParcelling() {
        BatteryInfo info = new BatteryInfo();
        // Each field gets a distinct value, so a swapped write or read order fails the comparison.
        info.level = 1; info.scale = 2; info.temperature = 3; info.voltage = 4;
        info.status = 5; info.plugged = 6; info.hours = 7; info.minutes = 8; info.technology = "Li-ion";
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinding is needed because after writing, the position sits at the end and reading
        // would start from there.
        parcel.setDataPosition(0);
        BatteryInfo back = BatteryInfo.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.<Object>asList(1, 2, 3, 4, 5, 6, 7, 8, "Li-ion"), Arrays.<Object>asList(back.level,
                back.scale, back.temperature, back.voltage, back.status, back.plugged, back.hours, back.minutes, back.technology));
    }
}
