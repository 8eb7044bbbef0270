/*
 * Keeps static, process-wide maps of upload listeners under string keys that begin with a type
 * prefix, and fans each item or node event out to them. registerItem and registerNode install
 * forwarding listeners on the ItemFile or NodeFile. When one of these forwarders fires, it
 * collects the keys filed in keysByTag under the item's native id or the node's id, calls the
 * listener stored under each key, and for items also calls every TaskProgressListener in
 * listenersByItem. unregister drops all keys recorded for a Context, and clearAll detaches and
 * cancels every bound item. startItems and startNodes bind a batch and report its combined
 * progress and final outcome to a single callback.
 */
package com.norvilia.loveyou.module.upload.b;

import android.content.Context;

import com.norvilia.loveyou.module.upload.model.ItemContainer;
import com.norvilia.loveyou.module.upload.model.NodeContainer;
import com.norvilia.loveyou.module.upload.model.NodeFile;
import com.norvilia.loveyou.module.upload.model.ItemFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * UploadListenerRegistry 管理所有上传监听器的注册与分发。
 * <p/>
 * 注册 {@link ItemFile}，注册 {@link NodeFile}
 */
public class UploadListenerRegistry {

    //<editor-fold desc="自身管理">

    /**
     * 每个 Item 的进度键名前缀
     */
    private final static String ITEM_PROGRESS_PREFIX = "item_p";
    /**
     * 每个 Item 的状态键名前缀
     */
    private final static String ITEM_STATE_PREFIX = "item_s";
    /**
     * 每个 Node 的进度键名前缀
     */
    private final static String NODE_PROGRESS_PREFIX = "node_p";
    /**
     * 每个 Node 的状态键名前缀
     */
    private final static String NODE_STATE_PREFIX = "node_up";
    /**
     * 每个 Node 的计数键名前缀
     */
    private final static String NODE_COUNT_PREFIX = "node_c";

    /**
     * 全局存储，每个 Item 的状态监听器
     */
    private static Map<String, ItemFile.CompleteListener> itemStateListeners = Collections.synchronizedMap(new HashMap<String, ItemFile.CompleteListener>());

    /**
     * 全局存储，每个 Item 的进度监听器
     */
    private static Map<String, ItemFile.ProgressListener> itemProgressListeners = Collections.synchronizedMap(new HashMap<String, ItemFile.ProgressListener>());

    /**
     * 全局存储，每个 Node 的计数监听器
     */
    private static Map<String, NodeFile.NodeCountListener> nodeCountListeners = Collections.synchronizedMap(new HashMap<String, NodeFile.NodeCountListener>());
    /**
     * 全局存储，每个 Node 的进度监听器
     */
    private static Map<String, NodeFile.NodePercentListener> nodeProgressListeners = Collections.synchronizedMap(new HashMap<String, NodeFile.NodePercentListener>());
    /**
     * 全局存储，每个 Node 的状态监听器
     */
    private static Map<String, NodeFile.NodeStateListener> nodeStateListeners = Collections.synchronizedMap(new HashMap<String, NodeFile.NodeStateListener>());

    /**
     * 每个上下文通过 hashcode 存储，保存自己注册的 keys
     */
    private static Map<Integer, Set<String>> contextKeys = Collections.synchronizedMap(new HashMap<Integer, Set<String>>());

    /**
     * 每个 tag 通过 tag 存储，保存其包含的 keys
     */
    private static Map<String, Set<String>> keysByTag = Collections.synchronizedMap(new HashMap<String, Set<String>>());

    /**
     * 全部注册的 uploadfile
     */
    private static HashSet<ItemFile> activeItems = new HashSet<>();

    /**
     * Only the items in activeItems are affected; the keyed listener maps and keysByTag are left
     * as they are.
     */
    public static void clearAll() {
        for (ItemFile activeItem : activeItems) {
            activeItem.setProgressListener(null);
            activeItem.setCompleteListener(null);
            activeItem.setContainer(null);
            // The forwarding listeners and the container are detached before cancel is called on
            // the item.
            activeItem.cancel();
        }
        activeItems.clear();
    }

