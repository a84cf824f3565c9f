/*
 * Checks that an AccessoryDisplayController destroyed after disconnect passes no further service
 * events to its callbacks. The test binds a real AccessoryDisplayService through Robolectric and
 * captures the CommandListener the controller hands to startClient. It records every callback name
 * through a dynamic Proxy, then fires onConnected on the captured listener after destroy.
 */
package com.selbetia.pos.ui.activity.accessorydisplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.services.AccessoryDisplayService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessoryDisplayControllerTest {

    /**
     * A register screen unbinds the display on pause; a device reset then destroys the same
     * controller, and the device events that follow must not reach its listener.
     */
    @Test
    public void destroyAfterDisconnectStopsDeviceEvents() {
        Application app = RuntimeEnvironment.getApplication();
        final AccessoryDisplayService service = Robolectric.setupService(AccessoryDisplayService.class);
        final List<AccessoryDisplayService.CommandListener> relays = new ArrayList<>();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AccessoryDisplayService.class),
                service.new ServiceBinder() {
                    @Override
                    public AccessoryDisplayService startClient(String mac, AccessoryDisplayService.CommandListener listener) {
                        relays.add(listener);
                        return service;
                    }
                });
        final List<String> events = new ArrayList<>();
        // The Proxy implements every callback by appending the method's name, so any event that
        // reaches the callbacks shows up in events.
        AccessoryDisplayController display = new AccessoryDisplayController(ConnectionType.Bluetooth.id, "01:23:45:67:89:0A",
                (AccessoryDisplayController.AccessoryDisplayCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{AccessoryDisplayController.AccessoryDisplayCallbacks.class},
                        (proxy, method, args) -> {
                            events.add(method.getName());
                            return null;
                        }));

        display.connect();
        // Idling delivers the bind, after which the only recorded event should be
        // onServiceConnected2.
        shadowOf(Looper.getMainLooper()).idle();
        display.disconnect();
        // As on a device, a connection that is no longer bound cannot be unbound again.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        display.destroy();
        relays.get(0).onConnected();

        // Only the connect event is recorded; the onConnected fired after destroy added nothing.
        assertEquals(Collections.singletonList("onServiceConnected2"), events);
    }
}
