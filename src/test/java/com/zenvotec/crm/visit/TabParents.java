package com.zenvotec.crm.visit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric's ShadowActivity answers getParent() from a field of its own, so a page that LocalActivityManager starts
 * inside an ActivityGroup sees no parent. This hands the shadow the group the page was attached to, as Android does.
 */
public class TabParents {
	public static void follow() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				try {
					Field parent = Activity.class.getDeclaredField("mParent");
					parent.setAccessible(true);
					if (parent.get(activity) != null) {
						shadowOf(activity).setParent((Activity) parent.get(activity));
					}
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}

			public void onActivityCreated(Activity activity, Bundle state) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
