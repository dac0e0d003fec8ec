package com.tortara.app.data.repository;

import N4.Continuation;

import java.io.IOException;

/**
 * Reads avatar file data.
 */
public interface AvatarReader {
    /** The avatar file's MIME type. */
    public abstract String mimeType(String str);

    /**
     * Reads the avatar file bytes.
     * @throws IOException on a read failure.
     */
    public abstract Object readBytes(String str, Continuation<? super byte[]> continuation) throws IOException;
}
