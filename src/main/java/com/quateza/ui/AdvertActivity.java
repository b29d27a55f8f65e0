/*
 * Shows a pager of adverts passed in the launching intent, then hands off to MainActivity. The
 * "code" extra decides whether a skip layout and per-advert click actions are offered. A single
 * advert starts a four-second countdown that ends in MainActivity, while several adverts wait for
 * a click on the last page. Each route to MainActivity finishes this activity, and advert targets
 * started for a result lead on to MainActivity when they return. Static screen sizes, set before
 * the pages are built, let each banner holder size its image.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quateza.bean.AdvertBean;
import com.quateza.jiujiu.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.mzbanner.holder.MZHolderCreator;
import com.quateza.mzbanner.holder.MZViewHolder;
import com.quateza.utils.BarUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvertActivity extends BaseWhiteActivity {

    /**
     * Replaced in onCreate by the intent's "content" list, whose size drives the indicator, the
     * timer and the click handling.
     */
    private List<AdvertBean> adverts = new ArrayList<>();
    private SkipTimer timer;
    private MZBannerView banner;
    private TextView timeText;
    private RelativeLayout jumpLayout;
    /**
     * Only 1 shows the skip layout and per-advert actions; any other value, including the default
     * 2 when the extra is absent, uses the finish-on-last-page listener.
     */
    private int jumpMode=2;
    /**
     * Static so the static BannerHolder can read them; they are written in initViews before
     * setPages, and a contentHeight of 0 leaves image layout untouched.
     */
    public static int screenWidth,contentHeight;
    /**
     * Tags activities started from advert clicks so onActivityResult can send the user on to
     * MainActivity when they return.
     */
    private static final int REQUEST_CODE = 258;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);

        // Four seconds in total with one-second ticks, and started only when exactly one advert is
        // shown.
        timer = new SkipTimer(4000, 1000);

        adverts = (List<AdvertBean>) getIntent().getSerializableExtra("content");
        jumpMode=getIntent().getIntExtra("code",2);

        initViews();
    }
    private void initViews(){
        jumpLayout=(RelativeLayout)findViewById(R.id.rl_jump);
        timeText = (TextView) findViewById(R.id.tv_time);
        banner = (MZBannerView) findViewById(R.id.banner);
        // Indicator dots are shown only when there is more than one page.
        if(adverts.size()>1) {
            banner.setIndicatorVisible(true);
            banner.setIndicatorRes(R.drawable.dot_normal1, R.drawable.dot_focused1);
        }else{
            banner.setIndicatorVisible(false);
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The status bar height is taken off, so the ratio used in BannerHolder matches the area
        // below it.
        contentHeight=displayMetrics.heightPixels - BarUtils.getStatusBarHeight(this);
        screenWidth=displayMetrics.widthPixels;

        if(jumpMode==1){
            jumpLayout.setVisibility(View.VISIBLE);
            banner.setBannerPageClickListener(bannerClickListener);
            // With one advert the countdown runs, and the skip layout shows its ticks.
            if(adverts.size()==1){
                timer.start();
            }else{
                timeText.setText(" 进 入 ");
                // This replaces the listener set just above, so with several adverts a page click
                // acts only on the last page.
                banner.setBannerPageClickListener(finishClickListener);
            }
        }else{
            if(adverts.size()==1){
                timer.start();
            }
            jumpLayout.setVisibility(View.GONE);
            banner.setBannerPageClickListener(finishClickListener);
        }
        banner.setPages(adverts, bannerHolderCreator);
        jumpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel first so onFinish cannot start MainActivity a second time after this
                // manual skip.
                timer.cancel();
                Intent intent = new Intent(AdvertActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    class SkipTimer extends CountDownTimer {

        public SkipTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent(AdvertActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onTick(long ms) {
            String format = getResources().getString(R.string.xxsm_time);
            // Integer division drops the fraction, so a tick with 2950 ms left shows 2.
            String time = String.format(format, ms / 1000 + "");
            timeText.setText(" "+time + " 跳过 ");
        }
    }
    MZHolderCreator<BannerHolder> bannerHolderCreator=new MZHolderCreator<BannerHolder>() {
        @Override
        public BannerHolder createViewHolder() {
            return new BannerHolder();
        }
    };
    public static class BannerHolder implements MZViewHolder<AdvertBean> {
        private ImageView imageView;
        private RelativeLayout.LayoutParams layoutParams;
        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item_advert, null);
            imageView = (ImageView) view.findViewById(R.id.iv);
            // Kept so onBind can resize the image once its bitmap has loaded.
            layoutParams= (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            return view;
        }

        @Override
        public void onBind(Context context, int position,  AdvertBean data) {
            ImageLoader.getInstance().displayImage(data.getImage(), imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(loadedImage!=null&&contentHeight!=0){
                        // Compare screen and image aspect ratios to pick the image size
                        float scaleHeight=(float) screenWidth/contentHeight;
                        // For a 1080x1920 content area the screen ratio is 0.5625; an 800x1600
                        // image (0.5) is narrower, so it takes full width at its own height, while
                        // a 1000x1000 image (1.0) is made to fill both directions.
                        float scaleImage=(float) loadedImage.getWidth()/loadedImage.getHeight();
                        if(scaleHeight>scaleImage){
                            layoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                        }else{
                            layoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height= ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                    }
                    // Applied even when no resize was chosen, reusing the params captured in
                    // createView.
                    imageView.setLayoutParams(layoutParams);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }
    MZBannerView.BannerPageClickListener bannerClickListener=new MZBannerView.BannerPageClickListener() {
        @Override
        public void onPageClick(View view, int position) {
            // position indexes adverts directly, and the jump value picks the destination.
            AdvertBean advert=adverts.get(position);
            if(advert.getJump().equals("2")){
                // A page with an empty url does nothing.
                if(!TextUtils.isEmpty(advert.getUrl())){
                    timer.cancel();
                    Intent intent = new Intent(getApplicationContext(),WebviewServiceActivity.class);
                    intent.putExtra("title",advert.getTitle());
                    intent.putExtra("url", advert.getUrl());
                    // Started for a result so that returning from the page leads to MainActivity
                    // through onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }else if(advert.getJump().equals("3")){
                timer.cancel();
                Intent intent = new Intent(getApplicationContext(), ShareFriendsActivity.class);
                intent.putExtra("title",advert.getTitle());
                startActivityForResult(intent, REQUEST_CODE);
            }else if(advert.getJump().equals("13")){
                // When the stored session is empty, only a toast is shown and the user stays here.
                if (PrefUtils.getString(getApplicationContext(), "session").equals("")) {
                    ToastUtils.showToast(getApplicationContext(), "未登录");
                } else {
                    Intent intent = new Intent(getApplicationContext(), ShareFriendsYsfActivity.class);
                    intent.putExtra("title", advert.getTitle());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Plain startActivity: no result is awaited and the timer is not cancelled, so
                    // a running countdown still ends in MainActivity.
                    startActivity(intent);
                }
            }
        }
    };
    MZBannerView.BannerPageClickListener finishClickListener=new MZBannerView.BannerPageClickListener() {
        @Override
        public void onPageClick(View view, int position) {
            // Only the last page closes the adverts, so with several adverts the user has to page
            // to the end.
            if(position==adverts.size()-1){
                timer.cancel();
                Intent intent = new Intent(AdvertActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops a pending countdown so onFinish does not launch MainActivity after this activity
        // is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancel, continues to MainActivity.
        if (requestCode == REQUEST_CODE) {
            Intent intent = new Intent(AdvertActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
