package com.dorvatia.hardwareinfo;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DroidInfoTest {

    @Test
    public void startShowsSixPagesAndTheNavigationList() {
        DroidInfo activity = Robolectric.buildActivity(DroidInfo.class).setup().get();

        assertEquals(6, activity.pager.getAdapter().getCount());
        ListView list = (ListView) activity.findViewById(R.id.fragment_list);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Cameras", list.getAdapter().getItem(3));
        assertEquals("Category", ((TextView) activity.findViewById(R.id.sepNavList)).getText().toString());
    }
}
