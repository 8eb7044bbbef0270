/*
 * Receives a parsed GifJson once loading it has finished.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.define;

import com.norvilia.loveyou.module.im.input.emoji.emojis.define.model.GifJson;

public interface GifJsonCallback {
    void onLoaded(GifJson gifJson);
}
