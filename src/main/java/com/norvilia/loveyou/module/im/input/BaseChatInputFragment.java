/*
 * Base for chat input panels, which name their input type and read group_id from their arguments.
 */
package com.norvilia.loveyou.module.im.input;

import com.norvilia.loveyou.base.BaseFragment;

public abstract class BaseChatInputFragment extends BaseFragment {

    public abstract String getInputType();

    public String getGroupId() {
        return getArguments() == null ? "" : getArguments().getString("group_id");
    }
}
