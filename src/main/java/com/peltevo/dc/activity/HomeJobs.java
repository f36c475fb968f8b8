/*
 * Carries out the account jobs of the home menu as chains of backend calls and dialogs, with every
 * reply routed back by HomeActivity. open sends the first call. onReply takes each typed reply and
 * opens the next dialog, whose listener sends the next call. Plain RetData or ErrorData replies
 * are claimed only for the request codes in CODES. The dock rent chain runs station list
 * (onStationList), station info, lock list, rent request, lock code dialog and rent captcha.
 * Between steps it keeps the withdraw flag, the balance read for it and the lock picked to rent.
 */
package com.peltevo.dc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.widget.ExpandableListView;

import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.adapter.FeedBackAdapter;
import com.peltevo.dc.adapter.LockAdapter;
import com.peltevo.dc.adapter.PackageExpandableAdapter;
import com.peltevo.dc.base.model.StationBean;
import com.peltevo.dc.beans.LockBean;
import com.peltevo.dc.beans.PackageBean;
import com.peltevo.dc.dialog.BindCardDialog;
import com.peltevo.dc.dialog.FeedbackDialog;
import com.peltevo.dc.dialog.LockCodeDialog;
import com.peltevo.dc.dialog.QuickDialog;
import com.peltevo.dc.dialog.StationDialog;
import com.peltevo.dc.dialog.VirtualOpenDialog;
import com.peltevo.dc.dialog.WithdrawDialog;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RGetAroundStationInfo;
import com.peltevo.dc.http.rdata.RGetBalance;
import com.peltevo.dc.http.rdata.RGetFeedbackReply;
import com.peltevo.dc.http.rdata.RGetICBinding;
import com.peltevo.dc.http.rdata.RGetStationInfo;
import com.peltevo.dc.http.rdata.RGetVirtualStatus;
import com.peltevo.dc.http.rdata.RPackage;
import com.peltevo.dc.http.rdata.RRentCaptcha;
import com.peltevo.dc.http.rdata.RRentRequest;
import com.peltevo.dc.http.rdata.RVirtualRegister;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.util.AppPreferences;
import com.peltevo.dc.util.AppState;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs Home's menu opens with the dialogs: rent at a dock by code, return now, virtual card,
 * IC card, withdraw, packages, my feedback and sign out. Each sends its backend call; the replies
 * come back through Home's onHttpResponseListener into onReply.
 */
final class HomeJobs {
    /** Request codes of the calls sent from here (ApiClient). */
    private static final List<Integer> CODES = Arrays.asList(104, 110, 209, 302, 310, 311, 401, 402, 404, 405, 406, 501, 503, 504);

    /**
     * Supplies apiService, activityId, errorMessages and the fragment manager for every call and
     * dialog here.
     */
    private final ExActivity host;
    /** GetBalance was sent for a withdrawal: its reply opens WithdrawDialog. */
    private boolean withdrawing;
    /**
     * Balance from the last GetBalance reply of a withdrawal; WithdrawActivity gets it as "money"
     * once cleanBalance answers 0.
     */
    private String balance = "0";
    /**
     * The lock picked in showLocks, read when the rent request answers.
     */
    private LockBean rentLock;

    HomeJobs(ExActivity host) {
        this.host = host;
    }

