package com.belrazo.binder.annotation;

/**
 * What the tag and bubble screens hand to the page: the kind of tag, its icon or background, its
 * style index, and its text or recording. A bubble carries both text and an optional recording; a
 * tag is either a voice tag (path) or a text tag (text).
 */
public class TagTemplate {
    public final boolean isAudioBubble;
    public boolean isAudioTag;
    public boolean hasAudio;
    public boolean flag;
    public int resId;
    public int index;
    public String text;
    public String path;

    public TagTemplate(boolean isAudioBubble) {
        this.isAudioBubble = isAudioBubble;
    }

    public boolean isValid() {
        return index >= 0;
    }

    /**
     * Bubbles and text tags carry text; voice tags do not.
     */
    public boolean hasText() {
        return isAudioBubble || !isAudioTag;
    }

    /**
     * Keeps the values this template lacks from the initial one: an empty text or a missing
     * recording is taken from it.
     */
    public void merge(TagTemplate initial) {
        if (initial == null) {
            return;
        }
        if ((text == null || text.length() == 0) && initial.text != null) {
            text = initial.text;
        }
        if (path == null && initial.path != null) {
            path = initial.path;
            hasAudio = true;
        }
    }
}
