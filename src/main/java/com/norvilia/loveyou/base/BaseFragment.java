/*
 * Base fragment that inflates a layout chosen by setLayoutId, offers view lookups through its root
 * view that tolerate null, and filters callbacks once the fragment is no longer usable.
 * isFinishingOrDestroyed is the single gate: posted runnables, UI-thread hops, upload state
 * callbacks and receivers registered through the host all check it when they run. onDestroy sets
 * the destroyed flag and drops upload, permission and task registrations and result listeners; the
 * handler is cleared only after super.onDestroy. Several methods cast the host to BaseActivity, so
 * they expect to be attached to one.
 */
package com.norvilia.loveyou.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalriria.umeng.library.UmengFragment;
import com.norvilia.loveyou.module.app.base.SafeHandler;
import com.norvilia.loveyou.module.app.services.TaskRegistry;
import com.norvilia.loveyou.module.permission.PermissionManager;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.ViewRecycler;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings(value={"unchecked","unused"})
/**
 * Once you want to extend this, make sure to auto insert layout id by setLayoutId().
 */
public class BaseFragment extends UmengFragment{

    // Must be set before onCreateView runs. It is the resource inflated when no root view exists
    // yet.
    private int layoutId;

    private boolean destroyed = false;
    // The list is iterated directly in onActivityResult, so listeners must not be added or removed
    // from inside onResult.
    private List<BaseActivity.OnResultListener> resultListeners = new ArrayList<>();
    private SafeHandler handler = new SafeHandler();

    /**
     * Finds a view in the fragment's root view; null while there is no root view.
     */
    public final View findViewSafe(int resId){
        if(getView()==null) return  null;
        return getView().findViewById(resId);
    }

    @Override
    public void setArguments(Bundle args) {
        // Null becomes an empty Bundle, so getArguments() is non-null after any call to
        // setArguments.
        super.setArguments(args == null ? new Bundle() : args);
    }

    /**
     * Typed variant of {@link #findViewSafe(int)}.
     */
    public <T extends View> T  findViewTyped(int resId){
        return (T)findViewSafe(resId);
    }


    public  <T extends View> T findViewWithClick(int id,View.OnClickListener listener){
        final View tmpView = findViewSafe(id);
        if(tmpView!=null){
            tmpView.setOnClickListener(listener);
        }
        return (T)tmpView;
    }

    public  <T extends View> T  findViewWithLongClick(int id,View.OnLongClickListener listener){
        final View tmpView = findViewSafe(id);
        if(tmpView!=null){
            tmpView.setOnLongClickListener(listener);
        }
        return (T)tmpView;
    }

    public <T extends View> T findViewWithVisibility(int id, boolean visible){
        View children = findViewSafe(id);
        if(children!=null){
            // Visibility changes only when the visible state differs. Example: hiding an INVISIBLE
            // view leaves it INVISIBLE, since it already counts as not visible, while hiding a
            // VISIBLE one sets GONE.
            int originVisible = children.getVisibility();
            if(visible != (originVisible == View.VISIBLE)){
                children.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
        return (T)children;
    }

    // The registration is held by the host activity and lasts until the activity's onDestroy, even
    // if this fragment is destroyed sooner. The extra check here drops broadcasts once the
    // fragment itself is gone.
    protected void registerFilteredReceiver(final BroadcastReceiver receiver, String... actionNames){
        ((BaseActivity)getActivity()).registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(!isFinishingOrDestroyed()){
                    receiver.onReceive(context, intent);
                }
            }
        }, actionNames);
    }

    public void sendBroadcastSafe(Intent intent){
        if(getActivity()!=null){
            getActivity().sendBroadcast(intent);
        }
    }

    public void addResultListener(BaseActivity.OnResultListener resultListener){
        resultListeners.add(resultListener);
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void observeUploadState(@NonNull final UploadStateNotifier.StateListener listener) {
        UploadStateNotifier.getInstance().addListener(this, new UploadStateNotifier.StateListener() {
            @Override
            public void onStateChanged(final boolean uploading) {
                runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishingOrDestroyed()) {
                            listener.onStateChanged(uploading);
                        }
                    }
                });
            }
        });
    }

    // The check happens at call time, not when the runnable executes; observeUploadState checks
    // again inside its runnable.
    public void runOnUiThreadSafe(Runnable runnable){
        if(runnable !=null && !isFinishingOrDestroyed()){
            getActivity().runOnUiThread(runnable);
        }
    }

    public void postDelayedSafe(final Runnable runnable,long delayTime){
        if(handler!=null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(runnable!=null && !isFinishingOrDestroyed()){
                        runnable.run();
                    }
                }
            }, delayTime);
        }
    }



    public boolean handleKey(int keyCode, KeyEvent keyEvent){
        return false;
    }

    // Also true before onCreateView has produced a view and whenever getView() is null.
    public boolean isFinishingOrDestroyed(){
        return this.destroyed || isDetached() || ((getActivity()==null || getView()==null));
    }

    public void finishActivity(){
        if(getActivity()!=null){
            getActivity().finish();
        }
    }

    // Returns null while the fragment is not usable, as well as before the host's service has
    // connected.
    public UploadCheckService getUploadService() {
        if(isFinishingOrDestroyed()){
            return  null;
        }
        else {
            return ((BaseActivity)getActivity()).getUploadService();
        }
    }

    public void stopUploadCheck(){
        if(getUploadService()!=null){
            getUploadService().checkServerUpdate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(isFinishingOrDestroyed()) return;
        // Tells the host to skip its next lock check for any request code. BaseActivity does this
        // itself only for codes of 0 or more.
        if(getActivity()instanceof  BaseActivity){
            ((BaseActivity)getActivity()).setSkipLockCheck(true);
        }
        for (BaseActivity.OnResultListener resultListener : resultListeners) {
            resultListener.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses an existing root view instead of inflating again.
        View rootView = getView();
        if(rootView == null){
            rootView = inflater.inflate(layoutId, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Upload and permission registrations are dropped before the destroyed flag is set.
        // Anything posted that still runs after that is skipped by the check in postDelayedSafe.
        UploadStateNotifier.getInstance().removeListeners(this);
        PermissionManager.getInstance().removeFragmentRequests(this);
        destroyed = true;
        TaskRegistry.cancelAll(this.hashCode());
        ToastUtils.dismissDialog();
        ToastUtils.cancelToast();
        resultListeners.clear();
        super.onDestroy();
        handler.clearAll();
        ViewRecycler.recycle(getView());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the result to PermissionManager, whose pending requests for this fragment are
        // removed in onDestroy.
        PermissionManager.getInstance().handleFragmentPermissionResult(this, requestCode, grantResults);
    }
}
