package com.mw2.recomp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import stubs.LocalWebServer;

/**
 * The start: Robolectric is the host. It boots the app from its manifest (application class, theme,
 * components), launches an activity and prints the screen's visible texts and buttons.
 * mvn -B test -Dtest=AppStart [-Dactivity=com.mw2.recomp.MainActivity] [-Dextras=key=value,...]
 * [-Dclick=view_id] [-Drecomp.serverRoot=stubs/server]
 * Extras: true/false become booleans, whole numbers ints, the rest strings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        String root = System.getProperty("recomp.serverRoot");
        if (root != null) {
            // A copy is served, so what the app posts does not land in the given folder.
            java.nio.file.Path from = new File(root).toPath(), copy = java.nio.file.Files.createTempDirectory("server");
            try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(from)) {
                for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) paths::iterator) {
                    java.nio.file.Path to = copy.resolve(from.relativize(p).toString());
                    if (java.nio.file.Files.isDirectory(p)) java.nio.file.Files.createDirectories(to);
                    else java.nio.file.Files.copy(p, to);
                }
            }
            LocalWebServer.start(copy.toFile(), 0);
            System.out.println("== server " + System.getProperty(LocalWebServer.SETTING) + " serving a copy of " + root);
        }

        // The host device: a Vulkan 1.3 GPU (Robolectric's package manager lists no features).
        android.content.pm.FeatureInfo vulkan = new android.content.pm.FeatureInfo();
        vulkan.name = android.content.pm.PackageManager.FEATURE_VULKAN_HARDWARE_VERSION;
        vulkan.version = (1 << 22) | (3 << 12);
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(vulkan);
        Class<? extends Activity> type = Class.forName(System.getProperty("activity", "com.mw2.recomp.MainActivity"))
                .asSubclass(Activity.class);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d{1,9}")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        print(activity);
        String click = System.getProperty("click");
        if (click != null) {
            int id = activity.getResources().getIdentifier(click, "id", activity.getPackageName());
            System.out.println("== click " + click);
            activity.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
            print(activity);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + " (application " + activity.getApplication().getClass().getName() + ")");
        walk(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            walk(dialog.getWindow().getDecorView(), "  ");
        }
        Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
        if (next != null) System.out.println("== started " + next + " extras " + next.getExtras());
    }

    private static void walk(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof CompoundButton ? "[switch " + (((CompoundButton) view).isChecked() ? "on" : "off") + "] "
                    : view instanceof Button ? "[button" + (view.isEnabled() ? "] " : ", disabled] ") : "";
            System.out.println(indent + kind + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i), indent);
        }
    }
}
