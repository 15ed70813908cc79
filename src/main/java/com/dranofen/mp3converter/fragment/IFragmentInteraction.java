/*
 * The callback a host activity must implement; AboutFragment and AudioFragment cast their activity
 * to it in onAttach.
 */
package com.dranofen.mp3converter.fragment;

public interface IFragmentInteraction {

    public void onFragmentInteraction(String title, String tag);
}
