/*
 * Main menu screen with four entries. Inquiry, setting and point open DmmWebViewActivity with the
 * matching PAGE extra, and terms opens the rule URL from the portal endpoints in an external
 * viewer. Each entry finishes the menu right after launching its target, so the menu is not left
 * on the back stack. Because this goes through finish rather than onCloseButtonClick, only
 * EVENT_DESTROY is reported, without EVENT_CANCEL.
 */
package com.galratix.asdk.api.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.core.DmmSdkCore;

public class DmmMenuActivity extends DmmBaseActivity {

    /**
     * Kept only to attach click listeners. The layout must provide all four ids, since none is
     * null-checked.
     */
    private View settingMenu, inquiryMenu, pointMenu, termsMenu;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        // レイアウト設定
        setContentView(getIdentifier("layout","activity_main_menu"));
        // タイトル
        setTitle(getResources().getString(getIdentifier("string","main_menu_title")));
        //タイトル設定
        setMenuTitle();

        //お問い合わせ
        inquiryMenu = findViewById(getIdentifier("id","menu_inquiry"));
        inquiryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DmmMenuActivity.this, DmmWebViewActivity.class);
                intent.putExtra("PAGE", DmmWebViewActivity.PAGE_INQUIRY);
                startActivity(intent);
                finish();
            }
        });

        //利用規約
        termsMenu = findViewById(getIdentifier("id","menu_terms"));
        termsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the rule URL to whatever app handles it, rather than to the
                // in-app web view.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DmmSdkCore.getPortalAppEndpoints().getRule()));
                startActivity(intent);
                finish();
            }
        });

        //その他設定
        settingMenu = findViewById(getIdentifier("id","menu_setting"));
        settingMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DmmMenuActivity.this, DmmWebViewActivity.class);
                intent.putExtra("PAGE", DmmWebViewActivity.PAGE_SETTING);
                startActivity(intent);
                finish();
            }
        });

        //ポイント
        pointMenu = findViewById(getIdentifier("id","menu_point"));
        pointMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DmmMenuActivity.this, DmmWebViewActivity.class);
                intent.putExtra("PAGE", DmmWebViewActivity.PAGE_POINT);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Fills the four labels from the web view title config, one getter each. Every text view must
     * exist in activity_main_menu.
     */
    private void setMenuTitle(){
        TextView textSetting = (TextView) findViewById(getIdentifier("id","text_setting"));
        TextView textTerms = (TextView) findViewById(getIdentifier("id","text_terms"));
        TextView textInquiry = (TextView) findViewById(getIdentifier("id","text_inquiry"));
        TextView textPoint = (TextView) findViewById(getIdentifier("id","text_point"));

        textSetting.setText(DmmSdkCore.getWebViewTitleConfig().getSetting());
        textTerms.setText(DmmSdkCore.getWebViewTitleConfig().getRule());
        textInquiry.setText(DmmSdkCore.getWebViewTitleConfig().getInquiry());
        textPoint.setText(DmmSdkCore.getWebViewTitleConfig().getPoint());
    }

    @Override
    protected int getClassType() {
        return TaskEvent.CLASS_MAIN_MENU;
    }

}
