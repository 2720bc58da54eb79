/*
 * Fetches each visiophone's virtual keys, motion zones, home page, subscription, description and
 * history pages through VeltenixAPI, stores the results on its VisiophoneObjectModel, and posts
 * VeltenixEvent values on the default EventBus. checkVisiophones is the entry point: it rebuilds
 * the visiophone list, makes the first one current and starts loadVeltenixObjects for each one. It
 * flags the last one so that its history callback restores the saved vuid and announces
 * completion. Every request is asynchronous, so results arrive in no fixed order. Authentication
 * errors lead to logOut, which posts NEED_LOGOUT.
 */
package com.veltenix.appli.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.http.ApiDownloader;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.model.HistoryListObject;
import com.veltenix.appli.model.HistoryRowData;
import com.veltenix.appli.model.UserObject;
import com.veltenix.appli.model.VirtualKeyObject;
import com.veltenix.appli.model.VisiophoneObjectModel;
import com.veltenix.appli.utils.FileUtils;
import com.veltenix.appli.utils.HiDateUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads each visiophone's keys, user, zones, home page, subscription, description and history
 * through VeltenixAPI, and announces results over EventBus. Also holds the known visiophones and
 * the current one.
 */
public class VeltenixObjectsManager {

    public static final String TAG = "VeltenixObjectsManager";
    /**
     * Name that getVisophonesNames returns for a visiophone whose description is null or empty.
     */
    public static final String DEFAULT_HI_NAME = "Hi)";

    private final Context applicationContext;
    private final VeltenixAPI veltenixAPI;
    private final UserManager userManager;

    /**
     * Visiophone the screens act on; set by checkVisiophones, setCurrentVisophone,
     * changeVisiophoneVuid and changeVisiophone, and null until one of them runs.
     */
    private VisiophoneObjectModel currentVisophone;
    /**
     * Becomes true once the last visiophone's history loads outside the history detail screen;
     * nothing here resets it.
     */
    public boolean hasLoadHistory = false;

    /**
     * Known visiophones, kept in the order checkVisiophones received them; setCurrentVisophone
     * adds only vuids not yet present.
     */
    private ArrayList<VisiophoneObjectModel> visiophonesObjects = new ArrayList<>();

    @Inject
    public VeltenixObjectsManager(Context applicationContext, VeltenixAPI veltenixAPI,
                                 UserManager userManager) {
        this.applicationContext = applicationContext;
        this.veltenixAPI = veltenixAPI;
        this.userManager = userManager;
    }

    /**
     * Starts six independent requests for one visiophone, and none of them waits for another.
     * lastItem is passed only to loadHistory, which uses it to finish the whole load once this
     * visiophone's first history page arrives. loadUser fetches the same account every time, so it
     * runs once per visiophone.
     */
    public void loadVeltenixObjects(final VisiophoneObjectModel visiophoneObject, final boolean lastItem) {
        loadVirtualKeys(visiophoneObject);
        loadUser();
        loadMotionZones(visiophoneObject);
        loadHome(visiophoneObject);
        loadVisiophoneSubscription(visiophoneObject);
		loadVisiophoneDescription(visiophoneObject);



        // Page 1 makes loadHistory replace the visiophone's history list instead of appending to
        // it.
        loadHistory(visiophoneObject, lastItem, false, 1);
    }

