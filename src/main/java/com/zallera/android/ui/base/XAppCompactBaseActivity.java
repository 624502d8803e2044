/*
 * Base activity that ties a screen to the network manager, view binding, a full-screen loading
 * overlay and shared dialog helpers. onCreate initialises the NetManager singleton and then calls
 * the subclass's initNetworkListener. The listener left in _netManagerListener is the one whose
 * requests onDestroy cancels, before it unbinds views bound through setContentsViewBind. Optional
 * slide transitions wrap startActivity and finish, and back presses are routed through
 * XIntentManager.
 */
package com.zallera.android.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.anjlab.android.iab.v3.PurchaseState;
import com.zallera.android.R;
import com.zallera.android.log.L;
import com.zallera.android.network.NetManager;
import com.zallera.android.network.NetManagerListener;

public abstract class XAppCompactBaseActivity extends AppCompatActivity implements XBaseActivityInterface {
    /**
     * Uses the runtime subclass's simple name, so each screen logs under its own tag.
     */
    public final String TAG = getClass().getSimpleName().trim();
    /**
     * A subclass sets this to false to keep its requests running past onDestroy.
     */
    protected boolean isNetworkCancelable = true;
    protected boolean _use_show_animation = false;
    protected NetManagerListener _netManagerListener;
    protected Unbinder _unbinder;
    /**
     * The overlay view while the indicator is shown; null means hidden, which isShowingIndicator
     * relies on.
     */
    private ViewGroup _frameIndicator;
    private AnimationDrawable mAnimationProgress = null;

    @Override
    public void finish() {
        super.finish();

        // exit transition animation
        if( _use_show_animation ) {
            // Android applies a transition override only when it comes right after finish or
            // startActivity, which is why it follows the super call.
            overridePendingTransitionExit();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // enter transition animation
        if( _use_show_animation ) {
            // Same ordering as finish: the override must follow the launch.
            overridePendingTransitionEnter();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every activity creation and passes the application context rather than the
        // activity.
        NetManager.getInstance().init(getApplicationContext());
        initNetworkListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.getInstance().d(TAG, "FmBaseActivity onDestory()");
        // Cancels outstanding requests before unbinding views. This is skipped when
        // isNetworkCancelable is false or no listener was set.
        cancelNetwork();

        // _unbinder stays null unless setContentsViewBind ran.
        if (_unbinder != null) {
            _unbinder.unbind();
        }
    }

    abstract public void initNetworkListener();

    /**
     * activity 호출, 종료시 애니메션 보여주기
     */
    protected void setShowAnimation( boolean show_anim) {
        _use_show_animation = show_anim;
    }

    /**
     * 레이아웃 설정 후 뷰 바인딩
     */
    protected void setContentsViewBind(Activity activity, int layoutResID) {
        // The layout must be set before ButterKnife.bind so the bound ids exist. The fields bound
        // are those of the activity passed in, not necessarily this one.
        setContentView( layoutResID );
        _unbinder = ButterKnife.bind(activity);
    }

    public void cancelNetwork() {
        if (isNetworkCancelable && _netManagerListener != null) {
            NetManager.getInstance().cancelRequest(_netManagerListener);
        }
    }

    public void showIndicator(final String message) {
        showIndicator( true,  message);
    }

    public void showIndicator(boolean clickable, final String message) {
        // Only the first call inflates and attaches the overlay. While one is showing, later calls
        // do nothing, including with a different clickable flag.
        if( _frameIndicator == null ) {
            Window window = getWindow();
            ViewGroup rootView = (ViewGroup)window.getDecorView();
            // Inflated against the decor view only to get layout params. addContentView then
            // layers it over the content at full size.
            _frameIndicator = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.x_animation_loading, rootView, false);
            if (clickable) {
                // A clickable overlay consumes touches, so the screen underneath cannot be tapped
                // while loading.
                _frameIndicator.setClickable(true);
            }
            window.addContentView(_frameIndicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
        }

    }

    public void hideIndicator() {
        if( null != _frameIndicator ) {
            if( mAnimationProgress != null ) {
                mAnimationProgress.stop();
                mAnimationProgress =null;
            }

            // The field is cleared only after the view is removed from a parent. With no parent,
            // _frameIndicator stays set and isShowingIndicator keeps returning true.
            ViewGroup parent = (ViewGroup)_frameIndicator.getParent();
            if( null != parent && parent.getChildCount() > 0 ) {
                parent.removeView(_frameIndicator);
                _frameIndicator =null;
            }
        }
    }

    public boolean isShowingIndicator() {
        return ( _frameIndicator != null );
    }

    @Override
    public void onBackPressed() {
        // Back never calls super; XIntentManager decides how to leave, using popForNoAnim when
        // this is its first activity.
        if (XIntentManager.getInstance().isFirstActivity()) {
            XIntentManager.getInstance().popForNoAnim(this);

        } else {
            XIntentManager.getInstance().pop(this);
        }
    }

    protected void overridePendingTransitionEnter() {
        // Enter slides the new screen in from the right while the current one moves left; exit
        // mirrors this.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    protected void showToastMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showDialogOK( String message, DialogInterface.OnClickListener listener) {
        try {
            // isFinishing keeps a dialog off a closing activity. Any exception while building or
            // showing is swallowed, so no dialog appears and the caller is not told.
            if (!isFinishing()) {
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setMessage(message)
                        .setPositiveButton("확인", listener)
                        .create()
                        .show();
            }
        } catch (Exception e) {
        }
    }

    protected void showDialogOKCancel(String title, String message, DialogInterface.OnClickListener listener) {
        try {
            if (!isFinishing()) {
                // One listener receives both buttons and tells them apart by its which argument,
                // BUTTON_POSITIVE or BUTTON_NEGATIVE.
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setMessage(message).setTitle(title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("확인", listener)
                        .setNegativeButton("취소", listener)
                        .create()
                        .show();
            }
        } catch (Exception e) {

        }
    }

    protected void showAlertDialog ( String title, String message, DialogInterface.OnClickListener listener) {
        try {
            if (!isFinishing()) {
                // Same as showDialogOKCancel, but with the default dialog theme instead of
                // R.style.AlertDialog.
                new AlertDialog.Builder(this)
                        .setMessage(message).setTitle(title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("확인", listener)
                        .setNegativeButton("취소", listener)
                        .create()
                        .show();
            }
        } catch (Exception e) {

        }
    }

    protected String getPurchaseState(PurchaseState state) {
        // Maps a purchase state to a numeric string code. For example, Canceled gives "1", while
        // any unlisted state, including null, gives "10".
        if (state == PurchaseState.PurchasedSuccessfully)
            return "0";
        else if (state == PurchaseState.Canceled)
            return "1";
        else if (state == PurchaseState.Refunded)
            return "2";
        else if (state == PurchaseState.SubscriptionExpired)
            return "3";

        return "10"; // 해당하는 상태가 없는 경우
    }
}
