package com.dalralix.zombiesrun2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.FeatureInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingStandIn;
import com.dalralix.server.ContentServer;
import com.dalralix.server.ZombieLinkServer;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.game.MissionRunService;
import com.dalralix.zombiesrun2.utils.social.SocialShareHelper;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkService;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part: what Android and the network do for the app and Robolectric does not. It starts
 * the stand-in servers, creates the app's own services and answers binds to them and to the billing
 * stand-in, launches the main activity with an optional app link, and lets the main looper and the
 * app's background tasks run.
 */
public final class AppHost {

    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final File CONTENT = new File("src/test/resources/content");

    public static ContentServer contentServer;
    public static ZombieLinkServer zombieLinkServer;
    public static MissionRunService missionRunService;
    private static ServiceController<MissionRunService> runService;
    public static ServiceController<ZombieLinkService> zombieLink;
    public static ActivityController<ZombiesRunMainActivity> controller;
    private static boolean zombieLinkCreated;

    private AppHost() {
    }

    /** Starts the stand-in content and ZombieLink servers, the content server serving the given folder. */
    public static void startServers(File content) throws java.io.IOException {
        contentServer = ContentServer.start(content);
        zombieLinkServer = ZombieLinkServer.start();
    }

    public static void stopServers() {
        if (contentServer != null) {
            contentServer.stop();
        }
        if (zombieLinkServer != null) {
            zombieLinkServer.stop();
        }
        contentServer = null;
        zombieLinkServer = null;
    }

    /**
     * Each test of a class that holds this rule runs as a new process of the app, with the stand-in servers
     * serving src/test/resources/content and the services registered, the billing stand-in unpaid unless
     * another is given.
     */
    public static class Process extends ExternalResource {
        private final IInAppBillingService.Stub billing;

        public Process() {
            this(new InAppBillingStandIn());
        }

        public Process(IInAppBillingService.Stub billing) {
            this.billing = billing;
        }

        @Override
        protected void before() throws Throwable {
            forgetStatics();
            startServers(CONTENT);
            registerServices(billing);
        }

        @Override
        protected void after() {
            stopServers();
        }

        /**
         * What an earlier process of the app left in statics (its database helper, missions with its folders, its
         * activity) is not this process's.
         */
        private static void forgetStatics() throws ReflectiveOperationException {
            OpenHelperManager.setHelper(null);
            clear(MissionProvider.INSTANCE, MissionProvider.class, "missions");
            clear(null, SocialShareHelper.class, "sNetworks");
        }

        private static void clear(Object owner, Class<?> type, String field) throws ReflectiveOperationException {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(owner, null);
        }
    }

    /** Registers the services the app binds, with the billing service given (the stand-in, unpaid). */
    public static void registerServices(IInAppBillingService.Stub billing) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        zombieLinkCreated = false;

        // As on Android, a bind after the run service's last client has unbound gets a newly created service.
        // The client connecting is the connection bound last.
        Intent run = new Intent(app, MissionRunService.class);
        createRunService(run);
        Set<ServiceConnection> clients = new HashSet<>();
        shadow.setComponentNameAndServiceForBindServiceForIntent(run, new ComponentName(app, MissionRunService.class),
                missionRunService.new MissionRunServiceBinder() {
                    @Override
                    public MissionRunService getService() {
                        List<ServiceConnection> bound = shadow.getBoundServiceConnections();
                        boolean hadClients = !clients.isEmpty();
                        clients.retainAll(bound);
                        if (hadClients && clients.isEmpty()) {
                            runService.destroy();
                            createRunService(run);
                        }
                        clients.add(bound.get(bound.size() - 1));
                        return missionRunService;
                    }
                });

        // created in launch, when the activity first binds it
        Intent link = new Intent(app, ZombieLinkService.class);
        zombieLink = Robolectric.buildService(ZombieLinkService.class, link);
        shadow.setComponentNameAndServiceForBindServiceForIntent(link,
                new ComponentName(app, ZombieLinkService.class), zombieLink.get().onBind(link));

        Intent bind = new Intent(BILLING_BIND).setPackage("com.android.vending");
        shadow.setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", billing.getClass().getName()), (IBinder) billing);

        // the device's OpenGL ES version, which the map screens check
        FeatureInfo gles = new FeatureInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(gles);
    }

    private static void createRunService(Intent run) {
        runService = Robolectric.buildService(MissionRunService.class, run).create();
        missionRunService = runService.get();
        missionRunService.onBind(run);
    }

    /** Installs a mission's script and asset pack of the content folder where the app keeps downloaded missions. */
    public static void install(String code) throws java.io.IOException {
        Application app = RuntimeEnvironment.getApplication();
        File packs = new File(app.getExternalFilesDir(null), "assetpacks");
        File web = new File(app.getFilesDir(), "web");
        packs.mkdirs();
        web.mkdirs();
        Files.copy(new File(CONTENT, "missions/" + code + ".zip").toPath(), new File(packs, code + ".zip").toPath());
        Files.copy(new File(CONTENT, "missions/" + code + ".json").toPath(), new File(web, code + ".json").toPath());
    }

    /** Launches the main activity, with an app link such as zombiesrun://store when one is given, and waits for startup. */
    public static ZombiesRunMainActivity launch(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZombiesRunMainActivity.class);
        controller = Robolectric.buildActivity(ZombiesRunMainActivity.class, intent).setup();
        final ZombiesRunMainActivity activity = controller.get();

        // Android creates ZombieLinkService when the activity first binds it, as startup completes
        // (in the same task that hands over the activity report), before the connection is delivered.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (activity.getActivityReport() == null) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                pause(end);
            }
        }
        if (!zombieLinkCreated) {
            zombieLink.create();
            zombieLinkCreated = true;
        }

        waitFor(() -> activity.getCurrentScreenID() == ZombiesRunMainActivity.screenID.OVERVIEW);
        if (uri != null) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            idle();
        }
        return activity;
    }

    /** Runs the main looper until nothing is left to run now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, giving background tasks time, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            pause(end);
            idle();
        }
    }

    /** The texts a view shows, in order, its hidden children left out. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** Moves the clocks on, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private static void pause(long end) {
        if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting");
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app installed afresh and started in a new process: the activity is destroyed, the app's databases,
     * shared preferences and files are deleted, what a process keeps in statics is cleared and the services
     * are registered again (the billing stand-in unpaid); the stand-in servers keep running with their accounts.
     */
    public static void reinstall() throws Exception {
        controller.pause().stop().destroy();
        Application app = RuntimeEnvironment.getApplication();
        for (String database : app.databaseList()) {
            app.deleteDatabase(database);
        }
        for (String preferences : new File(app.getDataDir(), "shared_prefs").list()) {
            app.deleteSharedPreferences(preferences.replace(".xml", ""));
        }
        for (File files : new File[] {app.getFilesDir(), app.getExternalFilesDir(null)}) {
            try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(files.toPath())) {
                paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Process.forgetStatics();
        registerServices(new InAppBillingStandIn());
    }
}
