/*
 * Connects an Android app to a conference signaling server over a WebSocket, keeps track of room
 * members and presence, and runs WebRTC calls whose offers, answers and ICE candidates travel over
 * that socket. Signaling owns the socket and a connection state that moves from DISCONNECTED
 * through CONNECTING and AUTHENTICATING to CONNECTED_AND_AUTHENTICATED. It also keeps listeners
 * whose callbacks are always posted to the main looper. Incoming frames are unwrapped in
 * onMessage, checked against the state in onResponse, and sent by type through processResponse;
 * call signals go to onReceiveRemoteData, which creates or finds a CallInternal. SessionInternal
 * is built on first use and holds the PeerConnectionFactory, the camera capturer, the shared local
 * media stream and the live calls by id. Each call begins with an init/ready exchange before any
 * SDP is made, and setInfo supplies the credentials sent on connect, so it belongs before
 * connect().
 */
package com.cybenex.api2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONException
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * Each instance has its own socket, rooms and session, but all instances share the
 * API_CONFIGURATION object that setInfo writes.
 */
class Signaling(val context: Context) {

    var noCameraImage: Int = 0

    /**
     * Null until socketConnect opens one, and again after disconnect() or a close of this same
     * socket; every send does nothing while it is null.
     */
    private var socket: WebSocket? = null
    /**
     * Main-looper handler that runs the heartbeat; socketConnect replaces it on every call.
     */
    private var socketHandler: Handler? = null

    val TAG = Signaling::class.java.simpleName

    /**
     * Read when SessionInternal is first built (maximum capture size and frame rate) and when the
     * local stream is rebuilt (minimum size), so maximum sizes changed after the session exists do
     * not reach the running capture.
     */
    var videoOptions: VideoOptions = VideoOptions()

    /**
     * Read each time the local stream is requested and each time a call negotiates; sendOnly is
     * copied into a call when the call is constructed.
     */
    var generalOptions: GeneralOptions = GeneralOptions()

    /**
     * States advance in declaration order: CONNECTING is set before the socket opens,
     * AUTHENTICATING in onOpen, and CONNECTED_AND_AUTHENTICATED when the server replies
     * "connected". Any close or failure the socket reports goes straight back to DISCONNECTED.
     */
    enum class SignalingStates {
        DISCONNECTED, CONNECTING, AUTHENTICATING, CONNECTED_AND_AUTHENTICATED
    }

    private var status: SignalingStates = SignalingStates.DISCONNECTED

    /**
     * Optional identity for the "connect" request; an empty value leaves that field out of the
     * request.
     */
    private var definedUserId: String = ""
    private var definedUserName: String = ""

    // Parameters returned by the server once connected
    var userId: String = ""
        private set
    private var socketId: String = ""

    /**
     * Room name to room, filled by "joined-room", edited by peer join and quit events, and emptied
     * per room by "quitted-room".
     */
    private val rooms = HashMap<String, Room>()

    /**
     * members is mutable because peer-joined-room and peer-quitted-room edit the list in place,
     * and getRoomMembers hands out that same list.
     */
    data class Room(
        val name: String,
        var members: MutableList<Member>
    )

    /**
     * Each run sends an empty "heartbeat" message and posts itself again 19 seconds later, so it
     * keeps running until disconnect() removes the callback.
     */
    private val updateHeartbeat = object : Runnable {
        override fun run() {
            socketSend("heartbeat", JsonObject())
            socketHandler?.postDelayed(this, 19000)
        }
    }

    /**
     * Every callback to these listeners is posted to the main looper, even though most events are
     * parsed on the socket's thread.
     */
    private val listeners = ArrayList<SignalingListener>()

    /**
     * Backing field for callSession; it is created on first access and kept for the life of this
     * Signaling, including across disconnect().
     */
    private var _callSession: SessionInternal? = null
    /**
     * Building the session initializes WebRTC and creates the local stream, which opens the camera
     * when permission is granted. Any access builds it, including disconnect() and the pause and
     * resume hooks.
     */
    private val callSession: SessionInternal
        get() {
            if (_callSession == null) {
                _callSession = SessionInternal(this)
            }
            return _callSession!!
        }

    /**
     * Exposes the session through the CallSession interface; like every other access, the first
     * call builds it.
     */
    fun getCallSession(): CallSession {
        return callSession
    }

    /**
     * Stored only; it is sent in the "connect" request after the server's socket-ready, so it must
     * be set before connect() to count for that connection.
     */
    fun setUserName(userName: String) {
        definedUserName = userName
    }

    /**
     * Same timing as setUserName; the id the server returns is stored in userId, not here.
     */
    fun setUserId(userId: String) {
        definedUserId = userId
    }

    /**
     * Returns at once; the state moves on in socket callbacks, and listeners get
     * onConnectedAndAuthenticated once the server accepts the credentials.
     */
    fun connect() {
        socketConnect()
    }

    /**
     * Calls are closed before the socket, so their peer connections shut down first. The status
     * becomes DISCONNECTED only when the socket reports onClosed or onFailure.
     */
    fun disconnect() {
        callSession.close()
        socketHandler?.removeCallbacks(updateHeartbeat)
        // 1000 is the WebSocket standard's normal-closure code.
        socket?.close(1000, "bye")
        socket = null
    }

