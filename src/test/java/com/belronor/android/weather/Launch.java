package com.belronor.android.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.RxPermissionUtils;
import com.belronor.android.weather.ui.WSIMasterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.util.Map;

import stubserver.LocationServer;
import stubserver.ProductServer;
import stubserver.WeatherServer;

/**
 * The app's start: the stand-in services on this machine, the launcher activity as Android starts
 * it, then the destination named by -Ddestination=..., if any. Prints the texts on screen and
 * writes the window to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void pointAt(String service, String address) {
        RuntimeEnvironment.getApplication().getSharedPreferences("services", Context.MODE_PRIVATE).edit()
                .putString(service, address).commit();
    }

    /**
     * Runs the stand-in weather service on the clock given and points the app's setting at it.
     */
    static WeatherServer startWeatherService(Clock clock) throws Exception {
        WeatherServer weather = new WeatherServer(Paths.get("stubs/server/weather/places.txt"), clock);
        weather.start();
        pointAt("weather", weather.getUrl());
        return weather;
    }

    /**
     * Runs the stand-in location search service and points the app's setting at it.
     */
    static LocationServer startLocationService() throws Exception {
        LocationServer locations = new LocationServer(Paths.get("stubs/server/weather/places.txt"));
        locations.start();
        pointAt("locations", locations.getUrl());
        return locations;
    }

    /**
     * Runs the stand-in product service on the clock given and points the app's setting at it.
     */
    static ProductServer startProductService(Clock clock) throws Exception {
        ProductServer products = new ProductServer(Paths.get("stubs/server/data"), clock);
        products.start();
        pointAt("products", products.getUrl());
        return products;
    }

    /**
     * Lets the main thread run for a while, so that what the services answer arrives.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Runs the main looper for half a second drawing the window's frames, as a device does, so that
     * what moves frame by frame, such as the drawer, gets where it goes.
     */
    static void drawFrames(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /**
     * The settings file as the app read it, to change before the settings of the classes given are
     * made anew from it.
     */
    static JSONObject settingsFile(Class<?>... remade) throws ReflectiveOperationException {
        WSIAppSettingsManager manager = WSIApp.from(RuntimeEnvironment.getApplication()).getSettingsManager();
        Field made = WSIAppSettingsManager.class.getDeclaredField("mSettings");
        made.setAccessible(true);
        for (Class<?> settings : remade) {
            ((Map<?, ?>) made.get(manager)).remove(settings);
        }
        Field file = WSIAppSettingsManager.class.getDeclaredField("mFile");
        file.setAccessible(true);
        return (JSONObject) file.get(manager);
    }

    /**
     * The app may know the device's location, and the device is at the place.
     */
    static void placeDevice(Activity activity, double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RxPermissionUtils.LOCATION_PERMISSIONS);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) activity.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The drawer's row at the position, scrolled to. */
    static View drawerRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void launch() throws Exception {
        startWeatherService(Clock.systemUTC());
        startProductService(Clock.systemUTC());
        startLocationService();
        WSIMasterActivity activity = Robolectric.buildActivity(WSIMasterActivity.class).setup().get();
        String destination = System.getProperty("destination", "");
        if (!destination.isEmpty()) {
            activity.getNavigator().navigateTo(DestinationEndPoint.valueOf(destination), null,
                    Navigator.NavigationAction.CLICK_VIA_MENU);
        }
        settle();
        String shown = activity.getNavigator().getCurrentDestination().name();
        View window = activity.getWindow().getDecorView();
        System.out.println("Showing " + shown + ":");
        printTexts(window);

        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File file = new File("target/screens/" + shown + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
