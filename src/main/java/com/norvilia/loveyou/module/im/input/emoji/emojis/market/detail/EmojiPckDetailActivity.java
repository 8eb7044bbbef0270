/*
 * Shows one emoji pack, passed in as the Parcelable "data" extra: its cover, name, introduction
 * and a fixed-height grid of previews. A single button's label, colour and click action reflect
 * the pack's download or install state. updateDownloadState works that state out from the
 * EmojiDownService task for the pack's download URL, or from EmojiDownloadState when there is no
 * task. It runs once in onCreate, on every EmojiDownloadManager progress callback, after an
 * install and after an uninstall. Install and uninstall run in a BaseAsyncTask and broadcast
 * ACTION_REFRESH_EMOJI when they finish. The progress listener is keyed by hashCode and removed in
 * onDestroy.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.market.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.CommonDialogs;
import com.norvilia.loveyou.module.app.base.BaseAsyncTask;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.download.EmojiDownService;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.download.EmojiDownloadManager;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.download.EmojiDownloadState;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.download.EmojiInstaller;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.model.Expression;
import com.norvilia.loveyou.utils.FileUtils;
import com.norvilia.loveyou.utils.ScreenUtils;

import java.io.File;

/**
 * 表情包下载详情界面
 */
public class EmojiPckDetailActivity extends BaseBarActivity {

