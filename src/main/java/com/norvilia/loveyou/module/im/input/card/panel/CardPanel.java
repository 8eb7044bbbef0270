/*
 * Builds the card composing page into the given ViewFlipper and sends what the user picks. The
 * pager's position gives the card type and the edit text gives its content. send either opens
 * AudioTaskWindow for a type 3 card that is not a task, or sends the card straight through
 * ChatInputManager and tells the Callback. Call prepare before each use: it resets the form and
 * sets the task flag that send reads.
 */
package com.norvilia.loveyou.module.im.input.card.panel;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.dalriria.leankit.model.message.MessageFactory;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.im.input.card.CardTypeAdapter;
import com.norvilia.loveyou.module.im.input.card.AudioTaskWindow;
import com.norvilia.loveyou.module.im.input.card.task.CardTask;
import com.norvilia.loveyou.module.im.input.manager.ChatInputManager;

/**
 * Page 1 of CardTaskActivity: pick the card type (pager of logos, type = page + 1) and write its
 * text. As a task it goes to the other one to answer; as a card the sender answers it now (a
 * voice card is recorded in CreateAudioTaskActivity).
 */
public class CardPanel {

    public interface Callback {
        void onCardSent();

        void onBack();

        void onFinish();
    }

    private final Activity activity;
    private final String groupId;
    private final ViewPager typePager;
    private final EditText contentEdit;
    /**
     * Created with null and handed out through getController; this class makes no other use of it.
     */
    private final PanelController controller = new PanelController(null);
    private Callback callback;
    /**
     * False until prepare sets it.
     */
    private boolean hasTask;

    public CardPanel(Activity activity, ViewFlipper flipper, String chatId, String groupId) {
        this.activity = activity;
        this.groupId = groupId;
        // Inflated against the flipper for layout params but not attached, then added by hand as
        // its last child.
        View view = LayoutInflater.from(activity).inflate(R.layout.panel_card_chat, flipper, false);
        flipper.addView(view);
        typePager = (ViewPager) view.findViewById(R.id.card_type_pager);
        CardTypeAdapter adapter = new CardTypeAdapter();
        adapter.context = activity;
        typePager.setAdapter(adapter);
        contentEdit = (EditText) view.findViewById(R.id.card_content_input);
        view.findViewById(R.id.card_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public PanelController getController() {
        return controller;
    }

    public void prepare(boolean hasTask) {
        this.hasTask = hasTask;
        contentEdit.setText("");
        // Page 0 is type 1.
        typePager.setCurrentItem(0);
    }

    private void send() {
        // The type is the page index plus one, so the third logo page gives type 3.
        CardTask task = new CardTask(typePager.getCurrentItem() + 1, contentEdit.getText().toString());
        // An unusable task is dropped with no feedback and no callback.
        if (!task.checkUsable()) {
            return;
        }
        // A type 3 card that is not a task goes to AudioTaskWindow with the task as an extra.
        // Nothing is sent here and onCardSent is not called.
        if (!hasTask && task.getType() == 3) {
            Intent intent = new Intent(activity, AudioTaskWindow.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("card_task", task);
            activity.startActivity(intent);
            return;
        }
        ChatInputManager.getInstance().sendMessage(groupId,
                MessageFactory.createCardMessage(hasTask ? 2 : 1, task.getType(), task.getContent(), null));
        // The callback is optional.
        if (callback != null) callback.onCardSent();
    }
}
