/*
 * Wraps the conference API for an Android app as one process-wide helper built on the application
 * context. The helper sends connection and room callbacks to a single app handler as named string
 * events. It keeps a ConferenceView in step with room members and media streams, and it remembers
 * the local mute choices so they can be applied again when the local stream arrives. A connect can
 * first register or restore a token kept in shared preferences. Disconnecting while in a room
 * takes two steps: disconnect leaves the room and sets a flag, and the room-quit callback then
 * finishes the disconnect. The conference listener is added at construction, then added and
 * removed as activities resume and pause.
 */
package com.cybenex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.WindowManager;

import com.cybenex.api.Conference;
import com.cybenex.api.DataStream;
import com.cybenex.api.MediaStream;
import com.cybenex.api.PeerStream;

import java.util.ArrayList;
import java.util.ListIterator;

public class ConferenceHelper {

  /**
   * These are the connection event names given to the handler; room and member events use string
   * literals inside the listener, such as ROOM_JOINED or MEMBER_LEFT_ROOM.
   */
  public static final String EVENT_CONNECTED = "CONNECTED";
  public static final String EVENT_CONNECTING = "CONNECTING";
  public static final String EVENT_DISCONNECTED = "DISCONNECTED";


  private static final String TAG  = "ConferenceHelper";
  private static final String SHARED_PREFS = "CybenexApiSharedPrefs";
  private static final String TOKEN_KEY = "token";

  /**
   * Created lazily by getInstance and never reset, so every caller after the first gets the same
   * helper.
   */
  private static ConferenceHelper instance = null;

  private ConferenceHelperHandler handler;
  private ConferenceView conferenceView;
  /**
   * Set by disconnect when a room must be left first, and cleared in onRoomQuitted just before
   * that callback finishes the disconnect.
   */
  private boolean disconnecting = false;
  /**
   * An empty string means there is no room to leave; joinRoom stores the name before the join is
   * confirmed, so leaveRoom can still leave a room whose join is pending.
   */
  private String room = "";
  /**
   * Changed only through setInCall: true on onRoomJoined, false on onRoomQuitted or a DISCONNECTED
   * status.
   */
  private boolean inCall = false;
  /**
   * The mute flags outlive the view and the streams, so onMediaStream can apply them again to a
   * local stream that is added after the user muted.
   */
  private boolean muteLocalMicrophone = false;
  private boolean muteLocalCamera = false;
  private boolean enableRegistrationToken = false;

  private final Context context;
  private final PeerStream.Handler peerStreamHandler;
  private final Conference.Listener conferenceListener;
  private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

  public interface ConferenceHelperHandler {
    void onConferenceEvent(String eventName, String data);
  }


  /**
   * Synchronized so two threads cannot build two helpers; only the first call's context is used,
   * and later contexts are only checked for null.
   */
  public static synchronized ConferenceHelper getInstance(Context c) throws IllegalArgumentException {
    if (c == null) {
      throw new IllegalArgumentException("context must not be null");
    }

    // The application context is used so the singleton never holds a reference to an Activity.
    final Context appContext = c.getApplicationContext();
    if (instance == null) {
      instance = new ConferenceHelper(appContext);
    }
    return instance;
  }

  public void useRegistrationToken(Boolean yes) {
    enableRegistrationToken = yes;
  }
  /**
   * With tokens enabled, an empty stored token starts registration, and onRegister saves the new
   * token and connects; otherwise the stored token is set before connecting. Conference.connect is
   * called in every case.
   */
  public void connect() {
    if (enableRegistrationToken) {
      String token = getToken();
      if (token.isEmpty()) {
        getConference().register();
      } else {
        getConference().setToken(token);
      }
    }

    getConference().connect();
  }

  /**
   * Inside a room the real disconnect is put off: leaveRoom asks to leave, and onRoomQuitted sees
   * the disconnecting flag and calls this method again, this time reaching the else branch.
   */
  public void disconnect() {
    if (isInRoom()) {
      leaveRoom();
      disconnecting = true;
    } else {
      getConference().disconnect();
    }
  }

  public void setHandler(ConferenceHelperHandler handler) {
    this.handler = handler;
  }

  public void joinRoom(String room) {
    joinRoom(room, 0);
  }

  /**
   * mode is passed unchanged to Conference.join, and the one-argument overload passes 0; a null
   * room is only logged.
   */
  public void joinRoom(String room, int mode) {
    if (room != null) {
      this.room = room;
      getConference().join(room, mode);
    } else {
      Log.e(TAG, "Cannot join room : room name is null.");
    }
  }


