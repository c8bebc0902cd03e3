/*
 * Holds a chat writer's id, name and avatar. They are filled through the setters and read through
 * the three getters that the chat list library's user interface requires.
 */
package in.shopview.rpsarcade.chat;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * The writer of a chat message, as the chat list shows it.
 */
public class Author implements IUser {
    private String id;
    private String name;
    private String avatar;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
