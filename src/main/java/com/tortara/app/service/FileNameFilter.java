package com.tortara.app.service;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files that AndroidMediaCachePurger matches against the given name.
 */
public final class FileNameFilter implements FileFilter {

    public final String name;

    public FileNameFilter(String name) {
        this.name = name;
    }

    @Override
    public final boolean accept(File file) {
        // The matching rule lives in AndroidMediaCachePurger.matchesFileName. This filter only
        // supplies the stored name.
        return AndroidMediaCachePurger.matchesFileName(file, name);
    }
}
