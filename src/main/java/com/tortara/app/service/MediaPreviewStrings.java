package com.tortara.app.service;

/**
 * Localized strings used to render conversation-list previews of media messages.
 */
public interface MediaPreviewStrings {
    String getImage();

    String getVideo();

    String getVoice();

    String getFile();

    String getSentFromOtherDevice();

    /**
     * The only entry here built from an argument, the file name.
     */
    String fileNamed(String fileName);
}
