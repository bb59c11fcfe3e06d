package org.renvaro.utils.network;

import java.util.List;

/**
 * The files of one language folder that changed between an installed commit (base) and the
 * current one (head), as paths under that folder.
 */
public final class CommitDifference {
    private final String baseSHA;
    private final String headSHA;
    private final List<String> files;

    public CommitDifference(String baseSHA, String headSHA, List<String> files) {
        this.baseSHA = baseSHA;
        this.headSHA = headSHA;
        this.files = List.copyOf(files);
    }

    public String getBaseSHA() {
        return baseSHA;
    }

    public String getHeadSHA() {
        return headSHA;
    }

    public List<String> getFiles() {
        return files;
    }
}
