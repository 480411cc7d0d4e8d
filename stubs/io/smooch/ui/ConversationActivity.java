// Stand-in for Smooch's chat screen (not served here): shows only whom the chat is for.
package io.smooch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import io.smooch.core.User;

public class ConversationActivity extends Activity {

    public static void show(Context context) {
        Intent intent = new Intent(context, ConversationActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = User.getCurrentUser();
        // Shows only this text and no chat, unlike Smooch's screen, which holds the conversation.
        TextView text = new TextView(this);
        text.setText("Chat with support: " + user.getFirstName() + " " + user.getLastName()
                + " (" + user.getEmail() + ")");
        setContentView(text);
    }
}
