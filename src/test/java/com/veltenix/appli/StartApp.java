package com.veltenix.appli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import stubs.rest.RestServer;

/**
 * The app's start here, Robolectric being its host: starts the REST stand-in, launches the
 * manifest's launcher activity as the launcher would, follows the screens it starts and writes a
 * picture of each to target/screens. Run: mvn test -Dtest=StartApp (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 8089 is fixed here because this run leaves the manifest's root URL as it is, unlike
        // TestHost, which takes a free port and rewrites it.
        RestServer server = RestServer.start(8089, "stubs/rest-seed.json");
        try {
            // The person using the app grants what it asks for.
            String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // With every permission held up front, no permission request should start the system's
            // screen, which would otherwise be picked up as the next screen to follow.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // resolveActivity finds this package's MAIN/LAUNCHER activity; if none is declared,
            // info is null and the next line throws.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            // An explicit component is required: the loop loads the activity class from
            // getComponent().getClassName().
            Intent intent = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            File folder = new File("target/screens");
            folder.mkdirs();
            // The walk stops when a screen started nothing (null) or started an intent without a
            // component, such as an implicit link, and after five screens in any case, so screens
            // that start each other in a circle still end.
            for (int screen = 1; intent != null && intent.getComponent() != null && screen <= 5; screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                for (int i = 0; i < 50; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    Thread.sleep(20);
                }
                String name = activity.getClass().getSimpleName();
                System.out.println("On screen: " + name);
                View root = activity.getWindow().getDecorView();
                // Math.max(..., 1) keeps createBitmap from getting a zero size when the window was
                // never laid out; such a screen is saved as a 1×1 image.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The order number comes first, e.g. "1-SplashScreenActivity.png", so the files
                // sort in visit order.
                try (FileOutputStream out = new FileOutputStream(new File(folder, screen + "-" + name + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // Only the first started intent is followed; anything else the activity started is
                // ignored.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }
}
