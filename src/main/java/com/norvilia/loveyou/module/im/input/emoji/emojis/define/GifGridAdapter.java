/*
 * Adapter for the grid of one GIF pack's entries. Each cell loads its GIF from a path built from
 * packName and the entry's file name. A tap wraps the same file in a GIF emoji message with the
 * entry's expression and hands it to ChatInputManager. packName is read when a cell is bound and
 * arguments when it is tapped, so both setters must run before the grid is used.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.define;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalriria.leankit.model.message.MessageFactory;
import com.dalriria.leankit.model.message.file.IMGif;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.im.input.emoji.emojis.define.model.GifEntity;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.download.EmojiDownloadState;
import com.norvilia.loveyou.module.im.input.manager.ChatInputManager;
import com.norvilia.loveyou.utils.StringUtils;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * One page of a GIF pack; a tap sends the GIF to the "group_id" chat of the arguments.
 */
public class GifGridAdapter extends BaseAdapter {

    private final BaseActivity activity;
    private final List<GifEntity> gifs;
    private Bundle arguments;
    private String packName;

    public GifGridAdapter(BaseActivity activity, List<GifEntity> gifs) {
        this.activity = activity;
        this.gifs = gifs;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    @Override
    public int getCount() {
        return gifs.size();
    }

    @Override
    public GifEntity getItem(int position) {
        return gifs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private IMGif toGif(GifEntity entity) {
        IMGif gif = new IMGif();
        // The path is the install folder of packName plus gif_name, and it serves both the display
        // and the sent message.
        gif.setGifKey(new File(EmojiDownloadState.getInstallDir(packName), entity.getGif_name()).getAbsolutePath());
        return gif;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_gif_grid_chat, parent, false);
        }
        final GifEntity entity = getItem(position);
        ImageLoader.getInstance().loadGif((GifImageView) convertView.findViewById(R.id.gifview), toGif(entity));
        // Set again on every bind so a recycled cell sends the entry it now shows, not the one it
        // first held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing bundle or an empty "group_id" turns the tap into a no-op.
                if (arguments != null && !StringUtils.isEmptyOrNull(arguments.getString("group_id"))) {
                    ChatInputManager.getInstance().sendMessage(arguments.getString("group_id"),
                            MessageFactory.createGifEmojiMessage(entity.getGif_expression(), toGif(entity)));
                }
            }
        });
        return convertView;
    }
}
