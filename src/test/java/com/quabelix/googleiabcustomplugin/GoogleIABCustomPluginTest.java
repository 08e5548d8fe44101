/*
 * Runs the plug-in on Robolectric the way Unity calls it. setUp makes a StandInBillingService over
 * CATALOGUE answer the billing bind intent and sets a plain activity as Unity's current one. Each
 * test first calls init, which binds the service and idles the main looper so the setup answer
 * arrives. Messages sent to Unity are read back from the "Unity" log tag. Inventory answers come
 * from another thread, so awaitMessage polls for them. Purchases are walked step by step: pass
 * activity, then purchase screen, then its result handed back.
 */
package com.quabelix.googleiabcustomplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.android.vending.billing.StandInPurchaseScreen;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Drives the plug-in as Unity does, with the stand-in store as the device's billing service. */
@RunWith(RobolectricTestRunner.class)
public class GoogleIABCustomPluginTest {
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String CATALOGUE = "["
            + "{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price\":\"$0.99\",\"title\":\"100 Gems\",\"description\":\"A pouch\"},"
            + "{\"productId\":\"gems_500\",\"type\":\"inapp\",\"price\":\"$3.99\",\"title\":\"500 Gems\",\"description\":\"A chest\"},"
            + "{\"productId\":\"no_ads\",\"type\":\"inapp\",\"price\":\"$1.99\",\"title\":\"No Ads\",\"description\":\"Quiet\"}]";
    /**
     * Expected encoding of one SKU details entry: productId, type, price, title and description
     * joined by "[|||]". In inventory messages, "[|||||]" separates the purchase part from the
     * details part, and "[||||]" separates details entries.
     */
    private static final String GEMS_100 = "gems_100[|||]inapp[|||]$0.99[|||]100 Gems[|||]A pouch";
    private static final String GEMS_500 = "gems_500[|||]inapp[|||]$3.99[|||]500 Gems[|||]A chest";
    /**
     * One key pair for all tests: init hands the plug-in the public half, and payWith gives the
     * purchase screen the private half to sign with.
     */
    private static final KeyPair KEYS = newKeyPair();

