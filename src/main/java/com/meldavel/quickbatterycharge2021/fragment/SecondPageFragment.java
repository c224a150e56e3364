/*
 * The same page as FirstPageFragment under its own class, built with the shared withTitle helper.
 */
package com.meldavel.quickbatterycharge2021.fragment;

public class SecondPageFragment extends FirstPageFragment {

    public static SecondPageFragment newInstance(String title) {
        return withTitle(new SecondPageFragment(), title);
    }
}
