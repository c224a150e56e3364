/*
 * The same page as FirstPageFragment under its own class, built with the shared withTitle helper.
 */
package com.meldavel.quickbatterycharge2021.fragment;

public class ThirdPageFragment extends FirstPageFragment {

    public static ThirdPageFragment newInstance(String title) {
        return withTitle(new ThirdPageFragment(), title);
    }
}
