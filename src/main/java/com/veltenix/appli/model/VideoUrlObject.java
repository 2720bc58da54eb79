/*
 * Read-only mapping of a response holding an error string and a nested content object with the
 * URL. Both stay null when the response does not set them.
 */
package com.veltenix.appli.model;

/**
 * The answer to the GET of a history video's URL: the playable URL, or "processing".
 */
public class VideoUrlObject {
    private String error;
    private Content content;

    public String getError() {
        return error;
    }

    public Content getContent() {
        return content;
    }

    public static class Content {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
