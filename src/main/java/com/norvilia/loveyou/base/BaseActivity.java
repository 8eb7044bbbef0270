/*
 * Base activity that keeps track of what a screen registers so onDestroy can release it, and that
 * puts a lock check in front of each resume. Receivers, service bindings, dialogs, popups and
 * result listeners go into lists through the register, bind and add methods. onDestroy walks those
 * lists, then clears upload, permission, task and progress registrations keyed by this activity or
 * its hashCode. A destroyed flag, read through isFinishingOrDestroyed, lets posted runnables,
 * receivers and upload callbacks skip their work once the activity is going away. onResume posts a
 * lock check that onActivityResult can turn off once through skipLockCheck, and key events reach
 * the current fragment first.
 */
package com.norvilia.loveyou.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.dalriria.config.Logger;
import com.dalriria.umeng.library.UmengFragmentActivity;
import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.module.app.base.SafeHandler;
import com.norvilia.loveyou.module.app.services.TaskRegistry;
import com.norvilia.loveyou.module.lockscreen.common.LockScreenLauncher;
import com.norvilia.loveyou.module.permission.PermissionManager;
import com.norvilia.loveyou.module.upload.ProgressNotifier;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.module.upload.b.UploadListenerRegistry;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.ViewRecycler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All ACT need to extend from it.
 * Support <br/>
 * <ul>
 *     <li>Handle Dialog and Pop to GC them when Activity GC.
 *     <li>Remove Broadcast when Activity GC.
 *     <li>Find view's methods with ClickListener / LongClickListener / Visibility.
 *     <li>Flag and Lock Screen.
 *     <li>ActivityResult callbacks.
 * </ul>
 *
 * <b>Attention!</b>
 *
 *      <p>Do not create UI on a non-main-thread.
 *      <p>Only the original thread that create UI can touch its views.
 */
@SuppressWarnings("unchecked")
public class BaseActivity extends UmengFragmentActivity {

    /**
     * Called once the upload service is bound; empty by default.
     */
    public void onUploadServiceConnected(UploadCheckService uploadService) {
    }

    /**
     * Callback for results delivered to onActivityResult. Each listener receives every request
     * code, so it must filter on requestCode itself.
     */
    public interface OnResultListener{
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Set from the binder in onServiceConnected and reset to null on disconnect. It stays null
     * until bindUploadService has been called and the connection has completed.
     */
    private UploadCheckService uploadService = null;

    /**
     * Holds the wrappers that were actually registered with the system, not the callers'
     * receivers, so onDestroy unregisters the right objects.
     */
    private List<BroadcastReceiver> receivers;
    /**
     * Created lazily on first add. dismissOverlays scans this list and the popup list in insertion
     * order, and onDestroy clears both and sets them to null.
     */
    private List<Dialog> dialogs;
    private List<PopupWindow> popupWindows;
    /**
     * Connections bound through bindServiceTracked; onDestroy unbinds each of them.
     */
    private List<ServiceConnection> serviceConnections = null;
    /**
     * Set in onDestroy before super.onDestroy. Callbacks that arrive during or after teardown then
     * see the activity as gone, even when isFinishing() is false, as when the system destroys it
     * for a configuration change.
     */
    private boolean destroyed = false;
    /**
     * A copy-on-write list lets a listener remove itself inside onResult without a
     * ConcurrentModificationException in the loop in onActivityResult.
     */
    private List<OnResultListener> resultListeners = new CopyOnWriteArrayList<>();
    private SafeHandler handler = new SafeHandler();

    /**
     * When false, onResume never launches the lock screen.
     */
    private boolean lockOnResume = true;
    private boolean countryPickReset = false;

    /**
     * One-shot suppression of the lock check. onActivityResult or a fragment sets it, and the
     * runnable posted by onResume resets it to false whether or not the lock was shown.
     */
    private boolean skipLockCheck = false;

