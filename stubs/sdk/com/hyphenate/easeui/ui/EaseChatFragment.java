/*
 * Shows one conversation as plain text lines from the in-memory chat manager, loaded once when the
 * view is created. Unlike EaseUI's fragment, it registers no message listener, so it shows only
 * the messages present at creation and those sent from this screen, and it offers text input only.
 */
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * Stand-in for EaseUI's chat screen fragment: a view built in code that shows whom the chat is
 * with, the in-memory messages of that conversation, and a field with a send button. Its
 * arguments carry the peer under EaseConstant.EXTRA_USER_ID.
 */
public class EaseChatFragment extends Fragment {
    private String toChatUsername;
    private ScrollView messageScroll;
    private LinearLayout messageList;
    private EditText inputText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // Only the peer is read from the arguments; the chat type argument is not read here.
        toChatUsername = getArguments().getString(EaseConstant.EXTRA_USER_ID);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        title.setPadding(padding, padding, padding, padding);
        title.setText("与" + displayName(toChatUsername) + "聊天");
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageScroll = new ScrollView(context);
        messageList = new LinearLayout(context);
        messageList.setOrientation(LinearLayout.VERTICAL);
        messageList.setPadding(padding, 0, padding, 0);
        messageScroll.addView(messageList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(messageScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputText = new EditText(context);
        inputRow.addView(inputText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendText();
            }
        });
        inputRow.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (EMMessage message : EMClient.getInstance().chatManager().getConversation(toChatUsername)) {
            showMessage(message);
        }
        return root;
    }

    private void sendText() {
        String text = inputText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
        EMClient.getInstance().chatManager().sendMessage(message);
        showMessage(message);
        inputText.setText("");
    }

    private void showMessage(EMMessage message) {
        TextView line = new TextView(messageList.getContext());
        line.setText(displayName(message.getFrom()) + "：" + message.getText());
        messageList.addView(line);
        messageScroll.post(new Runnable() {
            @Override
            public void run() {
                messageScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * The nickname that the app's profile provider gives, else the account name.
     */
    private String displayName(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        EaseUser user = provider == null || username == null ? null : provider.getUser(username);
        if (user != null && !TextUtils.isEmpty(user.getNick())) {
            return user.getNick();
        }
        return username;
    }
}
