/*
 * Converts WM nodes back to database nodes; entries without a node id are replaced by the stored
 * node with the same native id.
 */
package com.norvilia.loveyou.groupdata;

import android.content.Context;

import com.dalriria.dblib.android.Node;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;

/**
 * Converts a {@link WMNode} list to a {@link Node} list.
 */
public class NodeListConverter {
    public static ArrayList<Node> toNodeList(final Context context, ArrayList<WMNode> wmNodes) {
        if (wmNodes == null) return null;

        ArrayList<Node> nodes = new ArrayList<>();
        for (int i = 0; i < wmNodes.size(); i++)
            if (StringUtils.isEmptyOrNull(wmNodes.get(i).nodeId)) {
                Node pNode = NodeManager.getInstance(context).findByNativeId(wmNodes.get(i).native_id);
                // Entries whose stored node is missing or has no node id are left out, so the
                // result can be shorter than the input.
                if (pNode == null || StringUtils.isEmptyOrNull(pNode.getNode_id())) continue;
                nodes.add(pNode);
            } else nodes.add(wmNodes.get(i).toNode());

        return nodes;
    }
}
