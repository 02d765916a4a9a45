package com.selvania.mobileappkm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_History;
import com.selvania.mobileappkm.SNMP.SnmpKM;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PrinterStandIn;

/** What the device and the network supply in a test: Wi-Fi, a printer, time passing. */
public final class Host {

    public static final String SUPPORTED_MODEL = "1.3.6.1.4.1.18334.1.1.1.2.1.205.1.1";
    public static final String PRINTER_NAME = "Office Printer";

    private Host() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void wifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A printer on 127.0.0.1 answering the community "public". */
    public static PrinterStandIn printer(String model, int status, File jobs) {
        return new PrinterStandIn("127.0.0.1", "public", PRINTER_NAME, model, status, jobs);
    }

    /** A supported printer on 127.0.0.1 that reports itself idle. */
    public static PrinterStandIn idlePrinter(File jobs) {
        return printer(SUPPORTED_MODEL, SnmpKM.DEF_KM_PRINTERSTATUS_IDLE, jobs);
    }

    /** Puts a printer in the history, as Select printer saves one. */
    public static Model_Device addToHistory(String ip, String name, String status) {
        Model_Device dev = new Model_Device();
        dev.setIP(ip);
        dev.setDeviceName(name);
        dev.setStatus(status);
        dev.setDeviceSettingDefault();
        Model_History history = new Model_History(context());
        history.db_open();
        history.db_add(dev);
        history.db_close();
        return dev;
    }

    /** The printers in the history, newest first; null when there are none. */
    public static List<Model_Device> history() {
        Model_History history = new Model_History(context());
        history.db_open();
        List<Model_Device> list = history.db_getByType(1);
        history.db_close();
        return list;
    }

    /** Every text a view and its children show, a line each. */
    public static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Lays the list out on a 480 x 800 screen and returns the row at the position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether an image view shows the drawable resource (the resource cache shares its state). */
    public static boolean shows(View v, int drawable) {
        return ((ImageView) v).getDrawable().getConstantState() == v.getResources().getDrawable(drawable).getConstantState();
    }

    /** Waits until a shown dialog holds the words and returns it. */
    public static Dialog dialogWith(String words, long ms) {
        runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && text(d.getWindow().getDecorView()).contains(words);
        }, ms);
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idleFor(10);
    }

    /** Runs the main looper, with real time passing for worker threads, until cond holds. */
    public static void runUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets time pass on the main looper (a screen's postDelayed). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** A caller's handler that records the message codes it receives. */
    public static class Messages extends Handler {
        public final List<Integer> seen = new ArrayList<>();

        public Messages() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            seen.add(msg.what);
        }

        public int await(long timeoutMs) {
            runUntil(() -> !seen.isEmpty(), timeoutMs);
            return seen.get(0);
        }
    }
}
