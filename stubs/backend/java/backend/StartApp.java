// The start command (README, "Run"): stands for a device's launcher. It starts the backend replacement, opens the
// app's launcher activity under Robolectric with the real AppController pointed at it, and prints what the first
// screen shows and the replacement's log. Not a test: surefire runs it only when asked (-Dtest=StartApp).
package backend;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralenia.panikbutton.JobTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class StartApp extends JobTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        String name = found.get(0).activityInfo.name;
        launch.setClassName(found.get(0).activityInfo.packageName, name);
        Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        waitForStartUp();
        int[] seen = {-1};
        long[] since = {0};
        waitFor("the replacement to fall silent", () -> {
            if (backend.log.size() != seen[0]) { seen[0] = backend.log.size(); since[0] = System.currentTimeMillis(); }
            return System.currentTimeMillis() - since[0] > 1500;
        });
        StringBuilder out = new StringBuilder("\n=== first screen: " + name + " (title \"" + a.getTitle() + "\") ===\n");
        print(a.getWindow().getDecorView(), 0, out);
        Intent next = nextStarted(a);
        if (next != null) out.append("=== it then opened: ").append(next.getComponent().getClassName()).append(" ===\n");
        out.append("=== backend replacement log ===\n");
        synchronized (backend.log) { for (String l : backend.log) out.append("  ").append(l).append('\n'); }
        System.out.println(out);
    }

    /** Shown views with words (texts, buttons) and clickable views, indented by depth, with their ids. */
    static void print(View v, int depth, StringBuilder out) {
        if (!v.isShown()) return;
        boolean words = v instanceof TextView && ((TextView) v).getText().length() > 0;
        if (words || v.isClickable()) {
            out.append("  ".repeat(depth + 1)).append(v.getClass().getSimpleName());
            if (v.getId() != View.NO_ID)
                try { out.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception unnamed) { out.append(" #").append(v.getId()); }
            if (words) out.append(": \"").append(((TextView) v).getText()).append('"');
            else out.append(" (clickable, no words of its own)");
            out.append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), depth + (words || v.isClickable() ? 1 : 0), out);
    }
}