    /**
     * Saves the account returned by the user service, with the has-changed-plan flag copied from
     * the user already stored in preferences, and passes ignorePushFrom to the user manager as the
     * do-not-disturb setting.
     */
    private void loadUser() {
        MainApplication.getApplication().veltenixAPI.userService().get(new VeltenixAPI.ResponseCallback<Responses.User>() {
            @Override
            public void onSuccess(Responses.User user) {
                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(applicationContext);
                final UserObject userObject = new UserObject(user._id,
                        user.username,
                        user.email,
                        !Boolean.FALSE.equals(user.isSecurityCodeEnabled),
                        sharedPreferencesManager.getCurrentUser().isHasChangedPlan());

                userManager.setDoNotDisturb(user.ignorePushFrom);
                userManager.saveUser(userObject);
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }


    /**
     * Replaces the visiophone's zones only when both the response and its list are non-null; a
     * failure is only logged.
     */
    private void loadMotionZones(final VisiophoneObjectModel visiophoneObject) {
        MainApplication.getApplication().veltenixAPI.visiophoneService().getZones(visiophoneObject.getVuid(), new VeltenixAPI.ResponseCallback<Responses.Zones>() {
            @Override
            public void onSuccess(Responses.Zones zones) {
                Log.d(TAG, "loadMotionZones  success ! ");
				if ( zones != null && zones.zones != null) {
					visiophoneObject.setCurrentZones(zones.zones);
					Log.d(TAG, "loadMotionZones  success ! " + visiophoneObject.getCurrentZones().toString());
				}
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "Loading Motion zones fail");
            }
        });
    }

    /**
     * Copies description, country (rfu1), last ping, power state, position and contacts from the
     * server record onto the model. Only a non-null description posts HAS_LOADED_NEW_HI_NAME, and
     * a null country leaves the old value in place. A failure goes through checkErrorAndRedirect,
     * so an expired session logs out.
     */
    public void loadVisiophoneDescription(final VisiophoneObjectModel visiophoneObject){
        MainApplication.getApplication().veltenixAPI.visiophoneService().get(visiophoneObject.getVuid(), new VeltenixAPI.ResponseCallback<Responses.Visiophone>() {
            @Override
            public void onSuccess(Responses.Visiophone visiophone) {
				if (visiophone.description != null)
                {
                    visiophoneObject.setVisiophoneDescription(visiophone.description);
                    Log.d(TAG, "loadVisiophoneDescription home success ! " + visiophoneObject.getVisiophoneDescription());

                    EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.HAS_LOADED_NEW_HI_NAME));
                }

                visiophoneObject.setLastPing(visiophone.lastPing);
                // A null isTurnedOn counts as off.
                visiophoneObject.setTurnedOn(Boolean.TRUE.equals(visiophone.isTurnedOn));
                visiophoneObject.setPosition(visiophone.position);

				if (visiophone.rfu1 != null) {
					visiophoneObject.setVisiophoneCountry(visiophone.rfu1);
                    Log.d(TAG, "loadVisiophoneDescription country success ! " + visiophoneObject.getVisiophoneCountry());
				}

                visiophoneObject.setContacts(visiophone.contacts);

                // A record with no time zone gets the device's default zone ID and is written back
                // in full. The outcome of that write is only logged.
                if (visiophone.timeZone == null) {
                    visiophone.timeZone = TimeZone.getDefault().getID();
                    MainApplication.getApplication().veltenixAPI.visiophoneService().update(visiophone._id, visiophone, new VeltenixAPI.SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "Hi screen name updated successfully");
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            Log.e(TAG, "Error while updating Hi screen name !", throwable );
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                checkErrorAndRedirect(throwable.getMessage());
                Log.e(TAG, "loadVisiophoneDescription home failed !", throwable);
            }
        });
    }

    /**
     * Logs out when the message starts with 401 or is exactly the 404 user-not-found text. For
     * example, "401:Unauthorized" logs out, while "404:Not found" only logs.
     */
    private void checkErrorAndRedirect(String errorMessage) {
        Log.e(TAG, "getVirtualKey failed with " + errorMessage);
        if (errorMessage.startsWith("401")) {
            logOut();
        } else if (errorMessage.equals("404:User not found.")) {
            logOut();
        }
    }



    /**
     * Clears local user state first and then asks the server to log out. NEED_LOGOUT is posted
     * whether that call succeeds or fails, and only success also clears the application's
     * conference.
     */
    public void logOut() {
        userManager.doLogOut();
        MainApplication.getApplication().veltenixAPI.logout(new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                MainApplication.getApplication().conference = null;
                EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.NEED_LOGOUT));
            }

