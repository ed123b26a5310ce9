/*
 * A Robolectric test with native graphics. It starts AppServer with port 0 and points the stored
 * baseUrl at the port the server reports. It then launches the activity named by the package's
 * launch intent, checks the action bar title and the three saved-item menu entries in order, and
 * draws the window into target/launch.png.
 */
package com.quanetix.android;

import static org.junit.Assert.assertEquals;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.AppServer;

/** Starts the app as Android does, with the stub server running, and saves the screen as target/launch.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launchIntentShowsSearchScreenWithSavedItemsMenu() throws Exception {
        AppServer server = new AppServer(0);
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URL is stored before the activity starts. The file
        // name must match the "user_props" that PropsLoader opens; mode 0 is MODE_PRIVATE.
        app.getSharedPreferences("user_props", 0).edit().putString("baseUrl", "http://localhost:" + server.getPort() + "/").commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launch intent instead of being named in the test, and
        // this cast is the unchecked one the annotation covers. setup takes the activity through
        // create, start and resume until it is visible.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();

        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertEquals(3, menu.size());
        // The titles are compared as literal English strings, so the test depends on the default
        // string resources.
        assertEquals("Favorites", menu.getItem(0).getTitle());
        assertEquals("Notes", menu.getItem(1).getTitle());
        assertEquals("Recent", menu.getItem(2).getTitle());

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException if the decor view has zero width or height.
        // NATIVE graphics mode is what lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(new File("target", "launch.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