  /**
   * Reflects a join confirmed by onRoomJoined, not just a call to joinRoom.
   */
  public boolean isInRoom() {
    return inCall;
  }

  /**
   * Clearing the name makes a second call a no-op until the next joinRoom.
   */
  public void leaveRoom() {
    if (!room.isEmpty()) {
      getConference().leave(room);
      room = "";
    }
  }
  public void muteMember(String memberId) {
    if (conferenceView != null) {
      conferenceView.mute(memberId);
    }
  }

  public void unmuteMember(String memberId) {
    if (conferenceView != null) {
      conferenceView.unmute(memberId);
    }
  }

  /*
   Local member microphone
   */
  public void muteMicrophone() {
    // The flag is set first so the mute still holds when no view is attached yet; onMediaStream
    // applies it once the local stream shows up.
    this.muteLocalMicrophone = true;

    if (conferenceView != null) {
      conferenceView.mute("local");
    }
  }

  public void unmuteMicrophone() {
    this.muteLocalMicrophone = false;

    if (conferenceView != null) {
      conferenceView.unmute("local");
    }
  }

  /*
    Local member Camera
   */
  public void muteCamera() {
    this.muteLocalCamera = true;

    if (conferenceView != null) {
      conferenceView.muteVideo("local");
    }
  }

  public void unmuteCamera() {
    this.muteLocalCamera = false;

    if (conferenceView != null) {
      conferenceView.unmuteVideo("local");
    }
  }

  public boolean isCameraMuted() {
    return this.muteLocalCamera;
  }

  public boolean isMicrophoneMuted() {
    return this.muteLocalMicrophone;
  }

  /**
   * Reads the live status from the conference each time; nothing is cached here.
   */
  public boolean isConnected() {
    return getConference().getStatus() == Conference.Status.CONNECTED;
  }

  /**
   * Looked up again on each call through Conference.getInstance with the application context.
   */
  public Conference getConference() {
    return Conference.getInstance(context);
  }

  public void setConferenceView(ConferenceView conferenceView) {
    this.conferenceView = conferenceView;
  }

  /**
   * Returns false and leaves the camera selection unchanged when no camera faces that way.
   */
  public boolean selectFrontFacingCamera() {
    return selectCameraByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
  }

  public boolean selectBackFacingCamera() {
    return selectCameraByFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
  }

  public boolean checkCameraAndMicrophonePermissions() {
    boolean allowed = false;
    // Both permissions must be granted for this process's pid and uid; missing either one gives
    // false.
    if ( (context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) &&
        context.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
      allowed = true;
    }
    return allowed;
  }

  /**
   * Set label and color to a member
   * @param memberId id of the member
   * @param label label to display
   * @param color ex: #00AAAA
   */
  public void setMemberInfo(String memberId, String label, String color) {
    if(conferenceView == null) {
      Log.e(TAG, "Missing ConferenceView");
    }
    else {
      // The cast chooses the Drawable overload, because a bare null would match more than one
      // setMemberInfo signature.
      conferenceView.setMemberInfo(memberId, label, color, (Drawable) null);
    }
  }
  /**
   * Set label and image to a member
   * @param memberId id of the member
   * @param label label to display
   * @param color ex: #00AAAA
   * @param imageUrl if no image as found, the color will be used as background
   */
  public void setMemberInfo(String memberId, String label, String color, String imageUrl) {
    if(conferenceView == null) {
      Log.e(TAG, "Missing ConferenceView");
    }
    else {
      conferenceView.setMemberInfo(memberId, label, color, imageUrl);
    }
  }
  /**
   * Set label and image to a member
   * @param memberId id of the member
   * @param label label to display
   * @param color ex: #00AAAA
   * @param drawableId if no image as found, the color will be used as background
   */
  public void setMemberInfo(String memberId, String label, String color, int drawableId) {
    if(conferenceView == null) {
      Log.e(TAG, "Missing ConferenceView");
    }
    else {
      conferenceView.setMemberInfo(memberId, label, color, drawableId);
    }
  }
  /**
   * Set label and image to a member
   * @param memberId id of the member
   * @param label label to display
   * @param color ex: #00AAAA
   * @param drawable if no image as found, the color will be used as background
   */
  public void setMemberInfo(String memberId, String label, String color, Drawable drawable) {
    if(conferenceView == null) {
      Log.e(TAG, "Missing ConferenceView");
    }
    else {
      conferenceView.setMemberInfo(memberId, label, color, drawable);
    }
  }