            @Override
            public void onFailure(Throwable t) {
                EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.NEED_LOGOUT));
            }
        });

    }

    /**
     * Stores the subscription object on the model; the address is only logged, and only when
     * present.
     */
    private void loadVisiophoneSubscription(final VisiophoneObjectModel visiophoneObject){
        MainApplication.getApplication().veltenixAPI.visiophoneService().getSubscription(visiophoneObject.getVuid(),
                new VeltenixAPI.ResponseCallback<Responses.Subscription>() {
            @Override
            public void onSuccess(Responses.Subscription subscription) {
                visiophoneObject.setSubscription(subscription.subscription);
				Log.d(TAG, "Current subscription" + subscription.subscription.plan);
				if (subscription.subscription.address != null) {
					Log.d(TAG, "Subscription adresse " + subscription.subscription.address.street_1);
				}
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "loadVisiophoneSubscription home failed !", throwable);
            }
        });
    }

    /**
     * Reads the full server record, rewrites its position as "latitude,longitude" (for example
     * 48.85 and 2.35 give "48.85,2.35") and sends the whole record back, so every other field
     * keeps its server value. HAS_CHANGED_COUNTRY is posted on all three paths, success or either
     * failure, so a listener always hears back.
     */
    public void changeHiPosition(final String vuid, final LatLng latLng) {
        MainApplication.getApplication().veltenixAPI.visiophoneService().get(vuid, new VeltenixAPI.ResponseCallback<Responses.Visiophone>() {
            @Override
            public void onSuccess(final Responses.Visiophone visiophone) {
                visiophone.position = latLng.latitude + "," + latLng.longitude;
                MainApplication.getApplication().veltenixAPI.visiophoneService().update(vuid, visiophone, new VeltenixAPI.SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        // The local model changes only if the edited visiophone is still the
                        // current one; currentVisophone must not be null here.
                        if (vuid.equals(currentVisophone.getVuid())) {
                            currentVisophone.setPosition( visiophone.position);
                        }
                        EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.HAS_CHANGED_COUNTRY));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "loadVisiophoneDescription home failed !", throwable);
                        EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.HAS_CHANGED_COUNTRY));
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "loadVisiophoneDescription home failed !", throwable);
                EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.HAS_CHANGED_COUNTRY));
            }
        });
    }

    /**
     * Stores the latest home page and sets the admin flag from the page user whose username
     * matches the current user, ignoring case. With no match, the flag keeps its old value.
     * HAS_LOADED_HOME is posted after every successful response.
     */
    private void loadHome(final VisiophoneObjectModel visiophoneObject) {
        MainApplication.getApplication().veltenixAPI.pageService().home(visiophoneObject.getVuid(), new VeltenixAPI.ResponseCallback<Responses.Page>() {
            @Override
            public void onSuccess(Responses.Page page) {
                visiophoneObject.setmLatestCybenexPage(page);
                for (Objects.PageUser user : visiophoneObject.getmLatestCybenexPage().users) {
                    if (user.username.equalsIgnoreCase(userManager.getCurrentUser().getUsername())) {
                        visiophoneObject.setAdmin(user.isAdmin);
                        userManager.saveUser();
                    }
                }
                EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.HAS_LOADED_HOME));
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "pageService home failed !", throwable);
            }
        });
    }


    /**
     * Fetches one notification page and builds two index-aligned lists: a date header string and a
     * HistoryRowData for each notification, each row tagged with its day-section number. Page 1
     * starts a new HistoryListObject, and later pages append to the lists already held. The
     * loading flag makes a call that arrives while another is in flight return at once, and both
     * callbacks clear it.
     */
    public void loadHistory(final VisiophoneObjectModel visiophoneObject, final boolean lastItem, final boolean fromHistoryDetail, int page) {
        if (visiophoneObject.getHistoryListObject().isLoading()) return;
        visiophoneObject.getHistoryListObject().setLoading(true);
        MainApplication.getApplication().veltenixAPI.visiophoneService().getNotifications(visiophoneObject.getVuid(), page, new VeltenixAPI.ResponseCallback<Responses.Notifications>() {
            @Override
            public void onSuccess(Responses.Notifications notifications) {
                visiophoneObject.getHistoryListObject().setLoading(false);

                // Sorts newest first (descending createdAt), so the loop below meets each day's
                // notifications together.
                Collections.sort(notifications.notifications, (notification, t1) -> t1.createdAt.compareTo(notification.createdAt));
                ArrayList<CharSequence> headerDatas = new ArrayList<>();
                ArrayList<HistoryRowData> historyRowDatas = new ArrayList<>();

                if (page == 1) {
                    visiophoneObject.setHistoryListObject(new HistoryListObject());
                } else {
                    headerDatas = visiophoneObject.getHistoryListObject().getHeaderData();
                    historyRowDatas = visiophoneObject.getHistoryListObject().getHistoryRowDatas();
                }

                visiophoneObject.getHistoryListObject().setPage(notifications.page);
                visiophoneObject.getHistoryListObject().setPages(notifications.pages);

                List<Objects.Notification> notificationList = notifications.notifications;

                // A new header index starts whenever the day changes
                Date previuosDate = null;
                // The last stored row's date and section seed the loop. A page that starts on the
                // same day as the previous page's last row therefore continues that section
                // instead of opening a new one.
                if (!historyRowDatas.isEmpty()) {
                    previuosDate = historyRowDatas.get(historyRowDatas.size() - 1).history.getDate();
                }

                int headerCount = historyRowDatas.isEmpty() ? 0 : historyRowDatas.get(historyRowDatas.size() - 1).sectionFirstPosition;

                for (int i = 0; i < notificationList.size(); i++) {
                    Date currentDate = notificationList.get(i).createdAt;
                    // Example on page 1: notifications at 10:00 and 08:00 on one day and 22:00 the
                    // day before get sections 0, 0, 1. The first row never increments because
                    // previuosDate is still null.
                    if (previuosDate != null && !HiDateUtils.isSameDay(previuosDate, currentDate)) {
                        headerCount++;
                    }
                    previuosDate = currentDate;

                    // One header entry is added per notification, not per day, so headerDatas
                    // stays index-aligned with historyRowDatas.
                    headerDatas.add(HiDateUtils.getDayMonthFormattedDate(currentDate));

                    HistoryRowData historyRowData = new HistoryRowData(applicationContext, notificationList.get(i), headerCount);
                    historyRowDatas.add(historyRowData);

                    // Only these notification types get an image. The file is keyed by
                    // notification id and fetched only when it is absent and the notification has
                    // a URL.
                    if (historyRowData.history.getType() == 0
                            || historyRowData.history.getType() == 6
                            || historyRowData.history.getType() == 7
                            || historyRowData.history.getType() == 9
                            || historyRowData.history.getType() == 10) {
                        final int finalI = i;
                        final File notificationPhoto = FileUtils.getImageFile(historyRowData.history.getNotificationId());
                        if (!notificationPhoto.exists() && historyRowData.history.getUrl() != null){
                            // Downloads run in the background and may finish after this callback
                            // has stored the lists.
                            ApiDownloader.getInstance().getService().download(historyRowData.history.getUrl()).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    Log.i(TAG, "downloadCurrentVideo: Download OK");
                                    BufferedOutputStream bufferedOutputStream = null;

                                    try {
                                        if (response.body() != null){
                                            bufferedOutputStream = new BufferedOutputStream(
                                                    new FileOutputStream(notificationPhoto));
                                            bufferedOutputStream.write(response.body().bytes());
                                            bufferedOutputStream.flush();
                                            bufferedOutputStream.close();

                                            // HAS_LOADED_IMAGE is posted only for the page's last
                                            // notification, so if that notification needs no
                                            // download, the page sends no image event.
                                            if (finalI == notificationList.size() - 1) {
                                                EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.HAS_LOADED_IMAGE));
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // A partial file would be taken as the image and never
                                        // downloaded again.
                                        try {
                                            if (bufferedOutputStream != null) bufferedOutputStream.close();
                                        } catch (IOException ignored) {
                                        }
                                        notificationPhoto.delete();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // No file is written on failure, so the next history load
                                    // tries the download again.
                                    Log.e(TAG, "downloadCurrentVideo failed !" + t.getMessage());
                                }
                            });
                        }
                    }
                }
                visiophoneObject.getHistoryListObject().setHeaderData(headerDatas);
                visiophoneObject.getHistoryListObject().setHistoryRowDatas(historyRowDatas);

                // Only the last visiophone's load restores the vuid saved in preferences as
                // current and then announces completion. It posts RELOAD_HISTORY_DETAIL when
                // called from the detail screen, and otherwise posts HAS_LOADED_HISTORY and sets
                // hasLoadHistory. Other visiophones' requests may still be running at this point.
                if (lastItem) {
                    SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(applicationContext);
                    Log.d(TAG, "vuid user = " + sharedPreferencesManager.getVuid());
                    // An empty saved vuid leaves the current visiophone as it is. An unknown vuid
                    // does the same, since changeVisiophoneVuid switches only on a match.
                    if (!sharedPreferencesManager.getVuid().isEmpty()) {
                        changeVisiophoneVuid(sharedPreferencesManager.getVuid());
                    }

                    if (fromHistoryDetail) {
                        EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.RELOAD_HISTORY_DETAIL));
                    } else {
                        EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.HAS_LOADED_HISTORY));
                        hasLoadHistory = true;
                        Log.d(TAG, "has load history: ");
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Clearing the flag on failure lets a later call retry this page.
                visiophoneObject.getHistoryListObject().setLoading(false);
                Log.e(TAG, "visiophoneService getNotifications failed !", throwable);
            }
        });
    }

    /**
     * Sorts keys oldest first by creation time, wraps each one in a VirtualKeyObject, then sorts
     * active keys ahead of inactive ones. Collections.sort is stable, so each group keeps its
     * creation order. For example, A (oldest, inactive), B (active) and C (newest, active) end up
     * as B, C, A. A failure goes through checkErrorAndRedirect.
     */
    public void loadVirtualKeys(final VisiophoneObjectModel visiophoneObject) {
        if (visiophoneObject == null) return;
        MainApplication.getApplication().veltenixAPI.virtualKeyService().getVirtualKeys(visiophoneObject.getVuid(), new VeltenixAPI.ResponseCallback<Responses.VirtualKeys>() {
            @Override
            public void onSuccess(Responses.VirtualKeys virtualKeys) {
                Collections.sort(virtualKeys.virtualkeys, new Comparator<Objects.VirtualKey>() {
                    @Override
                    public int compare(Objects.VirtualKey object1,
                                       Objects.VirtualKey object2) {
                        return new DateTime(object1.createdAt).compareTo(new DateTime(object2.createdAt));
                    }
                });

                ArrayList<VirtualKeyObject> virtualKeyObjectList = new ArrayList<VirtualKeyObject>();
                for (Objects.VirtualKey virtualKey : virtualKeys.virtualkeys) {
                    VirtualKeyObject virtualKeyObject = new VirtualKeyObject(virtualKey);
                    virtualKeyObjectList.add(virtualKeyObject);
                }

                Collections.sort(virtualKeyObjectList, new Comparator<VirtualKeyObject>() {
                    @Override
                    public int compare(VirtualKeyObject key1, VirtualKeyObject key2) {
                        return Boolean.compare(key2.isActive(), key1.isActive());
                    }
                });

                visiophoneObject.setVirtualKeys(virtualKeyObjectList);
                Log.d(TAG, "loadVirtualKeys...onSuccess");
                EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.HAS_LOADED_VIRTUALKEY));
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "loadVirtualKeys...onFailure " + throwable.getMessage());
                checkErrorAndRedirect(throwable.getMessage());
            }
        });
    }


    /**
     * Makes the given model current and adds it to the list only if no entry has the same vuid. If
     * an entry with that vuid already exists, it stays in the list, even though currentVisophone
     * now points to the new object.
     */
    public void setCurrentVisophone(VisiophoneObjectModel currentVisophone) {
        this.currentVisophone = currentVisophone;
        boolean isIn = false;
        for (VisiophoneObjectModel visiophone : visiophonesObjects) {
            if (currentVisophone.getVuid().equals(visiophone.getVuid())) {
                isIn = true;
                break;
            }
        }

        if (!isIn) {
            visiophonesObjects.add(currentVisophone);
        }
    }



    /**
     * Rebuilds the list from the server's vuid list. The first vuid becomes current and
     * initializes the application before its load starts, and each further vuid gets its own model
     * and load. lastItem is true only for the final vuid: with three vuids the flags are false,
     * false, true, and with one vuid the flag is true. An empty list posts NO_VISIOPHONES.
     */
    public void checkVisiophones() {
        veltenixAPI.userService().getVisiophones(new VeltenixAPI.ResponseCallback<Responses.UsersVisophones>() {
            @Override
            public void onSuccess(Responses.UsersVisophones visopphones) {
                visiophonesObjects.clear();
                if (!visopphones.visiophones.isEmpty()) {
                    currentVisophone = new VisiophoneObjectModel(visopphones.visiophones.get(0));
                    Log.d(TAG, "jordan, " + currentVisophone.getVuid());
                    visiophonesObjects.add(currentVisophone);
                    boolean isTheOnlyVisiophones = visopphones.visiophones.size() == 1;
                    MainApplication.getApplication().initializeWithVuid(currentVisophone.getVuid());
                    loadVeltenixObjects(currentVisophone, isTheOnlyVisiophones);
                    for (int i = 1; i < visopphones.visiophones.size(); i++) {
                        String visiophoneObject = visopphones.visiophones.get(i);
                        Log.d(TAG, "New Visiophone " + visiophoneObject);
                        VisiophoneObjectModel currentVisophone = new VisiophoneObjectModel(visiophoneObject);
                        visiophonesObjects.add(currentVisophone);
                        if (i == visopphones.visiophones.size() - 1) {
                            loadVeltenixObjects(currentVisophone, true);
                        } else {
                            loadVeltenixObjects(currentVisophone, false);
                        }
                    }
                } else {
                    EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.NO_VISIOPHONES));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A message with ':' at index 3, such as "401:..." or "500:...", logs out; any
                // other message, including one of three characters or fewer, posts
                // HAS_NO_INTERNET.
                if (throwable.getMessage().length() > 3 && throwable.getMessage().charAt(3) == ':') {
                    logOut();
                } else {
                    EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.HAS_NO_INTERNET));
                }
            }
        });
    }


    /**
     * Replaces the list with a new empty one; currentVisophone is left unchanged.
     */
    public void clear() {
        visiophonesObjects = new ArrayList<>();
    }

    public VisiophoneObjectModel getCurrentVisophone() {
        return currentVisophone;
    }

    /**
     * Follows the list order, the same order getVisophonesVuid uses, so index i in both lists
     * refers to the same visiophone.
     */
    public List<String> getVisophonesNames() {
        List<String> names = new ArrayList<>(visiophonesObjects.size());
        for (VisiophoneObjectModel visiophoneObject : visiophonesObjects) {
            if (TextUtils.isEmpty(visiophoneObject.getVisiophoneDescription())) {
                names.add(DEFAULT_HI_NAME);
            }
            else {
                names.add(visiophoneObject.getVisiophoneDescription());
            }

        }
        return names;
    }

    public List<String> getVisophonesVuid() {
        List<String> names = new ArrayList<>(visiophonesObjects.size());
        for (VisiophoneObjectModel visiophoneObject : visiophonesObjects) {
            names.add(visiophoneObject.getVuid());
        }
        return names;
    }

    /**
     * Switches the current visiophone to the matching model without saving anything or posting an
     * event; with no match, nothing changes.
     */
    public void changeVisiophoneVuid(String vuid) {
        for (VisiophoneObjectModel visiophoneObject : visiophonesObjects) {
            if (visiophoneObject.getVuid().equals(vuid)) {
                Log.d(TAG, "vuid: in change for vuid" + visiophoneObject.getVuid());
                currentVisophone = visiophoneObject;
            }
        }
    }
	public void nextVisiophone(boolean fromAppLaunch) {
	}

    /**
     * Returns the list field itself, so changes a caller makes to it show up in this manager.
     */
    public ArrayList<VisiophoneObjectModel> getVisiophonesObjects() {
        return visiophonesObjects;
    }

    /**
     * Unlike changeVisiophoneVuid, saves the vuid to preferences so that the next full load
     * restores it, and posts REFRESH_ACTIVITY on a match.
     */
    public void changeVisiophone(String vuid) {
        for (VisiophoneObjectModel visiophoneObject : visiophonesObjects) {
            if (visiophoneObject.getVuid().equals(vuid)) {
                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(applicationContext);
                sharedPreferencesManager.saveVuid(visiophoneObject.getVuid());
                Log.d(TAG, "vuid: in change" + sharedPreferencesManager.getVuid());
                currentVisophone = visiophoneObject;
                EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.REFRESH_ACTIVITY));

            }
        }
    }

    /**
     * Removes the entry at the vuid's index in getVisophonesVuid, which follows the list order, so
     * the vuid must be present. Only the local list changes; currentVisophone is left as it is.
     */
    public void deleteVisiophone(String vuid) {
        List<String> visiophonesVuid = getVisophonesVuid();
        int indexOf = visiophonesVuid.indexOf(vuid);
        visiophonesObjects.remove(indexOf);
    }
}
