/*
 * Checks MainActivity's tabs. The app opens on the video page with the "Videos" title. Selecting
 * each of the other three tabs must move the pager, show the matching fragment type and toolbar
 * title, and mark that tab selected. Moving the pager directly checks the link the other way, from
 * page to tab and title.
 */
package com.dranofen.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.dranofen.mp3converter.activity.MainActivity;
import com.dranofen.mp3converter.fragment.AboutFragment;
import com.dranofen.mp3converter.fragment.AudioFragment;
import com.dranofen.mp3converter.fragment.PlayerFragment;
import com.dranofen.mp3converter.fragment.VideoFragment;

import it.neokree.materialtabs.MaterialTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void startsOnVideosWithFourTabsThatMoveThePager() {
        MainActivity activity = TestSupport.startApp().get();
        MaterialTabHost tabHost = (MaterialTabHost) activity.findViewById(R.id.tabHost);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        assertEquals(4, tabHost.getChildCount());
        assertEquals("Videos", toolbar.getTitle());
        assertTrue(page(pager, 0) instanceof VideoFragment);

        // Index 0 is null in both arrays because page 0 is checked above and the loop starts at 1.
        Class<?>[] pages = {null, AudioFragment.class, PlayerFragment.class, AboutFragment.class};
        String[] titles = {null, "Audio", "Music player", "Settings"};
        for (int i = 1; i < 4; i++) {
            TestSupport.selectTab(activity, i);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(page(pager, i)));
            assertEquals(titles[i], toolbar.getTitle());
            assertTrue(tabHost.getChildAt(i).isSelected());
            // Inside the loop only tab 0 is checked for losing its selection.
            assertFalse(tabHost.getChildAt(0).isSelected());
        }

        // A swipe moves the tab selection and the title with the page.
        pager.setCurrentItem(1);
        TestSupport.idle();
        assertTrue(tabHost.getChildAt(1).isSelected());
        assertFalse(tabHost.getChildAt(3).isSelected());
        assertEquals("Audio", toolbar.getTitle());
    }

    private static Object page(ViewPager pager, int position) {
        // Gets the fragment for a position through the pager's own adapter.
        return pager.getAdapter().instantiateItem(pager, position);
    }
}
