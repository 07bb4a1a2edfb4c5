/*
 * Control runs in one straight line: show builds the launcher activity and settles, then each step
 * acts on a view of the current activity, settles again and may swap in the activity that step
 * started. The screen is captured only after the last step. settle is the only place where time
 * passes, so results that arrive later than its wait are not in the picture. The activity variable
 * is the one piece of state carried from step to step.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenberel.manager.tracker.PhoneRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import fleetserver.FleetServer;

/**
 * The phone's part (README): starts the stand-in fleet server and the manifest's launcher
 * activity by its MAIN/LAUNCHER intent, plays the user's steps (-Dsteps=id=text,id,...: type a
 * text into a view, or tap it), then writes the screen to target/screen.png and prints its texts.
 */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        FleetServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // With no property the default "" splits into one empty string, which the isEmpty check
        // skips, as it also skips the empty middle piece of "a,,b". A text cannot hold a comma,
        // because commas separate steps.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (!step.isEmpty()) {
                // The limit of 2 keeps any later "=" inside the text: "name=a=b" gives id name and
                // text "a=b". A step without "=" gives one element and means a tap.
                String[] idAndText = step.split("=", 2);
                // The id is looked up by its resource name in the app's package, so steps use the
                // names from the layouts, not numbers.
                View view = activity.findViewById(context.getResources().getIdentifier(idAndText[0], "id", context.getPackageName()));
                if (idAndText.length == 2) {
                    ((TextView) view).setText(idAndText[1]);
                } else {
                    view.performClick();
                }
                // Settling before checking for a started activity also catches a screen that opens
                // only after a server answer.
                settle();
                // Only the app's own screens are followed; the system's permission screen is not.
                Intent next = shadowOf(activity).getNextStartedActivity();
                // show cannot turn an intent with no component into a class, so in that case the
                // current activity stays.
                activity = next == null || next.getComponent() == null ? activity : show(next);
            }
        }
        View screen = activity.getWindow().getDecorView();
        // createBitmap needs a width and height above zero, which the decor view has only after
        // setup has laid it out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " written to target/screen.png; its texts:");
        printTexts(screen);
        System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static Activity show(Intent intent) throws Exception {
        // The class named by the intent's component must be an Activity; otherwise asSubclass
        // throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and becoming visible, so its
        // views are laid out before the first step.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the app run for three seconds, so that the server's answers arrive and are shown. */
    private static void settle() throws InterruptedException {
        // Each round first runs everything queued on the main looper, then sleeps so other threads
        // can post their results for the next round.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // Both INVISIBLE and GONE stop the walk here, so no child of a hidden group is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint instead, and a field with neither prints nothing.
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, depth first, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
