/*
 * Lets the user pick device photos from albums and submit them through NATIVE_REQUEST.IMPORT_PHOTO
 * in one of three modes chosen by the "type" argument: plain import, import to a given day, or
 * import into a group. onActivityCreated reads the arguments, sets title and menu, wires the photo
 * grid and the album picker, shows any album list MediaImageHelper.resetAlbumSelection returns,
 * then reloads albums on a background task. Tapping the menu submits the selection; on success,
 * group imports are converted to WMNode and handed to a PublishDialog, while other modes start an
 * upload of unsynced nodes and show a result dialog. The mode fields set once in onActivityCreated
 * steer the selection limit, request parameters and post-import path, and group mode pauses
 * UploadController until onDestroy resumes it.
 */
package com.norvilia.loveyou.module.imports;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.dalriria.dblib.android.Node;
import com.norvilia.loveyou.ui.listview.feature.PullRefreshFeature;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.base.BaseBarFragment;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.groupdata.GroupDataHelper;
import com.norvilia.loveyou.helper.MediaImageHelper;
import com.norvilia.loveyou.model.AlbumImages;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.app.base.DataListAdapter;
import com.norvilia.loveyou.module.app.base.LifecycleAsyncTask;
import com.norvilia.loveyou.module.app.click.ClickCheck;
import com.norvilia.loveyou.module.imports.adapter.PhotoAlbumAdapter;
import com.norvilia.loveyou.module.media.album.adapter.AlbumListAdapter;
import com.norvilia.loveyou.module.publish.dialog.PublishDialog;
import com.norvilia.loveyou.module.share.callback.ShareIndexCallback;
import com.norvilia.loveyou.module.share.controller.ShareController;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.request.NATIVE_REQUEST;
import com.norvilia.loveyou.request.RequestParams;
import com.norvilia.loveyou.request.ResultCallback;
import com.norvilia.loveyou.ui.anim.ViewAnimationUtils;
import com.norvilia.loveyou.ui.anim.listener.ViewAnimationEndListener;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.ui.listview.WMFeatureListView;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.EmptyLayoutUtil;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ImportPhotoFragment extends BaseBarFragment implements View.OnClickListener{

    /**
     * Values of the "type" argument; any other value matches no case, so no title or menu is set,
     * importPhotos sends no extra parameter, and showImportResult shows no dialog.
     */
    private static final int IMPORT = 0;
    private static final int IMPORT_DATE = 1;
    private static final int IMPORT_GROUP = 2;

    /**
     * Argument keys: KEY_IMPORT_DAY holds a millisecond timestamp and KEY_GROUP_ID a string, each
     * read only for its matching type.
     */
    private static final String TYPE = "type";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_IMPORT_DAY = "import_day";

    private int importType = IMPORT;

    /**
     * importDay is the formatted timestamp sent as "time"; importDayLabel is its first 10
     * characters with dashes turned into dots, used in the title and the result message.
     */
    public String importDayLabel;
    public String importDay;
    private String groupId;


    private WMFeatureListView featureListView;

    /**
     * Selection cap used by the ClickCheck and the menu counter; lowered to 20 in group mode.
     */
    private int maxSelectCount = 200;

    private PhotoAlbumAdapter photoAdapter;


    /**
     * Created only in group mode and released in onDestroy.
     */
    private ShareController groupAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_new_import_view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resumes uploads in every mode, undoing the pause set in group mode, then frees both
        // adapters if they were created.
        UploadController.setPaused(false);
        if(groupAdapter != null) {
            groupAdapter.release();
        }
        if (photoAdapter != null){
            photoAdapter.destroy();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setViewsVisible(R.id.action_back, R.id.action_text_menu);
        if(getArguments() != null) {
            // Missing type means a plain import.
            importType = getArguments().getInt(TYPE, IMPORT);
            if(IMPORT_DATE == importType) {
                // Without a stored day the current time is used.
                importDay = DateUtils2.formatTime(getArguments().getLong(KEY_IMPORT_DAY, System.currentTimeMillis()));
                importDayLabel = StringUtils.substringRange(importDay.replace("-", "."), 0, 10);
            } else if(IMPORT_GROUP == importType) {
                groupId = getArguments().getString(KEY_GROUP_ID);
                groupAdapter = new ShareController((BaseActivity) getActivity());
                maxSelectCount = 20;
                // Uploads stay paused for the fragment's lifetime; onDestroy is the only place
                // that unpauses them.
                UploadController.setPaused(true);
            }
        }
        switch (importType) {
            case IMPORT:
            case IMPORT_GROUP:
                setCenterTitle("导入照片");
                setMenuTextWithClick("导入", this);
                break;
            case IMPORT_DATE:
                setActionTitle("导入到 " + importDayLabel);
                setMenuTextWithClick("导入", this);
                break;
        }

        // status_layout serves as the empty view; loadAlbums puts it in the loading state and
        // onAlbumsLoaded in the empty state.
        featureListView = findViewTyped(android.R.id.list);
        featureListView.setEmptyView(findViewSafe(R.id.status_layout));
        featureListView.addFeature(new PullRefreshFeature(getActivity()));
        photoAdapter = new PhotoAlbumAdapter(getActivity());
        featureListView.setAdapter(photoAdapter);
        // accepts receives two counts whose sum is the prospective selection size; over the cap it
        // toasts and refuses, otherwise it rewrites the menu as imports(sum/cap). Example with cap
        // 20: 15 + 6 = 21 is refused, 3 + 2 = 5 shows (5/20).
        photoAdapter.setClickCheck(new ClickCheck() {
            @Override
            public int getRequiredClicks() {
                return maxSelectCount;
            }

            @Override
            public boolean accepts(int maxMinus1, int minusSelected) {
                if (maxMinus1 + minusSelected > getRequiredClicks()) {
                    ToastUtils.showToast("一次最多选择" + getRequiredClicks() + "张照片");
                    return false;
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(AppResources.getString(R.string.imports)).append("(")
                            .append(maxMinus1 + minusSelected).append("/").append(getRequiredClicks()).append(")");
                    setMenuText(builder.toString());
                    return true;
                }
            }
        });
        // Runs on every count change: the bottom bar is always shown, while the tip appears only
        // when the grid has items and the user has not dismissed it before.
        photoAdapter.setOnCountChangedListener(new DataListAdapter.ItemCountListener() {
            @Override
            public void onCountChanged(int count) {
                findViewWithVisibility(R.id.album_bottom_bar, true);
                findViewWithVisibility(R.id.tip_content, !photoAdapter.isEmpty() && !UserSession.isSkipImportTip());
                findViewWithVisibility(R.id.tip_layout, !photoAdapter.isEmpty() && !UserSession.isSkipImportTip());
            }
        });
        // Initial visibility ignores whether photos exist yet; the count listener corrects it once
        // items arrive.
        findViewWithVisibility(R.id.tip_layout, !UserSession.isSkipImportTip());
        findViewWithClick(R.id.tip_content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTipLayout();
                // Stored so the tip stays hidden on later visits.
                UserSession.setSkipImportTip(true);
            }
        });
        // Must run before onAlbumsLoaded, which writes into albumAdapter and albumListView.
        initAlbumList();

        // Any returned list is shown at once, then loadAlbums replaces it, so onAlbumsLoaded can
        // run twice and the second call resets the grid to the first album.
        ArrayList<AlbumImages> albums = MediaImageHelper.resetAlbumSelection();
        if(albums != null) {
            onAlbumsLoaded(albums);
        }
        loadAlbums();
    }

    private TextView albumNameView;
    private View blackShadowView;
    private ListView albumListView;
    private AlbumListAdapter albumAdapter;

    /**
     * Picking an album selects it, renames the selector, swaps the grid's items and closes the
     * list; if getSelectedAlbum returns null nothing changes and the list stays open.
     */
    private void initAlbumList() {
        albumNameView = findViewWithClick(R.id.album_select, this);
        blackShadowView = findViewSafe(R.id.black_shadow);
        albumListView = findViewTyped(R.id.album_list);
        albumAdapter = new AlbumListAdapter(getActivity());
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                albumAdapter.setSelectedPosition(position);
                if(albumAdapter.getSelectedAlbum() != null) {
                    albumNameView.setText(albumAdapter.getSelectedAlbum().albumName);
                    photoAdapter.setItems(albumAdapter.getSelectedAlbum().imageList);
                    hideAlbumList();
                }
            }
        });
    }

    private void hideAlbumList() {
        // Removing the shadow's tap listener first stops taps during the fade from calling
        // hideAlbumList again.
        blackShadowView.setOnClickListener(null);
        ViewAnimationUtils.showWithAnimationListener(blackShadowView, R.anim.fast_fade_out, new ViewAnimationEndListener(blackShadowView));
        ViewAnimationUtils.showWithAnimationListener(albumListView, R.anim.translate_down_hide, new ViewAnimationEndListener(albumListView));
    }

    private void showAlbumList() {
        ViewAnimationUtils.showWithAnimation(blackShadowView, R.anim.fast_fade_in);
        ViewAnimationUtils.showWithAnimation(albumListView, R.anim.translate_up_show);
        albumAdapter.notifyDataSetChanged();
        // The shadow becomes tappable only while the list is open, so tapping outside the list
        // closes it.
        blackShadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAlbumList();
            }
        });
    }

    /**
     * Shows the loading state, then reads albums on the thread-pool executor; results are
     * delivered only if the fragment is not finishing or destroyed.
     */
    public void loadAlbums() {
        EmptyLayoutUtil.showLoading(featureListView.getEmptyView());
        new LifecycleAsyncTask<Void, List<AlbumImages>>(getActivity()) {

            @Override
            public List<AlbumImages> runInBackground(Void... params) {
                return MediaImageHelper.loadAlbums(ImportPhotoFragment.this.getActivity());
            }

            @Override
            public void onSuccess(List<AlbumImages> albums) {
                if(!ImportPhotoFragment.this.isFinishingOrDestroyed()) {
                    onAlbumsLoaded(albums);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The empty view is switched to its empty state on every result, so an empty or null list
     * leaves that state visible and the grid unchanged.
     */
    private void onAlbumsLoaded(List<AlbumImages> albums) {
        EmptyLayoutUtil.showEmpty(featureListView.getEmptyView());
        if(albums != null && albums.size() != 0) {
            photoAdapter.setItems(albums.get(0).imageList);
            StringBuilder builder = new StringBuilder();
            // Menu counter restarts from the adapter's current selection size over the cap,
            // matching the format the ClickCheck uses.
            builder.append(AppResources.getString(R.string.imports)).append("(")
                    .append(photoAdapter.getSelectedImages().size()).append("/").append(maxSelectCount).append(")");
            setMenuText(builder.toString());

            albumAdapter.setItems(albums);
            // Album list height is the smaller of 60dp per album and three fifths of the screen.
            // Example: screen 1920px and 60dp = 180px give a cap of 1152; 5 albums use 900, 10
            // albums use 1152.
            int maxHeight = ScreenUtils.screenHeight * 3 / 5;
            int maxAlbumHeight = albums.size() * ScreenUtils.dpToPx(60.0F);
            albumListView.getLayoutParams().height = Math.min(maxAlbumHeight, maxHeight);
            albumListView.requestLayout();
            // Marks the first album selected so the picker agrees with the grid shown.
            albumAdapter.setSelectedPosition(0);
            photoAdapter.setItems(albums.size() > 0 ? albums.get(0).imageList : null);
        }
    }


    /**
     * Group mode adds group_id and shows no loading dialog; day mode adds time; both day and plain
     * mode show the loading dialog.
     */
    public void importPhotos(List<ImageInfo> items) {
        RequestParams params = new RequestParams();
        params.put("list", items);
        if(IMPORT_GROUP == importType) {
            params.put("group_id", groupId);
        } else if (IMPORT_DATE == importType) {
            params.put("time", String.valueOf(importDay));
            LoadingDialog.showLoadingRes(getActivity(), R.string.importing);
        } else {
            LoadingDialog.showLoadingRes(getActivity(), R.string.importing);
        }
        // Whatever the code, the callback dismisses loading and re-enables the menu disabled in
        // onClick; only code 1 with a non-empty list goes further, so failures leave the screen
        // open with nothing else shown.
        NATIVE_REQUEST.IMPORT_PHOTO.execute(params, new ResultCallback() {
            @Override
            public void onResult(int code, Object... data) {
                if(!isFinishingOrDestroyed()) {
                    LoadingDialog.dismissLoading();
                    findViewSafe(R.id.action_text_menu).setEnabled(true);
                    if(code == 1) {
                        // Unchecked cast: the first data item is taken as the list of imported
                        // nodes.
                        List<Node> list = (List<Node>) data[0];
                        if(list != null && list.size() > 0) {
                            if(importType == IMPORT_GROUP) {
                                final ArrayList<WMNode> nodes = new ArrayList<>();
                                Long minTime = 0L;
                                String nodeId = null;
                                // remember the earliest node so the zone refreshes at it
                                for(Node node : list) {
                                    WMNode wmNode = GroupDataHelper.toWMNode(getActivity(), node);
                                    if(wmNode != null) {
                                        // minTime 0 means nothing recorded yet, so the first
                                        // convertible node always wins and later ones replace it
                                        // only with a strictly smaller timestamp. Example:
                                        // timestamps 500, 300, 300 keep the second node. Nodes
                                        // that toWMNode turns into null are skipped entirely.
                                        if(minTime == 0 || minTime > wmNode.getLongTimestamp()) {
                                            minTime = wmNode.getLongTimestamp();
                                            nodeId = wmNode.native_id;
                                        }
                                        nodes.add(wmNode);
                                    }
                                }
                                showPublishDialog(nodes, nodeId);

                            } else {
                                // Upload starts only if the service is bound.
                                if(getUploadService() != null) {
                                    getUploadService().uploadUnsyncedNodesAsync();
                                }
                                // The last returned node is passed on, and this runs before
                                // onImportFinished so the result dialog can still count the
                                // selection just imported.
                                showImportResult(list.get(list.size() - 1));
                                photoAdapter.onImportFinished();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled; its dismiss listener finishes the activity 300ms later if
     * the fragment is still alive. Both listeners are attached before show and upload are called.
     */
    private void showPublishDialog(final ArrayList<WMNode> nodes, final String nodeID) {
        final PublishDialog dialog = new PublishDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMode(1);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(!isFinishingOrDestroyed()) {
                    postDelayedSafe(new Runnable() {
                        @Override
                        public void run() {
                            finishActivity();
                        }
                    }, 300);
                }
            }
        });
        dialog.setCallback(new ShareIndexCallback() {
            @Override
            public void onProgress(int progress) {
                // Only a progress value of exactly 200 counts as success: it logs the group event,
                // broadcasts a zone refresh at the earliest node and sets status 2; any other
                // value sets status 3.
                if(progress == 200) {
                    switch (importType) {
                        case IMPORT_GROUP:
                            EventAgent.logEvent("EVENT_MUTUAL_IMPORT_PHOTO_SUCCESS2");
                            break;
                    }
                    Intent intent = new Intent("ACTION_REFRESH_ZONE");
                    intent.putExtra("node_native_id", nodeID);
                    sendBroadcastSafe(intent);
                    dialog.setStatus(2);
                } else {
                    dialog.setStatus(3);
                }
            }
        });
        dialog.show();
        dialog.upload(nodes);
    }


    /**
     * A non-null node triggers a zone refresh broadcast, carrying its native id only in plain
     * mode. Each dialog reports the selected count; its cancel button dismisses and finishes the
     * activity, and its sure button only dismisses so the user can import more.
     */
    public void showImportResult(Node node) {
        if(node != null) {
            Intent intent = new Intent("ACTION_REFRESH_ZONE");
            if(importType == IMPORT) {
                intent.putExtra("node_native_id", node.getNative_id());
            }
            sendBroadcastSafe(intent);
        }
        switch (importType) {
            case IMPORT_GROUP:
                break;
            case IMPORT:{
                final MessageDialog dialog = new MessageDialog(getActivity());
                // Count is read from the adapter when the dialog is built.
                dialog.setMessage("已成功导入" + photoAdapter.getSelectedImages().size() + "张照片到时间轴上，记忆放在照片拍摄当天");
                dialog.setCancelButton("返回时间轴", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finishActivity();
                    }
                }).setSureButton("继续导入", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }).show();
            }
            break;
            case IMPORT_DATE: {
                final MessageDialog dialog = new MessageDialog(getActivity());
                dialog.setMessage("已成功导入" + photoAdapter.getSelectedImages().size() + "张照片到 " + importDayLabel);
                dialog.setCancelButton("返回", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finishActivity();
                    }
                }).setSureButton("继续导入", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }).show();
            }
            break;
        }
    }


    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        // Back closes an open album list and is consumed; otherwise the base class handles it.
        if(keyCode == KeyEvent.KEYCODE_BACK && albumListView.getVisibility() == View.VISIBLE) {
            hideAlbumList();
            return true;
        }
        return super.handleKey(keyCode, event);
    }

    /**
     * Collapses the tip by animating its layout height from the current height to 0 over 440ms and
     * hiding it at 0; a missing view makes this a no-op, and a view with no measured height goes
     * straight to 0 and is hidden.
     */
    public void hideTipLayout() {
        final View view = findViewSafe(R.id.tip_layout);
        if(view != null) {
            view.setOnClickListener(null);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getHeight(), 0);
            valueAnimator.setDuration(400 + 40);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    view.getLayoutParams().height = value;
                    view.requestLayout();
                    if(value == 0) {
                        view.setVisibility(View.GONE);
                    }
                }
            });
            valueAnimator.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_text_menu:
                if (photoAdapter.getSelectedImages().size() > 0) {
                    // Disabling the menu blocks a second submission until the request callback
                    // re-enables it.
                    findViewSafe(R.id.action_text_menu).setEnabled(false);
                    importPhotos(photoAdapter.getSelectedImages());
                } else {
                    ToastUtils.showToast("请选择导入图片");
                }
                break;
            case R.id.album_select:{
                // The selector is disabled for 400ms so rapid taps cannot toggle the list again
                // mid-animation.
                albumNameView.setEnabled(false);
                if(albumListView.getVisibility() == View.VISIBLE) {
                    hideAlbumList();
                } else {
                    showAlbumList();
                }
                postDelayedSafe(new Runnable() {
                    @Override
                    public void run() {
                        albumNameView.setEnabled(true);
                    }
                }, 400);
                break;
            }
        }
    }
}
