/*
 * Lists market emoji packs. setData swaps in the list, with null becoming empty, and refreshes.
 * getView fills a recycled row with cover, name and introduction. It reads the installed or
 * download label from disk through EmojiDownloadState each time a row is bound, so the label
 * follows whether the pack's data.json exists. It also sets a click that starts
 * EmojiPckDetailActivity with the pack under the "data" extra.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.detail.EmojiPckDetailActivity;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.download.EmojiDownloadState;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.model.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per pack (cover, name, introduction, installed or not); a tap opens the pack's detail.
 */
public class ExpressionAdapter extends BaseAdapter {

    private final Context context;
    private List<Expression> expressions = new ArrayList<>();

    public ExpressionAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Expression> expressions) {
        // Null becomes an empty list so getCount and getItem never read a null field.
        this.expressions = expressions == null ? new ArrayList<Expression>() : expressions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return expressions.size();
    }

    @Override
    public Expression getItem(int position) {
        return expressions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_expression_chat, parent, false);
        }
        final Expression expression = getItem(position);
        // The cover comes from the pack's view path at the small size; recycled rows get all
        // fields rewritten, so nothing from an earlier pack stays.
        ImageLoader.getInstance().displayPath((ImageView) convertView.findViewById(R.id.emoji_cover), ImageSize.SIZE_S, expression.getExpressionView());
        ((TextView) convertView.findViewById(R.id.emoji_name)).setText(expression.getExpressionName());
        ((TextView) convertView.findViewById(R.id.emoji_introduce)).setText(expression.getExpressionIntroduction());
        ((TextView) convertView.findViewById(R.id.emoji_state)).setText(
                EmojiDownloadState.isInstalled(expression.getExpressionId()) ? R.string.emoji_installed_chat : R.string.emoji_download_chat);
        // Replaced on each bind so a recycled row opens the pack it now shows. The detail screen
        // gets the pack through the "data" extra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EmojiPckDetailActivity.class);
                intent.putExtra("data", expression);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
