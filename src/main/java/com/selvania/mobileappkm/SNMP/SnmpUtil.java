/*
 * Wraps SNMP4J to send SNMPv1 requests over UDP to one target address per instance. initComm must
 * run first: it builds the target address on port 161, creates the Snmp session and starts its
 * transport listening. After that, getPDU blocks for a reply and returns the first variable as
 * text through readResponse. getPDUwithListener returns at once and lets a callback record the IP
 * of each error-free responder in a list read back with getProbeResultList. close releases the
 * session and transport.
 */
package com.selvania.mobileappkm.SNMP;

import com.selvania.mobileappkm.Model.Model_GlobalVariable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpUtil {

    private final String ACTIVITY_TAG = this.getClass().getSimpleName();
    /**
     * Null until initComm runs, so any send before that fails with a NullPointerException.
     */
    private Snmp snmp = null;
    private String community_name;
    private Address mTargetAddress = null;
    private TransportMapping mTtransport = null;
    private String target_port = "161";

    /**
     * Written from the SNMP4J response callback; a new list replaces it on every
     * sendPDUwithListener call.
     */
    private List<String> mProbeResult = null;

    public SnmpUtil() {
    }

    public void initComm(String ip, String community) throws IOException {

        community_name = community;
        mTargetAddress = GenericAddress.parse("udp:" + ip + "/" + target_port);
        mTtransport = new DefaultUdpTransportMapping();
        snmp = new Snmp(mTtransport);
        mTtransport.listen();
    }

    public void close() {

        // Each close failure only nulls that one field and logs; the other resource is still
        // closed.
        if (snmp != null){
            try {
                snmp.close();
            } catch (IOException e) {
                snmp = null;
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "close(): snmp close fail !", Model_GlobalVariable.ERROR);
            }
        }

        if (mTtransport != null){
            try {
                mTtransport.close();
            } catch (IOException e) {
                mTtransport = null;
                Model_GlobalVariable.LOG(ACTIVITY_TAG, "close(): mTtransport close fail !", Model_GlobalVariable.ERROR);
            }
        }
    }

    /**
     * Every request built from this target is SNMPv1 with the stored community, waiting 3000 ms
     * per attempt with two retries, so an unanswered GET can take about nine seconds.
     */
    public CommunityTarget getSNMPDefaultTarget() {
        CommunityTarget target = new CommunityTarget();
        target.setCommunity(new OctetString(community_name));
        target.setAddress(mTargetAddress);
        target.setRetries(2);
        target.setTimeout(3000);
        target.setVersion(SnmpConstants.version1);

        return target;
    }

    public ResponseEvent sendPDU(PDU pdu) throws IOException {

        CommunityTarget target = this.getSNMPDefaultTarget();
        // Blocking send; readResponse treats a null event, or a null response inside it, as no
        // answer.
        ResponseEvent resp = snmp.send(pdu, target);

        return resp;
    }

    public void sendPDUwithListener(PDU pdu) throws IOException{

        CommunityTarget target = this.getSNMPDefaultTarget();
        ResponseListener listener = new ResponseListener() {

            // Each error-free reply adds its sender's IP, reduced by Model_GlobalVariable.get_IP,
            // to mProbeResult; null or error replies are only logged.
            public void onResponse(ResponseEvent event) {

                PDU response = event.getResponse();
                PDU request = event.getRequest();

                if (response == null) {
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "response is null", Model_GlobalVariable.ERROR);
                }else if(response.getErrorStatus() != PDU.noError){
                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "response status : " + response.getErrorStatus() + " Text:" + response.getErrorStatusText(), Model_GlobalVariable.ERROR);
                }
                else
                {
                    String pure_ip = Model_GlobalVariable.get_IP(event.getPeerAddress().toString());

                    Model_GlobalVariable.LOG(ACTIVITY_TAG, "Received response from " + pure_ip, Model_GlobalVariable.INFO);

                    mProbeResult.add(pure_ip);

                    List<VariableBinding> datalist = new ArrayList<VariableBinding>();
                    for (int i = 0; i < response.size(); i++) {
                        VariableBinding vb = response.get(i);
                        datalist.add(vb);
                    }
                }
            }
        };
        // Created before the send so the callback never finds the list null.
        mProbeResult = new ArrayList<>();
        mProbeResult.clear();
        // Returns at once with no user handle; results arrive later on SNMP4J's own thread, so the
        // caller has to wait before reading getProbeResultList.
        snmp.send(pdu, target, null, listener);
    }

    public void printResponseByListener(List<VariableBinding> datalist) {
        for(VariableBinding vb : datalist) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "oid: " + vb.getOid() + ", var: " + vb.getVariable(), Model_GlobalVariable.INFO);
        }
    }

    /**
     * Sends a SET of a fixed text to the descriptor OID and ignores the reply.
     */
    public void setPDU() throws IOException {
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(SnmpKM.DEF_OID_KM_DESCRIPTOR), new OctetString("SNMPTEST")));
        pdu.setType(PDU.SET);
        this.sendPDU(pdu);
    }

    public String getPDU(int[] oid) throws IOException {

        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(oid)));
        pdu.setType(PDU.GET);

        // Combines a blocking GET of one OID with readResponse, so the result is null on timeout
        // or SNMP error.
        return readResponse(this.sendPDU(pdu));
    }

    public void getPDUwithListener(int[] oid) throws IOException {

        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(oid)));
        pdu.setType(PDU.GET);
        this.sendPDUwithListener(pdu);
    }
    /**
     * Returns the first variable as text, or null when the event or its response is null or the
     * response reports an error.
     */
    public String readResponse(ResponseEvent respEvnt) {

        String s = null;

        if (respEvnt == null) {
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "readResponse(): request timeout", Model_GlobalVariable.ERROR);
        }else if (respEvnt.getResponse() == null){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "readResponse(): Response is null !", Model_GlobalVariable.ERROR);
        }else if (respEvnt.getResponse().getErrorStatus() != PDU.noError){
            Model_GlobalVariable.LOG(ACTIVITY_TAG, "readResponse(): " + respEvnt.getResponse().getErrorStatusText(), Model_GlobalVariable.ERROR);
        }else {
            // Only binding 0 is read, since each GET here asks for one OID; a device-identifier
            // reply becomes dotted text in the same form as the DEF_SUPPORT_DEVICE strings.
            s = respEvnt.getResponse().get(0).getVariable().toString();
        }
        return s;
    }

    /**
     * Returns the live list, not a copy; it is null until sendPDUwithListener has run.
     */
    public List<String> getProbeResultList(){
        return this.mProbeResult;
    }
}
