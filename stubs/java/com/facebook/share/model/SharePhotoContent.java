// Stand-in for the Facebook SDK's SharePhotoContent: the pictures of one share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent {
    private final List<SharePhoto> photos;

    SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    public List<SharePhoto> getPhotos() {
        return new ArrayList<>(photos);
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        /**
         * This stub adds a null photo to the list, but the Facebook SDK's addPhoto skips a null
         * photo.
         */
        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
