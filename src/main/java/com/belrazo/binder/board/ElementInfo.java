/*
 * Wraps one page element with its board id and page number, reads the element's type from its
 * tags, and resolves its file through the ResponseHandler given to setLoader. loadElementUrl
 * returns null until both setElement and setLoader have been called.
 */
package com.belrazo.binder.board;

import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.BoardTag;
import com.belrazo.media.Messages.PageElement;

import java.util.Iterator;

/**
 * A helper class to retrieve page element info
 */
public class ElementInfo {
    private PageElement element;

    private Object lock = null;

    private String boardId = null;

    private long pageNumber = 0;

    private ResponseHandler loader = null;

    public void setLoader(ResponseHandler loader) {
        this.loader = loader;
    }

    public void setElement(PageElement element, String boardId, long pageNumber) {
        this.element = element;
        this.boardId = boardId;
        this.pageNumber = pageNumber;
    }

    public long getElementId() {
        // -1 marks that no element is set.
        return (this.element == null) ? -1 : this.element.getSequence();        
    }

    public String getElementName() {
        return (this.element == null) ? null : this.element.getName();     
    }

    public BinderTypes.PageElementType getElementType() {
        BinderTypes.PageElementType type = BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED;
        // Scans the tags in order, and the first tag named "TYPE" decides; without one the type
        // stays undefined.
        if (element != null && element.getTagCount() != 0) {
            BoardTag boardTag = null;
            Iterator<BoardTag> iterator = element.getTags().iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }

                boardTag = iterator.next();
                if (boardTag.getName() != null && boardTag.getName().equals("TYPE")) {
                    // The tag value must be decimal integer text; any other text makes
                    // Integer.parseInt throw NumberFormatException.
                    type = BinderTypes.PageElementType.fromValue(Integer.parseInt(boardTag.getValue()));
                    break;
                }

            } while (true);
           
        }
        return type;
    }

    public String getElementKey() {
        return (element == null) ? null : element.getKey();
    }

    public String loadElementUrl(String elementKey) {
        String url = null;
        if (element != null && loader != null) {
            BoardResource vResource = loader.getBoardByToken(elementKey);
            if (vResource != null) {
                // A resource with sequence 0 returns its local URL as is. A nonzero sequence with
                // a non-empty file key is requested from the loader under
                // "/board/<boardId>/<pageNumber>/<sequence>", e.g. "/board/b1/3/17". Any other
                // resource gives null.
                if (vResource.getSequence() == 0 && vResource.hasLocalUrl()) {
                    url = vResource.getLocalUrl();
                } else if (vResource.hasFileKey() && vResource.getFileKey().length() != 0
                    && vResource.getSequence() != 0) {
                    String relativeUrl = new StringBuilder().append("/board/").append(boardId)
                            .append('/').append(pageNumber).append('/')
                            .append(vResource.getSequence()).toString();
                    // This object is passed to the loader as the request context.
                    url = loader.sendRequest(vResource.getFileKey(), relativeUrl, this);
                }
            }
        }
        return url;
    }

}
