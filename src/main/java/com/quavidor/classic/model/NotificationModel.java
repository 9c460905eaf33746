/*
 * Holds one notification: the server content sits in the nested bucket, and each of the model's
 * content getters passes the read straight through to it. The read flag and the section-start flag
 * are separate local state that callers set. No constructor or setter here assigns the bucket, so
 * it stays null unless something fills it from outside, such as by reflection. While it is null,
 * every delegating getter throws NullPointerException.
 */
package com.quavidor.classic.model;

public class NotificationModel {

    /**
     * Despite its name, this holds the whole notification payload rather than an identifier. It is
     * the only source for all of the delegating getters.
     */
    private NotificationBucket bucketId;

    private boolean read;

    /**
     * Callers set this, for example when grouping a list, to mark the first entry of a section;
     * nothing in this class derives it.
     */
    private boolean firstItemInSection;


    /**
     * Private, so code outside reaches these values only through the outer model's getters.
     */
    private static class NotificationBucket {

        private String deeplinkUrl;

        private String text;

        private String deeplinkType;

        private String deeplinkCategory;

        private boolean isInternalLink;

        private String deeplinkId;

        private String bannerUrl;

        private String deeplinkCategoryType;

        /**
         * Exposed to callers as getId() on the outer model.
         */
        private String _id;

        private String deeplinkName;

        public String getDeeplinkUrl() {
            return deeplinkUrl;
        }

        public String getText() {
            return text;
        }

        public String getDeeplinkType() {
            return deeplinkType;
        }

        public String getDeeplinkCategory() {
            return deeplinkCategory;
        }

        public boolean isInternalLink() {
            return isInternalLink;
        }

        public String getDeeplinkId() {
            return deeplinkId;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public String get_id() {
            return _id;
        }

        public String getDeeplinkCategoryType() {
            return deeplinkCategoryType;
        }

        public String getDeeplinkName() {
            return deeplinkName;
        }
    }




    public String getText(){
        return bucketId.getText();
    }

    public String getDeepLinkCategory(){
        return bucketId.getDeeplinkCategory();
    }

    public String getDeepLinkType(){
        return  bucketId.getDeeplinkType();
    }

    public boolean isInternalLink(){
        return  bucketId.isInternalLink();
    }

    public String getDeepLinkId(){
        return  bucketId.getDeeplinkId();
    }

    public String getBannerUrl() {
        return bucketId.getBannerUrl();
    }

    public String getDeepLinkUrl() {
        return bucketId.getDeeplinkUrl();
    }

    public String getId(){
        return bucketId.get_id();
    }

    public boolean isRead(){
        return read;
    }

    public void setRead(boolean read){
        this.read = read;
    }

    public String getDeeplinkCategoryType() {
        return bucketId.getDeeplinkCategoryType();
    }

    public void setFirstItemInSection(boolean firstItemInSection){
        this.firstItemInSection = firstItemInSection;
    }

    /**
     * Returns the bucket's deeplinkName, not deeplinkCategory; getDeepLinkCategory() is the one
     * that returns the category.
     */
    public String getDeepLinkCategoryName() {
        return bucketId.getDeeplinkName();
    }

    public boolean isFirstItemInSection(){
        return firstItemInSection;
    }
}
