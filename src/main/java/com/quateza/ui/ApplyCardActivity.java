/*
 * Shows a card application screen: a list whose header holds a single-row grid of cards, with a
 * list of banks below it. onCreate reads the stored session, wires the views, then requests the
 * data once. The request callback refills the two shared lists, sizes the grid to fit them, and
 * attaches or refreshes the adapters. Tapping a grid cell or a bank row opens the web view screen
 * with that entry's name, url and more values. The back button closes the screen, and the change
 * link opens the card listing screen.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.CardBankAdapter;
import com.quateza.adapter.CardAdapter;
import com.quateza.bean.CardBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鸠要办卡
 */

public class ApplyCardActivity extends BaseWhiteActivity {
    private ImageView backButton;
    private TextView titleView;
    private TextView changeView;
    private GridView horizontalGrid;
    private ListView listView;

    private CardAdapter careCardAdapter;
    private CardBankAdapter hotBankAdapter;

    /**
     * careCards feeds the grid and hotBanks feeds the list rows; each adapter is built on the same
     * list object, so each successful response clears and refills these lists in place and then
     * calls notifyDataSetChanged.
     */
    private List<CardBean> careCards = new ArrayList<CardBean>();
    private List<CardBean> hotBanks = new ArrayList<CardBean>();

    private ProgressLinearLayout progressLayout;
    private String session = "";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_applycard );

        // Read before loadData, because the session value is appended to the request URL.
        session = PrefUtils.getString( this , "session" );
        initViews();
        loadData();
    }

    private void initViews() {
        progressLayout = ( ProgressLinearLayout ) findViewById( R.id.ll_progress );
        backButton = ( ImageView ) findViewById( R.id.top_back );
        titleView = ( TextView ) findViewById( R.id.top_title );
        listView = ( ListView ) findViewById( R.id.lv_applycard );

        ViewGroup header = ( ViewGroup ) LayoutInflater.from( this ).inflate( R.layout.layout_applycard_header , null );
        // The header's children cannot take focus until row 0 is tapped, so taps on the header
        // reach the list as row 0; the click handler below unblocks them and moves focus to the grid.
        header.setDescendantFocusability( ViewGroup.FOCUS_BLOCK_DESCENDANTS );

        horizontalGrid = ( GridView ) header.findViewById( R.id.gv_horizontal );
        changeView = ( TextView ) header.findViewById( R.id.tv_change );
        // Adding the header makes it list position 0, so adapter row n appears at list position n
        // + 1, which the row click handler undoes.
        listView.addHeaderView( header );

        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( android.view.View v ) {
                ApplyCardActivity.this.finish();
            }
        } );

        changeView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( android.view.View v ) {
                Intent intent = new Intent( getApplicationContext() , MoreCardActivity.class );
                startActivity( intent );
            }
        } );

        // A null or empty title extra falls back to the default title.
        String title = this.getIntent().getStringExtra( "title" );
        if( TextUtils.isEmpty( title ) ) {
            titleView.setText( "鸠要办卡" );
        } else {
            titleView.setText( title );
        }

        horizontalGrid.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView< ? > parent , View view , int position , long id ) {
                // The grid has no header, so its position indexes careCards directly.
                CardBean bean = careCards.get( position );

                Intent intent = new Intent( getApplicationContext() , WebviewServiceActivity.class );
                intent.putExtra( "title" , bean.getName() );
                intent.putExtra( "url" , bean.getUrl() );
                intent.putExtra( "more" , bean.getMore() );
                startActivity( intent );
            }
        } );

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView< ? > parent , View view , int position , long id ) {
                // A tap on the header row launches nothing; it only lets the header's children
                // take focus and hands focus to the grid.
                if( position == 0 ) {
                    ( ( ViewGroup ) view ).setDescendantFocusability( ViewGroup.FOCUS_AFTER_DESCENDANTS );
                    horizontalGrid.requestFocus();
                } else {
                    // position 0 is the header view
                    CardBean bean = hotBanks.get( position - 1 );

                    Intent intent = new Intent( getApplicationContext() , WebviewServiceActivity.class );
                    intent.putExtra( "title" , bean.getName() );
                    intent.putExtra( "url" , bean.getUrl() );
                    intent.putExtra( "more" , bean.getMore() );
                    startActivity( intent );
                }
            }
        } );
    }

    public void loadData() {
        // The session is concatenated straight onto the base URL; with an empty session only the
        // base URL is requested.
        HttpRequest.get( this , AppConstants.cardApplyUrl + session , new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess( Object o ) {
                // The response body is cast to String before parsing.
                parseResponse( ( String ) o );
            }

            protected void parseResponse( String json ) {
                try {
                    JSONObject object = new JSONObject( json );

                    int code = object.getInt( "ec" );
                    // Only an ec of 200 changes anything; any other code leaves the lists,
                    // adapters and grid size as they were.
                    if( code == 200 ) {
                        careCards.clear();
                        hotBanks.clear();

                        JSONObject data = object.getJSONObject( "data" );
                        JSONArray array = data.getJSONArray( "care_card" );
                        for( int i = 0 ; i < array.length() ; i++ ) {
                            Gson g = new Gson();
                            // Each array element is turned back into JSON text and mapped onto a
                            // CardBean by Gson.
                            CardBean bean = g.fromJson( array.get( i ).toString() , CardBean.class );
                            careCards.add( bean );
                        }

                        array = data.getJSONArray( "hot_bank" );
                        for( int i = 0 ; i < array.length() ; i++ ) {
                            Gson g = new Gson();
                            CardBean bean = g.fromJson( array.get( i ).toString() , CardBean.class );
                            hotBanks.add( bean );
                        }

                        // each grid column takes two fifths of the screen width, laid out in one row
                        int itemWidth = DensityUtils.getScreenWidth( getApplicationContext() ) * 2 / 5;
                        // The grid is made as wide as all its columns together, e.g. 5 cards at
                        // 432 give 2160 pixels, wider than the screen. NO_STRETCH keeps each
                        // column at exactly itemWidth. With no cards, both the width and the
                        // column count become 0.
                        int itemWidth1 = careCards.size() * itemWidth;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( itemWidth1 , ViewGroup.LayoutParams.WRAP_CONTENT );
                        horizontalGrid.setLayoutParams( params );
                        horizontalGrid.setColumnWidth( itemWidth );
                        horizontalGrid.setStretchMode( GridView.NO_STRETCH );
                        horizontalGrid.setNumColumns( careCards.size() );

                        // The adapter is created on the first successful response and reused
                        // afterwards, so the grid is not given a new adapter on reload.
                        if( careCardAdapter == null ) {
                            careCardAdapter = new CardAdapter( careCards , getApplicationContext() );
                            horizontalGrid.setAdapter( careCardAdapter );
                        } else {
                            careCardAdapter.notifyDataSetChanged();
                        }

                        if( hotBankAdapter == null ) {
                            hotBankAdapter = new CardBankAdapter( hotBanks , getApplicationContext() );
                            // Setting the adapter after addHeaderView keeps the header in place
                            // above the bank rows.
                            listView.setAdapter( hotBankAdapter );
                        } else {
                            hotBankAdapter.notifyDataSetChanged();
                        }
                    }
                } catch( JSONException e ) {
                    // Malformed JSON or a missing key is only logged, and the screen keeps
                    // whatever it showed before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure( int errorCode , String msg ) {
                // Failures are handled only by the base callback; no message is shown here and the
                // lists are left untouched.
                super.onFailure( errorCode , msg );
            }

            @Override
            public void onStart() {
                super.onStart();

                // The progress indicator brackets the request: it is shown when the request starts
                // and hidden in onFinish.
                progressLayout.showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();

                progressLayout.hideProgress();
            }
        } );
    }
}
