/*
 * Defers one of many unrelated actions behind a single Runnable: each instance holds three untyped
 * arguments and an integer kind, and run() casts the arguments to the types that kind expects
 * before acting on them. The actions include delivering results or errors, removing observers,
 * finishing view transitions, forwarding to Firebase and WebView plugin helpers, completing camera
 * focus and exposure futures, configuring a video encoder session, wiring audio callbacks, loading
 * emoji metadata and resetting a media codec. The secondary constructors fix the kind and the
 * argument order for kinds 12, 5, 15 and 27. The caller must supply arguments whose runtime types
 * match the kind, because a mismatch throws ClassCastException only when run() executes. Any kind
 * other than 0 to 27 falls through to the codec-reset branch, and all shared state lives in the
 * holder objects passed in, not in this class.
 */
package app.dispatch

import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.MeteringRectangle
import android.os.Build
import android.util.Log
import android.util.Rational
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.Observer

import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.safetynet.internal.SafetyNetAppCheckProvider
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore

import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi

import api.AudioRecordApi
import audio.AudioCallbackHolder
import audio.AudioRoutingCallback
import audio.AudioStreamHolder
import camera.AeHolder
import camera.FocusMeteringController
import camera.FocusResultListener
import camera.RequestListener
import camera.ScreenFlashHolder
import camera.StateOrdinals
import camera.SurfaceRequestHandle
import camera.TimeoutTask
import checks.Checks
import compat.SurfaceHolderRef
import concurrent.ListenableResult
import config.EncoderSupplier
import config.MediaSpecFactory
import control.ExposureRequest
import control.ScreenFlashUiState
import core.CoreHelpers
import core.FocusException
import core.MeteringPoints
import core.Request
import core.Utils
import effect.FlowHolder
import emoji.LoaderCallback
import encoder.DataSpace
import encoder.EncodeException
import encoder.EncoderHolder
import encoder.EncoderInfo
import encoder.KeyStorage
import encoder.StreamSource
import executor.SerialExecutor
import failures.Failures
import font.FontMetadataLoader
import font.LoadCallbackAdapter
import futures.FutureUtils
import futures.ImmediateFuture
import monitor.MonitorHolder
import processing.SessionHolder
import processing.SessionState
import processing.SurfaceEdge
import quirks.DeviceQuirks
import recorder.OutputSpec
import recorder.RecordState
import recorder.UpdateListener
import recorder.VideoHolder
import recorder.VideoRecorderRef
import support.EmojiHolder
import support.EncoderInfoBuilder
import util.ValueSupplier

