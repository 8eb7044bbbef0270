/*
 * Builds page 0 of the card screen and keeps it current. The constructor inflates the page into
 * the flipper, sends the three buttons to the Callback and sends taps on the embedded CardWidget
 * to answer(). reload() asks CardQuery for the chat's cards and stores in latest the first one
 * sent by someone else that has no card media, hiding the slot when there is none. answer() acts
 * only on that stored card. The PanelController runs reload() again when the screen resumes after
 * a pause with a reload requested, and onShow() reloads too.
 */
package com.norvilia.loveyou.module.im.input.card.panel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.avos.avoscloud.AVException;
import com.dalriria.leankit.model.message.IMCardMessage;
import com.dalriria.leankit.model.query.CallBack;
import com.dalriria.leankit.model.query.CardQuery;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.im.input.card.CreateAudioTaskActivity;
import com.norvilia.loveyou.module.im.input.card.task.CardTask;
import com.norvilia.loveyou.module.im.input.card.widget.CardWidget;

import java.util.List;

/**
 * Page 0 of CardTaskActivity: send a card, send a task, open the history, and the newest task the
 * other one sent, which a tap answers (a voice task opens CreateAudioTaskActivity).
 */
public class TaskPanel {

    public interface Callback {
        void onShowCard();

        void onShowTaskCard();

        void onShowTaskList();
    }

    private final Activity activity;
    private final String chatId;
    private final String groupId;
    private final View view;
    private final CardWidget latestCard;
    private final PanelController controller;
    private Callback callback;
    private IMCardMessage latest;

    public TaskPanel(Activity activity, ViewFlipper flipper, String chatId, String groupId) {
        this.activity = activity;
        this.chatId = chatId;
        this.groupId = groupId;
        // Inflated with the flipper as parent but not attached, so the explicit addView at index 0
        // makes this the first page.
        view = LayoutInflater.from(activity).inflate(R.layout.panel_task_chat, flipper, false);
        flipper.addView(view, 0);
        latestCard = new CardWidget(activity);
        ((ViewGroup) view.findViewById(R.id.card_latest)).addView(latestCard.getView());
        controller = new PanelController(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
        view.findViewById(R.id.card_send_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons do nothing until setCallback has been called.
                if (callback != null) callback.onShowCard();
            }
        });
        view.findViewById(R.id.card_send_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onShowTaskCard();
            }
        });
        view.findViewById(R.id.card_task_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onShowTaskList();
            }
        });
        // A tap on the embedded card answers the stored task rather than opening the history.
        latestCard.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public PanelController getController() {
        return controller;
    }

    public void onShow() {
        reload();
    }

    /** Shows the newest task card the other one sent, if any. */
    public void reload() {
        CardQuery.find(chatId, new CallBack<IMCardMessage>() {
            @Override
            public void done(List<IMCardMessage> cards, AVException e) {
                // Cleared first so a failed or empty query (cards null) hides the slot instead of
                // keeping an old task.
                latest = null;
                if (cards != null) {
                    for (IMCardMessage card : cards) {
                        // The widget is loaded with each card in turn because isOthers reads the
                        // sender of the card it holds. After the loop it may hold a card that was
                        // not picked, hence the setData again below.
                        latestCard.setData(card);
                        if (latestCard.isOthers() && card.getCard_media() == null) {
                            latest = card;
                            break;
                        }
                    }
                }
                if (latest != null) latestCard.setData(latest);
                view.findViewById(R.id.card_latest).setVisibility(latest == null ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void answer() {
        // Only a stored task of type 3 starts CreateAudioTaskActivity, with its message id and a
        // CardTask rebuilt from its type and content. Any other type, or no stored task, makes the
        // tap do nothing.
        if (latest != null && latest.getTaskType() == 3) {
            CreateAudioTaskActivity.start(activity, groupId, latest.getMessageId(), new CardTask(latest.getTaskType(), latest.getContent()));
        }
    }
}
