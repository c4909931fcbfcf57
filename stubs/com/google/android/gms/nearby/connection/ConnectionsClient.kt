/*
 * Stand-in for Nearby Connections (see Nearby.kt): the in-process medium, the client and the
 * callback and value types that the app uses.
 */
package com.google.android.gms.nearby.connection

import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class ConnectionsClient internal constructor() {
    /** This device's endpoint id, as the other side sees it. */
    internal val localId: String = UUID.randomUUID().toString().take(4).uppercase()
    private var advertisedName: String? = null
    private var advertisingServiceId: String? = null
    private var advertisingCallback: ConnectionLifecycleCallback? = null
    private var discovery: Pair<String, EndpointDiscoveryCallback>? = null
    /** Per remote endpoint: this side's lifecycle callback, its payload callback once accepted. */
    private val lifecycles = mutableMapOf<String, ConnectionLifecycleCallback>()
    private val payloadCallbacks = mutableMapOf<String, PayloadCallback>()
    private val connected = mutableSetOf<String>()

    /**
     * The options are ignored, so no strategy limits how endpoints connect, unlike Nearby, where
     * the strategy sets the connection topology.
     */
    fun startAdvertising(name: String, serviceId: String, callback: ConnectionLifecycleCallback, options: AdvertisingOptions): Task<Void?> {
        advertisedName = name
        advertisingServiceId = serviceId
        advertisingCallback = callback
        Medium.register(this)
        Medium.clients.filter { it !== this && it.discovery?.first == serviceId }.forEach { it.found(this) }
        return Tasks.forResult(null)
    }

    fun startDiscovery(serviceId: String, callback: EndpointDiscoveryCallback, options: DiscoveryOptions): Task<Void?> {
        discovery = serviceId to callback
        Medium.register(this)
        Medium.clients.filter { it !== this && it.advertisingServiceId == serviceId }.forEach { found(it) }
        return Tasks.forResult(null)
    }

    /**
     * Discoverers that found this endpoint get no onEndpointLost, and nothing in this stub ever
     * calls it, unlike Nearby, which reports advertisers that go away.
     */
    fun stopAdvertising() {
        advertisingServiceId = null
        advertisingCallback = null
    }

    fun stopDiscovery() {
        discovery = null
    }

    fun requestConnection(name: String, endpointId: String, callback: ConnectionLifecycleCallback): Task<Void?> {
        val remote = Medium.find(endpointId) ?: return Tasks.forException(Exception("Endpoint $endpointId not found"))
        val remoteCallback = remote.advertisingCallback ?: return Tasks.forException(Exception("Endpoint $endpointId is not advertising"))
        lifecycles[endpointId] = callback
        remote.lifecycles[localId] = remoteCallback
        // Both sides always get "0000" as authentication digits, where Nearby gives each
        // connection its own token to compare.
        main { callback.onConnectionInitiated(endpointId, ConnectionInfo(remote.advertisedName ?: "", "0000", false)) }
        main { remoteCallback.onConnectionInitiated(localId, ConnectionInfo(name, "0000", true)) }
        return Tasks.forResult(null)
    }

    fun acceptConnection(endpointId: String, callback: PayloadCallback): Task<Void?> {
        payloadCallbacks[endpointId] = callback
        val remote = Medium.find(endpointId) ?: return Tasks.forException(Exception("Endpoint $endpointId not found"))
        // Both sides accepted: the connection stands.
        if (remote.payloadCallbacks.containsKey(localId)) {
            connected += endpointId
            remote.connected += localId
            val success = ConnectionResolution(Status(CommonStatusCodes.SUCCESS))
            lifecycles[endpointId]?.let { main { it.onConnectionResult(endpointId, success) } }
            remote.lifecycles[localId]?.let { main { it.onConnectionResult(localId, success) } }
        }
        return Tasks.forResult(null)
    }

    fun sendPayload(endpointId: String, payload: Payload): Task<Void?> {
        val remote = Medium.find(endpointId)
        if (endpointId !in connected || remote == null) return Tasks.forException(Exception("Not connected to $endpointId"))
        val callback = remote.payloadCallbacks[localId]
        main {
            callback?.onPayloadReceived(localId, payload)
            callback?.onPayloadTransferUpdate(localId, PayloadTransferUpdate(payload.id, PayloadTransferUpdate.Status.SUCCESS))
        }
        return Tasks.forResult(null)
    }

    fun sendPayload(endpointIds: List<String>, payload: Payload): Task<Void?> {
        endpointIds.forEach { sendPayload(it, payload) }
        return Tasks.forResult(null)
    }

    /** The other side hears onDisconnected; this side has asked for it and hears nothing. */
    fun disconnectFromEndpoint(endpointId: String) {
        val remote = Medium.find(endpointId)
        connected -= endpointId
        payloadCallbacks -= endpointId
        lifecycles -= endpointId
        if (remote != null && localId in remote.connected) {
            remote.connected -= localId
            remote.payloadCallbacks -= localId
            remote.lifecycles.remove(localId)?.let { main { it.onDisconnected(localId) } }
        }
    }

    fun stopAllEndpoints() {
        stopAdvertising()
        stopDiscovery()
        connected.toList().forEach { disconnectFromEndpoint(it) }
    }

    private fun found(advertiser: ConnectionsClient) {
        val (serviceId, callback) = discovery ?: return
        main { callback.onEndpointFound(advertiser.localId, DiscoveredEndpointInfo(serviceId, advertiser.advertisedName ?: "")) }
    }

    private fun main(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    /** Every client of this process that advertises or discovers. */
    private object Medium {
        val clients = java.util.concurrent.CopyOnWriteArrayList<ConnectionsClient>()
        fun register(client: ConnectionsClient) { if (client !in clients) clients += client }
        fun find(endpointId: String) = clients.firstOrNull { it.localId == endpointId }
    }
}

abstract class ConnectionLifecycleCallback {
    abstract fun onConnectionInitiated(endpointId: String, info: ConnectionInfo)
    abstract fun onConnectionResult(endpointId: String, result: ConnectionResolution)
    abstract fun onDisconnected(endpointId: String)
}

abstract class EndpointDiscoveryCallback {
    abstract fun onEndpointFound(endpointId: String, info: DiscoveredEndpointInfo)
    abstract fun onEndpointLost(endpointId: String)
}

abstract class PayloadCallback {
    abstract fun onPayloadReceived(endpointId: String, payload: Payload)
    abstract fun onPayloadTransferUpdate(endpointId: String, update: PayloadTransferUpdate)
}

class ConnectionInfo(val endpointName: String, val authenticationDigits: String, val isIncomingConnection: Boolean)

class ConnectionResolution(val status: Status)

class DiscoveredEndpointInfo(val serviceId: String, val endpointName: String)

class PayloadTransferUpdate(val payloadId: Long, val status: Int) {
    object Status {
        const val SUCCESS = 1
    }
}

/** Byte payloads only, the kind the app sends. */
class Payload private constructor(val id: Long, private val bytes: ByteArray?) {
    fun asBytes(): ByteArray? = bytes

    companion object {
        private var nextId = 1L

        @JvmStatic
        fun fromBytes(bytes: ByteArray): Payload = Payload(nextId++, bytes)
    }
}

class Strategy private constructor(val name: String) {
    companion object {
        @JvmField val P2P_STAR = Strategy("P2P_STAR")
        @JvmField val P2P_CLUSTER = Strategy("P2P_CLUSTER")
    }
}

class AdvertisingOptions private constructor(val strategy: Strategy) {
    class Builder {
        private var strategy = Strategy.P2P_CLUSTER
        fun setStrategy(strategy: Strategy): Builder = apply { this.strategy = strategy }
        fun build(): AdvertisingOptions = AdvertisingOptions(strategy)
    }
}

class DiscoveryOptions private constructor(val strategy: Strategy) {
    class Builder {
        private var strategy = Strategy.P2P_CLUSTER
        fun setStrategy(strategy: Strategy): Builder = apply { this.strategy = strategy }
        fun build(): DiscoveryOptions = DiscoveryOptions(strategy)
    }
}
