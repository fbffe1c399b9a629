/*
 * Robolectric shadow for every Activity whose getParent first asks ShadowActivity and, when that
 * gives null, reads the real activity's mParent field by reflection, so activities embedded by a
 * tab host see the host attach gave them.
 */
package com.zenvotec.crm;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from its own field only; an activity that a tab screen embeds
 * (LocalActivityManager) gets its parent from Activity.attach, as on a phone. This shadow answers that parent too.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
	/**
	 * Robolectric injects the activity this shadow is attached to; its mParent field is the
	 * fallback that getParent reads.
	 */
	@RealObject
	private Activity mReal;

	@Implementation
	@Override
	protected Activity getParent() {
		// A parent known to the shadow takes priority. A top-level activity has null in both
		// places, so it still gets null.
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(mReal, "mParent");
	}
}
