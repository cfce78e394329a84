/*
 * A RelativeLayout that inflates the "ui_widget" layout into itself and wires three controls: a
 * logo, a settings button and a logout button that is shown only in sandbox modes. Tapping the
 * logo opens a store activity by explicit component, or a download web page if that package is
 * missing. The settings button opens DmmMenuActivity, and the logout button asks for confirmation
 * before clearing the sandbox user. setThemeColor stores the theme and then reloads the
 * background, logo and settings-button drawables from it; every constructor runs it once with
 * THEME_WHITE. All layout, id, drawable and string resources are looked up by name in the host
 * app's package, so they must exist under exactly those names.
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
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.core.util.AppStoreUtil;

/**
 * DMMオリジナル UIコンポーネント.
 * <p>表示用/制御更新用のウィジェットです</p>
 *
 */
@Deprecated
public class DmmUIWidget extends RelativeLayout {

	/**
	 * Theme codes accepted by setThemeColor; each drawable lookup below switches on these two
	 * values only.
	 */
	public static final int THEME_WHITE = 0;
	public static final int THEME_BLACK = 1;
	
	/**
	 * Kept for the logout dialog, which casts it to Activity to start the main screen and finish,
	 * so logout needs the widget to be hosted by an Activity.
	 */
	private Context context;

	private View root;
	private ImageView logoView;
	private ImageButton settingButton;
	private Button sandboxLogoutButton;
	
	/**
	 * Last theme accepted by setThemeColor; the private drawable lookups read it instead of taking
	 * a parameter.
	 */
	private int themeColor;
	
	/**
	 * Resolves a resource id by type and name in the running app's package rather than through
	 * generated R constants; Resources.getIdentifier returns 0 when no such resource exists.
	 */
	protected int getIdentifier(final String defType, final String name) {
        return getResources().getIdentifier(name, defType, getContext().getPackageName());
    }
	