  /**
   * Gets all members in the room, including the local one (id == local)
   * @return An array of String representing the IDs of all the members
   */
  public String[] getMembers() {
    if(conferenceView == null) {
      Log.e(TAG, "Missing ConferenceView");
      // Returns null rather than an empty array when no view is attached, so callers must check
      // for it.
      return null;
    }
    else {
      return conferenceView.getMembers();
    }
  }

  // private

  private ConferenceHelper(Context c) {
    // The handlers are built first, and then the lifecycle callbacks are registered and the
    // listener is added, so events are received before any activity resumes.
    this.context = c;

    peerStreamHandler = new PeerStream.Handler() {

      @Override
      public void onMediaStream(String mid, MediaStream stream) {
        // Each stream goes to the view; for the peer id "local", the stored mute flags are applied
        // again so an earlier mute takes effect on the new stream.
        conferenceView.addMediaStream(stream);

        if(stream.getPeerId().equals("local") && muteLocalMicrophone) {
            conferenceView.mute("local");
        }
        if(stream.getPeerId().equals("local") && muteLocalCamera) {
          conferenceView.muteVideo("local");
        }
      }

      @Override
      public void onDataStream(String mid, DataStream stream) {
        // do nothing for the moment
      }

    };

    conferenceListener = new Conference.Listener() {

      @Override
      public void onIncomingRequest(String clientId, String endPoint, String sender, String name) {
        // do nothing for the moment
      }

      @Override
      public void onNewPeer(PeerStream ps) {
        // Each new peer shares one stream handler, so all of their media goes through
        // onMediaStream.
        ps.setHandler(peerStreamHandler);
      }


      @Override
      public void onRemovedPeer(PeerStream ps) {
        // do nothing.
      }

      @Override
      public void onRoomJoined(String room) {
        // The handler hears of the join first, then the call state and screen flag are set, and
        // then the member list is requested; its reply comes back through onRoomMembers.
        onEvent("ROOM_JOINED", room);
        setInCall(true);
        getConference().getMembers(room);
      }

      @Override
      public void onRoomMembers(String room, ArrayList<Conference.Member> members) {
        // Each member is added to the view by id and name, and then one ON_MEMBERS event with null
        // data follows the whole list.
        for (int i = 0; i < members.size(); i++) {
          final Conference.Member member = members.get(i);
          conferenceView.addMember(member.id(), member.name());
        }
        onEvent("ON_MEMBERS");
      }

      @Override
      public void onRoomQuitted(String room) {
        // Example: disconnect in a room sets disconnecting; here inCall becomes false and the flag
        // is cleared before disconnect runs again, so that call goes straight to
        // Conference.disconnect instead of leaving again.
        onEvent("ROOM_QUITTED", room);
        setInCall(false);
        if (disconnecting) {
          disconnecting = false;
          disconnect();
        }
      }

      @Override
      public void onPeerJoinedRoom(String room, String clientId, String name) {
        Log.w(TAG, "A member has join the room " + room + " : " + name + " (" + clientId + ")");
        conferenceView.addMember(clientId, name);
        onEvent("MEMBER_JOINED_ROOM", clientId);
      }

      @Override
      public void onPeerQuittedRoom(String room, String clientId) {
        Log.w(TAG, "A member has left the room " + room + " (" + clientId + ")");
        conferenceView.removeMember(clientId);
        onEvent("MEMBER_LEFT_ROOM", clientId);
      }

      @Override
      public void onPresence(String clientId, Conference.Presence presence) {
        // do nothing.
      }

      @Override
      public void onConnectionEvent(Conference.Status status) {
        // DISCONNECTED also ends the call state; both CONNECTING and CONNECTING_SENDREQUEST map to
        // EVENT_CONNECTING, and any other status sends no event.
        if(status == Conference.Status.DISCONNECTED) {
          onEvent(EVENT_DISCONNECTED);
          setInCall(false);
        }
        else if(status == Conference.Status.CONNECTING || status == Conference.Status.CONNECTING_SENDREQUEST) {
          onEvent(EVENT_CONNECTING);
        }
        else if(status == Conference.Status.CONNECTED) {
          onEvent(EVENT_CONNECTED);
        }
      }

      @Override
      public void onError(Conference.ErrorEvent msg) {
        // Only CONNECTION_ERROR reaches the handler, as ERROR with data "connection"; other error
        // kinds are dropped.
        if(msg == Conference.ErrorEvent.CONNECTION_ERROR) {
          onEvent("ERROR", "connection");
        }
      }

      @Override
      public void onRegister(Boolean success, String s) {
        // On success the string is the token to store, and it is used for the connect that
        // follows; on failure it is only logged as the message.
        if (success) {
          Log.i(TAG, "Registration done");
          setToken(s);
          getConference().connect();
        } else {
          Log.e(TAG, "Registration failed : " + s);
        }
      }

      @Override
      public void onUnregister(Boolean success, String message) {
        if (success) {
          Log.i(TAG, "Unregistration done");
        } else {
          Log.e(TAG, "Unregistration failed : " + message);
        }
      }

      @Override
      public void onRegistrationTokenFailed(String message) {
        // The rejected token is not cleared here; a successful registration replaces it through
        // onRegister, which then connects.
        Log.e(TAG, "Connection with a registration token has failed:" + message);
        getConference().register();
      }

    };

    activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {
      }

      @Override
      public void onActivityStarted(Activity activity) {

      }

      // Until an activity is destroyed, the listener is attached only while an activity is resumed
      // and detached on pause, so conference events that arrive while paused never reach this helper.
      @Override
      public void onActivityResumed(Activity activity) {
        getConference().addListener(conferenceListener);
      }

      @Override
      public void onActivityPaused(Activity activity) {
        getConference().removeListener(conferenceListener);
      }

      @Override
      public void onActivityStopped(Activity activity) {

      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

      }

      // The first destroyed activity unregisters these callbacks, so later resumes and pauses no
      // longer add or remove the listener; it is attached again for good, as its pause removed it.
      @Override
      public void onActivityDestroyed(Activity activity) {
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        getConference().addListener(conferenceListener);
      }
    };
    ((Application) c.getApplicationContext()).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    Log.v(TAG, "registerActivityLifecycleCallbacks");

