/*
 * Response holding a media item's playback addresses: Data carries a play URL and an HLS URL, read
 * through getData().
 */
package com.quavidor.classic.model;

public class PlayUrl {
    public Data data;

    private com.quavidor.classic.model.Meta meta;
    private com.quavidor.classic.model.Pagination pagination;


    public Data getData() {
        return data;
    }

    public static class Data {

        private String playURL;
        private String hlsURL;


        public String getPlayURL() {
            return playURL;
        }

        public String getHlsURL() {
            return hlsURL;
        }
    }
}
