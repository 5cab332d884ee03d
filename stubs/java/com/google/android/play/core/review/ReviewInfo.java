// Stand-in for Play In-App Review's ReviewInfo: the ticket a review request gives.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }

    public int describeContents() {
        return 0;
    }
}
