package garteto;

import java.util.List;

// A message in the user's inbox, as the server sends it (Gson, field name = JSON key). The body is
// HTML; is_opened and javascript_enabled are 0 or 1.
public class InboxMessage {
    public long inboxid;
    public String title;
    public String body;
    public int is_opened;
    public int javascript_enabled;

    // The session's message with this id, or null.
    public static InboxMessage getInboxMessageFromArray(long inboxid) {
        List<InboxMessage> messages = AppSession.getInstance().getInboxMessages();
        if (messages != null) {
            for (InboxMessage message : messages) {
                if (message.inboxid == inboxid) {
                    return message;
                }
            }
        }
        return null;
    }

    public static boolean isFirstMessageInArray(long inboxid) {
        List<InboxMessage> messages = AppSession.getInstance().getInboxMessages();
        return messages != null && !messages.isEmpty() && messages.get(0).inboxid == inboxid;
    }

    // The message's position in the session's list, or -1.
    public static int getPositionInArray(InboxMessage message) {
        List<InboxMessage> messages = AppSession.getInstance().getInboxMessages();
        return messages == null ? -1 : messages.indexOf(message);
    }
}