    /** Opens the job of this menu item; false for any other item. */
    boolean open(int itemId) {
        // An exception from any call is printed, and the method then returns false, even for an
        // item it handles.
        try {
            switch (itemId) {
                case R.id.menu_dock_rent:
                    // Without a fix there is no point to search around, so only a toast is shown.
                    if (AppState.currentLocation == null) {
                        DialogUtils.showToast(host, R.string.dock_no_location);
                    } else {
                        // Sent under this object's own id: Home's map requests the same call.
                        host.apiService.getAroundStationInfo(hashCode(), String.valueOf(AppState.currentLocation.latitude),
                                String.valueOf(AppState.currentLocation.longitude));
                    }
                    return true;
                case R.id.menu_return_now:
                    QuickDialog quick = QuickDialog.newInstance();
                    quick.setListener(new QuickDialog.OnQuickConfirmListener() {
                        @Override
                        public void onQuickConfirm() {
                            // No trip id is kept on the phone: an empty one is the ride in progress.
                            send(209, "");
                        }
                    });
                    quick.show(host.getSupportFragmentManager(), "quick");
                    return true;
                case R.id.menu_virtual_card:
                    // The virtual card, IC card, packages and feedback jobs open their dialogs
                    // from the reply, in onReply.
                    host.apiService.getVirtualStatus(host.activityId);
                    return true;
                case R.id.menu_ic_card:
                    host.apiService.getICBinding(host.activityId);
                    return true;
                case R.id.menu_withdraw:
                    // Set before the call so that onReply knows the balance reply belongs to a
                    // withdrawal.
                    withdrawing = true;
                    host.apiService.getBalance(host.activityId);
                    return true;
                case R.id.menu_packages:
                    host.apiService.queryPackage(host.activityId);
                    return true;
                case R.id.menu_my_feedback:
                    host.apiService.getFeedbackReply(host.activityId, 0, "");
                    return true;
                case R.id.menu_logout:
                    host.apiService.logout(host.activityId);
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** A location fix while signed in goes to the backend (UploadLocation). */
    void uploadLocation(double latitude, double longitude) {
        // Nothing is uploaded while signed out.
        if (CommonUtils.isEmpty(AppPreferences.getUserId())) return;
        try {
            host.apiService.uploadLocation(host.activityId, latitude, longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Takes a reply of Home's; true when it belongs to one of these jobs. */
    boolean onReply(RData dto) {
        if (dto instanceof RGetBalance) {
            // A balance reply outside a withdrawal is left for the host to handle.
            if (!withdrawing) return false;
            withdrawing = false;
            balance = ((RGetBalance) dto).getInfo().getBalance();
            WithdrawDialog dialog = WithdrawDialog.newInstance();
            dialog.setListener(new WithdrawDialog.OnWithdrawConfirmListener() {
                @Override
                public void onWithdrawConfirm() {
                    send(501, null);
                }
            });
            dialog.show(host.getSupportFragmentManager(), "withdraw");
        } else if (dto instanceof RGetStationInfo) {
            RGetAroundStationInfo.ResultBean info = ((RGetStationInfo) dto).getInfo();
            showLocks(info == null ? null : info.getLocksInfo());
        } else if (dto instanceof RRentRequest) {
            // A non-zero result ends the rent here, with its error message.
            if (dto.getResult() != 0) {
                toastError(dto.getResult());
                return true;
            }
            // The trade id and the lock are captured, so the code dialog sends its captcha for
            // this rent even if another lock is picked later.
            final String orderNo = ((RRentRequest) dto).getInfo().getTradeId();
            final LockBean lock = rentLock;
            LockCodeDialog dialog = LockCodeDialog.newInstance(lock);
            dialog.setCodeListener(new LockCodeDialog.OnCodeListener() {
                @Override
                public void onCodeEntered(String code) {
                    try {
                        host.apiService.rentCaptcha(host.activityId, lock.getLockId(), AppPreferences.getUserId(), orderNo, code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show(host.getSupportFragmentManager(), "lock");
        } else if (dto instanceof RRentCaptcha) {
            DialogUtils.showToast(host, R.string.dock_rent_done);
        } else if (dto instanceof RGetVirtualStatus) {
            RGetVirtualStatus.ResultBean info = ((RGetVirtualStatus) dto).getInfo();
            // Status 2 shows the id of the bike being ridden; any other status shows the open-card
            // text. The button revokes the card through call 504.
            String message = info.getStatus() == 2 ? host.getString(R.string.virtual_card_riding, info.getBikeId())
                    : host.getString(R.string.virtual_card_open);
            showCard(message, R.string.virtual_revoke, 504);
        } else if (dto instanceof RVirtualRegister) {
            if (dto.getResult() == 0) DialogUtils.showToast(host, R.string.virtual_opened);
            else toastError(dto.getResult());
        } else if (dto instanceof RGetICBinding) {
            // Status 1 offers unbinding through call 503; any other status opens the bind form,
            // prefilled with the user's name.
            if (((RGetICBinding) dto).getInfo().getStatus() == 1) {
                showCard(host.getString(R.string.ic_card_bound), R.string.ic_unbind, 503);
            } else {
                BindCardDialog dialog = BindCardDialog.newInstance(userName(), "");
                dialog.setListener(new BindCardDialog.OnBindSubmitListener() {
                    @Override
                    public void onBindSubmit(String name, String idNo, String icNo) {
                        try {
                            host.apiService.bindIC(host.activityId, icNo, name, idNo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show(host.getSupportFragmentManager(), "bind");
            }
        } else if (dto instanceof RPackage) {
            showPackages(((RPackage) dto).getInfo());
        } else if (dto instanceof RGetFeedbackReply) {
            showFeedback(((RGetFeedbackReply) dto).getInfo());
        } else if (dto instanceof RetData || dto instanceof ErrorData) {
            int code = dto.getReqCode();
            // A 309 reply while withdrawing ends the withdrawal before its balance arrives, and is
            // then shown like the others.
            if (code == 309 && withdrawing) {
                withdrawing = false;
            } else if (!CODES.contains(code)) {
                // Codes not sent from here belong to the host, which gets false and handles them.
                return false;
            }
            if (dto instanceof ErrorData) {
                DialogUtils.showToast(host, ((ErrorData) dto).getInfo());
            } else if (dto.getResult() == 0) {
                done(code);
            } else if (code == 402 && dto.getResult() == -22) {
                // Result -22 on call 402 opens the virtual card form instead of an error toast.
                openVirtualCard();
            } else {
                toastError(dto.getResult());
            }
        } else {
            return false;
        }
        return true;
    }

    /** The reply to the station list request (dock rent), which carries this object's id. */
    void onStationList(RData dto) {
        // The list comes back under this object's id. A typed list opens the station choice, an
        // ErrorData shows its text, and anything else shows its result's message.
        if (dto instanceof RGetAroundStationInfo) {
            RGetAroundStationInfo.ResultBean info = ((RGetAroundStationInfo) dto).getInfo();
            showStations(info == null ? null : info.getStationsInfo());
        } else if (dto instanceof ErrorData) {
            DialogUtils.showToast(host, ((ErrorData) dto).getInfo());
        } else {
            toastError(dto.getResult());
        }
    }

    /** A plain call answered 0. */
    private void done(int code) {
        switch (code) {
            case 104:
                // On sign out the stored and in-memory user ids and the user are cleared, then the
                // menu is rebuilt so the sign-in item shows.
                AppPreferences.setUserId("");
                AppState.userId = "";
                MyApplication.user = null;
                host.invalidateOptionsMenu();
                DialogUtils.showToast(host, R.string.logout_done);
                break;
            case 209:
                DialogUtils.showToast(host, R.string.return_done);
                break;
            case 302:
                DialogUtils.showToast(host, R.string.ic_bound_done);
                break;
            case 501:
                // The withdrawal continues on WithdrawActivity with the balance read earlier.
                host.startActivity(new Intent(host, WithdrawActivity.class).putExtra("money", balance));
                break;
            case 503:
                DialogUtils.showToast(host, R.string.ic_unbound);
                break;
            case 504:
                DialogUtils.showToast(host, R.string.virtual_revoked);
                break;
        }
    }

    private void send(int code, String value) {
        try {
            // value is used only by the return call, as its trip id; the other calls ignore it.
            switch (code) {
                case 209: host.apiService.returnImmediately(host.activityId, value); break;
                case 501: host.apiService.cleanBalance(host.activityId); break;
                case 503: host.apiService.unbindIC(host.activityId); break;
                case 504: host.apiService.revokeVirtualCard(host.activityId); break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toastError(int result) {
        DialogUtils.showToast(host, host.errorMessages.getErrorMessage(result));
    }

    private String userName() {
        return MyApplication.user == null ? "" : MyApplication.user.getName();
    }

    private void openVirtualCard() {
        VirtualOpenDialog dialog = VirtualOpenDialog.newInstance(userName(), "");
        dialog.setListener(new VirtualOpenDialog.OnVirtualOpenListener() {
            @Override
            public void onVirtualOpenSubmit(String name, String cardNo) {
                try {
                    host.apiService.virtualRegister(host.activityId, name, cardNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show(host.getSupportFragmentManager(), "virtual");
    }

    /** The card's state with the button that gives it up (call 503 or 504). */
    private void showCard(String message, int button, final int code) {
        new AlertDialog.Builder(host).setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request code decides the call: 503 unbinds the IC card, 504 revokes
                        // the virtual card.
                        send(code, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void showStations(List<StationBean> stations) {
        if (stations == null || stations.isEmpty()) {
            DialogUtils.showToast(host, R.string.dock_no_station);
            return;
        }
        // The dialog gets a copy of the list, and picking a station asks for its locks by station
        // code.
        StationDialog dialog = StationDialog.newInstance(new ArrayList<>(stations));
        dialog.setOnStationSelectedListener(new StationDialog.OnStationSelectedListener() {
            @Override
            public void onStationSelected(StationBean bean) {
                try {
                    host.apiService.getStationInfo(host.activityId, bean.getStationCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show(host.getSupportFragmentManager(), "station");
    }

    private void showLocks(List<LockBean> locks) {
        if (locks == null || locks.isEmpty()) {
            DialogUtils.showToast(host, R.string.dock_no_lock);
            return;
        }
        final LockAdapter adapter = new LockAdapter(host);
        adapter.setItems(locks);
        new AlertDialog.Builder(host).setTitle(R.string.dock_locks_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LockBean lock = adapter.getItem(which);
                        // Locks that cannot be rented are refused before any request is sent.
                        if (!lock.getCanRent()) {
                            DialogUtils.showToast(host, R.string.dock_lock_busy);
                            return;
                        }
                        rentLock = lock;
                        try {
                            host.apiService.rentRequest(host.activityId, lock.getLockId(), AppPreferences.getUserId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
    }

    /** One group per product, as PackageExpandableAdapter shows them. */
    private void showPackages(List<PackageBean> packages) {
        if (packages == null || packages.isEmpty()) {
            DialogUtils.showToast(host, R.string.packages_empty);
            return;
        }
        // Packages are grouped by product id, each group keeping the reply's order. For example,
        // ids 3, 5, 3 give group 3 with the first and third packages and group 5 with the second.
        ArrayMap<Integer, ArrayList<PackageBean>> groups = new ArrayMap<>();
        for (PackageBean bean : packages) {
            ArrayList<PackageBean> group = groups.get(bean.getBProductId());
            if (group == null) groups.put(bean.getBProductId(), group = new ArrayList<>());
            group.add(bean);
        }
        ExpandableListView list = new ExpandableListView(host);
        list.setAdapter(new PackageExpandableAdapter(host, groups));
        new AlertDialog.Builder(host).setTitle(R.string.packages_title).setView(list)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The replies to my feedback; the button opens FeedbackDialog for a new one. */
    private void showFeedback(List<com.peltevo.dc.beans.FeedBack> replies) {
        AlertDialog.Builder builder = new AlertDialog.Builder(host).setTitle(R.string.feedback_replies_title)
                .setPositiveButton(R.string.feedback_new, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new feedback can be written whether or not there are replies.
                        FeedbackDialog.newInstance().show(host.getSupportFragmentManager(), "feedback");
                    }
                });
        // Without replies the dialog shows a message. With them it lists the replies, and tapping
        // a row does nothing.
        if (replies == null || replies.isEmpty()) builder.setMessage(R.string.feedback_replies_empty);
        else builder.setAdapter(new FeedBackAdapter(host, replies), null);
        builder.show();
    }
}
