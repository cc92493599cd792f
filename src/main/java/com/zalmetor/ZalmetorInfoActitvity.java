/*
 * About Us screen, built inside the dashboard's content frame. Each of its three buttons calls
 * showPage with its own content_type key, and showPage starts the page screen with flag set to
 * true. The class keeps no state beyond the button references.
 */
package com.zalmetor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zalmetor.news.ArticleDetailActivity;

/**
 * About Us, shown in DashBoardActivity's content frame. Each button opens one of the app's own
 * pages, which ArticleDetailActivity loads from assets by flag and content_type.
 */
public class ZalmetorInfoActitvity extends DashBoardActivity {
    Button btnhowtoplay, btnprivacypolicy, btntermsofservice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout content = (FrameLayout) this.findViewById(R.id.content_frame);
        // The frame is cleared so only this layout shows; the lookups below must come after
        // addView.
        content.removeAllViewsInLayout();
        View v = getLayoutInflater().inflate(R.layout.zalmetor_info_layout, content, false);
        content.addView(v);

        btnhowtoplay = (Button) findViewById(R.id.btn_info_how_to_play);
        btnprivacypolicy = (Button) findViewById(R.id.btn_info_privacy_policy);
        btntermsofservice = (Button) findViewById(R.id.btn_info_terms_of_service);

        btnhowtoplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPage("how_to_play");
            }
        });
        btnprivacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPage("privacy_policy");
            }
        });
        btntermsofservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key sent for terms of service is "terms_to_use".
                showPage("terms_to_use");
            }
        });

        // Reports this screen with no title or match details.
        setNavigationManagerDetails(activityName, null, null, null, null, null, null);
    }

    void showPage(String contentType) {
        Intent intent = new Intent(this, ArticleDetailActivity.class);
        intent.putExtra("flag", true);
        intent.putExtra("content_type", contentType);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onCreate here sets no title. Coming back from an opened page sets "About Us".
        setTitle("About Us");
    }
}
