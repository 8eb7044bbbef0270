/*
 * Shows the feedback replies held by FeedbackAgent in a list and sends new ones typed into the
 * input box. onCreateView creates the agent, fills the adapter from agent.getReplies() and wires
 * the send button. Each sent text goes to the agent and is appended to the list on screen.
 */
package com.dalriria.umeng.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.norvilia.loveyou.R;
import com.umeng.fb.FeedbackAgent;

/**
 * The feedback conversation: the user's earlier replies and a box to send a new one. The
 * arguments (avatar, phone, uid, nickname, lunchTime) describe who is writing.
 */
public class UmengFeedbackFragment extends UmengFragment {

    private FeedbackAgent agent;
    private ArrayAdapter<String> replies;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.umeng_feedback_fragment, container, false);
        agent = new FeedbackAgent(inflater.getContext());
        replies = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, agent.getReplies());
        ((ListView) view.findViewById(R.id.umeng_fb_replies)).setAdapter(replies);
        final EditText input = (EditText) view.findViewById(R.id.umeng_fb_input);
        view.findViewById(R.id.umeng_fb_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only trimmed text is sent; blank or whitespace-only input sends nothing and
                // leaves the box as it is.
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    agent.addUserReply(text);
                    // Adding to the adapter shows the reply at once, without reloading the replies
                    // from the agent.
                    replies.add(text);
                    // The box is cleared only after a send, ready for the next reply.
                    input.setText("");
                }
            }
        });
        return view;
    }
}