    public void setSkipLockCheck(boolean skipLockCheck) {
        this.skipLockCheck = skipLockCheck;
    }

    /**
     * Gets the first chance at key events in onKeyDown; cleared in onDestroy.
     */
    private BaseFragment currentFragment;

    public void setCurrentFragment(BaseFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    public void setLockOnResume(boolean lockOnResume) {
        this.lockOnResume = lockOnResume;
    }

    /**
     * Finishes the activity on any of the given actions. Going through registerFilteredReceiver
     * means the broadcast is ignored once finishing and the receiver is unregistered in onDestroy.
     */
    protected void registerFinishReceiver(String... actions){
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, actions);
    }

    /**
     * Hook for upload flag changes; empty by default.
     * @param uploading
     */
    public void onFlagChanged(boolean uploading){

    }

    /**
     * The wrapper is registered under this activity, which is what removeListeners(this) in
     * onDestroy uses to drop it. It moves each state change onto the UI thread and skips it if the
     * activity has started finishing by then.
     */
    public void observeUploadState(@NonNull final UploadStateNotifier.StateListener listener) {
        UploadStateNotifier.getInstance().addListener(BaseActivity.this, new UploadStateNotifier.StateListener() {
            @Override
            public void onStateChanged(final boolean uploading) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishingOrDestroyed()){
                            listener.onStateChanged(uploading);
                        }
                    }
                });
            };
        });
    }


    public BaseActivity getBaseActivity(){
        return this;
    }

    /**
     * The cast is unchecked, so a wrong T only fails with ClassCastException where the caller
     * assigns the result. A missing id returns null and sets no listener.
     */
    public <T extends View> T findViewWithClick(int id,View.OnClickListener listener){
        View tmpView = findViewById(id);
        if(tmpView!=null){
            tmpView.setOnClickListener(listener);
        }
        return (T)tmpView;
    }

    public <T extends View> T  findViewWithLongClick(int id,View.OnLongClickListener listener){
        View tmpView = findViewById(id);
        if(tmpView!=null){
            tmpView.setOnLongClickListener(listener);
        }
        return (T)tmpView;
    }

    /**
     * Hiding uses GONE, not INVISIBLE, so the view also gives up its layout space.
     */
    public <T extends View> T findViewWithVisibility(int id, boolean visible){
        View children = findViewById(id);
        if(children!=null){
            children.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return (T)children;
    }

    /**
     * A null parent returns null instead of throwing.
     */
    public <T extends View>T findChildView(final View parentView,final int id){
        if(parentView==null) return  null;
        return (T)parentView.findViewById(id);
    }


    /**
     * Starts the service, so it checks for pending uploads, then binds it. uploadService stays
     * null until onServiceConnected. The connection is tracked so onDestroy unbinds it.
     */
    public void bindUploadService(){
        startService(new Intent(this, UploadCheckService.class));
        bindServiceTracked(UploadCheckService.class, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                UploadCheckService.LocalBinder binder = (UploadCheckService.LocalBinder) service;
                uploadService = binder.getService();
                // The field is set before this hook runs, so getUploadService() inside it already
                // returns the service.
                onUploadServiceConnected(uploadService);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                uploadService = null;
            }
        });
    }

    /**
     * Duplicates are not checked, so a dialog added twice is scanned twice by dismissOverlays.
     */
    public void addDialog(Dialog dialog){
        if(dialogs==null){
            dialogs = new ArrayList<>();
        }
        dialogs.add(dialog);
    }

    /**
     * Each call builds one filter from all the given actions and registers a wrapper. The wrapper
     * forwards only while the activity is neither finishing nor destroyed and the receiver is
     * non-null, so a null receiver still registers a wrapper that does nothing.
     */
    protected void registerFilteredReceiver(final BroadcastReceiver receiver, String... actionNames){
        IntentFilter filter = new IntentFilter();
        for(String actionName:actionNames){
            filter.addAction(actionName);
        }
        BroadcastReceiver safeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(!isFinishingOrDestroyed() && receiver!=null){
                    receiver.onReceive(context, intent);
                }
            }
        };
        // The wrapper, not the caller's receiver, is registered and tracked, so onDestroy can
        // unregister it.
        super.registerReceiver(safeReceiver, filter);
        if(receivers == null){
            receivers = new ArrayList<>();
        }
        receivers.add(safeReceiver);
    }

    public void addPopup(PopupWindow popupWindow){
        if(popupWindows==null){
            popupWindows = new ArrayList<>();
        }
        popupWindows.add(popupWindow);
    }

    /**
     * The listener stays until removeResultListener is called or onDestroy clears the list.
     */
    public void addResultListener(OnResultListener resultListener){
        resultListeners.add(resultListener);
    }

    public void removeDialog(Dialog dialog){
        if(dialogs!=null){
            dialogs.remove(dialog);
        }
    }

    public void removePopup(PopupWindow window){
        if(popupWindows!=null){
            popupWindows.remove(window);
        }
    }

    public void removeResultListener(OnResultListener resultListener){
        resultListeners.remove(resultListener);
    }


    /**
     * Only a change of state does anything. Turning it on makes the same session call that
     * onDestroy repeats if it is still on.
     */
    public void setCountryPickReset(boolean reset) {
        if(reset!= countryPickReset){
            if(reset){
                UserSession.setCountry(UserSession.getCountryCode());
            }
            this.countryPickReset = reset;
        }
    }

    /**
     * Asks the bound service to run checkServerUpdate. It does nothing before the service has
     * connected.
     */
    public void stopUploadCheck(){
        if(getUploadService()!=null){
            getUploadService().checkServerUpdate();
        }
    }


    public LoveApplication getLoveApplication() {
        return (LoveApplication) getApplication();
    }

    public boolean isFinishingOrDestroyed(){
        return destroyed || this.isFinishing();
    }

    public UploadCheckService getUploadService() {
        return uploadService;
    }

    /**
     * Dismisses the first showing dialog, popup or loading dialog.
     * @return true if something was dismissed
     */
    public boolean dismissOverlays(){
        // Only the first showing dialog is dismissed before the method returns, so two showing
        // dialogs take two calls. Dismissed dialogs stay in the list.
        if(dialogs!=null && dialogs.size()>0){
            for (Dialog dialog : dialogs) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                    return true;
                }
            }
        }
        if(popupWindows!=null && popupWindows.size()>0){
            for (PopupWindow popupWindow : popupWindows) {
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                    return true;
                }
            }
        }
        // The loading dialog is checked last, so any tracked dialog or popup that is showing is
        // closed before it.
        if(LoadingDialog.isLoadingShowing()){
            LoadingDialog.dismissLoading();
            return true;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while finishing are dropped, and skipLockCheck is left unchanged in
        // that case.
        if(isFinishingOrDestroyed()) return;
        for (OnResultListener resultListener : resultListeners) {
            resultListener.onResult(requestCode, resultCode, data);
        }
        // A non-negative requestCode marks a result for startActivityForResult, and such a result
        // arrives before onResume. Example: returning from a request with code 3 sets the flag, so
        // the runnable posted by onResume skips LockScreenLauncher and resets the flag to false.
        if(requestCode>=0){
            skipLockCheck = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press first closes one overlay. Only when none is showing are the views
        // recycled and the default back handling run.
        if(!dismissOverlays()) {
            ViewRecycler.recycleActivity(this);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebugTagged("BaseActivity",getClass().getSimpleName()+"_onCreate");
    }


    @Override
    protected void onDestroy() {
        LoadingDialog.dismissLoadingFor(this);
        // Only the wrappers registered by registerFilteredReceiver are unregistered here.
        if(receivers!=null && receivers.size()>0){
            for(BroadcastReceiver broadcastReceiver:receivers){
                unregisterReceiver(broadcastReceiver);
            }
            receivers.clear();
            receivers = null;
        }
        if(dialogs!=null && dialogs.size()>0){
            dialogs.clear();
            dialogs = null;
        }
        if(popupWindows!=null && popupWindows.size()>0){
            popupWindows.clear();
            popupWindows = null;
        }
        if(serviceConnections!=null && serviceConnections.size()>0){
            for(ServiceConnection serviceConnection:serviceConnections){
                unbindService(serviceConnection);
            }
            serviceConnections.clear();
            serviceConnections = null;
        }
        // If the flag is still on at teardown, the session call made in setCountryPickReset runs
        // again.
        if(countryPickReset){
            UserSession.setCountry(UserSession.getCountryCode());
        }
        resultListeners.clear();
        // Setting this before super.onDestroy and before the handler is cleared means any posted
        // runnable that still runs is dropped by postDelayedSafe's check.
        this.destroyed = true;
        this.currentFragment = null;
        PermissionManager.getInstance().removeActivityRequests(this);
        UploadStateNotifier.getInstance().removeListeners(this);
        // TaskRegistry and ProgressNotifier are cleared by this activity's hashCode, so their
        // entries for it are found under that key.
        TaskRegistry.cancelAll(this.hashCode());
        ProgressNotifier.getInstance().removeListeners(this.hashCode());
        UploadListenerRegistry.unregister(this);
        super.onDestroy();
        handler.clearAll();
        ViewRecycler.recycle(findViewById(android.R.id.content));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A fragment that returns true consumes the key, and the activity's default handling is
        // skipped.
        if(currentFragment!=null && currentFragment.handleKey(keyCode, event)){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Subclasses return true for the screen value from UserSession.getLockBypassScreen() when that
     * screen should not trigger the lock. By default none does.
     */
    public boolean bypassesLock(int screen){
        return false;
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logDebugTagged("BaseActivity",getClass().getSimpleName()+"_onNewIntent");
    }

    @Override
    public void onPause() {
        super.onPause();
        ToastUtils.dismissDialog();
        ToastUtils.cancelToast();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the result to PermissionManager, whose pending requests for this activity are
        // removed in onDestroy.
        PermissionManager.getInstance().handleActivityPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check is posted rather than run inline and is dropped if the activity is finishing
        // when it runs. In that case skipLockCheck is not reset.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // The lock screen launches only when all four conditions hold: no one-shot skip,
                // locking enabled, lock not yet passed, and no bypass for the current screen.
                if(!skipLockCheck && lockOnResume && !UserSession.isLockPassed() && !bypassesLock(UserSession.getLockBypassScreen())){
                    LockScreenLauncher.launch(getBaseActivity());
                }
                skipLockCheck = false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the launch extras into the saved state, so they are also present in
        // savedInstanceState when the activity is restored.
        if(outState!=null && getIntent()!=null && getIntent().getExtras()!=null){
            outState.putAll(getIntent().getExtras());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public void postRunnable(Runnable runnable){
        postDelayedSafe(runnable, 0);
    }

    public void postDelayedSafe(final Runnable runnable,long delayTime){
        if(handler!=null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The finishing check runs when the runnable executes, not when it is posted,
                    // so work that was delayed past teardown is skipped.
                    if(runnable!=null && !isFinishingOrDestroyed()){
                        runnable.run();
                    }
                }
            }, delayTime);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The connection is tracked so
     * onDestroy unbinds it.
     */
    protected void bindServiceTracked(Class<?> clas,ServiceConnection serviceConnection){
        Intent intent = new Intent(BaseActivity.this,clas);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if(serviceConnections==null){
            serviceConnections = new ArrayList<>();
        }
        serviceConnections.add(serviceConnection);
    }

    public <T extends View> T findView(int resId){
        return (T)findViewById(resId);
    }


}