    private fun socketConnect() {
        // A new handler on each call; the heartbeat is posted on it at the end whether or not a
        // new socket was opened.
        socketHandler = Handler(Looper.getMainLooper())
        try {
            // An existing socket is kept, so calling connect() again while connected opens nothing
            // new.
            if (socket == null) {
                val seed = System.nanoTime()
                val sessionId = generateRandomString(8)
                val random = Random(seed)
                val socketServerID = (0..1000).random(random)
                val urlSuffix = "conference/$socketServerID/$sessionId/websocket"
                // Joined with no separator, so apiUrl must end in "/". The default gets one in
                // API_CONFIGURATION's init, but a URL passed to setInfo is used as given.
                val ws_server = API_CONFIGURATION.apiUrl + urlSuffix
                // Set before the socket exists, so onOpen's AUTHENTICATING is not overwritten.
                status = SignalingStates.CONNECTING
                // The Origin header carries appOrigin, which is the app's package name once
                // setInfo has run.
                socket = OkHttpClient.Builder()
                    .readTimeout(3, TimeUnit.SECONDS)
                    .build()
                    .newWebSocket(
                        Request.Builder()
                            .url(ws_server)
                            .header("Origin", API_CONFIGURATION.appOrigin)
                            .build(),
                        object : WebSocketListener() {

                            // Called on OkHttp's thread; the client still waits for the server's
                            // socket-ready before sending credentials.
                            override fun onOpen(webSocket: WebSocket, response: Response) {
                                status = SignalingStates.AUTHENTICATING
                            }

                            // Clears socket only if it still holds this one, so a socket opened by
                            // a later connect() survives a late close of the old one.
                            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                                status = SignalingStates.DISCONNECTED
                                if (socket === webSocket) socket = null
                                Handler(Looper.getMainLooper()).post {
                                    listeners.forEach { it.onDisconnected() }
                                }
                            }

                            // A failure ends the socket like a close, so connect() can start again.
                            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                                Log.e("Websocket connection failed", t.message + "\n" + response?.message())
                                // 1006 is the WebSocket code for an abnormal close; the reason is
                                // the exception message, or empty when there is none.
                                onClosed(webSocket, 1006, t.message ?: "")
                            }

                            // The first character tags the frame: "o" and "h" are ignored, "c"
                            // ends the session, "m" carries one JSON object and "a" carries a JSON
                            // array of JSON-encoded strings, each one message. Parsing runs on
                            // OkHttp's thread, so onResponse and processResponse do too.
                            override fun onMessage(webSocket: WebSocket, text: String) {
                                try {
                                    // An empty frame has no tag and is skipped.
                                    if (text.isEmpty()) return

                                    when (text.get(0)) {
                                        'o', 'h' -> {
                                        }

                                        'c' -> {
                                            // A server close frame is handled like a local
                                            // disconnect, which also closes every call.
                                            disconnect()
                                        }

                                        'm' -> {
                                            val jsonObject = text.drop(1)
                                            onResponse(Gson().fromJson(jsonObject, JsonObject::class.java))
                                        }

                                        'a' -> {
                                            val arrayString = text.drop(1)
                                            // Example: the frame a["{\"type\":\"socket-ready\"}"]
                                            // yields one string, which parses into an object whose
                                            // type is socket-ready.
                                            val jsonArray = Gson().fromJson(arrayString, JsonArray::class.java)
                                            for (i in 0 until jsonArray.size()) {
                                                val jsonString = jsonArray.get(i).asString
                                                val jsonObject = Gson().fromJson(jsonString, JsonObject::class.java)
                                                // Each message has its own catch, so one bad entry
                                                // is logged and the rest of the array is still
                                                // handled.
                                                try {
                                                    onResponse(jsonObject)
                                                } catch (e: Exception) {
                                                    Log.e(TAG, "onResponse failed:${e.stackTraceToString()}")
                                                }
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Catches errors in parsing the whole frame, and failures of
                                    // an "m" message, which has no catch of its own.
                                    Log.e(TAG, e.message.toString())
                                }
                            }
                        }
                    )
            }
        } catch (e: URISyntaxException) {
        }
        socketHandler?.post(updateHeartbeat)
    }

    /**
     * Touching callSession here builds the session if none exists yet, and with it the camera
     * capture.
     */
    fun onActivityResumed() {
        Log.d("============>>","onActivityResume")
        callSession.resumeCapturer()
    }

    fun onActivityPaused() {
        callSession.pauseCapturer()
    }

    /**
     * Before authentication only four message types matter and the rest are dropped; after it
     * every message goes to processResponse. In CONNECTING or DISCONNECTED nothing is handled.
     */
    fun onResponse(jsonResponse: JsonObject) {
        if (status == SignalingStates.AUTHENTICATING) {
            val responseType = jsonResponse.get("type")?.asString
            // socket-ready is the server's cue for credentials: id and name when set, plus origin,
            // appId and appKey from setInfo.
            if (responseType == "socket-ready") {
                val data = JsonObject()
                if (definedUserId.length > 0) {
                    data.addProperty("id", definedUserId)
                }
                if (definedUserName.length > 0) {
                    data.addProperty("name", definedUserName)
                }
                data.addProperty("origin", API_CONFIGURATION.appOrigin)
                data.addProperty("appId", API_CONFIGURATION.appId)
                data.addProperty("appKey", API_CONFIGURATION.appKey)
                socketSend("connect", data)
            } else if (jsonResponse.get("type")?.asString == "connected") {
                // The status changes before listeners are notified, so a listener that joins a
                // room at once already sees isConnected() as true.
                status = SignalingStates.CONNECTED_AND_AUTHENTICATED
                val dataJson = jsonResponse.get("data").asJsonObject
                if (dataJson != null) {
                    // Fields missing from the reply keep their previous values.
                    userId = dataJson.get("id")?.asString ?: userId
                    val server = dataJson.get("server")?.asString
                    socketId = dataJson.get("socketId")?.asString ?: socketId
                }
                Handler(Looper.getMainLooper()).post {
                    listeners.forEach { it.onConnectedAndAuthenticated() }
                }
            } else if (jsonResponse.get("type")?.asString == "connection-error") {
                // Both rejection types end in disconnect(); "error" also logs the server's code
                // and text first.
                disconnect()
            } else if (jsonResponse.get("type")?.asString == "error") {
                val dataJson = jsonResponse.get("data").asJsonObject
                if (dataJson != null) {
                    val code = dataJson.get("code")?.asString ?: ""
                    val text = dataJson.get("text")?.asString ?: ""
                    Log.e(TAG, "Connection error:$code - $text")
                }
                disconnect()
            }
        } else if (status == SignalingStates.CONNECTED_AND_AUTHENTICATED) {
            processResponse(jsonResponse)
        }
    }

    fun isConnected(): Boolean {
        return status == SignalingStates.CONNECTED_AND_AUTHENTICATED
    }

    /**
     * CONNECTING and AUTHENTICATING count as neither connected nor disconnected.
     */
    fun isDisconnected(): Boolean {
        return status == SignalingStates.DISCONNECTED
    }

    /**
     * Sends data as a bare string, not an object: set-presence with "2" sends the frame
     * {"type":"set-presence","data":"2"}.
     */
    private fun socketSend(type: String, data: String) {
        try {
            val frame = JsonObject().apply {
                addProperty("type", type)
                addProperty("data", data)
            }
            val frames = JsonArray().apply {
                // The frame is JSON-encoded twice: the message object becomes a string inside a
                // one-element array, the same shape onMessage unpacks from "a" frames.
                add(Gson().toJson(frame))
            }
            val frameToSend = Gson().toJson(frames)
            socket?.let {
                // Sends lock on the socket object because they come from the main thread (the
                // heartbeat) and from OkHttp's thread (replies to server messages) as well as from
                // callers.
                synchronized(it) {
                    it.send(frameToSend)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Socket send error:${e.stackTraceToString()}")
        }
    }

    /**
     * Example: joinRoom("lobby", 4) builds
     * {"type":"join-room","data":{"room":"lobby","capacity":4}} and sends it as the only string in
     * a JSON array.
     */
    private fun socketSend(type: String, data: JsonObject) {
        try {
            val frame = JsonObject().apply {
                addProperty("type", type)
                add("data", data)
            }
            val frames = JsonArray().apply {
                add(Gson().toJson(frame))
            }
            val frameToSend = Gson().toJson(frames)
            socket?.let {
                synchronized(it) {
                    it.send(frameToSend)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Socket send error:${e.stackTraceToString()}")
        }
    }

    /**
     * Writes the shared API_CONFIGURATION, so it applies to every Signaling instance. The origin
     * is always the app's package name, and a null apiUrl keeps the current URL.
     */
    fun setInfo(appId: String, appKey: String, apiUrl: String? = null) {
        API_CONFIGURATION.appId = appId
        API_CONFIGURATION.appKey = appKey
        if (apiUrl != null) {
            API_CONFIGURATION.apiUrl = apiUrl
        }
        API_CONFIGURATION.appOrigin = context.packageName
    }

    /**
     * The server answers with "joined-room", which fills rooms and calls onRoomJoined, or with
     * "join-room-error", which is only logged. capacity goes out as a JSON number.
     */
    fun joinRoom(name: String, capacity: Number) {
        val data = JsonObject().apply {
            addProperty("room", name)
            addProperty("capacity", capacity)
        }
        socketSend("join-room", data)
    }

    /**
     * Answered by "quitted-room", which drops the room from rooms, or by "quit-room-error", which
     * is only logged.
     */
    fun leaveRoom(name: String) {
        val data = JsonObject().apply{
            addProperty("room", name)
        }
        socketSend("quit-room", data)
    }

    /**
     * The peer id itself is the data string; the answer arrives as a "presence" message.
     */
    fun askPresence(peerId: String) {
        socketSend("get-presence", peerId)
    }

    /**
     * Matching ignores case: "Busy" becomes "busy" and goes out as "3". Known values map to the
     * strings "1" to "4"; anything else is logged and nothing is sent.
     */
    fun setPresence(presence: String) {
        var value: String
        val lowercasePresence = presence.lowercase()
        if (lowercasePresence == "online") {
            value = "1"
        } else if (lowercasePresence == "away") {
            value = "2"
        } else if (lowercasePresence == "busy") {
            value = "3"
        } else if (lowercasePresence == "offline") {
            value = "4"
        } else {
            Log.e(TAG, "Error: unknown presence value: $presence")
            return
        }
        socketSend("set-presence", value)
    }

    /**
     * Returns the live list held in rooms, not a copy, so it changes as peers join or leave; null
     * for a room never joined or already quitted.
     */
    fun getRoomMembers(room: String): List<Member>? {
        return rooms[room]?.members
    }

    /**
     * rooms is updated here, on the socket thread, before the matching listener callback is posted
     * to the main thread. A missing string field becomes an empty string, so an event without
     * "room" is filed under the key "".
     */
    private fun processResponse(jsonResponse: JsonObject) {
        val type = jsonResponse.get("type")?.asString ?: ""
        // A message without a data object throws here, and onMessage catches and logs it.
        val data = jsonResponse.get("data").asJsonObject

        when (type) {
            "joined-room" -> {
                var roomName: String = ""
                data.get("room")?.asString?.let{ roomName = it }
                val members = ArrayList<Member>()
                data.getAsJsonArray("members")?.forEach { entry ->
                    entry?.asJsonObject?.let { entryJson ->
                        val name = entryJson.get("name")?.asString ?: ""
                        val id = entryJson.get("id")?.asString ?: ""
                        members.add(Member(name, id))
                    }
                }
                // Replaces any earlier entry for the room with the fresh member list.
                rooms.put(roomName, Room(roomName, members))
                Handler(Looper.getMainLooper()).post {
                    listeners.forEach { it.onRoomJoined(roomName, members) }
                }
            }
            "peer-quitted-room" -> {
                var roomName = ""
                data.get("room")?.asString?.let { roomName = it }
                var pid = ""
                data.get("pid")?.asString?.let { pid = it }
                // Only the first member with that peer id is removed. The break also ends the loop
                // right after the removal, because iterating on after the list changed would throw
                // ConcurrentModificationException. Listeners are told even when the room is
                // unknown.
                rooms[roomName]?.let { room ->
                    for (i in room.members) {
                        if (i.peerId == pid) {
                            room.members.remove(i)
                            break
                        }
                    }
                }
                Handler(Looper.getMainLooper()).post {
                    listeners.forEach { it.onMemberLeave(roomName, pid) }
                }
            }
            "quitted-room" -> {
                var room = ""
                data.get("room")?.asString?.let { room = it }
                rooms.remove(room)
                Handler(Looper.getMainLooper()).post {
                    listeners.forEach { it.onRoomQuitted(room) }
                }
            }
            "incoming-request" -> {
                // Only passed on to listeners; rooms is not changed.
                var room = ""
                data.get("room")?.asString?.let { room = it }
                var name = ""
                data.get("name")?.asString?.let { name = it }
                var pid = ""
                data.get("pid")?.asString?.let { pid = it }
                var evt = ""
                data.get("event")?.asString?.let { evt = it }
                Handler(Looper.getMainLooper()).post {
                    listeners.forEach { it.onIncomingRequest(room, Member(name, pid), evt) }
                }
            }
            "peer-joined-room" -> {
                var room = ""
                data.get("room")?.asString?.let { room = it }
                var pid = ""
                data.get("pid")?.asString?.let { pid = it }
                var name = ""
                data.get("name")?.asString?.let { name = it }
                // Appended without a duplicate check, and skipped when the room was never joined,
                // though listeners are still told.
                rooms[room]?.members?.add(Member(name, pid))
                Handler(Looper.getMainLooper()).post {
                    listeners.forEach { it.onMemberJoin(room, pid, name) }
                }
            }
            "receive-signal" -> {
                val room = data.get("room")?.asString ?: ""
                val peerId = data.get("pid")?.asString ?: ""
                // A signal without an inner data object is dropped without notice.
                val signalingData = data.get("data")?.asJsonObject ?: return
                onReceiveRemoteData(peerId, room, signalingData)
            }
            "join-room-error" -> {
                Log.e(TAG, "Join room error")
            }
            "quit-room-error" -> {
                Log.e(TAG, "quit room error")
            }
            "presence" -> {
                var peerId = ""
                data.get("id")?.asString?.let { peerId = it }
                var presence = ""
                data.get("presence")?.asString?.let { presence = it }
                Handler(Looper.getMainLooper()).post {
                    listeners.forEach { it.onPresence(peerId, presence) }
                }
            }
        }
    }

    /**
     * Signals with neither "call" nor "channel" (offers, answers, ICE candidates) go to an
     * existing call. "init" starts an incoming call, "ready" answers an outgoing one, and any
     * other status value is ignored.
     */
    private fun onReceiveRemoteData(peerId: String, room: String, receivedData: JsonObject) {
        val extraData = receivedData.get("extra")?.asJsonObject
        val mediaCallStatus = receivedData.get("call")?.asString
        val dataCallStatus = receivedData.get("channel")?.asString

        if (mediaCallStatus == null && dataCallStatus == null) {
            // It's not a new call request
            val call = getOriginalCall(extraData, peerId, room)
            call?.onReceiveSignalDataFromPeer(receivedData)
        } else {
            // A media status wins over a data status when both are present.
            val callStatus = mediaCallStatus ?: dataCallStatus ?: ""
            // A media or a data-only "init" creates an incoming call.
            if (callStatus == "init") {
                // The call is registered in the session before listeners hear of it, and
                // onRemoteInit sends "ready" right away on this thread, without waiting for the
                // posted onReceiveCall to run.
                val call = callSession.createCall(this, peerId, room)
                Handler(Looper.getMainLooper()).post {
                    listeners.forEach { it.onReceiveCall(call) }
                }
                call.onRemoteInit(receivedData)
            } else if (callStatus == "ready") {
                // "ready" means the callee took the init; onRemoteReady then makes the offer. A
                // ready with no matching call is only logged.
                val call = getOriginalCall(extraData, peerId, room)
                if (call != null) {
                    call.onRemoteReady(receivedData)
                } else {
                    Log.e("TAG", "Receive response for a non-existing originam call")
                }
            }
        }
    }

    /**
     * Lookup order: the numeric "callid" in extra first, then the first call to the same peer in
     * the same room. A non-numeric callid throws.
     */
    private fun getOriginalCall(jsonObject: JsonObject?, peerId: String, room: String): CallInternal? {
        var originalCall: CallInternal? = null
        val id = jsonObject?.get("callid")?.asLong
        if (id != null) {
            originalCall = callSession.getCallById(id)
        }
        if (originalCall == null) {
            originalCall = callSession.getCallByPeerIdAndRoom(peerId, room)
        }
        return originalCall
    }

    /**
     * Adding the same listener twice makes it receive every event twice.
     */
    fun addListener(listener: SignalingListener) {
        listeners.add(listener)
    }

    /**
     * Removes one occurrence of the listener.
     */
    fun removeListener(listener: SignalingListener) {
        listeners.remove(listener)
    }

    /**
     * A process-wide singleton shared by all Signaling instances; setInfo fills in the credentials
     * and origin.
     */
    private object API_CONFIGURATION {
        var apiUrl = "wss://signaling.examplevendor.example"
        /**
         * The slash check runs once, when the object is first used, so it only covers the default
         * URL.
         */
        init {
            if (!apiUrl.endsWith("/") ) {
                apiUrl += "/"
            }
        }
        var appId: String = ""
        var appKey: String = ""
        var appOrigin: String = ""
    }

    /**
     * Registers the call under a new id but sends nothing. The app starts it with startAsCaller,
     * whose init carries that id so the callee's "ready" finds this call.
     */
    fun createCall(peerId: String, room: String): Call {
        return callSession.createCall(this, peerId, room)
    }

    /**
     * Reuses the call to that peer in that room when there is one; otherwise it starts a data-only
     * call.
     */
    fun openDataChannel(peer_id: String, room: String, label: String) {
        callSession.openDataChannel(peer_id, room, label)
    }

    /**
     * One per Signaling; every call shares its factory, EGL context and local stream.
     */
    class SessionInternal(
        private val signaling: Signaling
    ) : CallSession {

        /**
         * realVideoCapturer is the camera itself, kept for switching cameras; videoCapturer wraps
         * it and is the object that starts, stops, pauses and feeds the video source.
         */
        private var realVideoCapturer: VideoCapturer? = null
        private var videoCapturer: OverlayCapturer? = null
        var localVideoTrack: VideoTrack? = null
        var localAudioTrack: AudioTrack? = null
        /**
         * Records the side last requested through switchCaptureCamera; it starts true because
         * createCameraCapturer tries front cameras first.
         */
        private var captureCameraFront: Boolean = true
        /**
         * Live calls by id: createCall adds them, and removeEndedCall drops them from close() or
         * on a CLOSED ICE state.
         */
        private val calls = HashMap<Long, CallInternal>()
        /**
         * One EGL context shared by both codec factories, the capture texture helper, and every
         * renderer set up through initVideoRenderer.
         */
        private val eglBase = EglBase.create()
        val factory: PeerConnectionFactory
        var localStream: MediaStream?
        private var sendAudio = true
        private var sendVideo = true

        /**
         * Defaults, overwritten in init from videoOptions; capture always starts with whatever
         * these hold.
         */
        var captureMaxWidth: Int = 640
        var captureMaxHeight: Int = 480
        var captureMaxFps: Int = 30


        fun close() {
            // Iterates over a copy because each call.close() calls removeEndedCall, and removing
            // from calls while iterating it directly would throw ConcurrentModificationException.
            for (call in ArrayList(calls.values)) {
                call.close()
            }
            calls.clear()
            // The camera stops, but the local tracks and stream are kept for later calls.
            videoCapturer?.stopCapture()
        }

        /**
         * The factory must exist before getLocalVideoStream runs, so the local stream is built
         * last.
         */
        init {
            captureMaxWidth = signaling.videoOptions.maxWidth ?: 640
            captureMaxHeight = signaling.videoOptions.maxHeight ?: 480
            captureMaxFps = signaling.videoOptions.maxFrameRate ?: 30

            val decoderFactory = DefaultVideoDecoderFactory(eglBase.eglBaseContext)
            // The two true flags turn on the Intel VP8 encoder and the H.264 high profile.
            val encoderFactory = DefaultVideoEncoderFactory(
                eglBase.eglBaseContext,
                true,
                true
            )

            // Runs every time a session is built, and must precede
            // PeerConnectionFactory.builder().
            PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(signaling.context)
                    .createInitializationOptions()
            )

            // WebRTC writes only warnings and worse to the debug output.
            Logging.enableLogToDebugOutput(Logging.Severity.LS_WARNING)
            val options = PeerConnectionFactory.Options();
            factory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .setOptions(options)
                .createPeerConnectionFactory();

            localStream = getLocalVideoStream()
        }

        private fun createVideoCapturer(): VideoCapturer? {
            // Without the CAMERA permission this returns null, and realVideoCapturer stays null.
            return if (ContextCompat.checkSelfPermission(
                    signaling.context,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Camera2 is used when the device supports it; otherwise Camera1 is used with
                // capture to texture.
                if (useCamera2()) {
                    createCameraCapturer(Camera2Enumerator(signaling.context))
                } else {
                    createCameraCapturer(Camera1Enumerator(true))
                }
            } else {
                null
            }
        }

        /**
         * Front-facing cameras are tried first, then the rest, and the first that yields a
         * capturer wins; null when none does, as on a device with no camera.
         */
        private fun createCameraCapturer(enumerator: CameraEnumerator): VideoCapturer? {
            val deviceNames = enumerator.deviceNames

            for (deviceName in deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    val videoCapturer = enumerator.createCapturer(deviceName, null)
                    if (videoCapturer != null) {
                        return videoCapturer
                    }
                }
            }
            for (deviceName in deviceNames) {
                if (!enumerator.isFrontFacing(deviceName)) {
                    val videoCapturer = enumerator.createCapturer(deviceName, null)
                    if (videoCapturer != null) {
                        return videoCapturer
                    }
                }
            }

            return null
        }

        private fun useCamera2(): Boolean {
            return Camera2Enumerator.isSupported(signaling.context)
        }

        /**
         * Returns the cached stream unless generalOptions.sendAudio or sendVideo changed since the
         * last build. A rebuild makes a new stream with a 10-character random id; tracks are
         * created at most once, and the existing ones are added to each new stream.
         */
        override fun getLocalVideoStream(): MediaStream? {
            if (signaling.generalOptions.sendAudio == sendAudio &&
                signaling.generalOptions.sendVideo == sendVideo) {
                if (localStream != null) {
                    return localStream!!
                }
            }

            sendAudio = signaling.generalOptions.sendAudio
            sendVideo = signaling.generalOptions.sendVideo

            val streamId = generateRandomString(10)
            localStream = factory.createLocalMediaStream(streamId)

            if (sendVideo) {
                if (localVideoTrack == null) {
                    // The video chain is built once: camera, wrapper, capture-thread helper, video
                    // source and track, and then capture starts at the configured maximum size and
                    // frame rate.
                    realVideoCapturer = createVideoCapturer()
                    videoCapturer = OverlayCapturer(realVideoCapturer, FrameProcessor.instance, signaling)
                    val minW = signaling.videoOptions.minWidth ?: 0
                    val minH = signaling.videoOptions.minHeight ?: 0
                    // A minimum size is applied only when both the minimum width and height are
                    // above zero.
                    if (minW > 0 && minH > 0) {
                        videoCapturer!!.setMinSize(minW, minH)
                    }
                    if (videoCapturer != null) {
                        val videoSource: VideoSource
                        val surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext)
                        videoSource = factory.createVideoSource(videoCapturer!!.isScreencast)
                        videoCapturer!!.initialize(surfaceTextureHelper, signaling.context, videoSource.capturerObserver)
                        // "100" and "101" are fixed track ids for the one video and one audio
                        // track.
                        localVideoTrack = factory.createVideoTrack("100", videoSource)
                        videoCapturer!!.startCapture(captureMaxWidth, captureMaxHeight, captureMaxFps)
                    }
                }
            }

            if (sendAudio) {
                if (localAudioTrack == null) {
                    val audioConstraints = MediaConstraints()
                    val audioSource = factory.createAudioSource(audioConstraints)
                    localAudioTrack = factory.createAudioTrack("101", audioSource)
                }
            }

            localStream?.let { stream ->
                localAudioTrack?.let { stream.addTrack(it) }
                localVideoTrack?.let { stream.addTrack(it) }
            }

            return localStream
        }

        /**
         * True while any call is registered, including calls still negotiating.
         */
        override fun isInCall(): Boolean {
            return calls.size > 0
        }

        /**
         * Binds the view to the session's EGL context and puts its surface above other views and
         * media surfaces; a renderer needs this before it can show a track.
         */
        override fun initVideoRenderer(viewRender: SurfaceViewRenderer, renderEvents: RendererCommon.RendererEvents) {
            viewRender.setZOrderOnTop(true)
            viewRender.setZOrderMediaOverlay(true)
            viewRender.setEnableHardwareScaler(true)
            try {
                viewRender.init(eglBase.eglBaseContext, renderEvents)
            } catch (e: Exception) {
            }
        }

        /**
         * Starts the wrapped capturer at the configured maximum size and frame rate; this does
         * nothing while videoCapturer is null.
         */
        override fun startCapture() {
            if (videoCapturer == null) {
                createVideoCapturer()
            }
            videoCapturer?.startCapture(captureMaxWidth, captureMaxHeight, captureMaxFps)
        }

        override fun stopCapture() {
            videoCapturer?.stopCapture()
        }

        /**
         * Does nothing when no camera was opened or the camera already faces the requested side;
         * otherwise it records the side and asks the camera to switch.
         */
        override fun switchCaptureCamera(front: Boolean) {
            val videoCapturer = realVideoCapturer as CameraVideoCapturer?
            if (videoCapturer == null || captureCameraFront == front) {
                return
            }
            captureCameraFront = front
            videoCapturer.switchCamera(null, "")
            videoCapturer.switchCamera(null)
        }

        /**
         * The remote member gets an empty name, since only the peer id is known. The call is
         * stored under its new id before it is returned.
         */
        internal fun createCall(signaling: Signaling, remotePeerId: String, room: String): CallInternal {
            val remotePeer = Member("", remotePeerId)
            val call = CallInternal(signaling.context, signaling, this, remotePeer, room)
            calls[call.id] = call
            return call
        }

        fun resumeCapturer() {
            Log.d("============>>","resumeCapturer")
            videoCapturer?.resume()
        }

        fun pauseCapturer() {
            Log.d("============>>","pauseCapturer")
            videoCapturer?.pause()
        }

        fun getCallById(id: Long): CallInternal? {
            return calls[id]
        }

        /**
         * Called from CallInternal.close() and when ICE reports CLOSED; removing an id that is
         * already gone does nothing.
         */
        fun removeEndedCall(id: Long) {
            calls.remove(id)
        }

        /**
         * Returns the first match in the map's iteration order, which a HashMap does not define
         * when several calls share the same peer and room.
         */
        fun getCallByPeerIdAndRoom(peerId: String, room: String): CallInternal? {
            for (entry in calls) {
                val call = entry.value
                if (call.remotePeer.peerId == peerId && call.room == room) {
                    return call
                }
            }
            return null
        }

        /**
         * A new call is started as data-only. An existing call adds the channel with a new offer,
         * or holds the label if an offer is still pending.
         */
        fun openDataChannel(remotePeerId: String, room: String, label: String) {
            val call = getCallByPeerIdAndRoom(remotePeerId, room)
            if (call == null) {
                val call = createCall(signaling, remotePeerId, room)
                call.startAsCaller(false, label)
            } else {
                call.openDataChannel(label)
            }
        }
    }

    /**
     * One peer connection to one remote peer in one room. As caller it sends init, waits for ready
     * and then offers; as callee it replies ready to the init and answers the offer.
     */
    class CallInternal(
        private val context: Context,
        private val signaling: Signaling,
        private val session: SessionInternal,
        override val remotePeer: Member,
        override val room: String
    ) : Call {

        companion object {
            /**
             * Shared by all sessions and never reset, so ids start at 1 and keep growing for the
             * life of the process.
             */
            var lastCallID: Long = 0
        }

        val id: Long
        val TAG = CallInternal::class.java.simpleName
        /**
         * Created on first access, which fixes its ICE server list; servers that processIceConfig
         * adds later do not reach an existing connection. The first access can come from an offer,
         * an answer, a candidate, a data channel or close().
         */
        private val peerConnection: PeerConnection? by lazy { createPeerConnection() }
        /**
         * useMedia and useData are pending work for the next doOffer: media tracks still to add,
         * and a data channel label still to open. doOffer clears each one it uses.
         */
        var useMedia = true
        var useData: String? = null

        private val listeners = ArrayList<SignalingCallListener>()

        private val peerIceServers = ArrayList<PeerConnection.IceServer>()

        /**
         * Starts from generalOptions; processCallOptions can set this and receiveOnly from the
         * peer's options.
         */
        private var sendOnly = signaling.generalOptions.sendOnly
        private var receiveOnly: Boolean = false
        private val videoCodec = ""

        init {
            lastCallID += 1
            id = lastCallID
        }

        override fun addListener(listener: SignalingCallListener) {
            listeners.add(listener)
        }

        override fun removeListener(listener: SignalingCallListener) {
            listeners.remove(listener)
        }

        private fun addTurnServer(turnData: JsonObject) {
            val url = turnData.get("url")?.asString ?: ""
            val credential = turnData.get("credential")?.asString ?: ""
            val uri = URI("turn://$url")
            val port = uri.port
            val userName = uri.userInfo
            val serverName = uri.host + (if (port > 0) ":$port" else "")
            val urls = ArrayList<String>()
            urls.add("turn:$serverName?transport=tcp")
            urls.add("turn:$serverName?transport=udp")
            urls.add("turns:$serverName?transport=tcp")
            urls.add("turns:$serverName?transport=udp")
            val iceServer = PeerConnection.IceServer.builder(urls)
                .setUsername(userName)
                .setPassword(credential)
                .createIceServer()
            peerIceServers.add(iceServer)
        }

        /**
         * ICE servers are read from the top level of the signal data. "stun"/"stunArray" are host
         * strings prefixed with "stun:", and "turn"/"turnArray" are objects passed to
         * addTurnServer. Servers accumulate and are never cleared.
         */
        private fun processIceConfig(iceConfig: JsonObject) {
            iceConfig.get("stun")?.asString?.let {
                val iceServer = PeerConnection.IceServer
                    .builder("stun:$it")
                    .createIceServer()
                peerIceServers.add(iceServer)
            }
            iceConfig.get("stunArray")?.asJsonArray?.forEach { entry ->
                entry.asString?.let {
                    val iceServer = PeerConnection.IceServer
                        .builder("stun:$it")
                        .createIceServer()
                    peerIceServers.add(iceServer)
                }
            }
            iceConfig.get("turn")?.asJsonObject?.let {
                addTurnServer(it)
            }
            iceConfig.get("turnArray")?.asJsonArray?.forEach { entry ->
                entry?.asJsonObject?.let {
                    addTurnServer(it)
                }
            }
        }

        override fun enableLocalAudio(enable: Boolean) {
            // Only the first track, if any, is toggled. The local stream is shared, so this affects
            // every call.
            val localAudioTrack = session.localStream?.audioTracks?.firstOrNull()
            localAudioTrack?.setEnabled(enable)
        }

        /**
         * Same rule as enableLocalAudio, applied to the first video track.
         */
        override fun enableLocalVideo(enable: Boolean) {
            val localVideoTrack = session.localStream?.videoTracks?.firstOrNull()
            localVideoTrack?.setEnabled(enable)
        }

        /**
         * Wraps the payload in a "send-signal" message addressed by room and this call's peer id,
         * the same room, pid and data fields that processResponse reads from "receive-signal".
         */
        fun sendSignalDataToPeer(signalData: JsonObject) {
            val data = JsonObject()
            data.addProperty("room", room )
            data.addProperty("pid", remotePeer.peerId)
            data.add("data", signalData)
            signaling.socketSend("send-signal", data)
        }

        override fun startAsCaller(useMedia: Boolean, useData: String?) {
            if (useMedia) {
                this.useMedia = useMedia
            }
            if (useData != null) {
                this.useData = useData
            }

            val data = JsonObject()

            // Example: startAsCaller(false, "chat") sends channel:init with label "chat" and no
            // options, while startAsCaller(true, null) sends call:init with options {} or
            // {"sendonly":true}.
            val dataChannelOnly = useData != null && !useMedia

            data.addProperty("room", room)
            data.addProperty("desc", "sdk2.0")
            data.addProperty("vendor", "examplevendor")
            // The receiver routes on this key: "channel" for data-only and "call" otherwise. A
            // data-only init names its label, which the "ready" echoes back.
            data.addProperty(if (dataChannelOnly) "channel" else "call", "init")
            if (dataChannelOnly) data.addProperty("label", useData)

            if (!dataChannelOnly) {
                val options = JsonObject()

                if (sendOnly) {
                    options.addProperty("sendonly", true)
                }
                if (videoCodec.length > 0) {
                    options.addProperty("video-codec", videoCodec)
                }

                data.add("options", options)
            }

            val extra = JsonObject()
            // The callee echoes extra back in its ready, and getOriginalCall uses this id to find
            // the call again.
            extra.addProperty("callid", id)
            data.add("extra", extra)

            sendSignalDataToPeer(data)
        }

        /**
         * Adds only the first video track and the first audio track of the shared stream, both
         * under its stream id; a receive-only call adds nothing.
         */
        private fun addLocalMediaStream() {
            if (receiveOnly) {
                return
            }
            var localStream = session.localStream
            localStream?.let { stream ->
                if (stream.videoTracks.isNotEmpty()) {
                    val track = stream.videoTracks.get(0)
                    peerConnection?.addTrack(track, listOf(stream.id))
                }
                if (stream.audioTracks.isNotEmpty()) {
                    val track = stream.audioTracks.get(0)
                    peerConnection?.addTrack(track, listOf(stream.id))
                }
            }
        }

        private fun getSdpMediaConstraints(): MediaConstraints {
            val sdpMediaConstraints = MediaConstraints()
            // Example: with sendOnly false and receiveVideo false, the offer asks to receive audio
            // ("true") but not video ("false"); sendOnly turns both off.
            val offerToReceiveAudio = if (sendOnly || !signaling.generalOptions.receiveAudio) "false" else "true"
            val offerToReceiveVideo = if (sendOnly || !signaling.generalOptions.receiveVideo) "false" else "true"

            sdpMediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", offerToReceiveAudio))
            sdpMediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", offerToReceiveVideo))

            return sdpMediaConstraints
        }

        /**
         * Only pending work makes an offer: media is added once and the label is consumed, so a
         * second doOffer with nothing pending sends nothing. Example: useMedia true with useData
         * "chat" adds the tracks and the "chat" channel, and one offer covers both.
         */
        private fun doOffer() {
            var doIt = false
            if (useMedia) {
                addLocalMediaStream()
                useMedia = false
                doIt = true
            }
            useData?.let { label ->
                addDataChannel(label)
                useData = null
                doIt = true
            }
            if (!doIt) return
            val sdpMediaConstraints = getSdpMediaConstraints()
            // The local description is set inside the success callback, and the offer SDP is then
            // sent as sd with type "offer".
            peerConnection?.createOffer(object : SimpleSdpObserver() {
                override fun onCreateSuccess(sessionDescription: SessionDescription) {
                    peerConnection!!.setLocalDescription(SimpleSdpObserver(), sessionDescription)
                    val data = JsonObject()
                    try {
                        val sd = JsonObject().apply {
                            addProperty("type", "offer")
                            addProperty("sdp", sessionDescription.description)
                            Log.d("SDP_OFFER", sessionDescription.description)
                        }
                        data.add("sd", sd)
                        sendSignalDataToPeer(data)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }, sdpMediaConstraints)
        }

        /**
         * While an offer is still pending, the label just replaces useData and rides on that
         * offer; otherwise it is set and a new offer goes out at once. A fresh call starts with
         * useMedia true, so a label opened before "ready" waits for it.
         */
        override fun openDataChannel(label: String) {
            if (useMedia || useData != null) {
                useData = label
            } else {
                useData = label
                doOffer()
            }
        }

        /**
         * Channels are ordered. A channel made here reaches this call's listeners through
         * onDataChannel, just like one the remote side opens.
         */
        fun addDataChannel(label: String) {
            val dataChannelInit = DataChannel.Init()
            dataChannelInit.ordered = true
            val dataChannel = peerConnection?.createDataChannel(label, dataChannelInit)
            if (dataChannel != null) {
                Handler(Looper.getMainLooper()).post {
                    listeners.forEach { it.onDataChannel(this, dataChannel) }
                }
            }
        }

        /**
         * Local tracks are added before the answer is created, so the answer includes them; the
         * local description is set in the success callback, and the answer is sent as sd with type
         * "answer".
         */
        private fun doAnswer() {
            addLocalMediaStream()
            val sdpMediaConstraints = getSdpMediaConstraints()
            peerConnection?.createAnswer(object : SimpleSdpObserver() {
                override fun onCreateSuccess(sessionDescription: SessionDescription) {
                    peerConnection?.setLocalDescription(SimpleSdpObserver(), sessionDescription)
                    val data = JsonObject()
                    try {
                        val sd = JsonObject().apply {
                            addProperty("type", "answer")
                            addProperty("sdp", sessionDescription.description)
                            Log.d("SDP_ANSWER", sessionDescription.description)
                        }
                        data.add("sd", sd)
                        sendSignalDataToPeer(data)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }, sdpMediaConstraints)
        }

        /**
         * One message may carry an ICE candidate, a session description or both; the candidate is
         * applied first.
         */
        fun onReceiveSignalDataFromPeer(receivedData: JsonObject) {
            receivedData.getAsJsonObject("candidate")?.let { candidateJson ->
                val candidate = candidateJson.get("candidate")?.asString ?: ""
                // The line index is read from "label" and the mid from "id"; when they are missing
                // they default to 0 and "0".
                val sdpMLineIndex = candidateJson.get("label")?.asInt ?: 0
                val sdpMid = candidateJson.get("id")?.asString ?: "0"
                peerConnection!!.addIceCandidate(
                    IceCandidate(
                        sdpMid,
                        sdpMLineIndex,
                        candidate
                    )
                )
            }
            receivedData.getAsJsonObject("sd")?.let { sessionDescriptionJson ->
                val sdp = sessionDescriptionJson.get("sdp")?.asString ?: ""
                val type = sessionDescriptionJson.get("type")?.asString ?: ""

                // For an offer, the answer is built only once the remote description is set, since
                // createAnswer depends on it. An answer just finishes the exchange, and other
                // types are ignored.
                if (type == "offer") {
                    val sessionDescription = SessionDescription(SessionDescription.Type.OFFER, sdp)
                    peerConnection!!.setRemoteDescription(object : SimpleSdpObserver() {
                        override fun onSetSuccess() {
                            doAnswer()
                        }

                        override fun onSetFailure(s: String) {
                            Log.e(
                                    TAG,
                                    "onReceiveSignalDataFromPeer, setRemoteDescription failed with OFFER sdp:$sdp"
                            )
                        }
                    }, sessionDescription)
                } else if (type == "answer") {
                    val sessionDescription = SessionDescription(
                        SessionDescription.Type.ANSWER,
                        sdp
                    )
                    peerConnection!!.setRemoteDescription(object : SimpleSdpObserver() {
                        override fun onSetSuccess() {
                        }

                        override fun onSetFailure(errorString: String) {
                            Log.e(
                                    TAG,
                                    "onReceiveSignalDataFromPeer, setRemoteDescription failed with ANSWER sdp:$sdp"
                            )
                        }
                    }, sessionDescription)
                }
            }
        }

        /**
         * Uses Unified Plan semantics and gathers candidates once, on every network type; each
         * candidate found is sent to the peer straight away.
         */
        private fun createPeerConnection(): PeerConnection? {
            val rtcConfig = PeerConnection.RTCConfiguration(peerIceServers)
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
            rtcConfig.candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.ALL
            // self lets the observer hand this call to listeners, since inside the object
            // expression this means the observer.
            val self: Call = this

            val pcConstraints = MediaConstraints()

            val pcObserver: PeerConnection.Observer = object : PeerConnection.Observer {
                override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {}

                override fun onIceConnectionChange(
                        iceConnectionState: PeerConnection.IceConnectionState
                ) {
                    when (iceConnectionState) {
                        PeerConnection.IceConnectionState.CONNECTED -> {
                            Handler(Looper.getMainLooper()).post {
                                listeners.forEach {
                                    it.onCallConnected(self)
                                }
                            }
                        }

                        PeerConnection.IceConnectionState.FAILED -> {
                            Handler(Looper.getMainLooper()).post {
                                listeners.forEach {
                                    it.onCallFailed(self)
                                }
                            }
                        }
                        // A CLOSED state drops the call from the session before listeners get
                        // onCallClosed; CONNECTED and FAILED only notify.
                        PeerConnection.IceConnectionState.CLOSED -> {
                            session.removeEndedCall(id)
                            Handler(Looper.getMainLooper()).post {
                                listeners.forEach {
                                    it.onCallClosed(self)
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }

                override fun onIceConnectionReceivingChange(b: Boolean) {}

                override fun onIceGatheringChange(
                        iceGatheringState: PeerConnection.IceGatheringState
                ) {
                }

                override fun onIceCandidate(iceCandidate: IceCandidate) {
                    val data = JsonObject()
                    try {
                        val candidate = JsonObject().apply {
                            addProperty("sdpMLineIndex", iceCandidate.sdpMLineIndex)
                            addProperty("sdpMid", iceCandidate.sdpMid)
                            addProperty("candidate", iceCandidate.sdp)
                        }
                        data.add("candidate", candidate)
                        sendSignalDataToPeer(data);
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onIceCandidatesRemoved(iceCandidates: Array<IceCandidate>) {}

                // The first video track and the first audio track of a remote stream are enabled
                // before listeners receive it.
                override fun onAddStream(mediaStream: MediaStream) {
                    if (mediaStream.videoTracks.isNotEmpty()) {
                        mediaStream.videoTracks.get(0).setEnabled(true)
                    }
                    if (mediaStream.audioTracks.isNotEmpty()) {
                        mediaStream.audioTracks.get(0).setEnabled(true)
                    }

                    Handler(Looper.getMainLooper()).post {
                        listeners.forEach { it.onMediaStream(self, mediaStream) }
                    }
                }

                override fun onRemoveStream(mediaStream: MediaStream) {
                    Handler(Looper.getMainLooper()).post {
                        listeners.forEach { it.onMediaStreamClosed(self, mediaStream) }
                    }
                }

                override fun onDataChannel(dataChannel: DataChannel) {
                    Handler(Looper.getMainLooper()).post {
                        listeners.forEach { it.onDataChannel(self, dataChannel) }
                    }
                }

                override fun onRenegotiationNeeded() {}
            }

            return session.factory.createPeerConnection(rtcConfig, pcConstraints, pcObserver)
        }

        /**
         * Closes the peer connection and unregisters the call; the session's isInCall() turns
         * false once the last call is gone.
         */
        override fun close() {
            peerConnection?.close()
            session.removeEndedCall(id)
        }

        /**
         * The options describe the sender's side, so each is mirrored: a peer that only receives
         * makes this call send-only, and a peer that only sends makes it receive-only. The flags
         * are only ever set, never cleared, and receiveonly wins when both are true.
         */
        fun processCallOptions(options: JsonObject?) {
            if (options != null) {
                val sendonly = options.get("sendonly")?.asBoolean ?: false
                val receiveonly = options.get("receiveonly")?.asBoolean ?: false
                if (receiveonly) {
                    sendOnly = true
                } else if (sendonly) {
                    receiveOnly = true
                }
            }
        }

        /**
         * Runs on the callee as soon as the init arrives. It stores ICE servers, applies options
         * for a media call, and replies "ready" with the room, the options and the caller's extra
         * so the caller can match its call. No SDP is made here; the caller's offer comes next.
         */
        fun onRemoteInit(receivedData: JsonObject) {
            val callStatus = receivedData.get("call")?.asString
            var callOptions = receivedData.get("options")?.asJsonObject
            val dataCallStatus = receivedData.get("channel")?.asString
            processIceConfig(receivedData)
            val data = JsonObject()
            if (callStatus != null) {
                data.addProperty("call", "ready")
                processCallOptions(callOptions)
            } else if (dataCallStatus != null) {
                data.addProperty("channel", "ready");
                // The label is echoed back so the caller opens the channel under the same name.
                data.addProperty("label", receivedData.get("label")?.asString ?: "")
            }
            data.addProperty("room", room)
            data.addProperty("desc", "sdk2.0")
            data.addProperty("vendor", "examplevendor")

            if (videoCodec.length > 0) {
                if (callOptions == null) {
                    callOptions = JsonObject()
                }
                callOptions.addProperty("video-codec", videoCodec)
            }
            data.add("options", callOptions)
            val extra = receivedData.get("extra")?.asJsonObject
            if (extra != null) {
                data.add("extra", extra)
            }
            sendSignalDataToPeer(data)
        }

        /**
         * Runs on the caller. ICE servers from the ready are stored before doOffer, so they are in
         * the configuration if the peer connection is first created there. A data-channel ready
         * replaces the pending label with the echoed one.
         */
        fun onRemoteReady(receivedData: JsonObject) {
            val callStatus = receivedData.get("call")?.asString
            val callOptions = receivedData.get("options")?.asJsonObject
            val dataCallStatus = receivedData.get("channel")?.asString
            processIceConfig(receivedData)

            if (callStatus != null) {
                processCallOptions(callOptions)
            } else if (dataCallStatus != null) {
                receivedData.get("label")?.let {
                    useData = it.asString
                }
            }
            doOffer()
        }

        /**
         * An observer that does nothing; subclasses override only the callbacks they need, so
         * failures to create or set a description are silent unless overridden.
         */
        open class SimpleSdpObserver : SdpObserver {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
            }

            override fun onSetSuccess() {}
            override fun onCreateFailure(s: String) {}
            override fun onSetFailure(s: String) {}
        }
    }

    /**
     * A null field means the session's default: 640×480 at 30 fps and no minimum size.
     */
    data class VideoOptions(
        var maxHeight : Int? = null,
        var maxWidth : Int? = null,
        var minHeight : Int? = null,
        var minWidth : Int? = null,
        var maxFrameRate : Int? = null,
        var preferredCodec : VideoCodec? = null
    ) {
        /**
         * Case-insensitive, so "vp8" becomes VP8; any name other than H264, VP8 or VP9 makes
         * Enum.valueOf throw IllegalArgumentException.
         */
        fun setPreferredCodec(codecName: String) {
            preferredCodec = VideoCodec.valueOf(codecName.uppercase())
        }
    }

    enum class VideoCodec {
        H264,
        VP8,
        VP9
    }

    /**
     * sendAudio and sendVideo decide which local tracks are created, receiveAudio and receiveVideo
     * become the OfferToReceive constraints, and sendOnly is copied into each call when it is
     * built.
     */
    data class GeneralOptions (
        var sendOnly: Boolean = false,
        var sendAudio: Boolean = true,
        var sendVideo: Boolean = true,
        var receiveAudio: Boolean = true,
        var receiveVideo: Boolean = true
    )

}
