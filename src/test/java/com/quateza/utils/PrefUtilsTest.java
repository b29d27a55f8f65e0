package com.quateza.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The app's many accessor names share one store, and absent strings read as "". */
@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    @Test
    public void allNamesShareOneStore() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("", PrefUtils.getValue(c, "session"));
        PrefUtils.putValue(c, "session", "s1");
        assertEquals("s1", PrefUtils.getString(c, "session"));
        assertEquals("s1", PrefUtils.readString(c, "session"));
        PrefUtils.saveString(c, "againlogin", "3");
        assertEquals("3", PrefUtils.getSetting(c, "againlogin"));
        PrefUtils.putStringArray(c, "vipStr", new String[]{"a", "b"});
        assertArrayEquals(new String[]{"a", "b"}, PrefUtils.getStringArray(c, "vipStr"));
        PrefUtils.clear(c);
        assertEquals("", PrefUtils.loadString(c, "session"));
        assertEquals(0, PrefUtils.getStringArray(c, "vipStr").length);
    }
}
