/*
 * Holds one chat message's id, text, optional image URL, author and time for the chat list
 * library's message and image interfaces, filled through plain setters.
 */
package in.shopview.rpsarcade.chat;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * A message in the chat list. A message with an image URL is shown as an image, one without
 * (null) as text.
 */
public class ChatMessage implements IMessage, MessageContentType.Image {
    private String id;
    private String text;
    private String imageUrl;
    private Author author;
    private Date createdAt;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    /**
     * Returns the same Author as getAuthor, typed as the library's user, so the list can read the
     * writer's name and avatar.
     */
    @Override
    public Author getUser() {
        return author;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
