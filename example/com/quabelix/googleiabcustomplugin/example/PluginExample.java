package com.quabelix.googleiabcustomplugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.android.vending.billing.StandInPurchaseScreen;
import com.quabelix.googleiabcustomplugin.GoogleIABCustomPlugin;
import com.quabelix.googleiabcustomplugin.GoogleIABPassActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs the plug-in on Robolectric as Unity would, with the stand-in store as the device's billing
 * service, and prints each message that Unity receives. Its input comes as system properties:
 * catalogue (a JSON file), key, skus (comma-separated), sku and payload. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void run() throws Exception {
        // The device: the stand-in store answers the billing service's bind intent.
        Application app = RuntimeEnvironment.getApplication();
        String catalogue = new String(Files.readAllBytes(Paths.get(System.getProperty("catalogue"))),
                StandardCharsets.UTF_8);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", StandInBillingService.class.getName()),
                new StandInBillingService(app, catalogue));

        // Unity: its activity, then the calls its C# side makes.
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
        GoogleIABCustomPlugin plugin = GoogleIABCustomPlugin.instance();
        plugin.init(System.getProperty("key"));
        shadowOf(Looper.getMainLooper()).idle();
        plugin.enableLogging(true);

        String skus = System.getProperty("skus", "");
        plugin.queryInventory(skus.isEmpty() ? null : skus.split(","));
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Unity").size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        plugin.purchaseProduct(System.getProperty("sku"), System.getProperty("payload"));
        // Android: start the pass activity, open the purchase screen that it started for result,
        // and hand the screen's answer back to it.
        Activity pass = Robolectric.buildActivity(GoogleIABPassActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup().get();
        if (!pass.isFinishing()) {
            ShadowActivity.IntentForResult buy = shadowOf(pass).getNextStartedActivityForResult();
            Activity screen = Robolectric.buildActivity(StandInPurchaseScreen.class, buy.intent).setup().get();
            shadowOf(pass).receiveResult(buy.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }

        for (ShadowLog.LogItem message : ShadowLog.getLogsForTag("Unity")) {
            System.out.println(message.msg);
        }
    }
}
