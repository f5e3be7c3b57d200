package binderserver;

import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageElement;
import com.belrazo.media.Messages.PageType;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * The SDK server's page uploads over HTTP (part of the stand-in BinderServer): a multipart POST to /board holds the
 * request (OfflineRequest, part "request") of the user whose session the cookie names (its sessionid, the roster id
 * the connect gave) and the page's files (parts vector, background, thumbnail); the pages join the binder, each file as
 * a resource of its page (keyed by the SHA-1 of its content, as the app caches it) that is served under
 * /board/{binder}/{page number}/{resource sequence}, and the answer (ClientResponse) goes back in the HTTP reply. A page
 * element's upload (a picture's) holds the element and its files (each part named as its resource): they join the page,
 * each file served under /board/{binder}/{page sequence}/{resource sequence}, as the app asks for an element's files.
 */
final class Uploads {
    private Uploads() {
    }

    static ClientResponse handle(Binders binders, String userId, String contentType, byte[] body,
            Map<String, byte[]> files) throws IOException {
        Map<String, String> names = new HashMap<String, String>();
        Map<String, byte[]> parts = parts(contentType, body, names);
        OfflineRequest r = OfflineRequest.parseFrom(parts.get("request"));
        ClientResponse.ClientResponseBuilder answer = ClientResponse.newBuilder().setType(r.getType())
                .setSequence(r.getSequence()).setCode(ResponseCode.RESPONSE_SUCCESS);
        boolean element = r.getType() == RequestType.BOARD_REQUEST_UPLOAD_PAGE_ELEMENT;
        if (userId == null || r.getType() != RequestType.BOARD_REQUEST_UPLOAD_PAGE && !element) {
            return answer.setCode(ResponseCode.RESPONSE_ERROR_INVALID_TOKEN).build();
        }
        try {
            Board in = r.getObject().getBoard();
            Board.BoardBuilder b = binders.board(userId, in.getId());
            // an element with its files (a picture, a voice note): each file, the part named as its resource, joins
            // the page as a resource, and the element joins the page
            for (Page sent : element ? in.getPagesList() : new ArrayList<Page>()) {
                int k = binders.pageIndex(b, sent.getSequence());
                Page.PageBuilder p = b.getPages(k).toBuilder().setRevision(binders.touch(b));
                for (BoardResource r2 : sent.getResourcesList()) {
                    byte[] file = parts.get(r2.getName());
                    long res = binders.next();
                    p.addResources(BoardResource.newBuilder().setSequence(res).setName(r2.getName()).setSize(file.length)
                            .setRevision(p.getRevision()).mergeFrom(Binders.field(2, key(file))).build());
                    files.put("/board/" + in.getId() + "/" + p.getSequence() + "/" + res, file);
                }
                for (PageElement e : sent.getElementsList()) {
                    p.addElements(e.toBuilder().setSequence(binders.next()).setRevision(p.getRevision()).build());
                }
                b.setPages(k, p.build());
            }
            for (Page sent : element ? new ArrayList<Page>() : in.getPagesList()) {
                long seq = binders.next();
                Page.PageBuilder p = sent.toBuilder().setSequence(seq).setOrder(seq).setRevision(binders.touch(b));
                for (String part : new String[] {"vector", "background", "thumbnail"}) {
                    byte[] file = parts.get(part);
                    if (file != null) {
                        long res = binders.next();
                        p.addResources(BoardResource.newBuilder().setSequence(res).setName(names.get(part))
                                .setSize(file.length).setRevision(p.getRevision()).mergeFrom(Binders.field(2, key(file)))
                                .build());
                        // its vector_resource_id, background_resource_id or thumbnail_resource_id
                        p.mergeFrom(Binders.field(part.equals("vector") ? 48 : part.equals("background") ? 8 : 39, res));
                        files.put("/board/" + in.getId() + "/" + p.getPageNumber() + "/" + res, file);
                    }
                }
                b.addPages(Binders.visible(p.build()));
            }
            if (!element) {
                binders.pagesCreated(b, userId, in.getPagesCount());
            }
            binders.settle();
        } catch (Binders.Refused e) {
            answer.setCode(e.code).setMessage(e.getMessage());
            binders.changedBoards.clear();
            binders.changedUsers.clear();
        }
        return answer.build();
    }

    /**
     * A file put in a binder (POST /board/{binder}/{name}?type=original&client_uuid=&name=, as the app's local import
     * sends it): the file is the page's resource, its background and thumbnail (an image page, a picture's; any other
     * file a page of its own type the app does not show), and the page joins the binder as an uploaded page does. The
     * answer (its request's type) names the resource.
     */
    static ClientResponse resource(Binders binders, String userId, String boardId, Map<String, String> q, byte[] file,
            Map<String, byte[]> files) {
        ClientResponse.ClientResponseBuilder answer = ClientResponse.newBuilder()
                .setType(RequestType.BOARD_REQUEST_UPLOAD_RESOURCE).setCode(ResponseCode.RESPONSE_SUCCESS);
        if (userId == null) {
            return answer.setCode(ResponseCode.RESPONSE_ERROR_INVALID_TOKEN).build();
        }
        try {
            Board.BoardBuilder b = binders.board(userId, boardId);
            String name = q.get("name");
            long seq = binders.next();
            long res = binders.next();
            BoardResource resource = BoardResource.newBuilder().setSequence(res).setName(name).setSize(file.length)
                    .setClientUuid(String.valueOf(q.get("client_uuid"))).setRevision(binders.touch(b))
                    .mergeFrom(Binders.field(2, key(file))).build();
            boolean image = name.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp|webp)");
            // the server names the page it makes, as the app names the pages it sends
            Page.PageBuilder p = Page.newBuilder().setSequence(seq).setOrder(seq).setRevision(b.getRevision())
                    .setClientUuid(UUID.randomUUID().toString())
                    .setPageType(image ? PageType.PAGE_TYPE_IMAGE : PageType.PAGE_TYPE_NOT_SUPPORTED)
                    .addResources(resource);
            // its background_resource_id and thumbnail_resource_id
            p.mergeFrom(Binders.field(8, res)).mergeFrom(Binders.field(39, res));
            // a picture's page is the picture's size
            BufferedImage picture = image ? ImageIO.read(new ByteArrayInputStream(file)) : null;
            if (picture != null) {
                p.setWidth(picture.getWidth()).setHeight(picture.getHeight());
            }
            files.put("/board/" + boardId + "/" + p.getPageNumber() + "/" + res, file);
            b.addPages(Binders.visible(p.build()));
            binders.pagesCreated(b, userId, 1);
            binders.settle();
            answer.setObject(SerializableMessage.newBuilder().setBoard(Board.newBuilder().setId(boardId)
                    .addResources(resource)));
        } catch (Binders.Refused e) {
            answer.setCode(e.code).setMessage(e.getMessage());
            binders.changedBoards.clear();
            binders.changedUsers.clear();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return answer.build();
    }

    /** The key of a file's content, as the app names its cached resources: the SHA-1 in lower-case hex. */
    private static String key(byte[] file) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(file));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by name; names gets the file name of each file part. */
    private static Map<String, byte[]> parts(String contentType, byte[] body, Map<String, String> names) {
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
            int name = headers.indexOf(" name=\"") + 1;
            int file = headers.indexOf("filename=\"");
            String part = headers.substring(name + 6, headers.indexOf('"', name + 6));
            parts.put(part, Arrays.copyOfRange(body, data + 4, next - 2));
            if (file >= 0) {
                names.put(part, headers.substring(file + 10, headers.indexOf('"', file + 10)));
            }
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
