/*
 * Starts MainActivity on a Robolectric device with two launchable apps installed, then prints the
 * texts found in its item list and its colour grid instead of asserting on them. The addApp calls
 * must come before the activity is built, so that the package manager already reports both apps
 * when the activity queries it. texts walks a view tree depth-first to collect what each row or
 * swatch shows.
 */
package bitpit.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Starts MainActivity under Robolectric, as a device would, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartMain {
    @Test
    public void start() {
        addApp("org.example.clock", "Clock");
        addApp("org.example.notes", "notes");
        // setup() drives the activity through create, start and resume and makes it visible, so
        // both views exist when they are looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Items: " + texts(activity.findViewById(R.id.item_list)));
        List<String> swatches = texts(activity.findViewById(R.id.color_grid));
        System.out.println(swatches.size() + " colour swatches: " + swatches);
    }

    /** Installs a launchable app on the Robolectric device. */
    public static void addApp(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // The label is set on the returned info, which is then registered again through
        // addOrUpdateActivity so that the package manager reports it with that label.
        ActivityInfo activity = packages.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        packages.addOrUpdateActivity(activity);
        // A MAIN action with the LAUNCHER category makes the activity match a launcher-style
        // intent query.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** The texts of the rows of a list, or the descriptions of the swatches of a grid. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // The checks run in this order, so a TextView's text wins over its description. A view
        // with a description counts as one entry and its children are skipped; a grid of three
        // described swatches gives three entries.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null) {
            texts.add(view.getContentDescription().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
