/*
 * Discovers supported printers on the local Wi-Fi network and builds a Model_Device for each.
 * sendProbe is the entry point: sendBraodcast checks Wi-Fi and picks a broadcast address from the
 * non-loopback interfaces. It then sends two broadcast GETs of the device-identifier OID through
 * fresh SnmpUtil instances, sleeping 3 and then 5 seconds; only the IPs that answered the second
 * broadcast are kept. Each of those IPs is queried directly for its identifier, name and status,
 * and only identifiers in the supported list become devices. The probe blocks the calling thread,
 * and getProbeResult reads the list the last sendProbe built.
 */
package com.selvania.mobileappkm.SNMP;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selvania.mobileappkm.Model.Model_Device;
import com.selvania.mobileappkm.Model.Model_GlobalVariable;

import java.io.IOException;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class Snmp_Main {

    private final String ACTIVITY_TAG = this.getClass().getSimpleName();

    /**
     * Codes returned by sendProbe; the shown paths produce 0, 3, 4 and 6.
     */
    public static final int DEF_SNMP_ERR_NOERROR = 0;
    public static final int DEF_SNMP_ERR_PROBE_CANCEL = 1;
    public static final int DEF_SNMP_ERR_NO_WIFIMANAGER = 2;
    public static final int DEF_SNMP_ERR_NO_INTERNET = 3;
    public static final int DEF_SNMP_ERR_PROBE_FAIL = 4;
    public static final int DEF_SNMP_ERR_SNMP_FAIL = 5;
    public static final int DEF_SNMP_ERR_PROBE_NO_RESULT = 6;

    /**
     * Milliseconds slept after the first broadcast, before its session is closed.
     */
    public static final int DEF_SNMP_BROADCAST_WAKEUP = 3000;
    /**
     * Milliseconds slept after the second broadcast, while its replies are collected.
     */
    public static final int DEF_SNMP_BROADCAST_DURATION = 5000;

    private Context mContext;
    private int snmp_error;
    /**
     * Responder IPs from the second broadcast, shared by reference with that broadcast's SnmpUtil.
     */
    private List<String> mProbeResult;
    private List<Model_Device> mDeviceList;
    private List<String> support_device_list;

    /**
     * Only the four identifiers added here count as supported; a device must report one of them
     * exactly.
     */
    public Snmp_Main(Context cx){
        mContext = cx;
        snmp_error = DEF_SNMP_ERR_NOERROR;
        mProbeResult = null;

        support_device_list = new ArrayList<>();
        support_device_list.add(SnmpKM.DEF_SUPPORT_DEVICE_KM_225I);
        support_device_list.add(SnmpKM.DEF_SUPPORT_DEVICE_KM_205I);
        support_device_list.add(SnmpKM.DEF_SUPPORT_DEVICE_GW_22BW5I);
        support_device_list.add(SnmpKM.DEF_SUPPORT_DEVICE_GW_20BW5I);
    }

    /**
     * Linear exact-match search; a null identifier matches nothing because equals(null) is false.
     */
    public boolean check_valid_device(String device_id){

        for (int i = 0; i < support_device_list.size(); i++){

            if (support_device_list.get(i).equals(device_id)){
                return true;
            }
        }
        return false;
    }
    /**
     * Clears the previous result, runs the broadcast probe and logs according to the returned
     * code, which is passed back unchanged.
     */
    public int sendProbe(Context cx, String community){

        Model_GlobalVariable.LOG(ACTIVITY_TAG, "sendProbe() start !", Model_GlobalVariable.INFO);
        // A fresh list per call, so getProbeResult never mixes devices from two probes and returns
        // null before the first call.
        mDeviceList = new ArrayList<>();
        mDeviceList.clear();
        snmp_error = DEF_SNMP_ERR_NOERROR;
        snmp_error = sendBraodcast(cx, community);

        if (snmp_error == DEF_SNMP_ERR_PROBE_CANCEL){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "sendProbe() stop by job cancel !", Model_GlobalVariable.INFO);
        }else if (snmp_error == DEF_SNMP_ERR_PROBE_NO_RESULT){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "sendProbe() stop by NO RESULT !", Model_GlobalVariable.INFO);
        }
        else if (snmp_error != DEF_SNMP_ERR_NOERROR){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "sendProbe() fail !. Err : " + String.valueOf(snmp_error), Model_GlobalVariable.ERROR);
        }
        return snmp_error;
    }
    public List<Model_Device> getProbeResult() {
        return mDeviceList;
    }

    /**
     * Returns DEF_SNMP_ERR_NO_INTERNET without Wi-Fi, DEF_SNMP_ERR_PROBE_FAIL when no broadcast
     * address is found or a broadcast send fails, DEF_SNMP_ERR_PROBE_NO_RESULT when nothing
     * answers or no answer is supported, and otherwise DEF_SNMP_ERR_NOERROR with mDeviceList
     * filled.
     */
    public int sendBraodcast(Context cx, String community){

        String BraodcastIP = null;

        if (check_WiFi(cx) != true) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Network is not connected", Model_GlobalVariable.ERROR);

            return DEF_SNMP_ERR_NO_INTERNET;
        }else {
            // Sets the JVM-wide IPv4 preference before the SNMP sockets below are opened.
            System.setProperty("java.net.preferIPv4Stack", "true");
            try {
                Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
                while (niEnum.hasMoreElements()) {
                    NetworkInterface ni = niEnum.nextElement();
                    if (!ni.isLoopback()) {
                        // Every interface address that has a broadcast address overwrites the
                        // previous one, so the last one enumerated is used.
                        for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                            if (interfaceAddress.getBroadcast() != null){
                                BraodcastIP = interfaceAddress.getBroadcast().toString().substring(1);
                                Model_GlobalVariable.LOG(ACTIVITY_TAG, "sendBraodcast() Get local broadcast ip : " + BraodcastIP, Model_GlobalVariable.INFO);
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "sendBraodcast() get Broadcast IP fail !. Err : " + e.getMessage(), Model_GlobalVariable.ERROR);
                if (BraodcastIP == null) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "sendBraodcast() get Broadcast IP fail", Model_GlobalVariable.ERROR);
                }
                return DEF_SNMP_ERR_PROBE_FAIL;
            } catch (Throwable e) {
                if (BraodcastIP != null) {
                    throw e;
                }
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "sendBraodcast() get Broadcast IP fail", Model_GlobalVariable.ERROR);
                return DEF_SNMP_ERR_PROBE_FAIL;
            }
            if (BraodcastIP != null) {

                try {
                    // First broadcast: its replies stay in this SnmpUtil, which is closed and
                    // dropped without reading its list, so they never reach mDeviceList.
                    SnmpUtil su = new SnmpUtil();
                    su.initComm(BraodcastIP, community);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Start 1st broadcast job ! ", Model_GlobalVariable.INFO);
                    su.getPDUwithListener(SnmpKM.DEF_OID_KM_OID);
                    Thread.sleep(DEF_SNMP_BROADCAST_WAKEUP);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "End 1st broadcast job ! ", Model_GlobalVariable.INFO);
                    su.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "sendBraodcast(1st) fail for broadcast job. IOException Err : " + e.getMessage(), Model_GlobalVariable.ERROR);
                    return DEF_SNMP_ERR_PROBE_FAIL;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "sendBraodcast(1st) fail for broadcast job. InterruptedException Err : " + e.getMessage(), Model_GlobalVariable.ERROR);
                    return DEF_SNMP_ERR_PROBE_FAIL;
                }
                try {
                    // Second broadcast on a new session; the replies gathered during the 5-second
                    // sleep are the ones kept.
                    SnmpUtil su = new SnmpUtil();
                    su.initComm(BraodcastIP, community);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Start 2nd broadcast job ! ", Model_GlobalVariable.INFO);
                    su.getPDUwithListener(SnmpKM.DEF_OID_KM_OID);
                    Thread.sleep(DEF_SNMP_BROADCAST_DURATION);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "End 2nd broadcast job ! ", Model_GlobalVariable.INFO);
                    su.close();
                    // Read after close because close does not touch the list that the callback
                    // filled.
                    mProbeResult = su.getProbeResultList();

                } catch (IOException e) {
                    e.printStackTrace();
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "sendBraodcast(2nd) fail for broadcast job. IOException Err : " + e.getMessage(), Model_GlobalVariable.ERROR);
                    return DEF_SNMP_ERR_PROBE_FAIL;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "sendBraodcast(2nd) fail for broadcast job. InterruptedException Err : " + e.getMessage(), Model_GlobalVariable.ERROR);
                    return DEF_SNMP_ERR_PROBE_FAIL;
                }
                // No peer answered the second broadcast.
                if (mProbeResult.size() < 1){
                    return DEF_SNMP_ERR_PROBE_NO_RESULT;
                }
                else{
                    for(int i = 0; i < mProbeResult.size(); i++){
                        // Each responder is queried in turn with up to three blocking GETs, so
                        // probe time grows with the number of replies.
                        Model_Device dev = GetPrinterElements(cx, mProbeResult.get(i), community);

                        if(dev != null){
                            mDeviceList.add(dev);
                        }
                    }
                    // Replies came in, but none had a supported identifier or every per-device
                    // query failed.
                    if (mDeviceList.size() < 1){
                        return DEF_SNMP_ERR_PROBE_NO_RESULT;
                    }
                    else{
                        return DEF_SNMP_ERR_NOERROR;
                    }
                }
            }
            else{
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "sendBraodcast() get Broadcast IP fail", Model_GlobalVariable.ERROR);
                return DEF_SNMP_ERR_PROBE_FAIL;
            }
        }
    }

    /**
     * True only when both system services exist and the Wi-Fi network info reports connected; a
     * missing service gives false.
     */
    public boolean check_WiFi(Context cx){

        boolean isWifiOK = false;
        //Check WiFi Connection
        WifiManager wm = (WifiManager) cx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            String str = wifiInfo.toString();
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "check wifi info : " + str, Model_GlobalVariable.INFO);
            ConnectivityManager connManager = (ConnectivityManager) cx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mWifi.isConnected()) {
                    isWifiOK = true;
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "NetworkInfo info : Connected", Model_GlobalVariable.INFO);
                } else {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "NetworkInfo info : Disconnected", Model_GlobalVariable.INFO);
                }
            }
            else {
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "Cannot get NetworkInfo info !", Model_GlobalVariable.ERROR);
            }
        }
        else{
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "check wifi info : NULL !!", Model_GlobalVariable.ERROR);
        }
        return isWifiOK;
    }

    /**
     * Returns null when Wi-Fi is down, the identifier GET fails or the identifier is not
     * supported; otherwise it returns a device filled from two more GETs.
     */
    public Model_Device GetPrinterElements(Context cx, String dev_ip, String community){

        Model_Device dev = null;
        if (check_WiFi(cx) != true) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "Network is not connected", Model_GlobalVariable.ERROR);
        }
        else{
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "GetPrinterElements(" + dev_ip + ") start!!", Model_GlobalVariable.INFO);
            String dev_id = send_SNMPGet(dev_ip, community, SnmpKM.DEF_OID_KM_OID);
            if (dev_id != null){

                if (check_valid_device(dev_id) != true){
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, dev_ip + " with {" + dev_id + "} is not support.", Model_GlobalVariable.ERROR);
                }else{
                    dev = new Model_Device();

                    // The name is null if this GET fails; it is stored as returned.
                    String dev_name = send_SNMPGet(dev_ip, community, SnmpKM.DEF_OID_KM_DESCRIPTOR);
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "GetPrinterElements(" + dev_ip + ") device name : " + dev_name, Model_GlobalVariable.INFO);

                    String error_return = send_SNMPGet(dev_ip, community, SnmpKM.DEF_OID_KM_PRINTERSTATUS);
                    // A reply of "1" marks the device as in error; "3", "4", "5", an empty reply
                    // or no reply all count as no error. The null and empty checks come first so
                    // Integer.valueOf is never given them.
                    if (error_return != null && !error_return.isEmpty() && Integer.valueOf(error_return) == SnmpKM.DEF_KM_PRINTERSTATUS_ERROR){
                        dev.setErrStatus(Model_Device.DEF_PRINT_ERROR_ERROROCCUR);
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "GetPrinterElements(" + dev_ip + ") error status : Error happen", Model_GlobalVariable.ERROR);
                    }else{
                        dev.setErrStatus(Model_Device.DEF_PRINT_ERROR_NO_ERR);
                        Model_GlobalVariable.LOG(ACTIVITY_TAG, "GetPrinterElements(" + dev_ip + ") error status : Idle", Model_GlobalVariable.INFO);
                    }
                    // Every device built here is a printer marked online, whatever status was
                    // read.
                    dev.setIP(dev_ip);
                    dev.setTypeIsScanner(false);
                    dev.setStatus("online");
                    dev.setDeviceName(dev_name);
                    dev.setDeviceSettingDefault();
                }
            }
        }
        return dev;
    }

    /**
     * Opens a separate SnmpUtil session for this one GET and closes it afterwards; returns null on
     * an IOException or when readResponse finds no usable reply.
     */
    public String send_SNMPGet(String ip, String community, int[] oidobj){

        String result = null;

        try {
            SnmpUtil su = new SnmpUtil();
            su.initComm(ip, community);
            result = su.getPDU(oidobj);
            su.close();
        } catch (IOException e) {
            e.printStackTrace();
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "send_SNMPGet() IOException: " + e.getMessage(), Model_GlobalVariable.ERROR);
        }
        return result;
    }
    public String send_SNMPSet(String ip, int[] oid, String val){

        return null;
    }
}
