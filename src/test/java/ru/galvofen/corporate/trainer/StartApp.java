package ru.galvofen.corporate.trainer;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.galvofen.corporate.trainer.activities.SplashScreenActivity;

/**
 * The README's start command (mvn -B -q test -Pstart): the server stand-in, then the launcher activity with App
 * under Robolectric, as the host starts it. Prints the screen it reached and its texts, writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("server stand-in at " + Driver.server().baseUrl());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Activity screen = Driver.next();
        System.out.println("launcher " + splash.getClass().getSimpleName() + " -> screen reached: "
                + screen.getClass().getName());
        File png = new File("target/screen.png");
        Driver.screenshot(screen, png);
        for (String text : Driver.texts(screen.getWindow().getDecorView())) {
            System.out.println("  text: " + text);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
