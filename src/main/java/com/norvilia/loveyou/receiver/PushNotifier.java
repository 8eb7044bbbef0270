/*
 * Builds system notifications from push JSON and remembers which ones belong to a group message so
 * they can be cancelled later. showPushNotification maps the message type to the extras
 * PushDispatchActivity receives, picks an id, decides on sound from the payload and the user's
 * disturb setting, and records the id under its groupMsgId; cancelNotificationsByTag clears the
 * notifications recorded under a tag. Both share the static counter and map, which last only as
 * long as the process.
 */
package com.norvilia.loveyou.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.GroupMember;
import com.dalriria.dblib.android.GroupMsg;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.cache.GroupMsgManager;
import com.norvilia.loveyou.module.common.PushDispatchActivity;
import com.norvilia.loveyou.utils.StringUtils;

import org.json.JSONObject;

public class PushNotifier {
    //底层通知起点
    public static int notificationCounter = 100;

    //通知id 对应标记
    private static SparseArray<String> activeNotifications = new SparseArray<>();

    /**
     * A null or empty tag does nothing.
     */
    public static void cancelNotificationsByTag(Context context, String tag) {
        if (!StringUtils.isEmptyOrNull(tag)) {
            for (int i = 0; i < activeNotifications.size(); i++) {
                int id = activeNotifications.keyAt(i);
                //有相应标记的id则取消
                if (tag.equals(activeNotifications.get(id))) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(id);
                    // removeAt shifts later entries down, so i-- keeps the next entry from being
                    // skipped.
                    activeNotifications.removeAt(i);
                    i--;
                }
            }

        }
    }

    /**
     * 通过json数据 解析并生成通知
     */
    public static void showPushNotification(Context context, JSONObject json) {
        if (null == json || null == context) return;
        Logger.logDebugTagged("PushReceiver", json.toString());
        String msg = String.valueOf(json.optString("alert"));
        // optLong yields 0 for a missing key, which is why the ids below are checked against "0"
        // as well as "-1".
        String nodeId = String.valueOf(json.optLong("nodeId"));
        String groupId = String.valueOf(json.optLong("groupId"));
        String groupMsgId = String.valueOf(json.optLong("groupMsgId"));
        int msgType = json.optInt("msgType");
        //类型1的消息若已读则不再通知
        GroupMsg groupMsg = GroupMsgManager.getInstance(context).findByGroupMsgId(groupMsgId);
        // Example: msgType 1 whose local GroupMsg is already read returns here with no
        // notification; a message with no local row still notifies.
        if (msgType == 1 && groupMsg != null && !groupMsg.isUnRead()) return;

        int notificationId = ++notificationCounter;
        Intent intent = new Intent(context, PushDispatchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msgType", msgType);
        switch (msgType) {
            case 1:
            case 2:
                // Types 1 and 2 prefer the group message (dispatch type 6) and fall back to the
                // node (type 1); with neither, the intent carries no target.
                if (StringUtils.isEmptyOrNull(groupMsgId) || "-1".equals(groupMsgId) || "0".equals(groupMsgId)) {
                    if (StringUtils.isEmptyOrNull(nodeId) || "-1".equals(nodeId) || "0".equals(nodeId)) break;
                    intent.putExtra("node_id", nodeId);
                    intent.putExtra("type", 1);
                } else {
                    intent.putExtra("groupMsgId", groupMsgId);
                    intent.putExtra("type", 6);
                }
                break;
            case 3:
                // An invalid group id leaves the intent without a target; a valid one is passed on
                // with a dispatch type equal to the message type.
                if (StringUtils.isEmptyOrNull(groupId) || "-1".equals(groupId) || "0".equals(groupId)) break;
                intent.putExtra("group_id", groupId);
                intent.putExtra("type", 3);
                break;
            case 5:
                if (StringUtils.isEmptyOrNull(groupId) || "-1".equals(groupId) || "0".equals(groupId)) break;
                intent.putExtra("group_id", groupId);
                intent.putExtra("type", 5);
                break;
            // Type 9 and unknown types carry only msgType and from_push.
            case 9:
                break;
            case 10:
                // Chat pushes use dispatch type 7; because they reuse one id, each new chat
                // notification replaces the previous one, and its PendingIntent is updated in
                // place.
                intent.putExtra("chat_id", json.optString("chatId"));
                intent.putExtra("type", 7);
                //聊天类通知使用固定id 0
                notificationId = 0;
                break;
            default:
                break;
        }
        intent.putExtra("from_push", true);
        //构造通知内容
        String title = "";
        if (json.has("title"))
            title = json.optString("title");
        if (StringUtils.isEmptyOrNull(title)) title = "黑凤梨";
        // The request code equals the notification id, so each distinct notification keeps its own
        // intent; FLAG_UPDATE_CURRENT refreshes the extras when an id is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setContentText(msg).setTicker(msg);

        // Sound is on only when useSound is 1, the default. With a valid group id, the user's own
        // membership decides: no member row or disturb status 0 keeps the sound, any other status
        // mutes it. Example: useSound 1, groupId 42, status 1 gives a silent notification.
        int sound = json.optInt("useSound", 1);
        boolean useSound = (sound == 1) ? true : false;
        if(useSound){
            if(!StringUtils.isEmptyOrNull(groupId) && !"-1".equals(groupId) && !"0".equals(groupId)){
                GroupMember member = GroupMemberCache.getInstance(context).findSelfInGroup(groupId);
                if(member == null) useSound = true;
                else if(member.getDisturbStatus() == 0) useSound = true;
                else useSound = false;
            }else{
                useSound = true;
            }
        }

        if (useSound) {
            // Plays the bundled short_wechat sound and adds the default vibration.
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/"
                    + R.raw.short_wechat);
            mBuilder.setSound(soundUri);
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //若与一条群消息相关 则添加标签
        if (!StringUtils.isEmptyOrNull(groupMsgId) && !"-1".equals(groupMsgId) && !"0".equals(groupMsgId)) {
            activeNotifications.put(notificationId, groupMsgId);
        }

        mNotificationManager.notify(notificationId, mBuilder.build());
    }


}
