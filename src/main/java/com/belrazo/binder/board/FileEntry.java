/*
 * Wraps one Roster2 file record and answers path, name, type, size and preview questions about it.
 * load either stores the record and its path, or, in recursive mode, rebuilds the children from
 * the given record's entries. Recursive mode reads this entry's own stored record and path to
 * place the children, so it relies on an earlier non-recursive load. Preview and thumbnail files
 * are renamed next to their source by the session's file storage; otherwise a preview URL is
 * fetched through the resolver.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Roster2;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

public class FileEntry extends EntryNode
{
    private static final TagLogger log = TagLogger.forClass(FileEntry.class);
    private Object tag = null;
    /**
     * The path given to a non-recursive load; it forms the segment after /agent/ in preview
     * requests and is passed unchanged to each child.
     */
    private String path = null;
    private Roster2 file = null;
    /**
     * Set by every load call; getChildren returns the child list only while it is true.
     */
    private boolean recursive;
    private ResponseHandler resolver = null;
    private String previewPath = null;
    private String thumbnailPath = null;
    private BinderSession context = null;

    public FileEntry(BinderSession context) {
        this.context = context;
    }

    public void setResolver(ResponseHandler resolver) {
        this.resolver = resolver;
    }

    public String getPath() {
        return this.path;
    }

    // In recursive mode the entries of the given file become children, each placed under this entry's path.
    public void load(Roster2 entry, String path, boolean recursive) {
        if(!recursive) {
            this.path = path;
            this.file = entry;
        } else {
            super.clearChildren();
            Iterator iterator = entry.getEntriesList().iterator();

            while(iterator.hasNext()) {
                Roster2 child = (Roster2)iterator.next();
                FileEntry childEntry = new FileEntry(this.context);
                childEntry.setResolver(this.resolver);
                Roster2.Roster2Builder builder = Roster2.newBuilder();
                builder.mergeFrom(child);
                // Each child's Roster2 gets this entry's full path as its path, so the child's own
                // full path becomes the parent path, a backslash, then its name.
                builder.setPath(this.getFullPath());
                childEntry.load(builder.build(), this.path, false);
                super.addChild(childEntry);
            }
        }

        this.recursive = recursive;
    }

    public void setThumbnail(String source) {
        // Needs a loaded file. For source /tmp/t1 and file name a.png, the file is moved to
        // /tmp/t1_a.png.
        String target = source + "_" + this.file.getName();
        this.context.getFileStorage().moveFile(source, target);
        this.thumbnailPath = target;
    }

    public void setPreview(String source) {
        String target = source + "_" + this.file.getName();
        this.context.getFileStorage().moveFile(source, target);
        this.previewPath = target;
    }

    /**
     * Returns the stored preview path if one was set, an empty string when there is no resolver,
     * or otherwise the resolver's answer to a 100 by 100 preview request; a URL-encoding failure
     * yields null.
     */
    public String getPreviewUrl() {
        String url = null;
        String requestPath;
        if(this.previewPath != null) {
            url = this.previewPath;
        } else if(this.resolver == null) {
            url = "";
        } else {
            requestPath = null;

            try {
                requestPath = "/agent/" + this.path + "/preview" + "?path=" + StringUtils2.urlEncode(this.getFullPath(), "utf-8") + "&width=100&height=100";
            } catch (UnsupportedEncodingException e) {
                log.error(e.getMessage());
                requestPath = null;
            }

            if(requestPath != null) {
                url = this.resolver.sendRequest((String)null, requestPath, this);
            }
        }

        return url;
    }

    public List<EntryNode> getChildren() {
        return this.recursive?super.getChildren():null;
    }

    public String getFullPath() {
        String fullPath = null;
        if(this.file != null) {
            if(this.file.hasPath() && !StringUtils2.isBlank(this.file.getPath())) {
                // For path docs and name a.txt this gives docs\a.txt; with no path or a blank path
                // it is just a.txt, and with no file it is null.
                fullPath = this.file.getPath() + "\\" + this.file.getName();
            } else {
                fullPath = this.file.getName();
            }
        }

        return fullPath;
    }

    public String getDisplayName() {
        String name = null;
        if(this.file != null) {
            if(this.file.hasDisplayName() && !StringUtils2.isBlank(this.file.getDisplayName())) {
                name = this.file.getDisplayName();
            } else {
                name = this.file.getName();
            }
        }

        return name;
    }

    public boolean isPreviewable() {
        boolean previewable = false;
        if(this.file != null) {
            previewable = this.file.getPreviewable();
        } else {
            log.debug("ENTRY: isPreviewable, name=" + this.getDisplayName() + ", previewable=" + previewable);
        }

        return previewable;
    }

    public BinderTypes.EntryType getType() {
        BinderTypes.EntryType type = null;
        if(this.file != null && this.file.hasType()) {
            // Mapped by constant name; null when no file is held or its type is unset.
            type = BinderTypes.EntryType.valueOf(this.file.getType().name());
        }

        return type;
    }

    public long getSize() {
        return this.file != null?this.file.getSize():0L;
    }

    public long getModifiedTime() {
        return this.file != null?this.file.getModifiedTime():0L;
    }
}
