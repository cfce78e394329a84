/*
 * Builds a side navigation drawer whose header, menu buttons and up to two recommended free-game
 * slots are all looked up by resource name in the host app's package. Construction runs
 * initialize, which reads the declared layout gravity, inflates the layout, labels the buttons
 * from the SDK's web view title config and wires each click handler, then starts a home-info
 * request. When that request answers, the response is stored in mHomeInfo and passed through
 * loadHomeInfo, loadFreeRecommended and getAndroidApps so that setFreeRecommended can fill the
 * slots. In guest mode, menu items that need an account first run GradeCheckTask. Store-related
 * items open the store app when it is installed and a download page otherwise.
 */
package com.galratix.asdk.api.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmPeopleResponse;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.core.sandbox.util.DmmCommonUtil;
import com.galratix.asdk.core.store.DmmApiError;
import com.galratix.asdk.core.store.DmmListener;
import com.galratix.asdk.core.store.DmmRequestHolder;
import com.galratix.asdk.core.store.GetHomeInfoConnection;
import com.galratix.asdk.core.store.GetHomeInfoEntity;
import com.galratix.asdk.core.ui.ExpandableHeightImageView;
import com.galratix.asdk.core.util.AppStoreUtil;
import com.galratix.asdk.core.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DmmNavigationView extends NavigationView
{
    /**
     * Upper bound on recommended slots shown; setFreeRecommended has exactly two slot views, so
     * raising this above 2 would make viewList.get(i) go out of range.
     */
    private static final int RECOMMEND_FREE_APP_NUM = 2;

    private Context context;
    /**
     * Stays Gravity.LEFT when no attributes are passed, which is the case for the one-argument
     * constructor.
     */
    private int layoutGravity = Gravity.LEFT;
    /**
     * Holds the data part of the home-info response; it is written only in the apiConnect success
     * callback.
     */
    private GetHomeInfoEntity.Data mHomeInfo;

    public DmmNavigationView(Context context)
    {
        super(context);
        initialize(context, null);
    }

    public DmmNavigationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context, attrs);
    }

    public DmmNavigationView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Shared setup for all three constructors; the context must be an Activity, because it is cast
     * to one below and a plain Context would throw ClassCastException there.
     */
    @SuppressLint("Recycle")
    private void initialize(Context context, AttributeSet attrs)
    {
        this.context = context;
        if (attrs != null)
        {
            // Only android:layout_gravity is requested, so index 0 of the typed array refers to
            // that attribute.
            int[] attsArray = {
                    android.R.attr.layout_gravity
            };
            TypedArray ta = context.obtainStyledAttributes(attrs, attsArray);
            // The length check guards the index-0 read; if the attribute is absent, getInteger
            // falls back to LEFT.
            if (ta != null && ta.length() == 1)
            {
                layoutGravity = ta.getInteger(0, Gravity.LEFT);
            }
        }
        // Layout and ids are resolved by name at runtime against the host app's package, so the
        // host must ship a layout named navigation_view with these ids. getIdentifier returns 0
        // for a missing name, findViewById then returns null, and the setText calls below would
        // fail.
        View.inflate(context, context.getResources().getIdentifier("navigation_view", "layout", context.getPackageName()),
                this);

        RelativeLayout navigation_header =
                (RelativeLayout) findViewById(context.getResources().getIdentifier("navigation_header", "id", context.getPackageName()));
        Button drawer_point =
                (Button) findViewById(context.getResources().getIdentifier("drawer_point", "id", context.getPackageName()));
        Button drawer_mygame =
                (Button) findViewById(context.getResources().getIdentifier("drawer_mygame", "id", context.getPackageName()));
        Button drawer_setting =
                (Button) findViewById(context.getResources().getIdentifier("drawer_setting", "id", context.getPackageName()));
        Button drawer_term =
                (Button) findViewById(context.getResources().getIdentifier("drawer_term", "id", context.getPackageName()));
        Button drawer_inquiry =
                (Button) findViewById(context.getResources().getIdentifier("drawer_inquiry", "id", context.getPackageName()));
        Button drawer_announce =
                (Button) findViewById(context.getResources().getIdentifier("drawer_announce", "id", context.getPackageName()));

        // Button labels come from the SDK's web view title config rather than string resources, so
        // they follow whatever that config holds at construction time.
        drawer_setting.setText(DmmSdkCore.getWebViewTitleConfig().getSetting());
        drawer_term.setText(DmmSdkCore.getWebViewTitleConfig().getRule());
        drawer_inquiry.setText(DmmSdkCore.getWebViewTitleConfig().getInquiry());
        drawer_point.setText(DmmSdkCore.getWebViewTitleConfig().getPoint());
        drawer_mygame.setText(DmmSdkCore.getWebViewTitleConfig().getMygame());
        drawer_announce.setText(DmmSdkCore.getWebViewTitleConfig().getNotification());

        // Captured once so the click listeners can start activities and pass the Activity to the
        // guest upgrade call.
        final Activity act = (Activity) context;
        navigation_header.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same pattern as the announce button, forwardMyGame and forwardOlgDetail: the
                // package lookup acts as an installed-check, an explicit component is targeted
                // when it succeeds, and the adult flag travels as an extra.
                final Intent intent = new Intent();
                try
                {
                    AppStoreUtil.getStoreAppPackageInfo(getContext());
                    intent.setComponent(new ComponentName("com.galratix.app.store", "com.galratix.app.store.activity.MainActivity"));
                    intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    intent.setAction(Intent.ACTION_VIEW);
                    if (DmmSdkCore.getSettings().isAdult())
                    {
                        intent.setData(Uri.parse("https://www.portal-jp.example/app/-/appstore/download/"));
                    }
                    else
                    {
                        intent.setData(Uri.parse("https://www.portal-global.example/app/-/appstore/download/"));
                    }
                }
                getContext().startActivity(intent);
            }
        });

        drawer_point.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Outside guest mode the point page opens directly. In guest mode the profile
                // grade is fetched off the UI thread first, and only a grade of "1" sends the user
                // to the upgrade flow.
                if (Util.isGuestMode())
                {
                    new GradeCheckTask(new GradeCheckCallbackListener()
                    {
                        @Override
                        public void onMember()
                        {
                            // GradeCheckTask calls back from onPostExecute, which runs on the UI
                            // thread, so starting an activity here is allowed.
                            forwardWebView(act, DmmWebViewActivity.PAGE_POINT);
                        }

                        @Override
                        public void onGuest()
                        {
                            AppStoreUtil.callGuestUpGrade(act);
                        }
                    }).execute();
                }
                else
                {
                    forwardWebView(act, DmmWebViewActivity.PAGE_POINT);
                }
            }
        });
        // Same guest gate as the point button, but a member is sent to the store's my-app screen
        // through forwardMyGame.
        drawer_mygame.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Util.isGuestMode())
                {
                    new GradeCheckTask(new GradeCheckCallbackListener()
                    {
                        @Override
                        public void onMember()
                        {
                            forwardMyGame();
                        }

                        @Override
                        public void onGuest()
                        {
                            AppStoreUtil.callGuestUpGrade(act);
                        }
                    }).execute();
                }
                else
                {
                    forwardMyGame();
                }
            }
        });
        drawer_setting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (Util.isGuestMode())
                {
                    new GradeCheckTask(new GradeCheckCallbackListener()
                    {
                        @Override
                        public void onMember()
                        {
                            forwardWebView(act, DmmWebViewActivity.PAGE_SETTING);
                        }

                        @Override
                        public void onGuest()
                        {
                            AppStoreUtil.callGuestUpGrade(act);
                        }
                    }).execute();
                }
                else
                {
                    forwardWebView(act, DmmWebViewActivity.PAGE_SETTING);
                }
            }
        });
        // The terms item has no guest gate: it always opens the rule endpoint from the portal
        // endpoint config in whatever app handles VIEW for that URI.
        drawer_term.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(DmmSdkCore.getPortalAppEndpoints().getRule()));
                act.startActivity(intent);
            }
        });
        // Same gate as the setting and point items, leading to the inquiry page in
        // DmmWebViewActivity.
        drawer_inquiry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (Util.isGuestMode())
                {
                    new GradeCheckTask(new GradeCheckCallbackListener()
                    {
                        @Override
                        public void onMember()
                        {
                            forwardWebView(act, DmmWebViewActivity.PAGE_INQUIRY);
                        }

                        @Override
                        public void onGuest()
                        {
                            AppStoreUtil.callGuestUpGrade(act);
                        }
                    }).execute();
                }
                else
                {
                    forwardWebView(act, DmmWebViewActivity.PAGE_INQUIRY);
                }
            }
        });
        drawer_announce.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                final Intent intent = new Intent();
                try
                {
                    AppStoreUtil.getStoreAppPackageInfo(getContext());
                    intent.setComponent(new ComponentName("com.galratix.app.store", "com.galratix.app.store.activity.AnnouncementListActivity"));
                    intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    intent.setAction(Intent.ACTION_VIEW);
                    if (DmmSdkCore.getSettings().isAdult())
                    {
                        intent.setData(Uri.parse("https://www.portal-jp.example/app/-/appstore/download/"));
                    }
                    else
                    {
                        intent.setData(Uri.parse("https://www.portal-global.example/app/-/appstore/download/"));
                    }
                }
                getContext().startActivity(intent);
            }
        });

        // The logout button is shown and wired only for the "sandbox" and "guest_sandbox"
        // development modes; in every other mode it keeps the visibility set in the layout.
        String developMode = DmmSdk.getSettings().getDevelopmentMode();
        if ("sandbox".equals(developMode) || "guest_sandbox".equals(developMode))
        {
            Button drawer_sandbox_logout = (Button) findViewById(
                    context.getResources().getIdentifier("drawer_sandbox_logout", "id", context.getPackageName()));
            drawer_sandbox_logout.setVisibility(View.VISIBLE);
            drawer_sandbox_logout.setOnClickListener(
                    new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            showLogoutDialog();
                        }
                    });
        }
        // At this point mHomeInfo has not been assigned, so construction goes to apiConnect, and
        // loadHomeInfo runs later from the response callback.
        if (mHomeInfo == null)
        {
            apiConnect();
        }
        else
        {
            loadHomeInfo();
        }
    }

    /**
     * Exposes the gravity read from the XML attribute, for example so a drawer host can tell which
     * side this view sits on.
     */
    public int getLayoutGravity()
    {
        return layoutGravity;
    }

    /**
     * Title and message are passed as resource ids resolved by name from the host package; the
     * button labels are literal strings.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(context.getResources().getIdentifier("sandbox_dialog_title_logout", "string",
                context.getPackageName()));
        ad.setMessage(context.getResources().getIdentifier("sandbox_dialog_msg_logout", "string",
                context.getPackageName()));
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { // YESボタンクリック処理
                // Clears the stored sandbox user and the cached request API before leaving, so the
                // restarted main activity does not reuse the old session.
                SandboxUserInfo sandboxUserInfo = new SandboxUserInfo(context);
                sandboxUserInfo.clearUserInfo();
                DmmApi.clearRequestApi();
                Toast.makeText(context, "ログアウトしました", Toast.LENGTH_SHORT).show();
                // メインページに戻る
                Activity act = (Activity) context;
                dialog.dismiss();
                // Starts a fresh DmmMainActivity and finishes the current activity, which is why
                // the context must be an Activity.
                Intent intent = new Intent(act, DmmMainActivity.class);
                act.startActivity(intent);
                act.finish();
            }
        });
        ad.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() { // NOボタンクリック処理
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.show();
    }

    /**
     * Returns early when no home info has arrived yet; otherwise only the free-recommended section
     * is used.
     */
    private void loadHomeInfo()
    {
        if (mHomeInfo == null)
        {
            return;
        }

        loadFreeRecommended(mHomeInfo.getFreeRecommended());
    }

    private void loadFreeRecommended(GetHomeInfoEntity.FreeRecommended value)
    {
        // Each of the four parts must be present before anything is drawn. The key visual URL and
        // key application are checked here but not read further on.
        if (value == null || value.getKeyVisualUrl() == null
                || value.getKeyApplication() == null || value.getList() == null) {
            return;
        }

        setFreeRecommended(value);
    }

    /**
     * The is_adult parameter is "1" or "0" from the SDK settings, so the server can choose the
     * recommendation set for that audience.
     */
    private void apiConnect() {
        final HashMap<String, String> params = new HashMap<>();
        if (DmmSdkCore.getSettings().isAdult()) {
            params.put("is_adult", "1");
        } else {
            params.put("is_adult", "0");
        }

        new GetHomeInfoConnection<>(getContext(), params, GetHomeInfoEntity.class,
                new DmmListener<GetHomeInfoEntity>() {
                    @Override
                    public void onResponse(GetHomeInfoEntity response) {
                        // A successful response is stored and then drawn right away. Both error
                        // listeners are empty, so on failure the slots and footer keep their
                        // inflated state.
                        mHomeInfo = response.getData();
                        loadHomeInfo();
                    }

                    @Override
                    public void onErrorResponse(DmmApiError error) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }).connection();
    }

    private void setFreeRecommended(GetHomeInfoEntity.FreeRecommended value)
    {
        // A new request queue is created on each call and shared by both slot images below.
        RequestQueue queue = DmmRequestHolder.newRequestQueue(getContext());
        final List<View> viewList = new ArrayList<View>();
        viewList.add(findViewById(context.getResources().getIdentifier("reccomend_game_1", "id", context.getPackageName())));
        viewList.add(findViewById(context.getResources().getIdentifier("reccomend_game_2", "id", context.getPackageName())));

        // Android のみ表示、最大 RECOMMEND_FREE_APP_NUM 件
        final List<GetHomeInfoEntity.FreeApplication> apps = getAndroidApps(value);
        // The footer holding the slots is made visible only if at least one app passed the filter;
        // with zero apps the loop below does nothing.
        if (apps.size() != 0) {
            findViewById(context.getResources().getIdentifier("navigation_footer", "id", context.getPackageName()))
                    .setVisibility(VISIBLE);
        }
        for (int i=0; i < apps.size(); i++)
        {
            // Slots are filled in order, so with one app only reccomend_game_1 is shown and the
            // second keeps its inflated visibility.
            viewList.get(i).setVisibility(VISIBLE);
            // The loop index is copied into a final local so the anonymous listener can capture
            // it.
            final int position = i;
            viewList.get(i).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    forwardOlgDetail(apps.get(position).getAppId(), apps.get(position).getTitle());
                }
            });
            // 画像
            ExpandableHeightImageView imgView = (ExpandableHeightImageView) viewList.get(i)
                    .findViewById(context.getResources().getIdentifier("gridItemAppImage", "id", context.getPackageName()));
            imgView.setDefaultImageResId(context.getResources().getIdentifier("ico_loading", "drawable", context.getPackageName()));
            imgView.setErrorImageResId(context.getResources().getIdentifier("ico_loading", "drawable", context.getPackageName()));
            // Each slot gets its own ImageLoader with its own LruCacheSample, so the two images
            // share no memory cache.
            imgView.setImageUrl(apps.get(i).getImageUrl(), new ImageLoader(queue, new LruCacheSample()));

            // タイトル
            final TextView title = (TextView) viewList.get(i).findViewById(
                    context.getResources().getIdentifier("gridItemAppName", "id", context.getPackageName()));

            if (title != null)
            {
                title.setText(apps.get(i).getTitle());
                // Two lines are reserved first so layout gives the view its final height and width
                // before the text is measured.
                title.setLines(2);
                title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @SuppressLint("NewApi") // 16以下削除されたやつ使わないとエラー
                    @Override
                    public void onGlobalLayout()
                    {
                        // The listener removes itself on its first call so the ellipsizing runs
                        // once. Devices below JELLY_BEAN use the older removal method, which is
                        // the reason for the NewApi suppression.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        {
                            title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else
                        {
                            title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // After layout the real width is known, so the title is cut to two lines
                        // with a trailing ellipsis and the line count is set again.
                        title.setText(Util.multilineEllipsize(title, 2, TextUtils.TruncateAt.END));
                        title.setLines(2);
                    }
                });
            }

            // New アイコン
            if (apps.get(i).isNew())
            {
                viewList.get(i).findViewById(
                        context.getResources().getIdentifier("icon_new", "id", context.getPackageName())).setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Walks the list in order and keeps only Android apps whose id differs from this SDK's
     * configured app id, stopping at RECOMMEND_FREE_APP_NUM. For example, [iOS app, this app, A,
     * B, C] yields [A, B]. An empty list yields an empty result.
     */
    private List<GetHomeInfoEntity.FreeApplication> getAndroidApps(GetHomeInfoEntity.FreeRecommended freeRecommended) {
        final List<GetHomeInfoEntity.FreeApplication> apps = new ArrayList<>();
        for (GetHomeInfoEntity.FreeApplication app : freeRecommended.getList()) {
            if (!app.isAndroidApp()) {
                continue;
            }

            // 自身の app id 除外
            if (DmmSdk.getSettings().getAppId().equals(app.getAppId())) {
                continue;
            }

            apps.add(app);

            // Checked after each add, so the result never holds more than two entries and the
            // remaining items are not examined.
            if (apps.size() == RECOMMEND_FREE_APP_NUM) {
                break;
            }
        }

        return apps;
    }

    /**
     * Memory cache for Volley's ImageLoader keyed by URL, sized in kilobytes.
     */
    public class LruCacheSample implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> mMemoryCache;

        LruCacheSample() {


            // 最大メモリの1/8のサイズをキャッシュとして確保する
            final int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

            mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // 1KB単位でサイズを返す
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mMemoryCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mMemoryCache.put(url, bitmap);
        }
    }

    /**
     * The title argument is not used; this overload only forwards the app id.
     */
    private void forwardOlgDetail(String appId, String title) {
        forwardOlgDetail(appId);
    }

    /**
     * An empty app id returns without starting anything, so a slot for an app without an id does
     * nothing when tapped.
     */
    private void forwardOlgDetail(String appId) {
        if(DmmCommonUtil.isEmpty(appId)) {
            return;
        }

        final Intent intent = new Intent();
        try {
            AppStoreUtil.getStoreAppPackageInfo(getContext());
            intent.setAction(Intent.ACTION_VIEW);
            // When the store app is installed, the detail screen is reached through a
            // custom-scheme VIEW URI with the app id and adult flag as extras, not through an
            // explicit component.
            intent.setData(Uri.parse("dmmgamestore://netgame"));
            intent.putExtra("extrakeyAppId", appId);
            intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
        } catch (PackageManager.NameNotFoundException e) {
            intent.setAction(Intent.ACTION_VIEW);
            if (DmmSdkCore.getSettings().isAdult()) {
                intent.setData(Uri.parse("https://www.portal-jp.example/app/-/appstore/download/"));
            } else {
                intent.setData(Uri.parse("https://www.portal-global.example/app/-/appstore/download/"));
            }
        }

        getContext().startActivity(intent);
    }

    /**
     * Opens the store's my-app activity, or the download page chosen by the adult setting when the
     * store package lookup fails.
     */
    private void forwardMyGame() {
        final Intent intent = new Intent();
        try {
            AppStoreUtil.getStoreAppPackageInfo(getContext());
            intent.setComponent(new ComponentName("com.galratix.app.store", "com.galratix.app.store.activity.MyAppActivity"));
            intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
        } catch (PackageManager.NameNotFoundException e) {
            intent.setAction(Intent.ACTION_VIEW);
            if (DmmSdkCore.getSettings().isAdult()) {
                intent.setData(Uri.parse("https://www.portal-jp.example/app/-/appstore/download/"));
            } else {
                intent.setData(Uri.parse("https://www.portal-global.example/app/-/appstore/download/"));
            }
        }

        getContext().startActivity(intent);
    }

    /**
     * Asks the profile API for the user's grade in the background and reports guest or member back
     * on the UI thread.
     */
    private class GradeCheckTask extends AsyncTask<Void, Void, String>
    {
        private GradeCheckCallbackListener mListener;

        public GradeCheckTask(GradeCheckCallbackListener listener)
        {
            mListener = listener;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // Defaults to "2", so an IOException or an unsuccessful response is treated as a
            // member in onPostExecute.
            String result = "2";
            try
            {
                DmmPeopleResponse res = DmmApi.getRequestApi().requestProfile().execute();

                if (res.isSuccess())
                {
                    // Only the first person's grade is read.
                    result = res.getPersons().get(0).getGrade();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Only the exact string "1" counts as guest. Any other value, including a null grade,
            // takes the member path.
            if ("1".equals(result))
            {
                mListener.onGuest();
            }
            else
            {
                mListener.onMember();
            }
        }
    }

    /**
     * The page type goes in the "PAGE" extra, which DmmWebViewActivity reads to pick the page.
     */
    private void forwardWebView(final Activity act, final int pageType) {
            final Intent webViewIntent = new Intent(act, DmmWebViewActivity.class);
            webViewIntent.putExtra("PAGE", pageType);
            act.startActivity(webViewIntent);
    }

    /**
     * Callback pair for GradeCheckTask; exactly one method is called for each executed task.
     */
    private interface GradeCheckCallbackListener
    {
        public void onGuest();
        public void onMember();
    }
}