    private Application app;
    private Activity unity;
    private GoogleIABCustomPlugin plugin;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND_ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "StandInBillingService"),
                new StandInBillingService(app, CATALOGUE));
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
        plugin = GoogleIABCustomPlugin.instance();
    }

    @After
    public void stopPaying() {
        // Resets the screen to unpaid, which ends a purchase as cancelled, so one test's signing
        // key doesn't reach the next.
        StandInPurchaseScreen.payWith(null);
    }

    @Test
    public void setUpTellsUnityWhetherBillingIsSupported() {
        init();
        // Success carries an empty text after the message name.
        assertEquals("BillingSupported ", lastMessage());

        // After this, bindService finds nothing, so setup fails at once with code 3.
        shadowOf(app).declareActionUnbindable(BIND_ACTION);
        init();
        assertTrue(lastMessage(), lastMessage().startsWith("BillingNotSupported 3|"));

        // Without a billing service the other jobs fail instead of crashing.
        plugin.queryInventory(null);
        String inventory = awaitMessage();
        assertTrue(inventory, inventory.startsWith("QueryInventoryFailed 3|"));
        Activity pass = startPassActivity("gems_100", "");
        assertTrue(lastMessage(), lastMessage().startsWith("PurchaseFailed 3|"));
        assertTrue(pass.isFinishing());
    }

    @Test
    public void inventoryListsTheAskedProductsOfTheCatalogue() {
        init();
        // not_sold isn't in CATALOGUE and is absent from the answer; the other two keep the order
        // asked.
        plugin.queryInventory(new String[] {"gems_100", "gems_500", "not_sold"});
        assertEquals("QueryInventorySucceeded [|||||]" + GEMS_100 + "[||||]" + GEMS_500, awaitMessage());
    }

    @Test
    public void paidPurchaseReachesUnityAndTheInventory() throws Exception {
        init();
        StandInPurchaseScreen.payWith(KEYS.getPrivate());
        Activity pass = purchase("gems_500", "level-7");
        assertTrue(pass.isFinishing());
        String purchase = lastMessage().substring("PurchaseSucceeded ".length());
        // The pattern is the literal "[|||]"; the fields checked are item type, order id, package,
        // SKU, time, state, payload and token, and the ninth isn't checked.
        String[] fields = purchase.split("\\[\\|\\|\\|\\]");
        assertEquals(9, fields.length);
        assertEquals("inapp", fields[0]);
        assertTrue(fields[1].length() > 0);
        assertEquals(app.getPackageName(), fields[2]);
        assertEquals("gems_500", fields[3]);
        assertTrue(Long.parseLong(fields[4]) > 0);
        assertEquals("0", fields[5]);
        assertEquals("level-7", fields[6]);
        assertTrue(fields[7].length() > 0);

        // A null array asks for no more SKUs than the owned one.
        plugin.queryInventory(null);
        // The owned purchase comes first, and its SKU's details are asked for even though no SKU
        // array was given.
        assertEquals("QueryInventorySucceeded " + purchase + "[|||||]" + GEMS_500, awaitMessage());
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsRefusedAndNotOwned() {
        init();
        // A fresh key pair that the plug-in doesn't know, so verify fails and the purchase reports
        // -3.
        StandInPurchaseScreen.payWith(newKeyPair().getPrivate());
        purchase("gems_500", "");
        assertTrue(lastMessage(), lastMessage().startsWith("PurchaseFailed -3|"));

        // The helper leaves out purchases whose signature fails, so the store's record of gems_500
        // doesn't show up.
        plugin.queryInventory(new String[] {"gems_100"});
        assertEquals("QueryInventorySucceeded [|||||]" + GEMS_100, awaitMessage());
    }

    @Test
    public void unpaidPurchaseFailsAsCancelledByTheUser() {
        init();
        Activity pass = purchase("no_ads", "payload");
        assertTrue(lastMessage(), lastMessage().startsWith("PurchaseFailed 1|"));
        assertTrue(pass.isFinishing());
    }

    @Test
    public void passActivityComingBackDoesNotStartASecondPurchase() {
        init();
        plugin.purchaseProduct("no_ads", "");
        ActivityController<GoogleIABPassActivity> pass = Robolectric.buildActivity(GoogleIABPassActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup();
        ShadowActivity.IntentForResult buy = shadowOf(pass.get()).getNextStartedActivityForResult();
        assertNotNull(buy);
        pass.pause().stop().restart().resume();
        // Next is the pass activity itself, not a second purchase screen.
        assertEquals(GoogleIABPassActivity.class.getName(),
                shadowOf(pass.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Nor when it is recreated on rotation; the recreated one takes the purchase's result.
        Configuration landscape = new Configuration(pass.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity, so pass.get() is the new instance from here
        // on; null means it started nothing.
        pass.pause().stop().configurationChange(landscape);
        assertNull(shadowOf(pass.get()).getNextStartedActivityForResult());
        shadowOf(pass.get()).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
        assertTrue(lastMessage(), lastMessage().startsWith("PurchaseFailed 1|"));
        assertTrue(pass.get().isFinishing());
    }

    @Test
    public void purchaseOfAnUnknownSkuFailsAndThePassActivityFinishesAtOnce() {
        init();
        Activity pass = startPassActivity("not_sold", "payload");
        assertTrue(lastMessage(), lastMessage().startsWith("PurchaseFailed 4|"));
        assertTrue(pass.isFinishing());
        // Nothing was started after the pass activity: no purchase screen.
        assertEquals(GoogleIABPassActivity.class.getName(),
                shadowOf(pass).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void purchaseResultsThatAreNotAPurchaseFail() {
        init();
        Activity pass = startPassActivity("gems_100", "");
        // Only the setup message so far: a result with the wrong request code neither reports nor
        // ends the waiting flow.
        assertFalse(plugin.handleActivityResult(GoogleIABCustomPlugin.RC_REQUEST + 1, Activity.RESULT_OK, null));
        assertEquals(1, messages().size());

        // The result above cleared the listener, so a new flow is started below before the next
        // result can match.
        plugin.handleActivityResult(GoogleIABCustomPlugin.RC_REQUEST, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 6));
        assertTrue(lastMessage(), lastMessage().startsWith("PurchaseFailed 6|"));

        plugin.startPurchaseFlow(pass, "gems_100", "");
        // An empty Intent has no RESPONSE_CODE, which counts as OK, and no purchase data, so the
        // result is -2.
        plugin.handleActivityResult(GoogleIABCustomPlugin.RC_REQUEST, Activity.RESULT_OK, new Intent());
        assertTrue(lastMessage(), lastMessage().startsWith("PurchaseFailed -2|"));
    }

    @Test
    public void helperLogsOnlyWhileLoggingIsEnabled() {
        init();
        plugin.queryInventory(new String[] {"gems_100"});
        awaitMessage();
        // Logging is off until enableLogging(true), so the helper has written nothing yet.
        assertTrue(ShadowLog.getLogsForTag("IabHelper").isEmpty());

        plugin.enableLogging(true);
        purchase("gems_100", "");
        assertFalse(ShadowLog.getLogsForTag("IabHelper").isEmpty());
    }

    private void init() {
        // X.509 encoding in standard Base64, which the helper decodes back into an RSA public key.
        plugin.init(Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()));
        // The service connection arrives through the main looper; idling delivers it so setup has
        // answered before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays Android's part: starts the pass activity that Unity's activity asked for. */
    private Activity startPassActivity(String sku, String payload) {
        plugin.purchaseProduct(sku, payload);
        // Takes the intent that Unity's activity started and builds the pass activity from it.
        return Robolectric.buildActivity(GoogleIABPassActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup().get();
    }

    /** Also opens the purchase screen and hands its answer back to the pass activity. */
    private Activity purchase(String sku, String payload) {
        Activity pass = startPassActivity(sku, payload);
        ShadowActivity.IntentForResult buy = shadowOf(pass).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(StandInPurchaseScreen.class, buy.intent).setup().get();
        shadowOf(pass).receiveResult(buy.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return pass;
    }

    private static List<String> messages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Strips the plug-in's prefix, so comparisons start at the message name.
            messages.add(item.msg.substring("GoogleIABCustomAndroid ".length()));
        }
        return messages;
    }

    private static String lastMessage() {
        List<String> messages = messages();
        // Throws when Unity has received nothing yet.
        return messages.get(messages.size() - 1);
    }

    /** Waits for the inventory thread's answer to reach Unity through the main looper. */
    private static String awaitMessage() {
        int before = messages().size();
        // Polls about five seconds at most. If nothing new arrives, the older last message is
        // returned and the caller's assertion fails.
        for (int i = 0; i < 500 && messages().size() == before; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return lastMessage();
    }

    /**
     * RSA key pair; errors turn into AssertionError so static and test code can call it without a
     * throws clause.
     */
    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
