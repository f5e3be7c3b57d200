package com.talletia.moa.model;

/**
 * A text message sent in the ext element (the text is the file's bytes), as ImgMessage writes it.
 */
public class TextMessage extends ImgMessage {
}
