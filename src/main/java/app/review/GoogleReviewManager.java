/*
 * Drives the Play in-app review flow through one shared instance. initialize creates the
 * ReviewManager and requests a ReviewInfo asynchronously; launchReview needs that stored
 * ReviewInfo, so it does nothing until initialize has run and its request has succeeded.
 */
package app.review;

import app.util.LogUtils;
import android.app.Activity;
import android.content.Context;


import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class GoogleReviewManager {
	public ReviewManager reviewManager;
	public ReviewInfo reviewInfo;
	
	public void launchReview(Activity activity) {
		LogUtils.logObject("launchReviewFlow:");
		// Both fields are null before initialize, and reviewInfo stays null if the request failed
		// or has not yet completed.
		if(reviewManager != null && reviewInfo != null) {
			Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
			flow.addOnCompleteListener(task -> {
				LogUtils.logObject("launchReviewFlow: success");
			});
		}
		
	}
	
	public void initialize(Context context) {
		reviewManager = ReviewManagerFactory.create(context);
		LogUtils.logObject("manager:" + reviewManager.getClass().getPackage().getName());
		Task<ReviewInfo> request = reviewManager.requestReviewFlow();
		
		request.addOnCompleteListener(task -> {
			String gpMsg;
			if (task.isSuccessful()) {
				//获得reviewInfo用于launch
				reviewInfo = task.getResult();
				gpMsg = "initGoogleReviews gp: ";
				gpMsg += reviewInfo.describeContents();
			} else {
				//获得请求失败
				gpMsg = "initGoogleReviews gp error: ";
			}
			LogUtils.logObject(gpMsg);
		});
	}
	
	public static class InstanceHolder {
		public static final GoogleReviewManager instance = new GoogleReviewManager();
		
		public static GoogleReviewManager getInstance() {
			return instance;
		}
	}
	
	public static GoogleReviewManager getInstance() {
		return GoogleReviewManager.InstanceHolder.getInstance();
	}
}