    /**
     * 注销该实例所有监听器
     *
     * @param context context
     */
    public static void unregister(Context context) {
        // A Context is looked up by its hashCode, so two contexts with the same hash share one key
        // set.
        Set<String> keys = contextKeys.get(context.hashCode());
        // An empty key set is left in contextKeys, because the remove below runs only when the set
        // has keys.
        if (keys != null && keys.size() > 0) {
            for (String key : keys) {
                // The prefix picks the map that the key is removed from; keys matching no prefix
                // are skipped here but still go through the tag cleanup below.
                if (key.startsWith(ITEM_PROGRESS_PREFIX)) {
                    itemProgressListeners.remove(key);
                } else if (key.startsWith(ITEM_STATE_PREFIX)) {
                    itemStateListeners.remove(key);
                } else if (key.startsWith(NODE_PROGRESS_PREFIX)) {
                    nodeProgressListeners.remove(key);
                } else if (key.startsWith(NODE_COUNT_PREFIX)) {
                    nodeCountListeners.remove(key);
                } else if (key.startsWith(NODE_STATE_PREFIX)) {
                    nodeStateListeners.remove(key);
                }
                // A key is read as '='-separated parts ending in its tag. For example,
                // "item_p=x=abc" splits into 3 parts and is removed from keysByTag under "abc"; a
                // key with only two parts stays in keysByTag.
                String[] parts = key.split("=");
                if (parts.length > 2) {
                    String tag = parts[parts.length - 1];
                    Set<String> tagKey = keysByTag.get(tag);
                    if (tagKey != null) {
                        tagKey.remove(key);
                    }
                }
            }
            // Removed after the loop, so the recorded keys are freed only once all of them have
            // been removed from the listener maps.
            contextKeys.remove(context.hashCode());
        }
    }

    public static void registerItem(ItemFile item) {
        if (item != null) {
            bindItem(item);
        }
    }

    public static void registerNode(final NodeFile node) {
        if (node != null) {
            // Each forwarder looks up the node's keys when it fires, not when it is registered, so
            // listeners keyed later still receive events.
            node.setCountListener(new NodeFile.NodeCountListener() {
                @Override
                public void onItemCounts(int unUpload, int progress, int finish) {
                    Set<String> keys = keysWithPrefix(node.getNodeId(), NODE_COUNT_PREFIX);
                    for (String key : keys) {
                        NodeFile.NodeCountListener countListener = nodeCountListeners.get(key);
                        if (countListener != null) {
                            countListener.onItemCounts(unUpload, progress, finish);
                        }
                    }
                }
            });
            node.setPercentListener(new NodeFile.NodePercentListener() {
                @Override
                public void onPercent(double percent) {
                    Set<String> keys = keysWithPrefix(node.getNodeId(), NODE_PROGRESS_PREFIX);
                    for (String key : keys) {
                        NodeFile.NodePercentListener percentListener = nodeProgressListeners.get(key);
                        if (percentListener != null) {
                            percentListener.onPercent(percent);
                        }
                    }
                }
            });
            node.setStateListener(new NodeFile.NodeStateListener() {
                @Override
                public void onNoNode() {
                    Set<String> keys = keysWithPrefix(node.getNodeId(), NODE_STATE_PREFIX);
                    for (String key : keys) {
                        NodeFile.NodeStateListener stateListener = nodeStateListeners.get(key);
                        if (stateListener != null) {
                            stateListener.onNoNode();
                        }
                    }
                }

                @Override
                public void onFinished(boolean successful) {
                    Set<String> keys = keysWithPrefix(node.getNodeId(), NODE_STATE_PREFIX);
                    for (String key : keys) {
                        NodeFile.NodeStateListener stateListener = nodeStateListeners.get(key);
                        if (stateListener != null) {
                            stateListener.onFinished(successful);
                        }
                    }
                }

                @Override
                public void onProgressChanged() {
                    Set<String> keys = keysWithPrefix(node.getNodeId(), NODE_STATE_PREFIX);
                    for (String key : keys) {
                        NodeFile.NodeStateListener stateListener = nodeStateListeners.get(key);
                        if (stateListener != null) {
                            stateListener.onProgressChanged();
                        }
                    }
                }

                @Override
                public void onRequestStart() {
                    Set<String> keys = keysWithPrefix(node.getNodeId(), NODE_STATE_PREFIX);
                    for (String key : keys) {
                        NodeFile.NodeStateListener stateListener = nodeStateListeners.get(key);
                        if (stateListener != null) {
                            stateListener.onRequestStart();
                        }
                    }
                }
            });
            // The node's own items are bound too, so their progress and completion reach the item
            // listeners as well as the node listeners.
            registerItems(node.getItems());
        }
    }

