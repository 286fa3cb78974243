package online.ixdenex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start: the launcher activity from the manifest, as a fresh install opens it. */
@RunWith(RobolectricTestRunner.class)

public class AppStartTest {

    @Test
    public void launcherShowsCountries() throws Exception {
        TestApp.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(launcher, launch).setup()) {
            RecyclerView list = c.get().findViewById(R.id.contrylist);
            TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            TestApp.idle(500);
            TestApp.screenshot(c.get(), "launcher");
            assertEquals(2, list.getAdapter().getItemCount());
        }
    }
}
