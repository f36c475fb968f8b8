/*
 * Keeps an in-memory FIFO of ride records, persisted through BikeRecordDao, and uploads them one
 * at a time with UploadRecordTask on a single-thread executor. enqueueRecord and
 * loadPendingRecords feed the queue. processRecord only uploads the record at the head, and the
 * upload callbacks remove the head and start the next one. The busy flag marks an upload in
 * flight, and loading marks a load that has not drained yet. Upload outcomes also change the
 * paired, authorized and unlocked flags in SessionState and copy them into the stored user.
 */
package com.galtavia.smartlocker.ble.upload;

import android.content.Context;
import android.media.MediaPlayer;

import com.peltevo.dc.base.database.BikeRecordDao;
import com.peltevo.dc.base.database.BikeRecordDaoImpl;
import com.peltevo.dc.base.database.UserDao;
import com.peltevo.dc.base.database.UserDaoImpl;
import com.peltevo.dc.base.log.AppLog;
import com.peltevo.dc.base.log.BikeUtils;
import com.peltevo.dc.base.model.BikeRecordBean;
import com.peltevo.dc.base.model.UserModel;
import com.galtavia.smartlocker.ble.R;
import com.galtavia.smartlocker.ble.protocol.SessionState;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

public class RecordQueueManager implements UploadRecordTask.UploadCallback {

    private final String TAG = RecordQueueManager.class.getSimpleName();

