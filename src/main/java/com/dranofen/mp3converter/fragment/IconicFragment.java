package com.dranofen.mp3converter.fragment;

import android.support.v4.app.Fragment;

/**
 * The fragment that each page of MainActivity's pager extends.
 */
public class IconicFragment extends Fragment {
}
