// Stand-in for chatmessageview's ChatMessageView (the library is not served here): a FrameLayout holding a
// message bubble's content.
package me.himanshusoni.chatmessageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ChatMessageView extends FrameLayout {

    public ChatMessageView(Context context) {
        super(context);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
