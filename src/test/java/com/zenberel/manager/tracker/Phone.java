package com.zenberel.manager.tracker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zenberel.manager.tracker.Data.ConstantData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import fleetserver.FleetServer;

/** What the tests do as the phone and its user: start screens, wait, type and tap. */
public final class Phone {
    private Phone() {
    }

    /** The stand-in fleet server, started once; statics are cleared as in a new app process. */
    public static FleetServer newProcess() {
        if (ConstantData.dbAdapter != null) {
            ConstantData.dbAdapter.close();
        }
        ConstantData.dbAdapter = null;
        ConstantData.speedCar = 5000;
        try {
            return FleetServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the manifest's launcher activity by its MAIN/LAUNCHER intent. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that from asked for last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return start(intent);
    }

    /** Runs the main looper until condition holds (server answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in map of a fragment whose layout holds the map fragment. */
    public static GoogleMap map(Fragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        return map[0];
    }

    /** Every text shown below root, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root.getVisibility() == View.VISIBLE && root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the view below root that shows text, or its nearest ancestor that takes taps. */
    public static void tapText(View root, String text) {
        View view = find(root, shown -> shown instanceof TextView && ((TextView) shown).getText().toString().equals(text));
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view below root, root included, that matches. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Signs in with the data file's account from the launcher screen; returns MainActivity once
     * Monitor shows the account's six vehicles.
     */
    public static MainActivity signIn() {
        Activity login = launch();
        type(login, R.id.edt_login_username, "manager");
        type(login, R.id.edt_login_password, "fleet2026");
        tap(login, R.id.ll_login_signin);
        waitFor(login::isFinishing);
        MainActivity main = (MainActivity) next(login);
        waitFor(() -> map(main.getSupportFragmentManager().findFragmentById(R.id.fm_container)).getMarkers().size() == 6);
        return main;
    }
}