    /**
     * 注册多个 item
     *
     * @param fileTasks fileTasks
     */
    public static void registerItems(List<ItemFile> fileTasks) {
        if (fileTasks != null) {
            for (ItemFile fileTask : fileTasks) {
                registerItem(fileTask);
            }
        }
    }

    /**
     * 多个 item 批量启动
     *
     * @param uploadFiles uploadFiles
     */
    public static void startItems(final List<ItemFile> uploadFiles, final ItemBatchCallback callback) {
        // An empty or null batch completes at once as a success with an empty list, and no
        // container is created.
        if (uploadFiles == null || uploadFiles.size() == 0) {
            if (callback != null) {
                callback.onFinished(true, new ArrayList<ItemFile>());
            }
            return;
        }
        // Items are bound before the container takes them, so their forwarders are in place when
        // the first events arrive.
        registerItems(uploadFiles);
        // The anonymous ItemContainer is referenced only through setItems; its onProgress and
        // onComplete summarise the whole batch.
        new ItemContainer() {
            @Override
            public void onProgress() {
                if (callback != null) {
                    double uploadStamp = 0;
                    double totalStamp = 0;
                    for (ItemFile uploadFile : uploadFiles) {
                        // Progress is weighted by file size. For example, files of 100 and 300
                        // bytes at 0.5 and 1.0 give (50+300)*100/400 = 87.5.
                        uploadStamp += (uploadFile.getProgress() * uploadFile.getFileSize());
                        totalStamp += uploadFile.getFileSize();
                    }
                    // A batch whose total size is 0 reports 100 instead of dividing by zero.
                    callback.onProgress(totalStamp == 0 ? 100 : (uploadStamp *= 100) / totalStamp);
                }
            }

            @Override
            public void onComplete(String folder) {
                if (callback != null) {
                    int total = uploadFiles.size();
                    int fail = 0;
                    int success = 0;
                    // 状态 1 为成功，-1 为失败
                    for (ItemFile uploadFile : uploadFiles) {
                        // Statuses other than 1 and -1 count as still running.
                        success += uploadFile.getStatus() == 1 ? 1 : 0;
                        fail += uploadFile.getStatus() == -1 ? 1 : 0;
                    }
                    // onFinished fires only when every item is either 1 or -1. Statuses 1, 1 and
                    // -1 give onFinished(false); statuses 1, 1 and 0 give no call.
                    if (success + fail == total) {
                        callback.onFinished(success == total, uploadFiles);
                    }
                }
            }
        }.setItems(uploadFiles);
    }


    /**
     * 多个 Node 批量启动
     *
     * @param nodeFiles nodeFiles
     */
    public static void startNodes(final List<NodeFile> nodeFiles, final NodeBatchCallback callback) {
        // Same empty-batch rule as startItems: immediate success with an empty list.
        if (nodeFiles == null || nodeFiles.size() == 0) {
            if (callback != null) {
                callback.onFinished(true, new ArrayList<NodeFile>());
            }
            return;
        }
        // bindNodes goes through registerNode, so each node's items are bound as well.
        bindNodes(nodeFiles);
        new NodeContainer() {
            @Override
            public void onProgress() {
                if (callback != null) {
                    double uploadStamp = 0;
                    double totalStamp = 0;
                    for (NodeFile nodeFile : nodeFiles) {
                        // Each node's percent is weighted by its total size, as in startItems.
                        uploadStamp += (nodeFile.getPercent() * nodeFile.getTotalSize());
                        totalStamp += nodeFile.getTotalSize();
                    }
                    callback.onProgress(totalStamp == 0 ? 100 : (uploadStamp *= 100) / totalStamp);
                }
            }

            @Override
            public void onComplete(String folder) {
                if (callback != null) {
                    int total = nodeFiles.size();
                    int fail = 0;
                    int success = 0;
                    // 状态 1 为成功，-1 为失败
                    for (NodeFile uploadFile : nodeFiles) {
                        success += uploadFile.getStatus() == 1 ? 1 : 0;
                        fail += uploadFile.getStatus() == -1 ? 1 : 0;
                    }
                    // As with items, the result is reported only after all nodes have reached 1 or
                    // -1, and it is a success only if all are 1.
                    if (success + fail == total) {
                        callback.onFinished(success == total, nodeFiles);
                    }
                }
            }
        }.setNodes(nodeFiles);
    }


