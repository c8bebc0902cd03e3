// Stand-in for ChatKit's author model (the library is not served here; see MessagesListAdapter).
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
