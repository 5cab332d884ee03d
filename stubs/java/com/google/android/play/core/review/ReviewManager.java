// Stand-in for Play In-App Review's ReviewManager: requests always succeed, and each launched
// review flow is kept (getLaunches) instead of showing a review card.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReviewManager {
    private static final List<Activity> launches = new CopyOnWriteArrayList<>();

    /** Test hook: the activity of each launched review flow, in order (a live list). */
    public static List<Activity> getLaunches() {
        return launches;
    }

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launches.add(activity);
        return new Task<>(null, null);
    }
}
