/*
 * Supplies three fragment pages to a ViewPager, building positions 0, 1 and 2 from the first,
 * second and third page fragment classes. Returning POSITION_NONE makes the pager recreate every
 * page on each data change.
 */
package com.meldavel.quickbatterycharge2021.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meldavel.quickbatterycharge2021.fragment.FirstPageFragment;
import com.meldavel.quickbatterycharge2021.fragment.SecondPageFragment;
import com.meldavel.quickbatterycharge2021.fragment.ThirdPageFragment;

public final class TabPagerAdapter extends FragmentStatePagerAdapter {
    public TabPagerAdapter(FragmentManager fr) {
        super(fr);
        // Clears the given manager's whole back stack: a null name with the inclusive flag pops
        // every entry.
        fr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public final int getCount() {
        return 3;
    }

    @Override
    public final Fragment getItem(int position) {
        if (position == 0) {
            return FirstPageFragment.newInstance("Page # 1");
        } else if (position == 1) {
            return SecondPageFragment.newInstance("Page # 1");
        } else if (position != 2) {
            return null;
        } else {
            return ThirdPageFragment.newInstance("Page # 1");
        }
    }

    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
