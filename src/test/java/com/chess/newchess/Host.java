package com.chess.newchess;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the host does for the app under Robolectric: a signing certificate (a device always has
 * one) and running the main looper while background threads (HTTP, AsyncTask) finish.
 */
public final class Host {
    private Host() {
    }

    public static void sign(Context context) {
        // Robolectric's package info has no signatures, so one is set before a screen starts.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
    }

    /** Runs the main looper, letting real time pass for background threads, until done or 10 s. */
    public static boolean waitFor(BooleanSupplier done) {
        // 500 rounds with a 20 ms sleep make the 10 s limit. The sleep is real time, which
        // background threads need; idle() alone only drains posted work.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // the looper's machinery may interrupt the test thread: keep waiting
            }
        }
        // False on timeout; callers assert on it, so a hang fails the test instead of stalling it.
        return false;
    }

    /** Lets background work land (100 ms of real time), then advances the looper's clock. */
    public static void idleFor(long millis) {
        // An array so the lambda can count. It is done on the fifth check, after four 20 ms
        // sleeps.
        int[] ticks = {0};
        waitFor(() -> ++ticks[0] >= 5);
        // The clock moves only after the background work lands, so delayed posts that work makes
        // also fall within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sets a static field, for the SDK's singletons and once-per-process flags. */
    public static void setStatic(Class<?> cls, String field, Object value) {
        setField(cls, null, field, value);
    }

    /** Sets a field of an object of cls, as a new process would have it. */
    public static void setField(Class<?> cls, Object target, String field, Object value) {
        try {
            // getDeclaredField sees only fields declared on cls itself, not inherited ones.
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test at once.
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so none of its texts count.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
