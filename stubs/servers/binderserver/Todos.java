package binderserver;

import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.FeedType;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.Todo;
import com.belrazo.media.Messages.TodoAttachment;
import com.belrazo.media.Messages.TodoReminder;

/**
 * The to-dos of the SDK server's binders (part of the stand-in BinderServer): a member creates a binder's to-do,
 * changes it (name, description, star, assignee, due date, completed, deleted), sets a member's reminder, attaches
 * the binder's pages (a reminder or an attachment is matched by its sequence, else its client uuid, and one that is
 * new gets a sequence) and comments on it; each change raises the binder's
 * revision, so the binder's subscribers get it. A created to-do makes the binder's feed entry, which carries it, and a
 * comment makes one naming the to-do and the comment.
 */
final class Todos {
    private Todos() {
    }

    /** Carries out a to-do request; false when the request is not one of the to-dos'. */
    static boolean handle(Binders binders, String userId, OfflineRequest r) throws Binders.Refused {
        switch (r.getType()) {
        case BOARD_REQUEST_CREATE_TODO:
        case BOARD_REQUEST_UPDATE_TODO:
        case BOARD_REQUEST_DELETE_TODO:
        case BOARD_REQUEST_SET_TODO_ASSIGNEE:
        case BOARD_REQUEST_SET_TODO_DUE_DATE:
        case BOARD_REQUEST_SET_TODO_COMPLETED:
        case BOARD_REQUEST_CREATE_TODO_COMMENT:
        case BOARD_REQUEST_UPDATE_TODO_REMINDER:
        case BOARD_REQUEST_UPDATE_TODO_ATTACHMENT:
            break;
        default:
            return false;
        }
        Board in = r.getObject().getBoard();
        Board.BoardBuilder b = binders.board(userId, in.getId());
        for (Todo sent : in.getTodosList()) {
            int k = index(b, sent);
            if (k < 0 && r.getType() != com.belrazo.media.Messages.RequestType.BOARD_REQUEST_CREATE_TODO) {
                throw new Binders.Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no to-do " + sent.getSequence());
            }
            Todo.TodoBuilder t = k < 0 ? Todo.newBuilder().setSequence(binders.next()).setCreator(binders.card(userId))
                    .setCreatedTime(System.currentTimeMillis()) : b.getTodos(k).toBuilder();
            Todo.TodoBuilder change = sent.toBuilder().clearComments().clearAttachments();
            while (change.getRemindersCount() > 0) {
                change.removeReminders(0);
            }
            change.setSequence(t.getSequence());
            t.mergeFrom(change.build());
            for (TodoReminder m : sent.getRemindersList()) {
                int j = t.getRemindersCount() - 1;
                while (j >= 0 && !same(t.getReminders(j).getSequence(), t.getReminders(j).getClientUuid(), m.getSequence(), m.getClientUuid())) {
                    j--;
                }
                TodoReminder.TodoReminderBuilder n = j < 0 ? TodoReminder.newBuilder().setSequence(binders.next()) : t.getReminders(j).toBuilder();
                n.mergeFrom(m.toBuilder().setSequence(n.getSequence()).build()).setRevision(binders.touch(b));
                if (j < 0) {
                    t.addReminders(n.build());
                } else {
                    t.setReminders(j, n.build());
                }
            }
            for (TodoAttachment a : sent.getAttachmentsList()) {
                int j = t.getAttachmentsCount() - 1;
                while (j >= 0 && !same(t.getAttachments(j).getSequence(), t.getAttachments(j).getClientUuid(), a.getSequence(), a.getClientUuid())) {
                    j--;
                }
                TodoAttachment.TodoAttachmentBuilder n = j < 0 ? TodoAttachment.newBuilder().setSequence(binders.next()) : t.getAttachments(j).toBuilder();
                n.mergeFrom(a.toBuilder().setSequence(n.getSequence()).build()).setRevision(binders.touch(b));
                if (j < 0) {
                    t.addAttachments(n.build());
                } else {
                    t.setAttachments(j, n.build());
                }
            }
            for (Comment c : sent.getCommentsList()) {
                Comment stored = Comment.newBuilder().mergeFrom(c).setSequence(binders.next())
                        .setCreator(binders.card(userId)).mergeMessageBody(binders.author(userId))
                        .setCreatedTime(System.currentTimeMillis()).setRevision(binders.touch(b)).build();
                t.addComments(stored);
                binders.feed(b, FeedType.FEED_TODO_COMMENT, userId, Board.newBuilder().setId(b.getId())
                        .addTodos(Todo.newBuilder().setSequence(t.getSequence()).setClientUuid(t.getClientUuid()).addComments(stored)).build());
            }
            t.setUpdatedTime(System.currentTimeMillis()).setRevision(binders.touch(b));
            if (r.getType() != RequestType.BOARD_REQUEST_CREATE_TODO_COMMENT && r.getType() != RequestType.BOARD_REQUEST_UPDATE_TODO_REMINDER
                    && r.getType() != RequestType.BOARD_REQUEST_UPDATE_TODO_ATTACHMENT) {
                // its fields changed: the revision they changed at, which tells the app to take them
                t.setFieldsRevision(t.getRevision());
            }
            if (k < 0) {
                b.addTodos(t.build());
                binders.feed(b, FeedType.FEED_TODO_CREATE, userId, Board.newBuilder().setId(b.getId()).addTodos(t).build());
            } else {
                b.setTodos(k, t.build());
            }
        }
        return true;
    }

    /** Whether a to-do, a reminder, an attachment or a comment is the one the client names: by its sequence, or else its client uuid. */
    static boolean same(long sequence, String uuid, long sentSequence, String sentUuid) {
        return sentSequence != 0 ? sequence == sentSequence : uuid.equals(sentUuid);
    }

    /** The to-do the client names, by its sequence or else its client uuid; -1 if there is none. */
    private static int index(Board.BoardBuilder b, Todo sent) {
        for (int i = 0; i < b.getTodosCount(); i++) {
            Todo t = b.getTodos(i);
            if (!t.getIsDeleted() && same(t.getSequence(), t.getClientUuid(), sent.getSequence(), sent.getClientUuid())) {
                return i;
            }
        }
        return -1;
    }
}
