package com.quateza.mzbanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quateza.mzbanner.holder.MZHolderCreator;
import com.quateza.mzbanner.holder.MZViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MZBannerViewTest {

    static class TextHolder implements MZViewHolder<String> {
        private TextView textView;

        @Override
        public View createView(Context context) {
            textView = new TextView(context);
            return textView;
        }

        @Override
        public void onBind(Context context, int position, String data) {
            textView.setText(data);
        }
    }

    /** start() turns a page every 3 s and comes back to the first after the last; pause() stops it */
    @Test
    public void autoPlayPagesAndWrapsUntilPaused() {
        MZBannerView<String> banner = new MZBannerView<>(RuntimeEnvironment.getApplication());
        banner.setPages(Arrays.asList("a", "b", "c"), new MZHolderCreator<TextHolder>() {
            @Override
            public TextHolder createViewHolder() {
                return new TextHolder();
            }
        });
        banner.start();
        assertEquals(0, banner.getViewPager().getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, banner.getViewPager().getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(0, banner.getViewPager().getCurrentItem());
        banner.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertEquals(0, banner.getViewPager().getCurrentItem());
    }
}
