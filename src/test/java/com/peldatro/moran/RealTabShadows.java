/*
 * Replaces Robolectric's tab shadows so that tab screens run the framework's own TabHost,
 * TabActivity and ActivityGroup code. LocalActivityManager's child handling is rerouted: each
 * tab's activity is built once per tab id, parented to the tab screen, and kept until the group is
 * destroyed. getCurrentActivity and getActivity answer from that same map.
 */
package com.peldatro.moran;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's own TabHost and TabActivity shadows only record the tabs. These take their
 * place (robolectric.properties): the real TabHost shows the indicators, and each tab's activity
 * is started by Robolectric as a child of the tab screen, as on a device.
 */
public final class RealTabShadows {
	private RealTabShadows() {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class TabChildActivities {
		@RealObject
		private LocalActivityManager mReal;
		/**
		 * Maps tab ids to the controllers of the started children; mCurrentId is the id last
		 * passed to startActivity.
		 */
		private final Map<String, ActivityController<? extends Activity>> mStarted =
				new HashMap<String, ActivityController<? extends Activity>>();
		private String mCurrentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> controller = mStarted.get(id);
			// Only the first start of an id builds an activity; returning to a tab reuses it, and
			// a new intent for that id is ignored.
			if (controller == null) {
				controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
				Activity parent = ReflectionHelpers.getField(mReal, "mParent");
				// The child's mParent is set to the manager's parent activity, so the child's
				// getParent returns the tab screen.
				ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
				mStarted.put(id, controller);
			}
			mCurrentId = id;
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Returns null until a tab has been started.
			return mCurrentId == null ? null : mStarted.get(mCurrentId).get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return mStarted.containsKey(id) ? mStarted.get(id).get() : null;
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// Each child is taken through pause, stop and destroy, and then the map is emptied, so
			// getActivity returns null for every id afterwards.
			for (ActivityController<? extends Activity> controller : mStarted.values()) {
				controller.pause().stop().destroy();
			}
			mStarted.clear();
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> activityClass(Intent intent) {
			try {
				return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				// A class that cannot be found surfaces from startActivity as an
				// IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
		}
	}
}