	/**
	 * All three constructors route into initialize, so views, listeners and the default theme are
	 * set up the same way whether the widget comes from XML or code.
	 */
	public DmmUIWidget(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public DmmUIWidget(final Context context) {
		super(context);
		initialize(context, null);
	}

	public DmmUIWidget(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}
	
	@SuppressLint("Recycle")
	private void initialize(final Context context, final AttributeSet attrs) {
		this.context = context;
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this widget as parent attaches the layout's views to it, so the lookups
		// below search those new children.
		final View top = inflater.inflate(getIdentifier("layout", "ui_widget"), this);
		this.root = top.findViewById(getIdentifier("id", "root"));
		this.logoView = (ImageView)top.findViewById(getIdentifier("id", "dmm_logo"));
		this.settingButton = (ImageButton)top.findViewById(getIdentifier("id", "setting_button"));
		this.sandboxLogoutButton = (Button)top.findViewById(getIdentifier("id", "sandbox_logout_button"));
		
		// Only the "sandbox" and "guest_sandbox" development modes force the logout button
		// visible; in other modes it keeps the visibility declared in the layout.
		if("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode()) || "guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
		    //sandbox
		    this.sandboxLogoutButton.setVisibility(View.VISIBLE);
		}
		
		this.logoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent();
				try {
					// Called only for its exception: if the store package is absent it throws
					// NameNotFoundException and the catch builds a browser intent instead of the
					// explicit component below.
					AppStoreUtil.getStoreAppPackageInfo(getContext());
					intent.setComponent(new ComponentName("com.galratix.app.store", "com.galratix.app.store.activity.MainActivity"));
					if (DmmSdkCore.getSettings().isAdult()) {
						intent.putExtra("extrakeyIsAdult", true);
					} else {
						intent.putExtra("extrakeyIsAdult", false);
					}
				} catch (final PackageManager.NameNotFoundException e) {
					// The fallback is an ACTION_VIEW on one of two download pages, chosen by the
					// same adult setting as the extra above.
					intent.setAction(Intent.ACTION_VIEW);
					if (DmmSdkCore.getSettings().isAdult()) {
						intent.setData(Uri.parse("https://www.dmm.co.jp/app/-/appstore/download/"));
					} else {
						intent.setData(Uri.parse("https://www.galratix.com/app/-/appstore/download/"));
					}
				}
				getContext().startActivity(intent);
			}
		});
		this.settingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(getContext(), DmmMenuActivity.class);
				getContext().startActivity(intent);
			}
		});
		this.sandboxLogoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showLogoutDialog();
            }
        });
		
		// Must run after the view fields are bound, since setThemeColor dereferences root,
		// logoView and settingButton.
		setThemeColor(THEME_WHITE);
	}
	
	public int getThemeColor() {
		return this.themeColor;
	}
	
	/**
	 * Validates before storing, so a value such as 2 throws IllegalArgumentException and leaves
	 * the previous theme and drawables unchanged.
	 */
	public void setThemeColor(final int type) {
		if (type == THEME_WHITE || type == THEME_BLACK) {
			this.themeColor = type;
		} else {
			throw new IllegalArgumentException();
		}
		
		this.root.setBackgroundResource(getBackgroundResourceInternal());
		this.logoView.setImageResource(getLogoResourceInternal());
		this.settingButton.setImageResource(getSettingButtonResourceInternal());
	}
	
	/**
	 * Uses the "com" logo set when rendered in a layout editor or when the adult setting is off,
	 * and the "co_jp" set otherwise; e.g. THEME_BLACK with adult on gives
	 * ui_widget_co_jp_logo_black. Because isInEditMode is tested first, the editor never reads the
	 * SDK settings.
	 */
	private int getLogoResourceInternal() {
		if (isInEditMode() || !DmmSdk.getSettings().isAdult()) {
			switch (this.themeColor) {
			case THEME_WHITE:
				return getIdentifier("drawable", "ui_widget_com_logo_white");
			case THEME_BLACK:
				return getIdentifier("drawable", "ui_widget_com_logo_black");
			default:
				// Not reached while themeColor changes only through setThemeColor, which admits
				// just the two theme codes.
				throw new RuntimeException();
			}
		} else {
			switch (this.themeColor) {
			case THEME_WHITE:
				return getIdentifier("drawable", "ui_widget_co_jp_logo_white");
			case THEME_BLACK:
				return getIdentifier("drawable", "ui_widget_co_jp_logo_black");
			default:
				throw new RuntimeException();
			}
		}
	}
	
	private int getBackgroundResourceInternal() {
		switch (this.themeColor) {
		case THEME_WHITE:
			return getIdentifier("drawable", "ui_widget_background_white");
		case THEME_BLACK:
			return getIdentifier("drawable", "ui_widget_background_black");
		default:
			throw new RuntimeException();
		}
	}
	
	private int getSettingButtonResourceInternal() {
		switch (this.themeColor) {
		case THEME_WHITE:
			return getIdentifier("drawable", "ui_widget_setting_button_white");
		case THEME_BLACK:
			return getIdentifier("drawable", "ui_widget_setting_button_black");
		default:
			throw new RuntimeException();
		}
	}
	
    /** ログアウトダイアログを表示する */
    private void showLogoutDialog() {
        // Title and message are string resource ids resolved by name; the button labels are
        // literal text.
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(context);
        adBuilder.setTitle(getIdentifier("string", "sandbox_dialog_title_logout"));
        adBuilder.setMessage(getIdentifier("string", "sandbox_dialog_msg_logout"));
        adBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // OK clears the stored sandbox user, then starts DmmMainActivity and finishes the
                // hosting activity; the Activity cast throws ClassCastException for any other
                // context.
                new SandboxUserInfo(context).clearUserInfo();
                Toast.makeText(context, "ログアウトしました", Toast.LENGTH_SHORT).show();
                final Activity activity = (Activity)context;
                dialog.dismiss();
                final Intent intent = new Intent(activity, DmmMainActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        adBuilder.setNegativeButton("キャンセル",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        adBuilder.show();
    }
	
}
