package binderserver;

import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK server's page uploads over HTTP (part of the stand-in BinderServer): a multipart POST to /board holds the
 * request (OfflineRequest, part "request") of the user whose session the cookie names (its sessionid, the roster id
 * the connect gave) and the page's files; the pages join the binder, the files are kept under /board/{binder}/{page}/{part}, and the
 * answer (ClientResponse) goes back in the HTTP reply.
 */
final class Uploads {
    private Uploads() {
    }

    static ClientResponse handle(Binders binders, String userId, String contentType, byte[] body,
            Map<String, byte[]> files) throws IOException {
        Map<String, byte[]> parts = parts(contentType, body);
        OfflineRequest r = OfflineRequest.parseFrom(parts.get("request"));
        ClientResponse.ClientResponseBuilder answer = ClientResponse.newBuilder().setType(r.getType())
                .setSequence(r.getSequence()).setCode(ResponseCode.RESPONSE_SUCCESS);
        if (userId == null || r.getType() != RequestType.BOARD_REQUEST_UPLOAD_PAGE) {
            return answer.setCode(ResponseCode.RESPONSE_ERROR_INVALID_TOKEN).build();
        }
        try {
            Board in = r.getObject().getBoard();
            Board.BoardBuilder b = binders.board(userId, in.getId());
            for (Page sent : in.getPagesList()) {
                long seq = binders.next();
                b.addPages(Binders.visible(sent.toBuilder().setSequence(seq).setOrder(seq).setRevision(binders.touch(b))
                        .build()));
                for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                    if (!part.getKey().equals("request") && !part.getKey().equals("hello")) {
                        files.put("/board/" + in.getId() + "/" + seq + "/" + part.getKey(), part.getValue());
                    }
                }
            }
            binders.settle();
        } catch (Binders.Refused e) {
            answer.setCode(e.code).setMessage(e.getMessage());
            binders.changedBoards.clear();
            binders.changedUsers.clear();
        }
        return answer.build();
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int head = at + boundary.length + 2;
            int next = indexOf(body, boundary, head);
            int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            if (next < 0 || data < 0) {
                break;
            }
            String headers = new String(body, head, data - head, StandardCharsets.ISO_8859_1);
            int name = headers.indexOf("name=\"");
            parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)),
                    Arrays.copyOfRange(body, data + 4, next - 2));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        for (int i = from; i <= in.length - what.length; i++) {
            int k = 0;
            while (k < what.length && in[i + k] == what[k]) {
                k++;
            }
            if (k == what.length) {
                return i;
            }
        }
        return -1;
    }
}
