// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which is not served and needs
// Getui's servers. initialize + registerPushIntentService hand a client id to the registered
// intent service; deliver(clientId, payload) is how the backend stand-in on this machine sends a
// push message to a client id: it reaches the intent service's onReceiveMessageData on the main
// thread when that id is this device's.
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> serviceClass;
    private GTIntentService service;
    private String clientId;
    private int taskCounter;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        this.context = context.getApplicationContext();
        service = null;
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        connect();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> cls) {
        if (serviceClass != cls) {
            serviceClass = cls;
            service = null;
        }
        this.context = context.getApplicationContext();
        connect();
    }

    /** Receipt for a delivered message; only known messages of an initialised client count. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return clientId != null && taskid != null && messageid != null;
    }

    /** A push message for the client id cid (sent by the backend stand-in). False when that is not this running client. */
    public boolean deliver(String cid, byte[] payload) {
        final GTTransmitMessage msg;
        synchronized (this) {
            if (clientId == null || serviceClass == null || !clientId.equals(cid)) {
                return false;
            }
            taskCounter++;
            msg = new GTTransmitMessage("local", "task-" + taskCounter, "msg-" + taskCounter,
                    context.getPackageName(), clientId, payload);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GTIntentService s = service();
                if (s != null) {
                    s.onReceiveMessageData(context, msg);
                }
            }
        });
        return true;
    }

    private void connect() {
        if (clientId == null || serviceClass == null) {
            return;
        }
        final String cid = clientId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GTIntentService s = service();
                if (s != null) {
                    s.onReceiveServicePid(context, Process.myPid());
                    s.onReceiveClientId(context, cid);
                }
            }
        });
    }

    private synchronized GTIntentService service() {
        if (service == null && serviceClass != null) {
            try {
                service = serviceClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return service;
    }
}