    /**
     * Synchronized on the class so that a scan of a tag's key set does not overlap another scan;
     * the matching keys are copied into a new set that callers can iterate freely.
     */
    private static synchronized Set<String> keysWithPrefix(String tag, String prefix) {
        Set<String> tagKey = keysByTag.get(tag);
        // An unknown tag or an empty key set yields an empty set, so the dispatch loops simply do
        // nothing.
        Set<String> keys = new HashSet<>();
        if (tagKey != null && tagKey.size() > 0) {
            for (String key : tagKey) {
                if (key.startsWith(prefix)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }


    /**
     * Binding the same item again replaces its listeners through the setters instead of adding a
     * second forwarder.
     */
    private static void bindItem(final ItemFile item) {
        if (item != null) {
            // Recorded so that clearAll can later detach and cancel the item.
            activeItems.add(item);
            item.setProgressListener(new ItemFile.ProgressListener() {
                @Override
                public void onProgress(double progress, long bytes) {
                    Set<String> contextKeys = keysWithPrefix(item.getNativeId(), ITEM_PROGRESS_PREFIX);
                    for (String contextKey : contextKeys) {
                        ItemFile.ProgressListener progressListener = itemProgressListeners.get(contextKey);
                        if (progressListener != null) {
                            progressListener.onProgress(progress, bytes);
                        }
                    }
                    // TaskProgressListeners are looked up by the item's native id on every event;
                    // an id with no entry gets no TaskProgressListener calls.
                    Set<TaskProgressListener> taskProgressListeners = listenersByItem.get(item.getNativeId());
                    if (taskProgressListeners != null) {
                        for (TaskProgressListener taskProgressListener : taskProgressListeners) {
                            taskProgressListener.reportProgress(progress, bytes);
                        }
                    }
                }
            });

            item.setCompleteListener(new ItemFile.CompleteListener() {
                @Override
                public void onComplete(int success) {
                    Set<String> contextKeys = keysWithPrefix(item.getNativeId(), ITEM_STATE_PREFIX);
                    for (String contextKey : contextKeys) {
                        ItemFile.CompleteListener completeListener = itemStateListeners.get(contextKey);
                        if (completeListener != null) {
                            completeListener.onComplete(success);
                        }
                    }
                    // Each TaskProgressListener here also triggers its parent group's recompute
                    // through reportComplete.
                    Set<TaskProgressListener> taskProgressListeners = listenersByItem.get(item.getNativeId());
                    if (taskProgressListeners != null) {
                        for (TaskProgressListener taskProgressListener : taskProgressListeners) {
                            // Only status 1 counts as success; any other value, including -1, is
                            // passed on as false.
                            taskProgressListener.reportComplete(success == 1);
                        }
                    }
                }
            });
        }
    }


    /**
     * 注册多个 node
     *
     * @param nodeFiles nodeFiles
     */
    public static void bindNodes(List<NodeFile> nodeFiles) {
        // A null list is ignored; each node goes through registerNode, and registerNode skips null
        // entries.
        if (nodeFiles != null) {
            for (NodeFile nodeFile : nodeFiles) {
                registerNode(nodeFile);
            }
        }
    }

    /**
     * 多个任务批处理的回调，在这里可以很方便知道处理进度和结束
     */
    public interface ItemBatchCallback {
        /**
         * Receives the size-weighted percentage of the batch, in the range 0 to 100, with an empty
         * total reported as 100.
         */
        void onProgress(double progress);

        /**
         * success is true only when every item ended with status 1; an empty batch gives true with
         * a new empty list.
         */
        void onFinished(boolean success, List<ItemFile> uploadFileList);
    }

    /**
     * 多个任务批处理的回调，在这里可以很方便知道处理进度和结束
     */
    public interface NodeBatchCallback {
        /**
         * Receives the size-weighted percentage across all nodes, 0 to 100.
         */
        void onProgress(double progress);

        /**
         * Called once all nodes have status 1 or -1, or at once with an empty list for an empty
         * batch.
         */
        void onFinished(boolean success, List<NodeFile> nodeFiles);
    }
    //</editor-fold>


    //<editor-fold desc="统一更新UploadFile进度条">
    private static Map<String, Set<TaskProgressListener>> listenersByItem = Collections.synchronizedMap(new HashMap<String, Set<TaskProgressListener>>());
    //</editor-fold>


}
