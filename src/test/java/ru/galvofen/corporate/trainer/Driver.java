package ru.galvofen.corporate.trainer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Test support: the server stand-in for this JVM, waiting on the main looper, following started activities. */
public final class Driver {
    private static StubServer server;

    private Driver() {
    }

    /** A fresh stand-in (seed data) for each test, the app's hosts pointed at it (the app's one setting). */
    public static synchronized StubServer server() {
        dropLateAnswers();
        forgetStatics();
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(0);
        System.setProperty("trainer.server", server.baseUrl());
        return server;
    }

    /**
     * Statics that outlive a test's application: AppUtils' one dialog at a time (its window is gone with its
     * activity), and RequestManager's shared queue (a response still posted to the reset main looper would park
     * every later request with the same URL).
     */
    private static void forgetStatics() {
        try {
            java.lang.reflect.Field dialog = api.AppUtils.class.getDeclaredField("activeDialog");
            dialog.setAccessible(true);
            dialog.set(null, null);
            java.lang.reflect.Field queue = network.RequestManager.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            if (queue.get(null) != null) {
                ((com.android.volley.RequestQueue) queue.get(null)).stop();
            }
            queue.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until no Volley dispatcher holds or waits for a request (the answers to what was sent before are then
     * posted to the main looper), and cancels those posted answers: they come from the previous stand-in and would
     * otherwise run in this test (Volley drops a cancelled request's answer).
     */
    private static void dropLateAnswers() {
        try {
            long end = System.currentTimeMillis() + 15000;
            for (int idle = 0; idle < 2; idle = volleyBusy() ? 0 : idle + 1) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("requests still in flight");
                }
                Thread.sleep(50);
            }
            MessageQueue queue = Looper.getMainLooper().getQueue();
            Field head = MessageQueue.class.getDeclaredField("mMessages");
            Field next = Message.class.getDeclaredField("next");
            head.setAccessible(true);
            next.setAccessible(true);
            synchronized (queue) {
                for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                    Runnable delivery = m.getCallback();
                    if (delivery != null && delivery.getClass().getName().startsWith("com.android.volley.ExecutorDelivery$")) {
                        Field request = delivery.getClass().getDeclaredField("mRequest");
                        request.setAccessible(true);
                        ((Request<?>) request.get(delivery)).cancel();
                    }
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a live Volley dispatcher is at work or has requests queued. */
    private static boolean volleyBusy() throws IllegalAccessException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!(thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) || !thread.isAlive()) {
                continue;
            }
            if (thread.getState() != Thread.State.WAITING) {
                return true;
            }
            for (Field field : thread.getClass().getDeclaredFields()) {
                if (BlockingQueue.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    if (!((BlockingQueue<?>) field.get(thread)).isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts and creates it as the system would. */
    public static Activity next() {
        return nextController().get();
    }

    /** As next(), but gives the controller, e.g. to destroy the activity at the end of a test. */
    public static ActivityController<? extends Activity> nextController() {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(cls, started[0]).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews (buttons and inputs included), in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window at phone size into a PNG (needs native graphics mode). */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