    private ExecutorService executor;
    private LinkedBlockingQueue<BikeRecordBean> pendingRecords;
    private BikeRecordDao recordStore;
    private UserDao userStore;
    private RecordQueueListener listener;
    private Context context;
    private OkHttpClient client;
    private MediaPlayer player;
    /**
     * True from the moment processRecord runs until the queue drains or a record comes back with
     * tag "2". While it is true, enqueueRecord only appends.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Set by loadPendingRecords and cleared only when processRecord receives null after the queue
     * empties. While it is set, resumeQueue only reports idle.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    public RecordQueueManager(Context context, OkHttpClient client) {
        this.context = context;
        // One worker thread runs every upload and its callbacks in turn, so two uploads never
        // overlap.
        executor = Executors.newSingleThreadExecutor();
        this.client = client;
        pendingRecords = new LinkedBlockingQueue<>();
        recordStore = BikeRecordDaoImpl.getInstance(context);
        userStore = UserDaoImpl.getInstance(context);
    }

    /**
     * Called under SessionState.stateLock after a successful upload. The finished record is still
     * the head, so poll removes it before the emptiness check.
     */
    private synchronized void handleRecordFinished(BikeRecordBean record, String tag) {

        try {
            pendingRecords.poll();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The rent state and unlock flag change only after the last queued record is done;
        // otherwise the next head is uploaded and these steps wait.
        if (pendingRecords.size() == 0) {
            // Passing null clears busy and loading, so the next enqueueRecord uploads right away.
            processRecord(null);
            if (record.isRentRecord()) {
                if (listener != null) {
                    listener.onRentStateChanged(true);
                }
            } else {
                if (listener != null) {
                    listener.onRentStateChanged(false);
                }

                SessionState.unlocked = false;


                // For tag "0", the sound plays only when the record's phone matches the signed-in
                // account. The phone is cut to its last 11 characters first, so a 13-digit value
                // loses its first two digits.
                if ("0".equals(tag)) {

                    String phone = record.getPhone();
                    if (phone.length() > 11)
                        phone = phone.substring(phone.length() - 11, phone.length());

                    if(SessionState.currentUser!=null && phone.equals(SessionState.currentUser.accountId))
                        playRentSound();
                }
            }
        } else {
            processRecord(pendingRecords.peek());
        }
    }

    /**
     * On success, paired follows whether this is a rent record, and authorized is set only for tag
     * "500". On failure, a tag "2" return record while unlocked unpairs; otherwise paired mirrors
     * unlocked.
     */
    private void updateRecordState(boolean success, boolean isRentRecord, BikeRecordBean record) {
        if (success) {
            SessionState.paired = isRentRecord;
            if ("500".equals(record.getTag())) {
                SessionState.authorized = true;
            } else {
                SessionState.authorized = false;
            }
        } else {
            if (!isRentRecord && "2".equals(record.getTag()) && SessionState.unlocked) {
                SessionState.paired = false;
            } else {
                SessionState.paired = SessionState.unlocked;
            }
        }
        // Runs for every outcome, so the stored user follows the flags just set.
        syncUserState();
    }

    private void releasePlayer() {
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Any exception is only printed, so a failed sound never stops the queue.
     */
    private void playRentSound() {
        try {
            if (player != null) {
                player.reset();
            }
            player = MediaPlayer.create(context, R.raw.rent);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads recordBean only if it is the head; any other record is appended and the head is
     * uploaded instead. Example: with queue [A], processRecord(B) appends B to give [A, B] and
     * recurses with A, which matches the head and goes to the executor.
     */
    private void processRecord(BikeRecordBean recordBean) {
        busy.set(true);
        if (recordBean == null) {
            loading.set(false);
            busy.set(false);
            return;
        }
        // An empty queue first receives the record, so the head check below matches it.
        if (pendingRecords.isEmpty()) {
            pendingRecords.offer(recordBean);
        }

        BikeRecordBean head = pendingRecords.peek();

        if (head != null && head.getRecordId().equals(recordBean.getRecordId())) {
            UploadRecordTask task = new UploadRecordTask(client, head);
            task.setCallback(this);
            executor.execute(task);
        } else {
            pendingRecords.offer(recordBean);
            if (head == null) {
                processRecord(recordBean);
            } else {
                processRecord(head);
            }
        }
    }


    /**
     * bType is 2 when authorized, otherwise 1 when paired, otherwise 0. oType is 1 while unlocked.
     * Without a signed-in user, nothing is written.
     */
    private void syncUserState() {

        if (SessionState.currentUser != null) {
            SessionState.currentUser.bType = SessionState.authorized ? 2 : (SessionState.paired ? 1 : 0);

            SessionState.currentUser.oType = SessionState.unlocked ? 1 : 0;

            userStore.updateUser(SessionState.currentUser);
        }

    }

    /**
     * Tag "1" means the server settled the record: it is deleted locally, dropped from the head,
     * and the next record is uploaded. Tag "2" keeps the record at the head with its tag saved and
     * clears busy, leaving the retry to resumeQueue.
     */
    private synchronized void handleRecordResult(BikeRecordBean record) {
        boolean isFinished = record.getTag().equals("1");
        boolean isRetry = record.getTag().equals("2");
        BikeRecordBean nextRecord = null;
        if (isFinished) {
            recordStore.deleteRecord(record.getRecordId());
            pendingRecords.poll();
            nextRecord = pendingRecords.peek();
            // onQueueEmpty fires before processRecord(null) clears the flags.
            if (nextRecord == null && listener != null) {
                listener.onQueueEmpty();
            }
            processRecord(nextRecord);
        } else if (isRetry) {
            busy.set(false);
            recordStore.updateRecordTag(record);
            if (listener != null) {
                listener.onRecordRejected();
            }
        }
    }

    /**
     * Retries the head unless a load is still in progress or the head is still uploading.
     */
    public synchronized void resumeQueue() {
        if (!pendingRecords.isEmpty() && !loading.get() && !busy.get()) {
            AppLog.logMessage("recordQueueLooper 1");
            processRecord(pendingRecords.peek());
        } else {
            AppLog.logMessage("recordQueueLooper 2");
            if (listener != null) {
                listener.onQueueIdle();
            }
        }
    }


    /**
     * The record is stored before it is queued, so loadPendingRecords can bring it back later.
     */
    public synchronized void enqueueRecord(BikeRecordBean record) {
        recordStore.saveRecord(record);
        if (busy.get()) {
            pendingRecords.offer(record);
        } else {
            processRecord(record);
        }
    }


    public void setListener(RecordQueueListener listener) {
        this.listener = listener;
    }


    /**
     * With a null or empty account, loading is set but nothing is queued. resumeQueue then keeps
     * reporting idle until an upload drains the queue.
     */
    public synchronized void loadPendingRecords(String accountId) {
        loading.set(true);
        if (!BikeUtils.isNullOrEmpty(accountId)) {
            List<BikeRecordBean> records = recordStore.getRecordsByAccount(accountId);
            for (BikeRecordBean r : records) {
                // A record still queued from this run is not queued twice.
                if (!isQueued(r.getRecordId())) pendingRecords.offer(r);
            }

            // While an upload runs, the queue moves on by itself.
            if (!busy.get()) processRecord(pendingRecords.peek());
        }
    }

    private boolean isQueued(String recordId) {
        for (BikeRecordBean q : pendingRecords) {
            if (q.getRecordId().equals(recordId)) return true;
        }
        return false;
    }

    /**
     * No queue method should be called after this: the queue field becomes null, and the executor
     * stops accepting tasks, though an upload already running finishes.
     */
    public void release() {
        releasePlayer();
        if (pendingRecords != null) {
            pendingRecords.clear();
            pendingRecords = null;
        }

        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Runs on the executor thread. When the listener asks to wait for the trade, it blocks on a
     * fresh condition of SessionState.stateLock until something signals it and the listener no
     * longer asks to wait. No other upload can start while it waits.
     */
    @Override
    public void onUploadSuccess(BikeRecordBean record) {
        boolean needDelay = false;
        if (listener != null) {
            needDelay = listener.shouldWaitForTrade(record.getBikeTradeNo());
        }
        // The stored copy is deleted before any wait, so loadPendingRecords cannot queue it again
        // while this thread is still blocked.
        updateRecordState(true, record.isRentRecord(), record);
        recordStore.deleteRecord(record.getRecordId());

        if (needDelay) {
            try {

                SessionState.stateLock.lock();
                // Each wait installs a new condition in SessionState.lockCondition, so a signal on
                // an older condition object does not wake it.
                SessionState.lockCondition = SessionState.stateLock.newCondition();
                // Asked again under the lock, so a trade that completed and signalled before this
                // wait is not waited for.
                while (listener.shouldWaitForTrade(record.getBikeTradeNo())) SessionState.lockCondition.await();

                AppLog.logError(TAG, "await");
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                SessionState.stateLock.unlock();
            }
        }

        try {

            // handleRecordFinished then runs holding both stateLock and this object's monitor.
            SessionState.stateLock.lock();
            AppLog.logError(TAG, "recordFinished");
            handleRecordFinished(record, record.getTag());

        } finally {
            SessionState.stateLock.unlock();
        }
    }


    @Override
    public void onUploadFailure(BikeRecordBean record) {
        // The flags are updated before the queue is handled, so listeners called from
        // handleRecordResult already see them.
        updateRecordState(false, record.isRentRecord(), record);
        handleRecordResult(record);
    }

    public interface RecordQueueListener {


        /**
         * Asked with the record's trade number. Returning true makes the upload thread wait on
         * SessionState.lockCondition.
         */
        boolean shouldWaitForTrade(String tradeNo);

        void onRecordRejected();

        void onQueueEmpty();

        void onQueueIdle();

        void onRentStateChanged(boolean hasRentBike);
    }
}