    /**
     * Set from the intent in onCreate and used by every later step, so the caller must supply the
     * "data" extra.
     */
    private Expression expression;
    private EmojiPreviewAdapter previewAdapter;
    private GridView previewGrid;
    private ScrollView scrollView;
    private ProgressBar progressBar;//进度条
    private TextView downloadButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_detail_view);
        setViewsVisible(new Integer[]{R.id.action_back});
        setTitle(R.string.title_emoji_detail);
        scrollView = findView(R.id.scrollView);
        // If this extra is missing, expression is null and the call on the next use of it fails.
        expression = getIntent().getParcelableExtra("data");
        previewGrid = findView(R.id.grid);
        previewAdapter = new EmojiPreviewAdapter(this);
        previewGrid.setAdapter(previewAdapter);
        previewAdapter.setData(expression.getExpressionPreviews());
        // The grid's height is set to cover every row, so the whole preview set is laid out inside
        // the outer ScrollView.
        int count = previewAdapter.getCount();
        int columns = 4;
        int width = ScreenUtils.dp2px(75.0F);
        int space = ScreenUtils.dp2px(4.0F);
        // Rows are count divided by 4, rounded up. For example, 9 previews give (9+3)/4 = 3 rows,
        // so the height is 3*(75+4)-4 = 233 dp in pixels. With 0 previews, 0 rows give -space, and
        // Math.max clamps that to 0.
        int height = Math.max(0, (count + columns - 1) / columns * (width + space) - space);
        previewGrid.getLayoutParams().height = height;
        progressBar = findView(R.id.progressBar);
        downloadButton = findView(R.id.emoji_down_btn);
        // The callback ignores emojiId and percent and works out the whole button state again from
        // the service task.
        EmojiDownloadManager.getInstance().addListener(hashCode(), expression.getExpressionDownload(), new EmojiDownloadManager.DownloadProgressListener() {
            @Override
            public void onProgress(int emojiId, int percent) {
                updateDownloadState(expression);
            }
        });
        // Sets the first state before any progress callback arrives.
        updateDownloadState(expression);
        bindExpression();
        // The scroll to the top is posted so that it runs after the layout set up above.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The listener is removed before super.onDestroy, so no progress callback reaches this
        // screen after teardown.
        EmojiDownloadManager.getInstance().removeListener(hashCode());
        super.onDestroy();
    }

    /**
     * 更新界面下载状态
     */
    private boolean updateDownloadState(final Expression expression) {
        // A running service task takes priority over the files on disk, because the first two
        // branches need data to be null. Returns true for installed (with no task or task status
        // 4) and for downloaded with no task. Returns false for task statuses 0 to 3 and for the
        // plain "download" state.
        EmojiDownService.Data data = EmojiDownService.getTask(expression.getExpressionDownload());
        if (data == null && EmojiDownloadState.isInstalled(expression.getExpressionId())) {
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText("卸载");
            downloadButton.setTextColor(AppResources.getColor(R.color.white));
            downloadButton.setBackgroundResource(R.drawable.shape_round_gray_button);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uninstall(expression.getExpressionId());
                    // Removing the task lets the next update go back to the on-disk checks instead
                    // of the stale status-4 task.
                    EmojiDownService.removeTask(expression.getExpressionDownload());
                }
            });
            return true;
        } else if (data == null && EmojiDownloadState.isDownloaded(expression.getExpressionId())) {
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText("安装");
            downloadButton.setTextColor(AppResources.getColor(R.color.white));
            downloadButton.setBackgroundResource(R.drawable.shape_round_yellow_button);
            downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The label changes at once, because the install itself runs off the UI
                    // thread.
                    downloadButton.setText("安装中");
                    new BaseAsyncTask<Void, Void>(getBaseActivity()) {
                        @Override
                        public Void runInBackground(Void... params) {
                            EmojiInstaller.install(EmojiDownloadState.getPackagePath(expression.getExpressionId()),
                                    EmojiDownloadState.getInstallPath(expression.getExpressionId()));
                            return null;
                        }

                        @Override
                        public void onResult(Void result) {
                            // Works the state out again after the install. The broadcast is sent
                            // only if the install path now counts as installed.
                            updateDownloadState(expression);
                            if (EmojiDownloadState.isInstalled(expression.getExpressionId())) {
                                sendBroadcast(new Intent("ACTION_REFRESH_EMOJI"));
                            }
                        }
                    }.execute();
                }
            });
            return true;
        } else if (data != null) {
            if (data.status == 0) {//下载等待
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setBackgroundResource(R.drawable.shape_round_yellow_button);
                downloadButton.setText("下载");
                downloadButton.setTextColor(AppResources.getColor(R.color.white));
                // Same service start as the retry and first-download buttons: it sends the
                // download URL as "url" and the pack id as "name".
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getBaseActivity(), EmojiDownService.class);
                        intent.putExtra("url", expression.getExpressionDownload());
                        intent.putExtra("name", expression.getExpressionId());
                        startService(intent);
                    }
                });
            } else if (data.status == 1) {//下载中
                progressBar.setVisibility(View.VISIBLE);
                // While downloading, the button has no background and no click action. For
                // example, progress 42 shows "下载42%" and sets the bar to 42.
                downloadButton.setBackgroundColor(0);
                downloadButton.setOnClickListener(null);
                downloadButton.setText("下载" + data.progress + "%");
                downloadButton.setTextColor(AppResources.getColor(R.color.default_primary_black));
                progressBar.setProgress(data.progress);
            } else if (data.status == 2) {//下载失败
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setBackgroundResource(R.drawable.shape_round_red_button);
                downloadButton.setText("重试");
                downloadButton.setTextColor(AppResources.getColor(R.color.white));
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseActivity(), EmojiDownService.class);
                        intent.putExtra("url", expression.getExpressionDownload());
                        intent.putExtra("name", expression.getExpressionId());
                        startService(intent);
                    }
                });
            } else if (data.status == 3) {//下载成功，等待解包安装
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setBackgroundResource(R.drawable.shape_round_yellow_button);
                downloadButton.setText("安装");
                downloadButton.setTextColor(AppResources.getColor(R.color.white));
                downloadButton.setOnClickListener(null);
            } else if (data.status == 4) {//安装完成状态
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText("卸载");
                downloadButton.setTextColor(AppResources.getColor(R.color.white));
                downloadButton.setBackgroundResource(R.drawable.shape_round_gray_button);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uninstall(expression.getExpressionId());
                        EmojiDownService.removeTask(expression.getExpressionDownload());
                    }
                });
                return true;
            }
        } else {
            // No task and nothing on disk, so a tap starts a new download through the service.
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setBackgroundResource(R.drawable.shape_round_yellow_button);
            downloadButton.setText("下载");
            downloadButton.setTextColor(AppResources.getColor(R.color.white));
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getBaseActivity(), EmojiDownService.class);
                    intent.putExtra("url", expression.getExpressionDownload());
                    intent.putExtra("name", expression.getExpressionId());
                    startService(intent);
                }
            });
        }
        return false;
    }

    /**
     * 卸载表情包
     */
    private void uninstall(final String expressionId) {
        // The loading dialog stays up until the delayed runnable in onResult dismisses it.
        CommonDialogs.showLoading(this, "卸载中", true);
        new BaseAsyncTask<Void, Void>(this) {
            @Override
            public Void runInBackground(Void... params) {
                // Only the install path is deleted, and only if it counts as installed; the
                // package path is not touched here.
                if (EmojiDownloadState.isInstalled(expressionId)) {
                    FileUtils.delete(new File(EmojiDownloadState.getInstallPath(expressionId)));
                }
                return null;
            }

            @Override
            public void onResult(Void result) {
                // After a 500 ms delay, the broadcast is sent, the dialog is closed and the button
                // is refreshed from the expression field rather than the id parameter.
                EmojiPckDetailActivity.this.postDelayedSafe(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent("ACTION_REFRESH_EMOJI"));
                        CommonDialogs.dismissLoading();
                        updateDownloadState(expression);
                    }
                }, 500L);
            }
        }.execute();
    }

    /**
     * Fills the header views from the Expression; the cover is loaded at ImageSize.SIZE_S from
     * getExpressionView.
     */
    private void bindExpression() {
        WMImageView cover = findView(R.id.emoji_cover);
        // The name and introduction are plain text set straight from the model.
        ImageLoader.getInstance().displayPath(cover, ImageSize.SIZE_S, expression.getExpressionView());
        ((TextView) findView(R.id.emoji_name)).setText(expression.getExpressionName());
        ((TextView) findView(R.id.emoji_introduce)).setText(expression.getExpressionIntroduction());
    }
}
