/*
 * Abstract base for chat input fragments, each naming its input kind through getInputType.
 */
package com.norvilia.loveyou.module.zone.chat.input;

import com.norvilia.loveyou.base.BaseFragment;

public abstract class BaseChatInputFragment extends BaseFragment{
    public abstract String getInputType();
}
