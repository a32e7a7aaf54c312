// Stand-in for the Alibaba feedback SDK's FeedbackAPI: there is no feedback service here, so it only shows a toast.
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAPI {
	public static void openFeedbackActivity(Context context) {
		Toast.makeText(context, "意见反馈暂不可用", Toast.LENGTH_SHORT).show();
	}
}
