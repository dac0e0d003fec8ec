package com.tortara.app.service;

/**
 * Deletes the cached copies of a single message's media.
 */
public interface MediaCachePurger {

    /**
     * Removes the cached files associated with [storedFileName].
     */
    void purgeCachedMedia(String storedFileName);
}
