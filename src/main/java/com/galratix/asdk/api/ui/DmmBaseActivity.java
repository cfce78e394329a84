/*
 * Base activity for the SDK screens. A subclass supplies its layout through onCreateInternal and
 * its class type through getClassType, and this class adds the shared title bar, progress bar and
 * close button. Lifecycle points are reported as TaskEvents through DmmSdk.dispatchTaskEvent, each
 * tagged with getClassType and carrying the activity itself. Successful authentication callbacks
 * store the returned id and token in the core settings. finish plays the theme's close animation.
 */
package com.galratix.asdk.api.ui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.core.DmmSdkCore;

import java.util.Map;

import jp.co.dmm.lib.game.auth.DmmActivity;

public abstract class DmmBaseActivity extends DmmActivity {

    private ProgressBar progressBar; // プログレスバー(くるくるのやつ)

    protected int getIdentifier(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onCreateInternal, because window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        onCreateInternal(savedInstanceState);

        // Runs after onCreateInternal so that the subclass layout exists. The common title bar is
        // inflated into title_holder only when the layout has one.
        ViewGroup llTitle = (ViewGroup) findViewById(getIdentifier("id","title_holder"));
        if (llTitle!=null) {
            getLayoutInflater().inflate(getIdentifier("layout","common_title_bar"), llTitle);
        }

        // There is no null check, so the layout or the inflated title bar must contain
        // title_progress. The bar starts hidden.
        progressBar = (ProgressBar)findViewById(getIdentifier("id", "title_progress"));
        progressBar.setVisibility(View.GONE);

        View btnClose = findViewById(getIdentifier("id","btn_close"));
        if (btnClose!=null) {
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCloseButtonClick();
				}
			});
		}

        // Reapplies the title now that txt_title may exist. A title set inside onCreateInternal,
        // before the bar was inflated, therefore still appears.
        setTitle(getTitle());

        dispatchTaskEvent(TaskEvent.EVENT_OPEN);
    }

    protected abstract void onCreateInternal(Bundle savedInstanceState);

    protected abstract int getClassType();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispatchTaskEvent(TaskEvent.EVENT_DESTROY);
    }

    protected void dispatchTaskEvent(int eventType) {
        dispatchTaskEvent(eventType, null, null);
    }

    protected void dispatchTaskEvent(int eventType, Map<String, Object> parameters) {
        dispatchTaskEvent(eventType, parameters, null);
    }

    protected void dispatchTaskEvent(Exception exception) {
        dispatchTaskEvent(TaskEvent.EVENT_ERROR, null, exception);
    }

    protected void dispatchTaskEvent(Map<String, Object> parameters, Exception exception) {
        dispatchTaskEvent(TaskEvent.EVENT_ERROR, parameters, exception);
    }

    /**
     * Caller parameters are added after __ACTIVITY and __EXCEPTION, so a caller map that uses
     * either key overrides them.
     */
    private void dispatchTaskEvent(int eventType, Map<String, Object> parameters, Exception exception) {
        TaskEvent event = new TaskEvent(getClassType(), eventType);
        event.getParameters().put("__ACTIVITY", this);
        if (exception != null) {
            event.getParameters().put("__EXCEPTION", exception);
        }
        if (parameters != null) {
            event.getParameters().putAll(parameters);
        }
        DmmSdk.dispatchTaskEvent(event);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView txtTitle = (TextView) findViewById(getIdentifier("id","txt_title"));
        if (txtTitle!=null) {
            if (title==null) {
                txtTitle.setText("");
            } else {
                txtTitle.setText(title);
            }
        }
    }

    @Override
    public void onDmmAuthFailed(String errorMessage) {
    }

    @Override
    public void onDmmAutoAuthFailed(String errorMessage) {
    }

    @Override
    public void onDmmAuthSuccess(String id, String token) {
        // The id becomes the unique id and the token becomes the secure id. The auto-auth callback
        // below does the same.
        DmmSdkCore.getSettings().setUniqueId(id);
        DmmSdkCore.getSettings().setSecureId(token);
    }

    @Override
    public void onDmmAutoAuthSuccess(String id, String token) {
        DmmSdkCore.getSettings().setUniqueId(id);
        DmmSdkCore.getSettings().setSecureId(token);
    }

    /**
     * Reports EVENT_CANCEL before finishing. onDestroy later adds EVENT_DESTROY.
     */
    protected void onCloseButtonClick() {
        setResult(Activity.RESULT_CANCELED);
        dispatchTaskEvent(TaskEvent.EVENT_CANCEL);
        finish();
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void finish() {
        super.finish();
        // Looks up the theme's window animation style, then its close enter and exit animations. A
        // missing attribute yields 0, which overridePendingTransition treats as no animation.
        TypedArray windowAttrs = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyle = windowAttrs.getResourceId(0, 0);
        windowAttrs.recycle();
        TypedArray animationAttrs = getTheme().obtainStyledAttributes(windowAnimationStyle, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        int closeEnterAnimation = animationAttrs.getResourceId(0, 0);
        int closeExitAnimation = animationAttrs.getResourceId(1, 0);
        animationAttrs.recycle();
        overridePendingTransition(closeEnterAnimation, closeExitAnimation);
    }
}
