// Stand-in for the Discord Social SDK's Java init class (com.caldavio.socialsdk.DiscordSocialSdkInit),
// which is not available here. It only holds the activity the app hands over; no sign-in happens.
package com.caldavio.socialsdk;

import android.app.Activity;

public class DiscordSocialSdkInit {
  private static Activity engineActivity;

  public static Activity getEngineActivity() {
    return engineActivity;
  }

  public static void setEngineActivity(Activity activity) {
    engineActivity = activity;
  }
}
