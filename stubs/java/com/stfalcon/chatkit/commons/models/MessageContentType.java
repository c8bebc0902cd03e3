// Stand-in for ChatKit's message content types (the library is not served here): a message that also
// implements Image shows its picture (see MessagesListAdapter).
package com.stfalcon.chatkit.commons.models;

import androidx.annotation.Nullable;

public interface MessageContentType extends IMessage {

    interface Image extends IMessage {
        @Nullable
        String getImageUrl();
    }
}