import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** Runs the deferred action selected by [kind] on its three arguments. */
class SwitchTask(
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
    @JvmField val thirdArg: Any?,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Creates a kind 12 task, which hands the request to the holder's processor and then completes
     * the completer with null or with the RuntimeException the processor throws.
     */
    constructor(
        holder: SessionHolder?,
        request: Request?,
        completer: CallbackToFutureAdapter.Completer?
    ) : this(holder, request, completer, 12)

    /**
     * The error is stored first and the core second. Kind 5 swaps them back when it calls
     * CrashlyticsCore.recordNonFatal.
     */
    constructor(core: CrashlyticsCore?, error: Throwable?, attributes: Map<*, *>?) : this(
        error,
        core,
        attributes,
        5
    )

    /**
     * Creates a kind 15 task, which does the same work as kind 12 but for a FlowHolder.
     */
    constructor(
        holder: FlowHolder?,
        request: Request?,
        completer: CallbackToFutureAdapter.Completer?
    ) : this(holder, request, completer, 15)

    /**
     * Creates a kind 27 task with the throwable first, the holder second and the text third, the
     * order that kind 27 reads them back in; code is not kept in any field.
     */
    constructor(holder: KeyStorage?, code: Int, text: String?, wrapped: Throwable?) : this(
        wrapped,
        holder,
        text,
        27
    )

    /**
     * Each branch reads firstArg, secondArg and thirdArg in its own order, so the same field can
     * hold a holder in one kind and an error or an executor in another; the suppression covers the
     * casts to generic types, which are not checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (this.kind) {
            // Kind 0 reports exactly one outcome: a non-null error wins, and any result passed
            // alongside it is dropped.
            0 -> {
                val error = this.firstArg as Throwable?
                val callback = this.secondArg as ResultCallbackHolder
                val result = this.thirdArg as List<*>?
                if (error != null) {
                    callback.callback.onError(error)
                } else {
                    // Reached only when the error is null; the result may itself be null, and it
                    // is passed on unchanged.
                    callback.callback.onResult(result)
                }
            }

            // Kind 1 finds the entry registered under removedId and detaches the observer from
            // that entry's LiveData; if no id matches, or the entry has no LiveData, nothing
            // happens.
            1 -> {
                val list = this.firstArg as ArrayList<*>
                val observer = this.secondArg as Observer<Any?>
                val removedId = this.thirdArg as String?
                try {
                    // Linear scan that stops at the first match. For example, entries with ids "x"
                    // and "y" and removedId "y" match at index 1. Because == calls equals, a null
                    // removedId matches an entry whose id is null.
                    var match: Any? = null
                    val size = list.size
                    var index = 0
                    while (index < size) {
                        val candidate = list[index]
                        index++
                        if ((candidate as ObserverEntry).entryId() == removedId) {
                            match = candidate
                            break
                        }
                    }
                    // A null match means no entry has the id, which ends the branch silently.
                    val entry = match as ObserverEntry?
                    if (entry != null) {
                        val liveData = entry.liveData()
                        if (liveData != null) {
                            liveData.removeObserver(observer)
                            return
                        }
                    }
                    // Both paths return from run(); only an IllegalArgumentException thrown inside
                    // the try skips this return, and it is swallowed by the empty catch.
                    return
                } catch (_: IllegalArgumentException) {
                }
            }

            // Kind 2 finishes a fragment animation effect for a view inside parent.
            2 -> {
                val parent = this.firstArg as ViewGroup
                val view = this.secondArg as View?
                val record = this.thirdArg as androidx.fragment.app.AnimationEffect
                // The view transition is ended before the record is passed to completeEffect.
                parent.endViewTransition(view)
                // The effect is marked complete on the controller of the operation the record
                // belongs to.
                record.operation.controller.completeEffect(record)
            }

            // Kind 3 compares the two fragment state managers of a transition, and which one
            // counts depends on the pop direction.
            3 -> {
                val state1 = this.firstArg as androidx.fragment.app.FragmentStateManager
                val state2 = this.secondArg as androidx.fragment.app.FragmentStateManager
                val record = this.thirdArg as androidx.fragment.app.TransitionEffect
                // Both fragments are read up front, and only the one selected by isPop is used
                // below.
                val first = state1.fragment
                val second = state2.fragment
                val reverse = record.isPop
                // When record.isPop is true the second state's callback is read, otherwise the
                // first's.
                if (reverse) {
                    second.getEnterTransitionCallback()
                } else {
                    first.getEnterTransitionCallback()
                }
            }

            // Kinds 4 and 6 to 11 only forward their three arguments, cast and in stored order, to
            // a static helper on the named plugin or provider class.
            4 -> {
                SafetyNetAppCheckProvider.checkPlayServicesAvailable(
                    this.firstArg as GoogleApiAvailability?,
                    this.secondArg as Context?,
                    this.thirdArg as TaskCompletionSource<*>?,
                )
            }

            // The core sits in secondArg and the error in firstArg, matching the kind 5
            // constructor.
            5 -> {
                CrashlyticsCore.recordNonFatal(
                    this.secondArg as CrashlyticsCore?,
                    this.firstArg as Throwable?,
                    this.thirdArg as Map<*, *>?
                )
            }

            6 -> {
                FlutterFirebaseAnalyticsPlugin.recordValue(
                    this.firstArg as FlutterFirebaseAnalyticsPlugin?,
                    this.secondArg as String?,
                    this.thirdArg as TaskCompletionSource<*>?,
                )
            }

            7 -> {
                FlutterFirebaseCorePlugin.completeWithAppName(
                    this.firstArg as FlutterFirebaseCorePlugin?,
                    this.secondArg as FirebaseApp?,
                    this.thirdArg as TaskCompletionSource<*>?,
                )
            }

            // Unlike kinds 6, 7 and 9, kind 8 stores the completion source second and the app
            // third, and passes them to the helper in that order.
            8 -> {
                FlutterFirebaseCrashlyticsPlugin.completeWithAppName(
                    this.firstArg as FlutterFirebaseCrashlyticsPlugin?,
                    this.secondArg as TaskCompletionSource<*>?,
                    this.thirdArg as FirebaseApp?,
                )
            }

            9 -> {
                FlutterFirebaseMessagingPlugin.completeWithArguments(
                    this.firstArg as FlutterFirebaseMessagingPlugin?,
                    this.secondArg as Map<*, *>?,
                    this.thirdArg as TaskCompletionSource<*>?,
                )
            }

            10 -> {
                WebViewClientProxyApi.WebViewClientImpl.recordRequest(
                    this.firstArg as WebViewClientProxyApi.WebViewClientImpl?,
                    this.secondArg as WebView?,
                    this.thirdArg as WebResourceRequest?,
                )
            }

            11 -> {
                WebViewClientProxyApi.WebViewClientImpl.declineClientCertRequest(
                    this.firstArg as WebViewClientProxyApi.WebViewClientImpl?,
                    this.secondArg as WebView?,
                    this.thirdArg as ClientCertRequest?,
                )
            }

            // Kind 12 completes the completer with null after the request is processed. Only a
            // RuntimeException is routed to setException; an Error or a checked throwable leaves
            // run() with the completer still pending.
            12 -> {
                val holder = this.firstArg as SessionHolder
                val request = this.secondArg as Request?
                val empty = Collections.EMPTY_MAP
                val completer = this.thirdArg as CallbackToFutureAdapter.Completer
                try {
                    holder.processor.process(request)
                    completer.set(null)
                } catch (error: RuntimeException) {
                    completer.setException(error)
                }
            }

            // Kind 13 runs exactly one of the two runnables, chosen by holder.isFirstPath at the
            // moment the task executes.
            13 -> {
                val holder = this.firstArg as SessionHolder
                val rootRunnable = this.secondArg as Runnable
                val previousRunnable = this.thirdArg as Runnable
                if (holder.isFirstPath) {
                    rootRunnable.run()
                } else {
                    previousRunnable.run()
                }
            }

            // Kind 14 links the given surface edge to the map entry through the cipher object;
            // either argument may be null.
            14 -> {
                val cipher = this.firstArg as SecureStorageCipher
                val entry = this.secondArg as SurfaceEdge?
                val collector = this.thirdArg as Map.Entry<*, *>?
                cipher.linkOutputEdge(entry, collector)
            }

            // Same flow as kind 12, with a FlowHolder in place of the SessionHolder.
            15 -> {
                val holder = this.firstArg as FlowHolder
                val request = this.secondArg as Request?
                val empty = Collections.EMPTY_MAP
                val completer = this.thirdArg as CallbackToFutureAdapter.Completer
                try {
                    holder.processor.process(request)
                    completer.set(null)
                } catch (error: RuntimeException) {
                    completer.setException(error)
                }
            }

            // Like kind 13, but the choice depends on holder.isReady.
            16 -> {
                val holder = this.firstArg as FlowHolder
                val rootRunnable = this.secondArg as Runnable
                val previousRunnable = this.thirdArg as Runnable
                if (holder.isReady) {
                    rootRunnable.run()
                } else {
                    previousRunnable.run()
                }
            }

            // Kind 17 applies the screen-flash UI state and then completes the completer with
            // null.
            17 -> {
                val holder = this.firstArg as ScreenFlashHolder
                val uiState = this.secondArg as AtomicReference<*>
                val completer = this.thirdArg as CallbackToFutureAdapter.Completer
                CoreHelpers.debug("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi")
                val flashUi = holder.flashUi
                // The state is read from the AtomicReference when the task runs, not when it was
                // created, so the latest value set before execution is the one applied. If applyUi
                // throws, the completer is never set.
                flashUi.applyUi(uiState.get() as ScreenFlashUiState?)
                completer.set(null)
            }

            // Kind 18 starts focus and metering. It fails the completer if the camera is inactive
            // or no point maps to a supported region. Otherwise it cancels any earlier request,
            // stores the AF, AE and AWB regions, picks AF or AE mode, installs a result listener
            // and schedules timeouts.
            18 -> {
                val controller = this.firstArg as FocusMeteringController
                val completer = this.secondArg as CallbackToFutureAdapter.Completer
                val mergedActions = this.thirdArg as MeteringPoints
                if (controller.isActive) {
                    val sensorRect = controller.camera.cameraInfo.sensorRegion.rect()
                    // The aspect ratio comes from controller.ratio when one is set; otherwise it
                    // comes from the sensor rectangle, so a 4000 by 3000 sensor gives the ratio
                    // 4000:3000.
                    val rational = if (controller.ratio != null) {
                        controller.ratio!!
                    } else {
                        val sensorRegion = controller.camera.cameraInfo.sensorRegion.rect()
                        Rational(sensorRegion.width(), sensorRegion.height())
                    }
                    // A missing characteristic counts as zero supported regions. With a limit of
                    // zero, meteringRectangles receives no room for AF regions, and each region
                    // type is tagged by the flags 1, 2 and 4.
                    val maxAfRegions = controller.camera.characteristics.get(
                        CameraCharacteristics.CONTROL_MAX_REGIONS_AF
                    ) ?: 0
                    val afRegions = controller.meteringRectangles(
                        mergedActions.afPoints,
                        maxAfRegions,
                        rational,
                        sensorRect,
                        1,
                    )
                    val maxAeRegions = controller.camera.characteristics.get(
                        CameraCharacteristics.CONTROL_MAX_REGIONS_AE
                    ) ?: 0
                    val aeRegions = controller.meteringRectangles(
                        mergedActions.aePoints,
                        maxAeRegions,
                        rational,
                        sensorRect,
                        2,
                    )
                    val maxAwbRegions = controller.camera.characteristics.get(
                        CameraCharacteristics.CONTROL_MAX_REGIONS_AWB
                    ) ?: 0
                    val awbRegions = controller.meteringRectangles(
                        mergedActions.awbPoints,
                        maxAwbRegions,
                        rational,
                        sensorRect,
                        4,
                    )
                    // The request fails only when all three lists are empty; a single supported AE
                    // point is enough to go on.
                    if (afRegions.isEmpty() && aeRegions.isEmpty() && awbRegions.isEmpty()) {
                        completer.setException(
                            IllegalArgumentException(
                                "None of the specified AF/AE/AWB MeteringPoints is supported on this camera."
                            )
                        )
                    } else {
                        // The pending AF listener is cancelled and its completer fails with a
                        // FocusException before the new completer takes its place, so callers of
                        // an earlier request are never left hanging.
                        controller.camera.cancelFocusAndMetering(controller.afListener)
                        if (controller.completer != null) {
                            controller.completer!!.setException(
                                FocusException("Cancelled by another startFocusAndMetering()")
                            )
                            controller.completer = null
                        }
                        // Same step for the AE listener and the second completer, completer1.
                        controller.camera.cancelFocusAndMetering(controller.aeListener)
                        if (controller.completer1 != null) {
                            controller.completer1!!.setException(
                                FocusException("Cancelled by another startFocusAndMetering()")
                            )
                            controller.completer1 = null
                        }
                        if (controller.timeoutFuture != null) {
                            controller.timeoutFuture!!.cancel(true)
                            controller.timeoutFuture = null
                        }
                        // From here on, the completer passed to this task is the one that the new
                        // listener and timeouts resolve.
                        controller.completer = completer
                        val afRegionArray = (afRegions as List<MeteringRectangle>).toTypedArray()
                        val aeRegionArray = (aeRegions as List<MeteringRectangle>).toTypedArray()
                        val awbRegionArray = (awbRegions as List<MeteringRectangle>).toTypedArray()
                        val scheduler = controller.scheduler
                        // The AF listener is cancelled again and both timeout futures are cleared,
                        // including aeTimeoutFuture, before the new regions are stored.
                        controller.camera.cancelFocusAndMetering(controller.afListener)
                        if (controller.timeoutFuture != null) {
                            controller.timeoutFuture!!.cancel(true)
                            controller.timeoutFuture = null
                        }
                        if (controller.aeTimeoutFuture != null) {
                            controller.aeTimeoutFuture!!.cancel(true)
                            controller.aeTimeoutFuture = null
                        }
                        controller.afRegions = afRegionArray
                        controller.aeRegions = aeRegionArray
                        controller.awbRegions = awbRegionArray
                        val timestamp: Long
                        // If there is any AF region, AF mode is on and AE and AWB are off;
                        // otherwise AE alone is on. In the AF case the next request timestamp is
                        // read before updateAf(true) triggers focus.
                        if (afRegionArray.size > 0) {
                            controller.hasAf = true
                            controller.hasAe = false
                            controller.hasAwb = false
                            val nextFrameNumber = controller.camera.nextRequestTimestamp()
                            controller.updateAf(true)
                            timestamp = nextFrameNumber
                        } else {
                            controller.hasAf = false
                            controller.hasAe = true
                            controller.hasAwb = false
                            timestamp = controller.camera.nextRequestTimestamp()
                        }
                        // The retry count restarts at zero for every new focus request.
                        controller.retryCount = 0
                        // The second constructor argument is true only when isAfSupported(1)
                        // returns exactly 1.
                        val isAfSupported = controller.camera.isAfSupported(1) == 1
                        controller.afListener = FocusResultListener(
                            controller,
                            isAfSupported,
                            timestamp,
                        )
                        // The listener is registered with the timestamp captured above, which
                        // links it to this request.
                        controller.camera.addCaptureResultListener(controller.afListener)
                        // Each call increments requestId, and both timeout tasks receive the new
                        // value, so each timeout is tied to one specific request.
                        val requestId = ++controller.requestId
                        // A TimeoutTask of kind 3 is always scheduled 5000 ms out, whatever the
                        // auto-cancel setting.
                        controller.aeTimeoutFuture = scheduler.schedule(
                            TimeoutTask(3, requestId, controller),
                            5000L,
                            TimeUnit.MILLISECONDS,
                        )
                        val autoCancelDuration = mergedActions.autoCancelDuration
                        // Auto-cancel is scheduled only for a positive duration: 3000 schedules a
                        // kind 1 TimeoutTask after 3000 ms, while 0 or a negative value disables
                        // it.
                        if (autoCancelDuration > 0L) {
                            controller.timeoutFuture = scheduler.schedule(
                                TimeoutTask(1, requestId, controller),
                                autoCancelDuration,
                                TimeUnit.MILLISECONDS,
                            )
                        }
                    }
                } else {
                    // No regions are computed and no earlier request is cancelled when the camera
                    // is inactive.
                    completer.setException(FocusException("Camera is not active."))
                }
            }

            // Kind 19 submits an exposure value while the camera is active. When inactive, it
            // resets the ratio to 1.0, publishes that state and fails the completer.
            19 -> {
                val holder = this.firstArg as AeHolder
                val completer = this.secondArg as CallbackToFutureAdapter.Completer
                val request = this.thirdArg as ExposureRequest
                if (holder.isActive) {
                    holder.controller.submit(request.value, completer)
                    holder.camera.nextRequestTimestamp()
                } else {
                    // The ratio reset and the copy happen under the lock, so the snapshot is
                    // consistent; updateState runs after the lock is released.
                    val state = synchronized(holder.lock) {
                        holder.lock.setRatio(1.0f)
                        ExposureRequest.copyOf(holder.lock)
                    }
                    holder.updateState(state)
                    completer.setException(FocusException("Camera is not active."))
                }
            }

            // Kind 20 passes the prepared surface and its session to the holder's listener.
            20 -> {
                val holder = this.firstArg as SurfaceHolderRef
                val session = this.secondArg as CameraCaptureSession?
                val surface = this.thirdArg as Surface?
                holder.listener.onSurfacePrepared(session, surface)
            }

            // Kind 21 logs the finished listener and removes the request from the monitor's list.
            // remove() drops only the first element equal to requestItem.
            21 -> {
                val holder = this.firstArg as MonitorHolder
                val listener = this.secondArg as RequestListener?
                val requestItem = this.thirdArg as ListenableResult?
                Log.d("RequestMonitor", "RequestListener " + listener + " done " + holder)
                (holder.requests as MutableList<Any?>).remove(requestItem)
            }

            // Kind 22 handles a new surface request for the recorder. It keeps the current encoder
            // session when that is allowed; otherwise it builds a fresh session, resolves the
            // encoder configuration, starts configuring it and makes it current. If the request is
            // already serviced, or the session is kept, only a warning is logged.
            22 -> {
                val holder = this.firstArg as VideoHolder
                val surfaceRequest = this.secondArg as SurfaceRequestHandle
                val recordingState = this.thirdArg as RecordingState?
                if (!surfaceRequest.isServiced()) {
                    val session = holder.recorder.encoderSession
                    // A session still bound to this request is left alone unless the recorder allows reconfiguring.
                    val keepSession = when (StateOrdinals.ordinalOf(session.state)) {
                        // Ordinals 0, 2 and 4 always lead to a new session. Ordinals 1 and 3 keep
                        // the session only when it is already bound to this same request and the
                        // recorder does not need reconfiguring.
                        0, 2, 4 -> false
                        1, 3 -> session.surfaceRequest === surfaceRequest &&
                            !holder.recorder.needsReconfigure()

                        else -> {
                            // Unknown ordinals are reported with the state's name, and the
                            // explicit return leaves run() without touching the recorder.
                            Failures.illegalState(
                                "State ",
                                StateNames.nameOf(session.state),
                                " is not handled",
                            )
                            return
                        }
                    }
                    if (!keepSession) {
                        val videoRecorder = holder.recorder
                        // The new session shares the recorder's encoder factory and both of its
                        // executors.
                        val sessionState = SessionState(
                            videoRecorder.encoderFactory,
                            videoRecorder.sequentialExecutor,
                            videoRecorder.executor,
                        )
                        // The current output spec, together with the request's dynamic range and
                        // the recorder's capabilities, determines the resolved media spec whose
                        // profile is checked below.
                        val recorderOutput =
                            VideoRecorderRef.currentValue(holder.recorder.mediaSpecSource) as OutputSpec
                        val dynamicRange = surfaceRequest.dynamicRange
                        val mediaVideoSpec = MediaSpecFactory.resolve(
                            recorderOutput,
                            holder.recorder.videoCapabilities,
                            dynamicRange,
                        )
                        val encoderConfig = recorderOutput.videoSpec
                        val resolution = surfaceRequest.resolution
                        val targetFrameRate = surfaceRequest.frameRateRange
                        val profile = mediaVideoSpec.profile
                        val supplier: ValueSupplier
                        // A known profile uses SupplierImpl(0) with its fields set one by one,
                        // including the profile; without a profile, EncoderSupplier is built from
                        // the same values minus the profile.
                        if (profile != null) {
                            val mimeType = mediaVideoSpec.mimeType
                            val supplierImpl = SupplierImpl(0)
                            supplier = supplierImpl
                            supplierImpl.mimeType = mimeType
                            supplierImpl.recordingState = recordingState
                            supplierImpl.videoSpec = encoderConfig
                            supplierImpl.resolution = resolution
                            supplierImpl.profile = profile
                            supplierImpl.dynamicRange = dynamicRange
                            supplierImpl.frameRateRange = targetFrameRate
                        } else {
                            supplier = EncoderSupplier(
                                mediaVideoSpec.mimeType,
                                recordingState,
                                encoderConfig,
                                resolution,
                                dynamicRange,
                                targetFrameRate,
                            )
                        }
                        // The supplier builds the EncoderInfo for this request, and it may be
                        // replaced below before it is stored.
                        var encoderInfo = supplier.get() as EncoderInfo
                        val requestBufferHint = holder.recorder.requestBufferHint
                        // The data space is rewritten only when three things hold: it is
                        // UNSPECIFIED, the recorder's requestBufferHint is set and the device has
                        // the default data space quirk.
                        if (encoderInfo.dataSpace === DataSpace.UNSPECIFIED) {
                            val dataSpaceQuirk = DeviceQuirks.quirks.get(
                                MediaCodecDefaultDataSpaceQuirk::class.java
                            ) as MediaCodecDefaultDataSpaceQuirk?
                            if (requestBufferHint && dataSpaceQuirk != null) {
                                // Every field is copied over and dataSpace is then overwritten
                                // with STANDARD, so the rebuilt info differs from the original
                                // only in its data space.
                                val selectedDataSpace = DataSpace.STANDARD
                                val builder = EncoderInfoBuilder()
                                builder.mimeType = encoderInfo.mimeType
                                builder.profile = encoderInfo.profile
                                builder.inputTimebase = encoderInfo.inputTimebase
                                builder.resolution = encoderInfo.resolution
                                builder.colorFormat = encoderInfo.colorFormat
                                builder.dataSpace = encoderInfo.dataSpace
                                builder.frameRate = encoderInfo.frameRate
                                builder.captureFrameRate = encoderInfo.captureFrameRate
                                builder.keyFrameInterval = encoderInfo.keyFrameInterval
                                builder.bitrate = encoderInfo.bitrate
                                builder.dataSpace = selectedDataSpace
                                encoderInfo = builder.build()
                            }
                        }
                        // The chosen encoder info is stored on the recorder before the session is
                        // configured.
                        holder.recorder.videoEncoderInfo = encoderInfo
                        val sessionResult: ListenableResult
                        // configure is allowed only from ordinal 0. In any other state the result
                        // is an already failed future whose message names that state.
                        if (StateOrdinals.ordinalOf(sessionState.state) != 0) {
                            val message = "configure() shouldn't be called in " + StateNames.nameOf(sessionState.state)
                            sessionResult = ImmediateFuture(IllegalStateException(message), 1)
                        } else {
                            // The state moves to 2 and the request is bound before any future is
                            // created, so later state checks see the session as configuring.
                            sessionState.state = 2
                            sessionState.surfaceRequest = surfaceRequest
                            CoreHelpers.debug("VideoEncoderSession", "Create VideoEncoderSession: " + sessionState)
                            // The completer and its SafeFuture are wired by hand, with the
                            // cancellation future, the back reference and the tag. If storing the
                            // completer throws, the released future fails instead.
                            val releasedCompleter = CallbackToFutureAdapter.Completer()
                            releasedCompleter.cancellationFuture = ResolvableFuture()
                            val releasedFuture = CallbackToFutureAdapter.SafeFuture(releasedCompleter)
                            releasedCompleter.future = releasedFuture
                            releasedCompleter.tag = StateOrdinals::class.java
                            try {
                                sessionState.releasedCompleter = releasedCompleter
                                releasedCompleter.tag = "ReleasedFuture " + sessionState
                            } catch (error: Exception) {
                                releasedFuture.setException(error)
                            }
                            sessionState.releasedFuture = releasedFuture
                            // Same wiring for the ready-to-release future.
                            val readyCompleter = CallbackToFutureAdapter.Completer()
                            readyCompleter.cancellationFuture = ResolvableFuture()
                            val readyFuture = CallbackToFutureAdapter.SafeFuture(readyCompleter)
                            readyCompleter.future = readyFuture
                            readyCompleter.tag = StateOrdinals::class.java
                            try {
                                sessionState.readyToReleaseCompleter = readyCompleter
                                readyCompleter.tag = "ReadyToReleaseFuture " + sessionState
                            } catch (error: Exception) {
                                readyFuture.setException(error)
                            }
                            sessionState.readyToReleaseFuture = readyFuture
                            // The configure work runs through a FutureResolver of kind 8, and its
                            // outcome is handled by a SessionCallback of kind 26 on the session's
                            // executor.
                            val configured = CoreHelpers.getFuture(
                                FutureResolver(sessionState, surfaceRequest, encoderInfo, 8)
                            )
                            FutureUtils.addCallback(
                                configured,
                                SessionCallback(sessionState, 26),
                                sessionState.executor as Executor,
                            )
                            // Callers receive a wrapped view of the configure future, not the
                            // future itself.
                            sessionResult = FutureUtils.wrap(configured)
                        }
                        val target = holder.recorder
                        // The recorder points at the new session before the callback is
                        // registered. KeyWrapper 23 then runs on the recorder's sequential
                        // executor, not on the session's executor used above.
                        target.encoderSession = sessionState
                        FutureUtils.addCallback(
                            sessionResult,
                            KeyWrapper(
                                23,
                                holder,
                                sessionState,
                                false,
                            ),
                            target.sequentialExecutor,
                        )
                        // Returning here skips the warning below, which is meant only for requests
                        // that were not acted on.
                        return
                    }
                }
                // Reached when the request was already serviced, or when the existing session was
                // kept for it.
                CoreHelpers.warn(
                    "Recorder",
                    "Ignore the SurfaceRequest " + surfaceRequest + " isServiced: " + surfaceRequest.isServiced()
                        + " VideoEncoderSession: "
                        + holder.recorder.encoderSession
                        + " has been configured with a persistent in-progress recording.",
                )
            }

            // Kind 23 cancels a pending surface update; the main-thread check runs before any
            // state changes.
            23 -> {
                val cancelled = this.firstArg as AtomicBoolean
                val holder = this.secondArg as SurfaceUpdateHandle
                val item = this.thirdArg as UpdateListener?
                Checks.checkState(
                    camera.CameraHelpers.isMainThread(),
                    "Surface update cancellation should only occur on main thread."
                )
                // The flag is set before the listener is removed, so code that checks it sees the
                // cancellation even if it still holds the listener.
                cancelled.set(true)
                (holder.owner.listeners as ArrayList<Any?>).remove(item)
                // The item is removed both from the owner's listeners and from the holder's
                // pending collection.
                holder.pending.remove(item)
            }

            // Kind 24 stores the callback and its executor only while the audio source is in
            // ordinal 0. Ordinals 1 and 2 are reported as illegal, and any other ordinal changes
            // nothing.
            24 -> {
                val holder = this.firstArg as AudioCallbackHolder
                val executor = this.secondArg as Executor?
                val callback = this.thirdArg as KeyWrapper?
                when (StateOrdinals.ordinalOf(holder.state)) {
                    0 -> {
                        holder.callbackExecutor = executor
                        holder.callback = callback
                    }

                    1, 2 -> Failures.illegalState(
                        "The audio recording callback must be registered before the audio source is started."
                    )
                }
            }

            25 -> {
                val holder = this.firstArg as AudioStreamHolder
                val callback = this.secondArg as RecordState?
                val executor = this.thirdArg as SerialExecutor?
                val stream = holder.stream
                // Setting the callback requires a stream that has not started; ensureOpen runs
                // after that check.
                Checks.checkState(!stream.started.get(), "AudioStream can not be started when setCallback.")
                stream.ensureOpen()
                stream.callback = callback
                stream.executor = executor
                // Routing callbacks are rewired only on API 29 and above; older versions store
                // just the callback and the executor.
                if (Build.VERSION.SDK_INT >= 29) {
                    val oldCallback = stream.routingCallback
                    if (oldCallback != null) {
                        AudioRecordApi.removeRoutingCallback(stream.audioRecord, oldCallback)
                    }
                    // The routing callback is created once and reused, so a second call removes
                    // the existing instance and adds it back with the new executor.
                    if (stream.routingCallback == null) {
                        stream.routingCallback = AudioRoutingCallback(stream)
                    }
                    AudioRecordApi.addRoutingCallback(stream.audioRecord, executor, stream.routingCallback)
                }
            }

            // Kind 26 loads emoji metadata on the given executor. Any failure, including a missing
            // font provider, is reported to the callback and shuts the executor down.
            26 -> {
                val holder = this.firstArg as EmojiHolder
                val config = this.secondArg as LoaderCallback
                val executor = this.thirdArg as ThreadPoolExecutor
                try {
                    val compat =
                        Utils.findFontProvider(holder.context)
                            ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val fontLoader = compat.metadataLoader as FontMetadataLoader
                    // The executor is handed to the loader under the loader's lock before load is
                    // called.
                    synchronized(fontLoader.lock) {
                        fontLoader.executor = executor
                    }
                    // On success the executor stays running for the load callback, which gets it
                    // through LoadCallbackAdapter.
                    compat.metadataLoader.load(LoadCallbackAdapter(config, executor))
                } catch (error: Throwable) {
                    config.onFailed(error)
                    executor.shutdown()
                }
            }

            // Kind 27 wraps the text and the throwable in an EncodeException and reports it
            // through the holder, in the order set by the kind 27 constructor.
            27 -> {
                val holder = this.secondArg as KeyStorage
                val wrapped = this.thirdArg as String?
                val error = this.firstArg as Throwable?
                holder.reportError(EncodeException(wrapped, error))
            }

            else -> {
                // Any other kind resets the encoder: it stops or flushes the codec unless the
                // state is 8, runs the given runnable, and then either finishes the release or
                // returns the encoder to state 1.
                val holder = this.firstArg as EncoderHolder
                val runnables = secondArg as ArrayList<*>
                val rootRunnable = thirdArg as Runnable
                if (holder.state != 8) {
                    if (!runnables.isEmpty()) {
                        CoreHelpers.debug(holder.tag, "encoded data and input buffers are returned")
                    }
                    // A codec fed by a StreamSource whose input has not ended can be flushed or
                    // stopped according to stopOnReset, but only on devices without the
                    // media-server crash quirk; every other case goes straight to stop().
                    if (holder.input is StreamSource && !holder.sourceEnded && DeviceQuirks.quirks.get(
                            StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java
                        ) == null
                    ) {
                        if (holder.stopOnReset) {
                            CoreHelpers.debug(holder.tag, "mMediaCodec.stop()")
                            holder.mediaCodec.stop()
                        } else {
                            CoreHelpers.debug(holder.tag, "mMediaCodec.flush()")
                            holder.mediaCodec.flush()
                        }
                        // codecFlushed is set after either stop() or flush() in this branch, and
                        // that skips resetCodec below.
                        holder.codecFlushed = true
                    } else {
                        CoreHelpers.debug(holder.tag, "mMediaCodec.stop()")
                        holder.mediaCodec.stop()
                    }
                }
                rootRunnable.run()
                // The state is read after the runnable runs and before setState(1), so the checks
                // for 5 and 6 use the value from before the reset.
                val state = holder.state
                when (state) {
                    // State 7 finishes the release and skips the reset and restart steps.
                    7 -> holder.finishRelease()
                    else -> {
                        if (!holder.codecFlushed) {
                            holder.resetCodec()
                        }
                        holder.setState(1)
                        // For example, state 6 leads to setState(1), then restart() and then
                        // pause(); state 5 restarts without pausing, and other states stay in 1.
                        if (state == 5 || state == 6) {
                            holder.restart()
                            if (state == 6) {
                                holder.pause()
                            }
                        }
                    }
                }
            }
        }
    }
}
