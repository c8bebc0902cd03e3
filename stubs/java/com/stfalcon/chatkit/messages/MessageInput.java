// Stand-in for ChatKit's MessageInput (the library is not served here): a text field (id android.R.id.input), an
// attachment button (id android.R.id.button3, shown once an AttachmentsListener is set) and a send button (id
// android.R.id.button1). Send hands non-blank text to the InputListener and clears the field when it returns
// true; typing is reported to the TypingListener, and stops 1.5 s after the last change.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {

    private static final long TYPING_DELAY_MS = 1500;

    private final EditText messageInput;
    private final ImageButton attachmentButton;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;
    private boolean typing;

    private final Runnable typingTimeout = new Runnable() {
        @Override
        public void run() {
            if (typing) {
                typing = false;
                if (typingListener != null) {
                    typingListener.onStopTyping();
                }
            }
        }
    };

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        attachmentButton = new ImageButton(context);
        attachmentButton.setId(android.R.id.button3);
        attachmentButton.setImageResource(android.R.drawable.ic_menu_gallery);
        attachmentButton.setBackground(null);
        attachmentButton.setVisibility(GONE);
        addView(attachmentButton);
        messageInput = new EditText(context);
        messageInput.setId(android.R.id.input);
        messageInput.setHint("Enter a message");
        addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton sendButton = new ImageButton(context);
        sendButton.setId(android.R.id.button1);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setBackground(null);
        addView(sendButton);

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence input = messageInput.getText();
                // The send button stays enabled here, and blank text is dropped on click, unlike
                // ChatKit, which disables the send button while the field is empty.
                if (input.toString().trim().isEmpty() || inputListener == null) {
                    return;
                }
                if (inputListener.onSubmit(input)) {
                    messageInput.setText("");
                }
            }
        });
        attachmentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentsListener != null) {
                    attachmentsListener.onAddAttachments();
                }
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    return;
                }
                if (!typing) {
                    typing = true;
                    if (typingListener != null) {
                        typingListener.onStartTyping();
                    }
                }
                removeCallbacks(typingTimeout);
                postDelayed(typingTimeout, TYPING_DELAY_MS);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
        // Setting the listener shows the button here, whereas ChatKit shows it only when the
        // view's showAttachmentButton attribute is set.
        attachmentButton.setVisibility(VISIBLE);
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }
}