    // Adding the listener here means conference events are handled even before any activity has
    // resumed.
    getConference().addListener(conferenceListener);
  }

  /**
   * Takes the first camera whose facing matches; for example, with infos [back, front], asking for
   * front gives index 1, which is passed to setCameraId. The raw list elements are cast to
   * Camera.CameraInfo.
   */
  private boolean selectCameraByFacing(int facingType) {
    boolean success = false;
    int cpt = 0;
    ArrayList cameraInfos = getConference().getCameraInfos();
    ListIterator it = cameraInfos.listIterator();

    int index = -1;
    while(it.hasNext()) {
      if(((Camera.CameraInfo)it.next()).facing == facingType) {
        index = cpt;
        success = true;
        break;
      }
      cpt ++;
    }
    if(index >= 0) {
      getConference().setCameraId(index);
    }
    return success;
  }

  /**
   * With no handler the event is logged and dropped; exceptions the handler throws are caught and
   * logged, so they never escape into the conference callback.
   */
  private void onEvent(String eventName, String data) {
    if (this.handler == null) {
      Log.e(TAG, "no handler");
      return;
    }

    Log.d(TAG, "onEvent " + eventName + ":" + data);
    try {
      handler.onConferenceEvent(eventName, data);
    } catch (Exception e) {
      Log.e(TAG, "onEvent runtime error", e);
    }
  }

  private void onEvent(String eventName) {
    onEvent(eventName, null);
  }

  /**
   * Follows getBaseContext through ContextWrapper layers until it reaches an Activity; any other
   * context, an application context included, ends in null.
   */
  private static Activity getActivity(Context context)
  {
    if (context == null)
    {
      return null;
    }
    else if (context instanceof Activity)
    {
      return (Activity)context;
    }
    else if (context instanceof ContextWrapper)
    {
      return getActivity(((ContextWrapper)context).getBaseContext());
    }

    return null;
  }
  /**
   * When leaving, the view is cleared before the screen flag changes, and inCall is updated even
   * if the window call throws.
   */
  private void setInCall(boolean status) {
    // this.context is the application context; the conference view's context is the call screen.
    Activity a = getActivity(this.conferenceView != null ? this.conferenceView.getContext() : this.context);

    // Members and streams are removed from the view only when the call ends, never on a join.
    if (!status && this.conferenceView != null) {
      this.conferenceView.removeAll();
    }

    if (a != null)
    {
      // keep device awake and screen on during the call
      try
      {
        if (!status) {
          a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
          a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      }
      catch (Exception e)
      {
        // nothing
      }
    }
    this.inCall = status;
  }

  /**
   * apply writes in the background; getToken reads the same file and key.
   */
  private void setToken(String token) {
    SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(TOKEN_KEY, token);
    editor.apply();
  }

  /**
   * The empty default means no stored token, which connect treats as a reason to register.
   */
  private String getToken() {
    SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    return prefs.getString(TOKEN_KEY, "");
  }

}
