/*
 * Implements many unrelated components in one class, and the constructor that builds an instance
 * fixes its role: an AES-CBC encryptor whose key is wrapped with an Android Keystore public key
 * and kept in SharedPreferences, keyset loading and primitive assembly, an AES-CMAC pseudo-random
 * function, key and parameter builders, camera output-size correction, layered encoder-profile
 * providers, view model lookup, window layout dispatch, JobScheduler upload scheduling, a surface
 * processing node, recorder video routing and CameraX provider callbacks. All state lives in the
 * mode field and three untyped slots, which each method casts to the types it expects. Only the
 * mode-switched methods check the role; the rest assume the slots hold what their constructor
 * stored. Profile layers chain: a backup-HDR instance reads its source's stretched profiles, and
 * each layer caches results per quality in its secondary map.
 */
package app.dispatch;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.util.Base64;
import android.util.Log;
import android.util.Rational;
import android.util.Size;

import androidx.camera.camera2.internal.compat.quirk.ExcludedSupportedSizesQuirk;
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk;
import androidx.camera.video.internal.compat.quirk.StretchedVideoResolutionQuirk;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.Adler32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import aead.KeysetAead;
import aeadkeys.AeadVariant;
import aeadkeys.AesEaxKey;
import aeadkeys.AesEaxParameters;
import aeadkeys.AesGcmKey;
import aeadkeys.AesGcmParameters;
import aeadkeys.AesGcmSivKey;
import aeadkeys.AesGcmSivParameters;
import bytes.ImmutableBytes;
import camera.CameraHelpers;
import camera.CameraXInstance;
import camera.DynamicRange;
import camera.StateOrdinals;
import camera.Strings;
import camera.SurfaceOutputSpec;
import camera.SurfaceRequestHandle;
import camera.VideoOutputConfig;
import checks.Checks;
import compat.ExcludedSizes;
import concurrent.ListenableResult;
import config.OutputConfig;
import content.Contexts;
import core.CoreHelpers;
import core.TransformUtils;
import daead.AesSivKey;
import daead.AesSivParameters;
import daead.AesSivVariant;
import encoder.EncodeException;
import encoder.EncodedData;
import encoder.EncoderCallback;
import encoder.VideoEncoder;
import encoder.VideoEncoderInfo;
import encoder.VideoEncoderInfoFinder;
import encoder.VideoEncoderInfoFinders;
import errors.UncheckedException;
import events.Priority;
import executors.CameraExecutors;
import extras.EmptyExtras;
import extras.Extras;
import extras.MutableExtras;
import failures.Failures;
import futures.FutureUtils;
import futures.ImmediateFuture;
import futures.ResultCallback;
import internal.Camera2Device;
import internal.NullChecks;
import internal.TimeoutTask;
import jobs.Flag;
import jobs.SchedulerConfig;
import keysets.KeyEntry;
import keysets.KeyObject;
import keysets.KeysetReader;
import keysets.KeysetUtil;
import keysets.PrimitiveEntry;
import keysets.PrimitiveRegistry;
import keysets.PrimitiveWrapper;
import layout.EdgesCloser;
import layout.WindowLayoutInfo;
import logging.Logging;
import mac.AesCmacKey;
import mac.AesCmacParameters;
import mac.HmacKey;
import mac.HmacParameters;
import mac.MacVariant;
import mapping.PriorityMapping;
import monitoring.MonitoringAnnotations;
import persistence.EventStore;
import prf.PseudoRandomFunction;
import primitives.PrimitiveSet;
import processing.OutputEdges;
import processing.ProcessorInput;
import processing.SettableSurface;
import processing.SurfaceEdge;
import processing.SurfaceOutputFactory;
import processing.SurfaceProcessorWrapper;
import processing.SurfaceRequestTask;
import profiles.ProfileMatcher;
import proto.EncryptedKeyset;
import proto.KeyData;
import proto.KeyMaterialType;
import proto.KeyStatusType;
import proto.Keyset;
import proto.KeysetKey;
import proto.OutputPrefixType;
import provider.CameraProvider;
import quirks.DeviceQuirks;
import recorder.EncoderTask;
import recorder.Recorder;
import recorder.RecordingRecord;
import savedstate.StateRegistry;
import scheduling.CancelTask;
import scheduling.ScheduledHandle;
import scheduling.ScheduledTask;
import serialization.KeyParsers;
import serialization.KeySerialization;
import serialization.WrapperRegistry;
import state.StateSnapshot;
import subtle.EngineFactory;
import subtle.Validators;
import transport.TransportContext;
import window.WindowLayoutBackend;
import window.WindowLayoutListener;

// Multi-purpose holder; which behaviour an instance provides is selected by mode.
public class SecureStorageCipher implements ObservableState, ProfileSource,
        androidx.concurrent.futures.CallbackToFutureAdapter.Resolver, ResultCallback, PseudoRandomFunction,
        EncoderCallback {
    /**
     * Chooses the branch taken by isSupported, getProfiles and toString; each constructor sets its
     * own value, and methods outside those switches ignore it and just cast the slots below.
     */
    public int mode;
    /**
     * The three slots hold different types depending on the constructor that filled them; calling
     * a method on an instance whose constructor stored other types fails with ClassCastException.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;

    /**
     * Builds the storage encryptor: the AES-CBC cipher goes to primary, a SecureRandom to
     * secondary and the AES key to tertiary. An existing wrapped key in preferences is unwrapped
     * and reused. If there is none, or unwrapping throws, a fresh 128-bit key is generated,
     * wrapped with the public key of the Keystore certificate under the alias in kw.first, and
     * stored under the same entry. Throws when the alias has no certificate or no public key.
     */
    public SecureStorageCipher(final Context context, KeyWrapper kw) throws Exception {
        mode = 15;
        secondary = new SecureRandom();
        final String aesKeyPrefKey = getPreferenceKey();
        final SharedPreferences prefs = context.getSharedPreferences("FlutterSecureKeyStorage", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        final String aesKeyBase64 = prefs.getString(aesKeyPrefKey, null);

        // The cipher is created before the key is resolved, so both the unwrap path, which returns
        // early, and the generation path leave primary set.
        primary = createCipher();

        if (aesKeyBase64 != null) {
            // Unwrap the key using the key wrapper
            try {
                // On success the constructor returns here and nothing is written back to
                // preferences.
                tertiary = kw.unwrap(Base64.decode(aesKeyBase64, Base64.DEFAULT));

                return;
            } catch (Exception e) {
                // The failure is only logged; execution continues to the generation path below,
                // which overwrites the stored wrapped key with a new one.
                Log.e("StorageCipher18Impl", "unwrap key failed", e);
            }
        }

        // Generate a random AES key to be stored encrypted in shared preferences
        byte[] nonWrappedKey = new byte[16];

        ((SecureRandom) secondary).nextBytes(nonWrappedKey);
        // 16 bytes give an AES-128 key; it is held unwrapped in tertiary for encryptWithRandomIv,
        // while only its wrapped form is persisted.
        final SecretKeySpec aesKey = new SecretKeySpec(nonWrappedKey, "AES");
        tertiary = aesKey;
        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android Keystore provider must be loaded, here with a null parameter, before its
        // entries can be read.
        keyStore.load(null);
        final String alias = (String) kw.first;
        final Certificate certificate = keyStore.getCertificate(alias);
        if (certificate == null) {
            throw new Exception(Strings.concat("No certificate found under alias: ", alias));
        }
        final PublicKey publicKey = certificate.getPublicKey();
        if (publicKey == null) {
            throw new Exception(Strings.concat("No key found under alias: ", alias));
        }
        final Cipher c = kw.getCipher();
        // Wrapping uses the certificate's public key, so no private-key access is needed here; kw
        // supplies both the cipher and its parameter spec, which must suit the key type under the
        // alias.
        c.init(Cipher.WRAP_MODE, publicKey, kw.getAlgorithmSpec());

        // Stored as Base64 with the DEFAULT flag, the same flag the unwrap branch decodes with.
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        editor.putString(aesKeyPrefKey, Base64.encodeToString(c.wrap(aesKey), Base64.DEFAULT));
        editor.apply();
    }

    /**
     * Reads an encrypted keyset from reader, decrypts it with masterKey using empty associated
     * data, and hands the plaintext keyset to fromKeyset. reader.input must be a
     * ByteArrayInputStream; it is closed after parsing whether or not parsing succeeds.
     */
    public static final SecureStorageCipher readKeyset(KeysetReader reader, KeysetAead masterKey)
            throws IOException, GeneralSecurityException {
        final byte[] associatedData = new byte[0];
        final ByteArrayInputStream input = (ByteArrayInputStream) reader.input;
        EncryptedKeyset encryptedKeyset;
        try {
            encryptedKeyset = EncryptedKeyset.parseFrom(input, com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        } finally {
            input.close();
        }

        // An encrypted payload of zero bytes is rejected before any decryption is attempted.
        if (encryptedKeyset.getEncryptedKeyset().size() == 0) {
            Failures.fail("empty keyset");
            return null;
        }
        Keyset keysetProto;
        try {
            final byte[] keyset = masterKey.decrypt(encryptedKeyset.getEncryptedKeyset().toByteArray(), associatedData);
            keysetProto = Keyset.parseFrom(keyset, com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
            // A keyset that decrypts and parses but has no keys raises GeneralSecurityException,
            // which is not caught here and reaches the caller.
            if (keysetProto.getKeyCount() <= 0) {
                throw new GeneralSecurityException("empty keyset");
            }
        } catch (com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException e) {
            // Only protobuf parse failures get this message; decryption failures from masterKey
            // propagate unchanged.
            Failures.fail("invalid keyset, corrupted key material");
            return null;
        }
        return fromKeyset(keysetProto);
    }

    /**
     * Builds a mode 8 instance that pairs the keyset with a list holding, at the same index as
     * each key, either its parsed KeyEntry or null. The index alignment matters: getPrimitive
     * looks entries up by the key's position in the keyset.
     */
    public static final SecureStorageCipher fromKeyset(Keyset keysetProto) {
        if (keysetProto.getKeyCount() <= 0) {
            Failures.fail("empty keyset");
            return null;
        }

        final int size = keysetProto.getKeyCount();
        final ArrayList list = new ArrayList<>(size);
        for (KeysetKey keyProto : keysetProto.getKeyList()) {
            final int keyId = keyProto.getKeyId();
            Integer idRequirement;
            // RAW keys carry no ID requirement; every other prefix type requires the key's own ID.
            // Example: a key with ID 42 and a non-RAW prefix is serialized with idRequirement 42.
            if (keyProto.getOutputPrefixType() == OutputPrefixType.RAW) {
                idRequirement = null;
            } else {
                idRequirement = Integer.valueOf(keyId);
            }
            KeySerialization serialization;
            try {
                if (false) {
                    throw (GeneralSecurityException) null;
                }
                serialization = KeySerialization.create(keyProto.getKeyData().getTypeUrl(), keyProto.getKeyData().getValue(),
                        keyProto.getKeyData().getKeyMaterialType(), keyProto.getOutputPrefixType(), idRequirement);
            } catch (GeneralSecurityException ex) {
                // A serialization failure aborts the whole keyset, unlike a parse failure below,
                // which only nulls one entry.
                throw new UncheckedException("Creating a protokey serialization failed", ex);
            }
            // Keys that cannot be parsed are kept as null entries
            try {
                final KeyObject key = KeyParsers.INSTANCE.parseKey(serialization);
                final int status = keyProto.getStatus().ordinal();
                // Only status ordinals 1, 2 and 3 are accepted; any other ordinal is thrown and
                // caught just below, so that key gets a null entry.
                if (status != 1 && status != 2 && status != 3) {
                    throw new GeneralSecurityException("Unknown key status");
                }
                list.add(new KeyEntry(key));
            } catch (GeneralSecurityException ex) {
                // The null entry keeps every later key at its original index.
                list.add(null);
            }
        }

        // Wrapped unmodifiable so the entry list shared with the new instance can't be changed
        // through it.
        final List entries = Collections.unmodifiableList(list);
        return new SecureStorageCipher(keysetProto, entries);
    }

    /**
     * Creates a mode 23 instance whose three slots are copied from the snapshot's first, second
     * and third fields in order.
     */
    public static SecureStorageCipher fromSnapshot(StateSnapshot snapshot) {
        final SecureStorageCipher cipher = new SecureStorageCipher(23);
        cipher.primary = snapshot.first;
        cipher.secondary = snapshot.second;
        cipher.tertiary = snapshot.third;
        return cipher;
    }

    /**
     * Stores the three objects as given; the argument order differs from the four-argument
     * constructor below, with tertiary first and the mode leading.
     */
    public SecureStorageCipher(int m, Object tertiary, Object primary, Object secondary, boolean bool) {
        this.mode = m;
        this.tertiary = tertiary;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Fills the same slots as the constructor above, but in primary, secondary, tertiary order
     * with the mode last.
     */
    public SecureStorageCipher(Object primary, Object secondary, Object tertiary, int m) {
        this.mode = m;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * Leaves all three slots null; fromSnapshot uses it and fills them afterwards.
     */
    public SecureStorageCipher(int m) {
        this.mode = m;
    }

    /**
     * View model holder: primary is the store, secondary the factory and tertiary the default
     * creation extras read by obtainViewModel.
     */
    public SecureStorageCipher(androidx.lifecycle.ViewModelStore store, androidx.lifecycle.ViewModelProvider.Factory factory, Extras extras) {
        this.mode = 3;
        this.primary = store;
        this.secondary = factory;
        this.tertiary = extras;
    }

    /**
     * Dynamic-range filter, mode 29, which the mode switches route to their default branch;
     * secondary is the per-quality cache read by getFilteredProfiles.
     */
    public SecureStorageCipher(ProfileSource source, DynamicRange dynamicRange) {
        this.mode = 29;
        this.secondary = new HashMap<>();
        this.primary = source;
        this.tertiary = dynamicRange;
    }

    /**
     * Output-size corrector: secondary caches corrected arrays by format, primary wraps the
     * platform map, and tertiary carries the quirk and exclusion objects that getOutputSizes reads
     * from its first and second fields.
     */
    public SecureStorageCipher(StreamConfigurationMap map, KeyWrapper sizeCorrector) {
        this.mode = 24;
        this.secondary = new HashMap<>();
        new HashMap<>();
        new HashMap<>();
        this.primary = new ValueHolder(map, 18);
        this.tertiary = sizeCorrector;
    }

    /**
     * Fixed IV length in bytes, equal to the AES block size used by encryptWithRandomIv.
     */
    public int getIvSize() {
        return 16;
    }

    /**
     * Returns the platform's output sizes for format after device-specific correction: extra sizes
     * may be added and known problematic sizes removed. Corrected arrays are cached per format,
     * and each cached return hands out a clone so callers can't alter the cache. A null or empty
     * platform answer is not cached and is returned as is, so the next call queries the map again.
     */
    public Size[] getOutputSizes(int format) {
        HashMap cache = (HashMap) this.secondary;
        boolean cached = cache.containsKey(format);
        Size[] sizes = null;
        if (cached) {
            if ((Size[]) cache.get(format) == null) {
                return null;
            }
            return ((Size[]) cache.get(format)).clone();
        }
        try {
            sizes = ((StreamConfigurationMap) ((ValueHolder) this.primary).value).getOutputSizes(format);
        } catch (Throwable e) {
            CoreHelpers.warnWithCause("StreamConfigurationMapCompat", "Failed to get output sizes for " + format, e);
        }
        // The list copy is needed because Arrays.asList can't grow or shrink, and both additions
        // and removals follow.
        if (sizes != null && sizes.length != 0) {
            KeyWrapper corrector = (KeyWrapper) this.tertiary;
            ArrayList list = new ArrayList<>(Arrays.asList(sizes));
            // Extra sizes are appended only when that quirk is present, and then only for one
            // specific device model and the PRIVATE format.
            if ((ExtraSupportedOutputSizeQuirk) corrector.first != null) {
                Size[] extraSizes;
                if (format == ImageFormat.PRIVATE && "motorola".equalsIgnoreCase(Build.BRAND) && "moto e5 play".equalsIgnoreCase(Build.MODEL)) {
                    extraSizes = new Size[]{new Size(1440, 1080), new Size(960, 720)};
                } else {
                    extraSizes = new Size[0];
                }
                if (extraSizes.length > 0) {
                    list.addAll(Arrays.asList(extraSizes));
                }
            }
            // The exclusion list depends on the camera ID from ExcludedSizes, the format, and the
            // build's brand and device; when the exclusion quirk is not registered in DeviceQuirks
            // nothing is removed.
            ExcludedSizes excludedSizes = (ExcludedSizes) corrector.second;
            List excluded;
            if ((ExcludedSupportedSizesQuirk) DeviceQuirks.quirks.get(ExcludedSupportedSizesQuirk.class) == null) {
                excluded = new ArrayList<>();
            } else {
                String cameraId = excludedSizes.cameraId;
                String brand = Build.BRAND;
                ArrayList deviceSizes;
                // Each branch matches one brand and device; for this one and the next, only JPEG
                // on camera 0 loses two sizes. Example: a JPEG list of 4160x3120, 4000x3000 and
                // 1920x1080 comes back as just 1920x1080.
                if ("OnePlus".equalsIgnoreCase(brand) && "OnePlus6".equalsIgnoreCase(Build.DEVICE)) {
                    deviceSizes = new ArrayList<>();
                    if (cameraId.equals("0") && format == ImageFormat.JPEG) {
                        deviceSizes.add(new Size(4160, 3120));
                        deviceSizes.add(new Size(4000, 3000));
                    }
                    excluded = deviceSizes;
                } else if ("OnePlus".equalsIgnoreCase(brand) && "OnePlus6T".equalsIgnoreCase(Build.DEVICE)) {
                    deviceSizes = new ArrayList<>();
                    if (cameraId.equals("0") && format == ImageFormat.JPEG) {
                        deviceSizes.add(new Size(4160, 3120));
                        deviceSizes.add(new Size(4000, 3000));
                    }
                    excluded = deviceSizes;
                } else if ("HUAWEI".equalsIgnoreCase(brand) && "HWANE".equalsIgnoreCase(Build.DEVICE)) {
                    deviceSizes = new ArrayList<>();
                    if (cameraId.equals("0") && (format == ImageFormat.PRIVATE || format == ImageFormat.YUV_420_888)) {
                        deviceSizes.add(new Size(720, 720));
                        deviceSizes.add(new Size(400, 400));
                    }
                    excluded = deviceSizes;
                } else if (ExcludedSupportedSizesQuirk.h()) {
                    deviceSizes = new ArrayList<>();
                    if (cameraId.equals("0")) {
                        if (format != ImageFormat.PRIVATE) {
                            if (format == ImageFormat.YUV_420_888) {
                                deviceSizes.add(new Size(4128, 2322));
                                deviceSizes.add(new Size(3088, 3088));
                                deviceSizes.add(new Size(3264, 2448));
                                deviceSizes.add(new Size(3264, 1836));
                                deviceSizes.add(new Size(2048, 1536));
                                deviceSizes.add(new Size(2048, 1152));
                                deviceSizes.add(new Size(1920, 1080));
                            }
                        } else {
                            deviceSizes.add(new Size(4128, 3096));
                            deviceSizes.add(new Size(4128, 2322));
                            deviceSizes.add(new Size(3088, 3088));
                            deviceSizes.add(new Size(3264, 2448));
                            deviceSizes.add(new Size(3264, 1836));
                            deviceSizes.add(new Size(2048, 1536));
                            deviceSizes.add(new Size(2048, 1152));
                            deviceSizes.add(new Size(1920, 1080));
                        }
                    } else if (cameraId.equals("1") && (format == ImageFormat.PRIVATE || format == ImageFormat.YUV_420_888)) {
                        deviceSizes.add(new Size(3264, 2448));
                        deviceSizes.add(new Size(3264, 1836));
                        deviceSizes.add(new Size(2448, 2448));
                        deviceSizes.add(new Size(1920, 1920));
                        deviceSizes.add(new Size(2048, 1536));
                        deviceSizes.add(new Size(2048, 1152));
                        deviceSizes.add(new Size(1920, 1080));
                    }
                    excluded = deviceSizes;
                } else if (ExcludedSupportedSizesQuirk.g()) {
                    deviceSizes = new ArrayList<>();
                    if (cameraId.equals("0")) {
                        if (format != ImageFormat.PRIVATE) {
                            if (format == ImageFormat.YUV_420_888) {
                                deviceSizes.add(new Size(2048, 1536));
                                deviceSizes.add(new Size(2048, 1152));
                                deviceSizes.add(new Size(1920, 1080));
                            }
                        } else {
                            deviceSizes.add(new Size(4128, 3096));
                            deviceSizes.add(new Size(4128, 2322));
                            deviceSizes.add(new Size(3088, 3088));
                            deviceSizes.add(new Size(3264, 2448));
                            deviceSizes.add(new Size(3264, 1836));
                            deviceSizes.add(new Size(2048, 1536));
                            deviceSizes.add(new Size(2048, 1152));
                            deviceSizes.add(new Size(1920, 1080));
                        }
                    } else if (cameraId.equals("1") && (format == ImageFormat.PRIVATE || format == ImageFormat.YUV_420_888)) {
                        deviceSizes.add(new Size(2576, 1932));
                        deviceSizes.add(new Size(2560, 1440));
                        deviceSizes.add(new Size(1920, 1920));
                        deviceSizes.add(new Size(2048, 1536));
                        deviceSizes.add(new Size(2048, 1152));
                        deviceSizes.add(new Size(1920, 1080));
                    }
                    excluded = deviceSizes;
                } else if (!"REDMI".equalsIgnoreCase(brand) || !"joyeuse".equalsIgnoreCase(Build.DEVICE)) {
                    ArrayList yuvSizes;
                    if (ExcludedSupportedSizesQuirk.f()) {
                        yuvSizes = new ArrayList<>();
                        excluded = yuvSizes;
                        if (format == ImageFormat.YUV_420_888) {
                            yuvSizes.add(new Size(3840, 2160));
                            yuvSizes.add(new Size(3264, 2448));
                            yuvSizes.add(new Size(3200, 2400));
                            yuvSizes.add(new Size(2688, 1512));
                            yuvSizes.add(new Size(2592, 1944));
                            yuvSizes.add(new Size(2592, 1940));
                            yuvSizes.add(new Size(1920, 1440));
                        }
                    } else if (ExcludedSupportedSizesQuirk.e()) {
                        yuvSizes = new ArrayList<>();
                        excluded = yuvSizes;
                        if (format == ImageFormat.YUV_420_888) {
                            yuvSizes.add(new Size(4032, 3024));
                            yuvSizes.add(new Size(4000, 3000));
                            yuvSizes.add(new Size(3264, 2448));
                            yuvSizes.add(new Size(3200, 2400));
                            yuvSizes.add(new Size(3024, 3024));
                            yuvSizes.add(new Size(2976, 2976));
                            yuvSizes.add(new Size(2448, 2448));
                        }
                    } else {
                        // The quirk is registered but no list matches this device, so nothing is
                        // excluded.
                        CoreHelpers.warn("ExcludedSupportedSizesQuirk",
                                "Cannot retrieve list of supported sizes to exclude on this device.");
                        excluded = Collections.EMPTY_LIST;
                    }
                } else {
                    deviceSizes = new ArrayList<>();
                    if (cameraId.equals("0") && format == ImageFormat.JPEG) {
                        deviceSizes.add(new Size(9280, 6944));
                    }
                    excluded = deviceSizes;
                }
            }
            // removeAll matches on Size equality, which compares width and height, so excluded
            // sizes the platform didn't report have no effect.
            if (!excluded.isEmpty()) {
                list.removeAll(excluded);
            }
            // An empty result is only warned about; it is still cached and returned, so callers
            // must handle a zero-length array.
            if (list.isEmpty()) {
                CoreHelpers.warn("OutputSizesCorrector", "Sizes array becomes empty after excluding problematic output sizes.");
            }
            Size[] corrected = (Size[]) list.toArray(new Size[0]);
            // Only the corrected array goes into the cache; the caller gets a clone.
            cache.put(format, corrected);
            return corrected.clone();
        }
        // Reached for null or empty platform results, including after an exception above.
        CoreHelpers.warn("StreamConfigurationMapCompat", "Retrieved output sizes array is null or empty for format " + format);
        return sizes;
    }

    /**
     * Wraps the IV for CBC mode; encryptWithRandomIv calls this with a freshly generated IV each
     * time.
     */
    public AlgorithmParameterSpec createIvSpec(byte[] iv) {
        return new IvParameterSpec(iv);
    }

    /**
     * Turns the keyset in primary into one wrapped primitive of primitiveClass. It first resolves
     * the wrapper's input class, then validates the enabled keys, then builds a primitive set with
     * one entry per enabled key from the legacy registry and from the parsed entry in secondary,
     * and finally lets the wrapper combine the set. The annotations in tertiary are attached to
     * that set.
     */
    public Object getPrimitive(Class primitiveClass) throws GeneralSecurityException {
        AtomicReference keyManagers = PrimitiveRegistry.keyManagers;
        Class inputClass = null;
        try {
            HashMap wrappers = WrapperRegistry.INSTANCE.registryRef.get().wrappers;
            // The wrapper registry decides which per-key primitive class is requested; without a
            // registered wrapper nothing can be built.
            if (wrappers.containsKey(primitiveClass)) {
                inputClass = ((PrimitiveWrapper) wrappers.get(primitiveClass)).getInputPrimitiveClass();
            } else {
                Failures.fail("No input primitive class for ", primitiveClass, " available");
                inputClass = null;
            }
        } catch (GeneralSecurityException e) {
            // a missing wrapper is reported below
        }
        // Reached both when the class has no wrapper and when the lookup threw.
        if (inputClass == null) {
            String message = "No wrapper found for ".concat(primitiveClass.getName());
            throw new GeneralSecurityException(message);
        }
        List entries = (List) this.secondary;
        Keyset keyset = (Keyset) this.primary;
        int marker = KeysetUtil.marker;
        int primaryKeyId = keyset.getPrimaryKeyId();
        Iterator iterator = keyset.getKeyList().iterator();
        int enabledCount = 0;
        boolean hasPrimary = false;
        boolean allPublic = true;
        KeyStatusType enabled;
        // First pass: validate every ENABLED key and count them; keys with any other status are
        // skipped entirely.
        while (true) {
            boolean hasNext = iterator.hasNext();
            enabled = KeyStatusType.ENABLED;
            if (!hasNext) {
                break;
            }
            KeysetKey key = (KeysetKey) iterator.next();
            if (key.getStatus() != enabled) {
                continue;
            }
            if (!key.hasKeyData()) {
                String message = String.format("key %d has no key data", Integer.valueOf(key.getKeyId()));
                throw new GeneralSecurityException(message);
            }
            if (key.getOutputPrefixType() == OutputPrefixType.UNKNOWN_PREFIX) {
                String message = String.format("key %d has unknown prefix", Integer.valueOf(key.getKeyId()));
                throw new GeneralSecurityException(message);
            }
            if (key.getStatus() == KeyStatusType.UNKNOWN_STATUS) {
                String message = String.format("key %d has unknown status", Integer.valueOf(key.getKeyId()));
                throw new GeneralSecurityException(message);
            }
            // Only ENABLED keys count toward the primary check, so a disabled key with the primary
            // ID neither satisfies nor violates it.
            if (key.getKeyId() == primaryKeyId) {
                if (hasPrimary) {
                    Failures.fail("keyset contains multiple primary keys");
                    return null;
                }
                hasPrimary = true;
            }
            // allPublic stays true only when every enabled key is ASYMMETRIC_PUBLIC; such a keyset
            // is accepted without a primary.
            if (key.getKeyData().getKeyMaterialType() != KeyMaterialType.ASYMMETRIC_PUBLIC) {
                allPublic = false;
            }
            enabledCount++;
        }
        // Example: keys 7 (ENABLED, primary ID 7) and 9 (DISABLED) give enabledCount 1 and
        // hasPrimary true, so building proceeds with a single entry for key 7.
        if (enabledCount != 0) {
            if (!hasPrimary && !allPublic) {
                Failures.fail("keyset doesn't contain a valid primary key");
                return null;
            }
            PrimitiveSetBuilder builder = new PrimitiveSetBuilder();
            builder.entries = new ConcurrentHashMap<>();
            builder.entriesInOrder = new ArrayList<>();
            builder.primitiveClass = inputClass;
            builder.annotations = MonitoringAnnotations.EMPTY;
            MonitoringAnnotations annotations = (MonitoringAnnotations) this.tertiary;
            if ((ConcurrentHashMap) builder.entries != null) {
                builder.annotations = annotations;
                // The second pass walks by index because the entries in secondary line up with the
                // keyset's key positions, not with key IDs.
                for (int index = 0; index < keyset.getKeyCount(); index++) {
                    KeysetKey key = keyset.getKey(index);
                    if (key.getStatus().equals(enabled)) {
                        Object legacyPrimitive;
                        try {
                            KeyData keyData = key.getKeyData();
                            legacyPrimitive = PrimitiveRegistry.getPrimitive(keyData.getTypeUrl(), keyData.getValue(), inputClass);
                        } catch (GeneralSecurityException e) {
                            // Only a missing key manager or an unsupported primitive is tolerated
                            // here; any other registry failure aborts the build.
                            if (!e.getMessage().contains("No key manager found for key type ")
                                    && !e.getMessage().contains(" not supported by key manager of type ")) {
                                throw e;
                            }
                            legacyPrimitive = null;
                        }
                        Object fullPrimitive;
                        // A null entry, from a key fromKeyset couldn't parse, leaves only the
                        // legacy primitive.
                        if (entries.get(index) != null) {
                            KeyObject parsedKey = ((KeyEntry) entries.get(index)).key;
                            try {
                                fullPrimitive = PrimitiveRegistry.getFullPrimitive(parsedKey, inputClass);
                            } catch (GeneralSecurityException e) {
                                fullPrimitive = null;
                            }
                        } else {
                            fullPrimitive = null;
                        }
                        // Every enabled key must yield at least one of the two primitives.
                        if (fullPrimitive == null && legacyPrimitive == null) {
                            String message = "Unable to get primitive " + inputClass + " for key of type " + key.getKeyData().getTypeUrl();
                            throw new GeneralSecurityException(message);
                        }
                        // Only the key whose ID equals the keyset's primary ID is added as
                        // primary.
                        if (key.getKeyId() == keyset.getPrimaryKeyId()) {
                            builder.addEntry(fullPrimitive, legacyPrimitive, key, true);
                        } else {
                            builder.addEntry(fullPrimitive, legacyPrimitive, key, false);
                        }
                    }
                }
                ConcurrentHashMap builtEntries = (ConcurrentHashMap) builder.entries;
                if (builtEntries != null) {
                    ArrayList entriesInOrder = (ArrayList) builder.entriesInOrder;
                    PrimitiveEntry primaryEntry = builder.primaryEntry;
                    MonitoringAnnotations builtAnnotations = builder.annotations;
                    Class setClass = builder.primitiveClass;
                    PrimitiveSet primitiveSet = new PrimitiveSet();
                    primitiveSet.entries = builtEntries;
                    primitiveSet.entriesInOrder = entriesInOrder;
                    primitiveSet.primary = primaryEntry;
                    primitiveSet.annotations = builtAnnotations;
                    // Nulling entries marks the builder as built; the guard above would report any
                    // second build.
                    builder.entries = null;
                    HashMap wrappers = WrapperRegistry.INSTANCE.registryRef.get().wrappers;
                    if (wrappers.containsKey(primitiveClass)) {
                        PrimitiveWrapper wrapper = (PrimitiveWrapper) wrappers.get(primitiveClass);
                        // The wrapper is looked up again and must accept exactly the class the set
                        // was built for.
                        if (setClass.equals(wrapper.getInputPrimitiveClass()) && wrapper.getInputPrimitiveClass().equals(setClass)) {
                            return wrapper.wrap(primitiveSet);
                        }
                        Failures.fail("Input primitive type of the wrapper doesn't match the type of primitives in the provided PrimitiveSet");
                        return null;
                    }
                    Failures.fail(primitiveClass, "No wrapper found for ");
                    return null;
                }
                Failures.illegalState("build cannot be called twice");
                return null;
            }
            Failures.illegalState("setAnnotations cannot be called after build");
            return null;
        }
        Failures.fail("keyset must contain at least one ENABLED key");
        return null;
    }

    /**
     * Observable holder: primary is a MutableLiveData, and secondary starts as an empty HashMap,
     * the type addObserver and removeObserver expect.
     */
    public SecureStorageCipher() {
        this.mode = 0;
        this.primary = new androidx.lifecycle.MutableLiveData();
        this.secondary = new HashMap<>();
    }

    /**
     * Returns the cached view model for key when it is an instance of clazz. Otherwise a new one
     * is created and stored under key, and any previous entry under that key, of another class, is
     * replaced and cleared.
     */
    public androidx.lifecycle.ViewModel obtainViewModel(final Class clazz, final String key) {
        final androidx.lifecycle.ViewModelProvider.Factory factory = (androidx.lifecycle.ViewModelProvider.Factory) this.secondary;
        final androidx.lifecycle.ViewModelStore store = (androidx.lifecycle.ViewModelStore) this.primary;
        final LinkedHashMap viewModels = store.map;
        androidx.lifecycle.ViewModel viewModel = (androidx.lifecycle.ViewModel) viewModels.get(key);
        // isInstance is false for a null entry, so a missing key also takes the creation path.
        if (clazz.isInstance(viewModel)) {
            androidx.lifecycle.SavedStateViewModelFactory stateFactory;
            if (factory instanceof androidx.lifecycle.SavedStateViewModelFactory) {
                stateFactory = (androidx.lifecycle.SavedStateViewModelFactory) factory;
            } else {
                stateFactory = null;
            }
            // A reused model from a saved-state factory is attached to that factory's registry
            // again when a lifecycle is present.
            if (stateFactory != null) {
                androidx.lifecycle.Lifecycle lifecycle = stateFactory.lifecycle;
                if (lifecycle != null) {
                    StateRegistry registry = stateFactory.savedStateRegistry;
                    androidx.lifecycle.LegacySavedStateHandleController.attachHandleIfNeeded(viewModel, registry, lifecycle);
                }
            }
            return viewModel;
        }
        // The default extras are copied so that adding VIEW_MODEL_KEY doesn't change the shared
        // extras in tertiary.
        final MutableExtras extras = new MutableExtras((Extras) this.tertiary);
        extras.map.put(androidx.lifecycle.ViewModelProvider.VIEW_MODEL_KEY, key);
        androidx.lifecycle.ViewModel created;
        try {
            created = factory.create(clazz, extras);
        } catch (AbstractMethodError e) {
            // AbstractMethodError arises when the factory's class has no implementation of the
            // two-argument create; the one-argument form is then used, and the extras are not
            // passed.
            created = factory.create(clazz);
        }
        // put returns the replaced model, which is cleared only after the new one is already
        // stored.
        final androidx.lifecycle.ViewModel previous = (androidx.lifecycle.ViewModel) viewModels.put(key, created);
        if (previous != null) {
            previous.clear();
        }
        return created;
    }

    /**
     * Stores config straight into the recorder held in tertiary; nothing else is notified.
     */
    @Override
    public void setRecorderListener(final VideoOutputConfig config) {
        ((Recorder) this.tertiary).videoOutputConfig = config;
    }

    /**
     * A quality counts as supported only when the wrapped source supports it and this layer's own
     * result for it is non-null; the check calls the profile getter, so it also fills the cache.
     * Mode 1 checks stretched profiles, 28 backup HDR profiles, and every other mode filtered
     * profiles.
     */
    @Override
    public boolean isSupported(final int quality) {
        switch (this.mode) {
            default: {
                final ProfileSource source = (ProfileSource) this.primary;
                boolean supported = false;
                if (source.isSupported(quality) && this.getFilteredProfiles(quality) != null) {
                    supported = true;
                }
                return supported;
            }
            case 1: {
                final ProfileSource source = (ProfileSource) this.primary;
                boolean supported = false;
                if (source.isSupported(quality) && this.getStretchedProfiles(quality) != null) {
                    supported = true;
                }
                return supported;
            }
            case 28: {
                // For mode 28 the source is another instance of this class, so the source's own
                // mode decides the first check.
                final SecureStorageCipher source = (SecureStorageCipher) this.primary;
                boolean supported = false;
                if (source.isSupported(quality) && this.getBackupHdrProfiles(quality) != null) {
                    supported = true;
                }
                return supported;
            }
        }
    }

    /**
     * Keeps only the video profiles that match the dynamic range in tertiary. Results are cached
     * per quality, including null when nothing matches; an unsupported quality returns null
     * without a cache entry.
     */
    public EncoderProfiles getFilteredProfiles(final int quality) {
        final ProfileSource source = (ProfileSource) this.primary;
        final HashMap cache = (HashMap) this.secondary;
        // containsKey rather than get tells a cached null apart from a quality never looked up.
        if (cache.containsKey(quality)) {
            return (EncoderProfiles) cache.get(quality);
        }
        final boolean supported = source.isSupported(quality);
        ProfilesSnapshot filtered = null;
        if (supported) {
            final EncoderProfiles profiles = source.getProfiles(quality);
            final DynamicRange dynamicRange = (DynamicRange) this.tertiary;
            if (profiles != null) {
                final ArrayList list = new ArrayList<>();
                for (final VideoProfile profile : profiles.getVideoProfiles()) {
                    if (ProfileMatcher.matches(profile, dynamicRange)) {
                        list.add(profile);
                    }
                }
                // An empty match yields null rather than an empty snapshot, and that null is
                // cached.
                if (!list.isEmpty()) {
                    filtered = ProfilesSnapshot.create(profiles.getDefaultDuration(), profiles.getFileFormat(),
                            profiles.getAudioProfiles(), list);
                }
            }
            cache.put(quality, filtered);
        }
        return filtered;
    }

    /**
     * Completes the completer in primary with a null result.
     */
    @Override
    public void cancel() {
        ((androidx.concurrent.futures.CallbackToFutureAdapter.Completer) this.primary).set(null);
    }

    /**
     * Dispatches on mode exactly like isSupported, so both consult the same getter.
     */
    @Override
    public EncoderProfiles getProfiles(final int quality) {
        switch (this.mode) {
            default: {
                return this.getFilteredProfiles(quality);
            }
            case 1: {
                return this.getStretchedProfiles(quality);
            }
            case 28: {
                return this.getBackupHdrProfiles(quality);
            }
        }
    }

    /**
     * Rewrites the width and height of every video profile for qualities 4, 5 and 6 when a
     * StretchedVideoResolutionQuirk is present; other qualities, or no quirk, return the source's
     * profiles unchanged. Every outcome for a quality is cached, including null for an unsupported
     * one.
     */
    public EncoderProfiles getStretchedProfiles(final int quality) {
        final ProfileSource source = (ProfileSource) this.primary;
        final HashMap cache = (HashMap) this.secondary;
        if (cache.containsKey(quality)) {
            return (EncoderProfiles) cache.get(quality);
        }
        EncoderProfiles profiles;
        if (source.isSupported(quality)) {
            profiles = source.getProfiles(quality);
            // A quality the source reports as supported must also return profiles, or this throws.
            Objects.requireNonNull(profiles);
            final ArrayList quirks = ((ValueHolder) this.tertiary).getQuirks(StretchedVideoResolutionQuirk.class);
            final int count = quirks.size();
            int index = 0;
            Size stretchedSize;
            // Only the first non-null quirk matters; the loop stops there whether or not the
            // quality maps to a size.
            while (true) {
                if (index >= count) {
                    stretchedSize = null;
                    break;
                }
                final StretchedVideoResolutionQuirk quirk = (StretchedVideoResolutionQuirk) quirks.get(index);
                index++;
                if (quirk == null) {
                    continue;
                }
                // Example: quality 5 turns a 1280x720 profile into 960x720 while keeping codec,
                // bitrate, frame rate and HDR fields.
                if (quality == 4) {
                    stretchedSize = new Size(640, 480);
                } else if (quality == 5) {
                    stretchedSize = new Size(960, 720);
                } else if (quality == 6) {
                    stretchedSize = new Size(1440, 1080);
                } else {
                    stretchedSize = null;
                }
                break;
            }
            // No stretch applies, so the unmodified profiles are cached and returned.
            if (stretchedSize == null) {
                cache.put(quality, profiles);
                return profiles;
            }
            final ArrayList list = new ArrayList<>();
            for (final VideoProfile profile : profiles.getVideoProfiles()) {
                list.add(new VideoProfile(profile.codec, profile.mediaType, profile.bitrate, profile.frameRate,
                        stretchedSize.getWidth(), stretchedSize.getHeight(), profile.profile, profile.bitDepth,
                        profile.chromaSubsampling, profile.hdrFormat));
            }
            // If the source had no video profiles, control falls through and null is cached.
            if (!list.isEmpty()) {
                profiles = ProfilesSnapshot.create(profiles.getDefaultDuration(), profiles.getFileFormat(),
                        profiles.getAudioProfiles(), list);
                cache.put(quality, profiles);
                return profiles;
            }
        }
        profiles = null;
        cache.put(quality, profiles);
        return profiles;
    }

    /**
     * Appends a 10-bit video/hevc profile, derived from the source's first profile with hdrFormat
     * 0, to the source's stretched profiles when a video encoder supports its size.
     * source.getStretchedProfiles is called directly, so source must have the slot layout of the
     * ProfileSource and ValueHolder constructor. Results for supported qualities are cached,
     * including null; unsupported ones return null uncached.
     */
    public EncoderProfiles getBackupHdrProfiles(final int quality) {
        final SecureStorageCipher source = (SecureStorageCipher) this.primary;
        final HashMap cache = (HashMap) this.secondary;
        if (cache.containsKey(quality)) {
            return (EncoderProfiles) cache.get(quality);
        }
        if (source.isSupported(quality)) {
            final EncoderProfiles profiles = source.getStretchedProfiles(quality);
            ProfilesSnapshot result;
            if (profiles != null) {
                final ArrayList list = new ArrayList<>(profiles.getVideoProfiles());
                final Iterator iterator = profiles.getVideoProfiles().iterator();
                VideoProfile sdrProfile;
                // Picks the first profile whose hdrFormat is 0; if none exists, no backup profile
                // is made, but the original profiles are still returned.
                do {
                    if (!iterator.hasNext()) {
                        sdrProfile = null;
                        break;
                    }
                    sdrProfile = (VideoProfile) iterator.next();
                } while (sdrProfile.hdrFormat != 0);
                VideoProfile hdrProfile;
                if (sdrProfile == null) {
                    hdrProfile = null;
                } else {
                    int codec = sdrProfile.codec;
                    String mediaType = sdrProfile.mediaType;
                    int profileId = sdrProfile.profile;
                    // When hdrFormat isn't 1, which holds for a profile picked for hdrFormat 0,
                    // the codec becomes 5, the media type video/hevc and the profile 2.
                    if (1 != sdrProfile.hdrFormat) {
                        codec = 5;
                        mediaType = "video/hevc";
                        profileId = 2;
                    }
                    int bitrate = sdrProfile.bitrate;
                    final int bitDepth = sdrProfile.bitDepth;
                    // Bitrate scales with bit depth. Example: 10,000,000 bps at 8 bits becomes
                    // 10,000,000 × 10/8 = 12,500,000 bps; a profile already at 10 bits keeps its
                    // rate.
                    if (10 != bitDepth) {
                        final int scaledBitrate = (int) (bitrate * new Rational(10, bitDepth).doubleValue());
                        if (CoreHelpers.isDebugEnabled("BackupHdrProfileEncoderProfilesProvider")) {
                            CoreHelpers.debug("BackupHdrProfileEncoderProfilesProvider",
                                    String.format("Base Bitrate(%dbps) * Bit Depth Ratio (%d / %d) = %d",
                                    Integer.valueOf(bitrate), Integer.valueOf(10), Integer.valueOf(bitDepth),
                                    Integer.valueOf(scaledBitrate)));
                        }
                        bitrate = scaledBitrate;
                    }
                    hdrProfile = new VideoProfile(codec, mediaType, bitrate, sdrProfile.frameRate, sdrProfile.width,
                            sdrProfile.height, profileId, 10, sdrProfile.chromaSubsampling, 1);
                }
                if (hdrProfile != null) {
                    final VideoEncoderInfo encoderInfo = VideoEncoderInfoFinder.find(hdrProfile.mediaType);
                    // The HDR profile is dropped when no encoder is found for its media type or
                    // the encoder rejects its width and height.
                    if (encoderInfo != null && encoderInfo.isSizeSupported(hdrProfile.width, hdrProfile.height)) {
                        final int bitrate = hdrProfile.bitrate;
                        // The bitrate is clamped into the encoder's range. Example: 12,500,000
                        // against an upper bound of 10,000,000 gives a copy of the profile at
                        // 10,000,000.
                        final int clampedBitrate = encoderInfo.getSupportedBitrateRange().clamp(bitrate);
                        if (clampedBitrate != bitrate) {
                            hdrProfile = new VideoProfile(hdrProfile.codec, hdrProfile.mediaType, clampedBitrate,
                                    hdrProfile.frameRate, hdrProfile.width, hdrProfile.height, hdrProfile.profile,
                                    hdrProfile.bitDepth, hdrProfile.chromaSubsampling, hdrProfile.hdrFormat);
                        }
                    } else {
                        hdrProfile = null;
                    }
                } else {
                    hdrProfile = null;
                }
                if (hdrProfile != null) {
                    list.add(hdrProfile);
                }
                // list starts as a copy of the source's video profiles, so it is empty only when
                // the source had none and no HDR profile was added.
                if (list.isEmpty()) {
                    result = null;
                } else {
                    result = ProfilesSnapshot.create(profiles.getDefaultDuration(), profiles.getFileFormat(),
                            profiles.getAudioProfiles(), list);
                }
            } else {
                result = null;
            }
            cache.put(quality, result);
            return result;
        }
        return null;
    }

    /**
     * Forwards a layout change to the listeners registered for activity, and drops an info equal
     * to the last one recorded for that activity so listeners don't get duplicate updates.
     */
    public void onLayoutChanged(Activity activity, WindowLayoutInfo info) {
        final WeakHashMap lastInfos = (WeakHashMap) this.tertiary;
        final ReentrantLock lock = (ReentrantLock) this.secondary;
        // The lock guards only the last-info map; callbacks run after it is released, so they
        // never execute while holding it.
        lock.lock();
        try {
            if (info.equals((WindowLayoutInfo) lastInfos.get(activity))) {
                return;
            }
            // The WeakHashMap key lets a destroyed activity be collected without explicit removal.
            lastInfos.put(activity, info);
        } finally {
            lock.unlock();
        }
        // Each matching listener records the info as its last before its callback runs.
        for (WindowLayoutListener listener : ((WindowLayoutBackend) ((ValueHolder) this.primary).value).listeners) {
            if (!listener.activity.equals(activity)) {
                continue;
            }
            listener.lastInfo = info;
            listener.callback.accept(info);
        }
    }

    /**
     * Releases the processor in primary first, then runs a follow-up task on the main thread.
     */
    public void release() {
        ((SurfaceProcessorWrapper) this.primary).release();
        CameraHelpers.runOnMainThread(new TaskRunnable(this, 13));
    }

    /**
     * Schedules a JobScheduler job to upload events for one transport context. The job ID is an
     * Adler-32 checksum over the package name, backend name, priority and extras, so the same
     * context maps to the same ID and a new schedule replaces the pending job. The delay comes
     * from config and the backend's next-request time read from the event store; network, charging
     * and idle constraints come from the priority's flags.
     */
    public void schedule(TransportContext transportContext, int attemptNumber, boolean force) {
        final SchedulerConfig config = (SchedulerConfig) this.tertiary;
        final Context context = (Context) this.primary;
        final ComponentName serviceComponent = new ComponentName(context, JobInfoSchedulerService.class);
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
        final Adler32 checksum = new Adler32();
        checksum.update(context.getPackageName().getBytes(Charset.forName("UTF-8")));
        final String backendName = transportContext.backendName;
        checksum.update(backendName.getBytes(Charset.forName("UTF-8")));
        // The priority enters the checksum as the four big-endian bytes of its mapped integer.
        final ByteBuffer buffer = ByteBuffer.allocate(4);
        final Priority priority = transportContext.priority;
        checksum.update(buffer.putInt(PriorityMapping.toInt(priority)).array());
        final byte[] extras = transportContext.extras;
        if (extras != null) {
            checksum.update(extras);
        }
        // The checksum is an unsigned 32-bit value kept in a long; narrowing to int can make the
        // job ID negative.
        final int jobId = (int) checksum.getValue();
        // Unless forced, a pending job with the same ID and an attempt number at least as high
        // makes this call a no-op. Example: pending attempt 2 with a request for attempt 1 returns
        // here; a request for attempt 3 continues and replaces the pending job.
        if (!force) {
            for (JobInfo info : jobScheduler.getAllPendingJobs()) {
                final int existingAttempt = info.getExtras().getInt("attemptNumber");
                if (info.getId() == jobId) {
                    if (existingAttempt >= attemptNumber) {
                        Logging.debug("JobInfoScheduler", "Upload for context %s is already scheduled. Returning...", transportContext);
                        return;
                    }
                    break;
                }
            }
        }
        final Cursor cursor = ((EventStore) this.secondary).getDatabase()
                .rawQuery("SELECT next_request_ms FROM transport_contexts WHERE backend_name = ? and priority = ?",
                new String[]{backendName, String.valueOf(PriorityMapping.toInt(priority))});
        Long nextRequestMs;
        try {
            // A context without a row uses 0 as its next request time.
            if (cursor.moveToNext()) {
                nextRequestMs = cursor.getLong(0);
            } else {
                nextRequestMs = 0L;
            }
        } finally {
            cursor.close();
        }
        final long nextCallTime = nextRequestMs;
        final JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceComponent);
        builder.setMinimumLatency(config.getScheduleDelay(priority, nextCallTime, attemptNumber));
        final Set flags = config.configs.get(priority).flags;
        // JobInfo network type 2 is unmetered and 1 is any network.
        if (flags.contains(Flag.NETWORK_UNMETERED)) {
            builder.setRequiredNetworkType(2);
        } else {
            builder.setRequiredNetworkType(1);
        }
        if (flags.contains(Flag.DEVICE_CHARGING)) {
            builder.setRequiresCharging(true);
        }
        if (flags.contains(Flag.DEVICE_IDLE)) {
            builder.setRequiresDeviceIdle(true);
        }
        // The bundle carries what the job needs to rebuild the context: attempt number, backend
        // name, priority integer and Base64 extras.
        final PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("attemptNumber", attemptNumber);
        bundle.putString("backendName", backendName);
        bundle.putInt("priority", PriorityMapping.toInt(priority));
        if (extras != null) {
            bundle.putString("extras", Base64.encodeToString(extras, 0));
        }
        builder.setExtras(bundle);
        // The delay is computed a second time only for the log message.
        final Object[] args = {transportContext, jobId, config.getScheduleDelay(priority, nextCallTime, attemptNumber),
                nextRequestMs, attemptNumber};
        final String tag = Logging.getTag("JobInfoScheduler");
        // Level 3 is Log.DEBUG; the message is formatted only when that level is enabled for the
        // tag.
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, String.format("Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d",
                    args));
        }
        jobScheduler.schedule(builder.build());
    }

    /**
     * Builder setter: rejects null through NullChecks, otherwise stores the name that build()
     * requires.
     */
    public void setBackendName(String backendName) {
        if (backendName != null) {
            this.primary = backendName;
            return;
        }
        NullChecks.throwNull("Null backendName");
    }

    /**
     * Creates one output edge per output config from the input edge, sends the input surface
     * request to the processor, and links each output edge. Must run on the main thread. Each call
     * replaces the edge map in tertiary, and that same map is returned.
     */
    public OutputEdges transform(ProcessorInput input) {
        CameraHelpers.checkMainThread();
        final SurfaceProcessorWrapper processor = (SurfaceProcessorWrapper) this.primary;
        final String processorName = String.valueOf(processor);
        final SurfaceEdge inputEdge = input.inputEdge;
        CoreHelpers.debug("SurfaceProcessorNode", "SurfaceProcessorNode Transform (Processor=" + processorName + "\n   inputEdge = " + inputEdge);
        final List outputConfigs = input.outputConfigs;
        final Iterator iterator = outputConfigs.iterator();
        while (iterator.hasNext()) {
            CoreHelpers.debug("SurfaceProcessorNode", "   outputConfig = " + (OutputConfig) iterator.next());
        }
        this.tertiary = new OutputEdges();
        for (OutputConfig config : (List<OutputConfig>) outputConfigs) {
            final AbstractMap outputEdges = (OutputEdges) this.tertiary;
            final Rect cropRect = config.cropRect;
            final int rotationDegrees = config.rotationDegrees;
            final boolean mirroring = config.mirroring;
            // Each output transform is the input's sensor-to-buffer matrix followed by the mapping
            // from the crop rect to the full output size, with the config's rotation and
            // mirroring.
            final Matrix matrix = new Matrix(inputEdge.sensorToBufferTransform);
            final RectF cropRectF = new RectF(cropRect);
            final Size size = config.size;
            matrix.postConcat(TransformUtils.getRectToRect(cropRectF, TransformUtils.sizeToRectF(size), rotationDegrees, mirroring));
            // The crop, after rotation, must have the output's aspect ratio. Example: a 1920x1080
            // crop rotated 90 degrees becomes 1080x1920, which matches a 720x1280 output.
            Checks.checkArgument(TransformUtils.isAspectRatioMatching(
                    TransformUtils.rotateSize(TransformUtils.rectToSize(cropRect), rotationDegrees), size));
            final Rect outputCropRect = new Rect(0, 0, size.getWidth(), size.getHeight());
            final StreamSpecBuilder specBuilder = inputEdge.streamSpec.toBuilder();
            specBuilder.resolution = size;
            final StreamSpec streamSpec = specBuilder.build();
            // The output's crop is its whole buffer, its rotation is the input rotation minus the
            // config's, and mirroring is set only when exactly one side mirrors. Example: input
            // 270 and config 90 leave 180.
            outputEdges.put(config, new SurfaceEdge(config.targets, config.format, streamSpec, matrix, false, outputCropRect,
                    inputEdge.rotationDegrees - rotationDegrees, -1, inputEdge.mirroring != mirroring));
        }
        final SurfaceRequestHandle surfaceRequest = inputEdge.createSurfaceRequest((CameraHandle) this.secondary, true);
        // A released processor can't take the request, so it is declined instead of submitted.
        if (processor.released.get()) {
            surfaceRequest.decline();
        } else {
            processor.submit(new PairRunnable(22, processor, surfaceRequest), new SurfaceRequestTask(surfaceRequest, 0));
        }
        // Each output edge is linked and gets an invalidation listener that refers back to this
        // node, the input edge and its config.
        for (Map.Entry entry : (Set<Map.Entry>) ((OutputEdges) this.tertiary).entrySet()) {
            linkOutputEdge(inputEdge, entry);
            ((SurfaceEdge) entry.getValue()).addOnInvalidatedListener(new SwitchTask(this, inputEdge, entry, 14));
        }
        final OutputEdges edges = (OutputEdges) this.tertiary;
        final EdgesCloser closer = new EdgesCloser(edges, 1);
        // Closing the input edge runs the closer over these output edges.
        inputEdge.closeListeners.add(closer);
        return (OutputEdges) this.tertiary;
    }

    // AES-CMAC over the input, truncated to outputLength bytes
    @Override
    public byte[] compute(byte[] data, int outputLength) {
        // Uses the subkeys made by the byte[] constructor: secondary for a complete last block and
        // tertiary for a padded partial one. Every block but the last is chained through AES
        // starting from a zero state.
        try {
            if (outputLength > 16) {
                throw new InvalidAlgorithmParameterException("outputLength too large, max is 16 bytes");
            }
            if (FipsStatus.isCompatible(1)) {
                final Cipher cipher = (Cipher) EngineFactory.CIPHER.engine.getInstance("AES/ECB/NoPadding");
                cipher.init(1, (SecretKeySpec) this.primary);
                // At least one block is processed even for empty input. Example: 20 bytes give 2
                // blocks with 4 bytes in the last; 32 bytes give 2 full blocks.
                final int blockCount = Math.max(1, (int) Math.ceil(data.length / 16.0));
                byte[] lastBlock;
                if (blockCount * 16 == data.length) {
                    lastBlock = CoreHelpers.xorRange(data, (blockCount - 1) * 16, (byte[]) this.secondary, 0, 16);
                } else {
                    final byte[] partial = Arrays.copyOfRange(data, (blockCount - 1) * 16, data.length);
                    if (partial.length >= 16) {
                        Failures.fail("x must be smaller than a block.");
                        return null;
                    }
                    // Padding puts 0x80 right after the data and zeros after it; empty input
                    // becomes one block of 0x80 followed by fifteen zeros.
                    final byte[] padded = Arrays.copyOf(partial, 16);
                    padded[partial.length] = -128;
                    lastBlock = CoreHelpers.xor(padded, (byte[]) this.tertiary);
                }
                byte[] state = new byte[16];
                for (int index = 0; index < blockCount - 1; index++) {
                    state = cipher.doFinal(CoreHelpers.xorRange(state, 0, data, index * 16, 16));
                }
                // The last block is XORed with the chained state, encrypted once more and cut to
                // outputLength bytes.
                return Arrays.copyOf(cipher.doFinal(CoreHelpers.xor(lastBlock, state)), outputLength);
            }
            Failures.fail("Can not use AES-CMAC in FIPS-mode.");
            return null;
        } catch (Throwable e) {
            // Checked exceptions leave unchecked, since compute declares none.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Registers a cancellation hook on the direct executor, hands the completer to the scheduled
     * task in tertiary, and returns the tag CallbackToFutureAdapter uses to describe the future,
     * built from the callable's toString.
     */
    @Override
    public Object attachCompleter(androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer) {
        completer.addCancellationListener(new CancelTask(this, 0), CameraExecutors.directExecutor());
        ((ScheduledTask) this.tertiary).completerRef.set(completer);
        return "HandlerScheduledFuture-" + ((Callable) this.secondary).toString();
    }

    /**
     * Holding the map lock makes the removal and the empty check one step; removing the last
     * observer schedules a main-thread task.
     */
    @Override
    public void removeObserver(StateObserver observer) {
        synchronized ((HashMap) this.secondary) {
            ((HashMap) this.secondary).remove(observer);
            if (((HashMap) this.secondary).isEmpty()) {
                CameraExecutors.mainThreadExecutor().execute(new ObserverTask(this, 0));
            }
        }
    }

    /**
     * Wraps a resolver over this instance into a future.
     */
    @Override
    public ListenableResult fetchData() {
        return CoreHelpers.getFuture(new FutureResolver(this, 0));
    }

    /**
     * Registers observer with its executor under the map lock. The first observer triggers a
     * main-thread task instead of a direct notification; later observers are notified at once on
     * their own executor. Adding an observer already present replaces its executor.
     */
    @Override
    public void addObserver(Executor executor, StateObserver observer) {
        synchronized ((HashMap) this.secondary) {
            final boolean empty = ((HashMap) this.secondary).isEmpty();
            ((HashMap) this.secondary).put(observer, executor);
            if (empty) {
                CameraExecutors.mainThreadExecutor().execute(new ObserverTask(this, 1));
            } else {
                final PairRunnable notifyTask = new PairRunnable(6, this, observer);
                executor.execute(notifyTask);
            }
        }
    }

    public void onSuccessPlaceholderGuard() {
    }

    /**
     * Stores the initialised CameraX in the provider and keeps only the application context
     * derived from the context in tertiary.
     */
    @Override
    public void onSuccess(final Object result) {
        final CameraProvider provider = (CameraProvider) this.primary;
        provider.cameraX = (CameraXInstance) this.secondary;
        provider.context = Contexts.applicationContextOf((Context) this.tertiary);
    }

    /**
     * Undoes a failed initialisation: runs a shutdown task on the main thread, shuts CameraX down
     * according to its state, then resets the provider's futures and collections under its lock.
     */
    @Override
    public void onFailure(Throwable error) {
        final CameraProvider provider = (CameraProvider) this.primary;
        final TaskRunnable shutdownTask = new TaskRunnable(provider, 23);
        // Off the main thread the task is posted and this thread blocks up to 30 seconds on the
        // latch; a failed post, a timeout and an interrupt each throw.
        if (CameraHelpers.isMainThread()) {
            shutdownTask.run();
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            Checks.checkState(new Handler(Looper.getMainLooper()).post(new PairRunnable(9, shutdownTask, latch)),
                    "Unable to post to main thread");
            try {
                if (!latch.await(30000L, TimeUnit.MILLISECONDS)) {
                    throw new IllegalStateException("Timeout to wait main thread execution");
                }
            } catch (InterruptedException e) {
                throw new UncheckedException(e);
            }
        }
        final CameraXInstance cameraX = provider.cameraX;
        ListenableResult shutdownFuture;
        if (cameraX != null) {
            final Object initLock = cameraX.initLock;
            synchronized (initLock) {
                // Pending callbacks with the retry token are removed before the state is read.
                cameraX.schedulerHandler.removeCallbacksAndMessages("retry_token");
                final int state = StateOrdinals.ordinalOf(cameraX.state);
                // Ordinal 0 finishes at once; ordinal 1 can't be shut down and throws; 2 and 3
                // start a new shutdown; any other ordinal reuses the existing shutdown future.
                if (state != 0) {
                    if (state == 1) {
                        throw new IllegalStateException("CameraX could not be shutdown when it is initializing.");
                    }
                    if (state == 2 || state == 3) {
                        cameraX.state = 5;
                        CameraXInstance.shutdownExecutor(cameraX.cameraExecutor);
                        cameraX.shutdownFuture = CoreHelpers.getFuture(new FutureResolver(cameraX, 29));
                    }
                    shutdownFuture = cameraX.shutdownFuture;
                } else {
                    cameraX.state = 5;
                    shutdownFuture = ImmediateFuture.completed;
                }
            }
        } else {
            shutdownFuture = ImmediateFuture.completed;
        }
        // The provider's lock guards these fields; cameraX and context are cleared after it is
        // released.
        synchronized (provider.lock) {
            provider.initFuture = null;
            provider.shutdownFuture = shutdownFuture;
            provider.lifecycleCameras.clear();
            provider.useCaseGroups.clear();
        }
        provider.cameraX = null;
        provider.context = null;
    }

    /**
     * Requires backendName in primary and priority in tertiary; extras in secondary may be null.
     * Example: with both missing the message reads Missing required properties: backendName
     * priority.
     */
    public TransportContext build() {
        String s = "";
        if ((String) this.primary == null) {
            s = " backendName";
        }
        if ((Priority) this.tertiary == null) {
            s = s.concat(" priority");
        }
        if (s.isEmpty()) {
            return new TransportContext((String) this.primary, (byte[]) this.secondary, (Priority) this.tertiary);
        }
        Failures.illegalState("Missing required properties:".concat(s));
        return null;
    }

    /**
     * Validates an AES-EAX key: parameters and key bytes must be set, the byte count must equal
     * the parameters' key size, and an ID requirement in tertiary must be present exactly when the
     * variant isn't EAX_NO_PREFIX.
     */
    public AesEaxKey buildAesEaxKey() {
        final AesEaxParameters parameters = (AesEaxParameters) this.primary;
        if (parameters != null) {
            final ValueHolder keyBytes = (ValueHolder) this.secondary;
            if (keyBytes != null) {
                if (parameters.keySizeBytes == ((ImmutableBytes) keyBytes.value).data.length) {
                    final AeadVariant variant = parameters.variant;
                    final AeadVariant noPrefix = AeadVariant.EAX_NO_PREFIX;
                    if (variant != noPrefix && (Integer) this.tertiary == null) {
                        Failures.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    // Reaching here means the variant and the ID requirement agree. The prefix is
                    // 5 bytes, a marker byte of 0 for CRUNCHY or 1 for TINK followed by the
                    // big-endian ID; ID 258 with TINK gives 01 00 00 01 02.
                    if (variant != noPrefix || (Integer) this.tertiary == null) {
                        if (variant == noPrefix) {
                            ImmutableBytes.copyFrom(new byte[0]);
                        } else if (variant == AeadVariant.EAX_CRUNCHY) {
                            ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) this.tertiary).intValue()).array());
                        } else {
                            if (variant != AeadVariant.EAX_TINK) {
                                Failures.fail(((AesEaxParameters) this.primary).variant,
                                        "Unknown AesEaxParameters.Variant: ");
                                return null;
                            }
                            ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) this.tertiary).intValue()).array());
                        }
                        return new AesEaxKey();
                    }
                    Failures.fail("Cannot create key with ID requirement with parameters without ID requirement");
                    return null;
                }
                Failures.fail("Key size mismatch");
                return null;
            }
        }
        Failures.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Same checks as buildAesEaxKey for AES-GCM, with the GCM_ variants.
     */
    public AesGcmKey buildAesGcmKey() {
        final AesGcmParameters parameters = (AesGcmParameters) this.primary;
        if (parameters != null) {
            final ValueHolder keyBytes = (ValueHolder) this.secondary;
            if (keyBytes != null) {
                if (parameters.keySizeBytes == ((ImmutableBytes) keyBytes.value).data.length) {
                    final AeadVariant variant = parameters.variant;
                    final AeadVariant noPrefix = AeadVariant.GCM_NO_PREFIX;
                    if (variant != noPrefix && (Integer) this.tertiary == null) {
                        Failures.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (variant != noPrefix || (Integer) this.tertiary == null) {
                        if (variant == noPrefix) {
                            ImmutableBytes.copyFrom(new byte[0]);
                        } else if (variant == AeadVariant.GCM_CRUNCHY) {
                            ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) this.tertiary).intValue()).array());
                        } else {
                            if (variant != AeadVariant.GCM_TINK) {
                                Failures.fail(((AesGcmParameters) this.primary).variant,
                                        "Unknown AesGcmParameters.Variant: ");
                                return null;
                            }
                            ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) this.tertiary).intValue()).array());
                        }
                        return new AesGcmKey();
                    }
                    Failures.fail("Cannot create key with ID requirement with parameters without ID requirement");
                    return null;
                }
                Failures.fail("Key size mismatch");
                return null;
            }
        }
        Failures.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Same checks for AES-GCM-SIV, with the GCM_SIV_ variants.
     */
    public AesGcmSivKey buildAesGcmSivKey() {
        final AesGcmSivParameters parameters = (AesGcmSivParameters) this.primary;
        if (parameters != null) {
            final ValueHolder keyBytes = (ValueHolder) this.secondary;
            if (keyBytes != null) {
                if (parameters.keySizeBytes == ((ImmutableBytes) keyBytes.value).data.length) {
                    final AeadVariant variant = parameters.variant;
                    final AeadVariant noPrefix = AeadVariant.GCM_SIV_NO_PREFIX;
                    if (variant != noPrefix && (Integer) this.tertiary == null) {
                        Failures.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (variant != noPrefix || (Integer) this.tertiary == null) {
                        if (variant == noPrefix) {
                            ImmutableBytes.copyFrom(new byte[0]);
                        } else if (variant == AeadVariant.GCM_SIV_CRUNCHY) {
                            ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) this.tertiary).intValue()).array());
                        } else {
                            if (variant != AeadVariant.GCM_SIV_TINK) {
                                Failures.fail(((AesGcmSivParameters) this.primary).variant,
                                        "Unknown AesGcmSivParameters.Variant: ");
                                return null;
                            }
                            ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) this.tertiary).intValue()).array());
                        }
                        return new AesGcmSivKey();
                    }
                    Failures.fail("Cannot create key with ID requirement with parameters without ID requirement");
                    return null;
                }
                Failures.fail("Key size mismatch");
                return null;
            }
        }
        Failures.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Same checks for AES-SIV; its variants are NO_PREFIX, CRUNCHY and TINK.
     */
    public AesSivKey buildAesSivKey() {
        final AesSivParameters parameters = (AesSivParameters) this.primary;
        if (parameters != null) {
            final ValueHolder keyBytes = (ValueHolder) this.secondary;
            if (keyBytes != null) {
                if (parameters.keySizeBytes == ((ImmutableBytes) keyBytes.value).data.length) {
                    final AesSivVariant variant = parameters.variant;
                    final AesSivVariant noPrefix = AesSivVariant.NO_PREFIX;
                    if (variant != noPrefix && (Integer) this.tertiary == null) {
                        Failures.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (variant != noPrefix || (Integer) this.tertiary == null) {
                        if (variant == noPrefix) {
                            ImmutableBytes.copyFrom(new byte[0]);
                        } else if (variant == AesSivVariant.CRUNCHY) {
                            ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) this.tertiary).intValue()).array());
                        } else {
                            if (variant != AesSivVariant.TINK) {
                                Failures.fail(((AesSivParameters) this.primary).variant,
                                        "Unknown AesSivParameters.Variant: ");
                                return null;
                            }
                            ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) this.tertiary).intValue()).array());
                        }
                        return new AesSivKey();
                    }
                    Failures.fail("Cannot create key with ID requirement with parameters without ID requirement");
                    return null;
                }
                Failures.fail("Key size mismatch");
                return null;
            }
        }
        Failures.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Same checks for AES-CMAC, but CRUNCHY and LEGACY share the 0 marker byte, and the prefix is
     * passed to the key. Example: TINK with ID 5 gives 01 00 00 00 05.
     */
    public AesCmacKey buildAesCmacKey() {
        final AesCmacParameters parameters = (AesCmacParameters) this.primary;
        if (parameters != null) {
            final ValueHolder keyBytes = (ValueHolder) this.secondary;
            if (keyBytes != null) {
                if (parameters.keySizeBytes == ((ImmutableBytes) keyBytes.value).data.length) {
                    final MacVariant variant = parameters.variant;
                    final MacVariant noPrefix = MacVariant.CMAC_NO_PREFIX;
                    if (variant != noPrefix && (Integer) this.tertiary == null) {
                        Failures.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (variant != noPrefix || (Integer) this.tertiary == null) {
                        ImmutableBytes outputPrefix;
                        if (variant == noPrefix) {
                            outputPrefix = ImmutableBytes.copyFrom(new byte[0]);
                        } else if (variant != MacVariant.CMAC_CRUNCHY && variant != MacVariant.CMAC_LEGACY) {
                            if (variant != MacVariant.CMAC_TINK) {
                                Failures.fail(((AesCmacParameters) this.primary).variant,
                                        "Unknown AesCmacParametersParameters.Variant: ");
                                return null;
                            }
                            outputPrefix = ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) this.tertiary).intValue()).array());
                        } else {
                            outputPrefix = ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) this.tertiary).intValue()).array());
                        }
                        return new AesCmacKey((AesCmacParameters) this.primary, outputPrefix);
                    }
                    Failures.fail("Cannot create key with ID requirement with parameters without ID requirement");
                    return null;
                }
                Failures.fail("Key size mismatch");
                return null;
            }
        }
        Failures.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Requires key size, tag size and variant in primary, secondary and tertiary, checked in that
     * order, and builds AesCmacParameters from them.
     */
    public AesCmacParameters buildHmacParameters() {
        final Integer keySize = (Integer) this.primary;
        if (keySize != null) {
            if ((Integer) this.secondary != null) {
                if ((MacVariant) this.tertiary != null) {
                    return new AesCmacParameters(keySize, (Integer) this.secondary, (MacVariant) this.tertiary);
                }
                Failures.fail("variant not set");
                return null;
            }
            Failures.fail("tag size not set");
            return null;
        } else {
            Failures.fail("key size not set");
            return null;
        }
    }

    /**
     * Fails the completer in primary with the encoder's exception.
     */
    @Override
    public void addCallback(final EncodeException exception) {
        ((androidx.concurrent.futures.CallbackToFutureAdapter.Completer) this.primary).setException(exception);
    }

    /**
     * Same checks as buildAesCmacKey with the HMAC variants, LEGACY again sharing CRUNCHY's 0
     * marker.
     */
    public HmacKey buildHmacKey() {
        final HmacParameters parameters = (HmacParameters) this.primary;
        if (parameters != null) {
            final ValueHolder keyBytes = (ValueHolder) this.secondary;
            if (keyBytes != null) {
                if (parameters.keySizeBytes == ((ImmutableBytes) keyBytes.value).data.length) {
                    final MacVariant variant = parameters.variant;
                    final MacVariant noPrefix = MacVariant.HMAC_NO_PREFIX;
                    if (variant != noPrefix && (Integer) this.tertiary == null) {
                        Failures.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (variant != noPrefix || (Integer) this.tertiary == null) {
                        ImmutableBytes outputPrefix;
                        if (variant == noPrefix) {
                            outputPrefix = ImmutableBytes.copyFrom(new byte[0]);
                        } else if (variant != MacVariant.HMAC_CRUNCHY && variant != MacVariant.HMAC_LEGACY) {
                            if (variant != MacVariant.HMAC_TINK) {
                                Failures.fail(((HmacParameters) this.primary).variant,
                                        "Unknown HmacParameters.Variant: ");
                                return null;
                            }
                            outputPrefix = ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) this.tertiary).intValue()).array());
                        } else {
                            outputPrefix = ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) this.tertiary).intValue()).array());
                        }
                        return new HmacKey((HmacParameters) this.primary, outputPrefix);
                    }
                    Failures.fail("Cannot create key with ID requirement with parameters without ID requirement");
                    return null;
                }
                Failures.fail("Key size mismatch");
                return null;
            }
        }
        Failures.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Connects one output edge to the input edge's stream. The spec uses the input resolution and
     * the config's crop, rotation and mirroring; the camera is passed only when the input edge has
     * a camera transform. Once the edge's surface is ready, the factory builds the output on the
     * main executor and the callback receives it.
     */
    public void linkOutputEdge(final SurfaceEdge inputEdge, final Map.Entry entry) {
        final SurfaceEdge outputEdge = (SurfaceEdge) entry.getValue();
        CoreHelpers.debug("SurfaceProcessorNode", "     -> outputEdge = " + outputEdge);
        final Size resolution = inputEdge.streamSpec.resolution;
        final Rect cropRect = ((OutputConfig) entry.getKey()).cropRect;
        final CameraHandle camera = inputEdge.hasCameraTransform ? (CameraHandle) this.secondary : null;
        final int rotationDegrees = ((OutputConfig) entry.getKey()).rotationDegrees;
        final boolean mirroring = ((OutputConfig) entry.getKey()).mirroring;
        final SurfaceOutputSpec outputSpec = new SurfaceOutputSpec(resolution, cropRect, camera, rotationDegrees, mirroring);
        final int format = ((OutputConfig) entry.getKey()).format;
        // A main thread, an open edge and a single link are required; consumerLinked is set before
        // the asynchronous work, so a second call fails even while the first is still pending.
        CameraHelpers.checkMainThread();
        outputEdge.checkNotClosed();
        Checks.checkState(!outputEdge.consumerLinked, "Consumer can only be linked once.");
        outputEdge.consumerLinked = true;
        final SettableSurface surface = outputEdge.settableSurface;
        FutureUtils.addCallback(FutureUtils.transformAsync(surface.getSurface(),
                new SurfaceOutputFactory(outputEdge, surface, format, outputSpec, null), CameraExecutors.mainThreadExecutor()),
                new KeyWrapper(8, this, outputEdge, false), CameraExecutors.mainThreadExecutor());
    }

    /**
     * Routes one encoded video sample. Before the muxer starts, a keyframe is kept as the single
     * cached frame until it can start the muxer, and other samples are dropped; after start,
     * samples are written. Every path either closes data or hands it to the cache, which then owns
     * it.
     */
    @Override
    public void onVideoData(final EncodedData data) {
        try {
            final RecordingRecord recording = (RecordingRecord) this.secondary;
            final Recorder recorder = (Recorder) this.tertiary;
            if (recorder.muxer == null) {
                if (!recorder.stopping) {
                    final AutoCloseable cached = recorder.cachedKeyframe;
                    boolean replacedCached;
                    // Any older cached keyframe is closed first, so at most one is held.
                    if (cached != null) {
                        cached.close();
                        recorder.cachedKeyframe = null;
                        replacedCached = true;
                    } else {
                        replacedCached = false;
                    }
                    if (data.isKeyFrame()) {
                        recorder.cachedKeyframe = data;
                        // With audio enabled but its first sample still pending, the muxer waits
                        // and the keyframe stays cached.
                        if (recorder.isAudioEnabled() && recorder.audioState.isPending()) {
                            if (replacedCached) {
                                CoreHelpers.debug("Recorder", "Replaced cached video keyframe with newer keyframe.");
                                return;
                            }
                            CoreHelpers.debug("Recorder",
                                    "Cached video keyframe while we wait for first audio sample before starting muxer.");
                            return;
                        }
                        CoreHelpers.debug("Recorder", "Received video keyframe. Starting muxer...");
                        // The keyframe is still in cachedKeyframe when the muxer is set up.
                        recorder.setupAndStartMuxer(recording);
                        return;
                    }
                    if (replacedCached) {
                        CoreHelpers.debug("Recorder",
                                "Dropped cached keyframe since we have new video data and have not yet received audio data.");
                    }
                    CoreHelpers.debug("Recorder",
                            "Dropped video data since muxer has not yet started and data is not a keyframe.");
                    final VideoEncoder encoder = recorder.videoEncoder;
                    encoder.encoderExecutor.execute(new EncoderTask(encoder, 4));
                    data.close();
                    return;
                }
                CoreHelpers.debug("Recorder", "Drop video data since recording is stopping.");
                data.close();
                return;
            }
            // On a write failure data is still closed, and a close failure is attached as
            // suppressed so the write error stays primary.
            try {
                recorder.writeVideoData(data, recording);
            } catch (Throwable e) {
                try {
                    data.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }
            data.close();
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Mode 2 prints the name and the chained values, mode 8 prints the keyset info, and every
     * other mode uses Object.toString. Example for mode 2: name Cfg with values 3 and null gives
     * Cfg{3, null}.
     */
    @Override
    public String toString() {
        switch (this.mode) {
            default: {
                return super.toString();
            }
            case 2: {
                final StringBuilder sb = new StringBuilder(32);
                sb.append((String) this.primary);
                sb.append('{');
                String separator = "";
                // Printing starts at the head node's second, so the head node's own value is never
                // shown.
                KeyWrapper node = (KeyWrapper) ((KeyWrapper) this.secondary).second;
                Object value;
                while (node != null) {
                    value = node.first;
                    sb.append(separator);
                    // Arrays print their contents: wrapping the array and trimming the outer
                    // brackets turns int[]{1, 2} into [1, 2].
                    if (value != null && value.getClass().isArray()) {
                        final String deepToString = Arrays.deepToString(new Object[]{value});
                        sb.append((CharSequence) deepToString, 1, deepToString.length() - 1);
                    } else {
                        sb.append(value);
                    }
                    node = (KeyWrapper) node.second;
                    separator = ", ";
                }
                sb.append('}');
                return sb.toString();
            }
            case 8: {
                return KeysetUtil.getKeysetInfo((Keyset) this.primary).toString();
            }
        }
    }

    /**
     * Encrypts input under the key in tertiary with a fresh random IV and returns the IV followed
     * by the ciphertext. Example: 5 bytes pad to one 16-byte block, so the result is 32 bytes. The
     * cipher in primary is reinitialised on each call, so one instance handles one call at a time.
     */
    public byte[] encryptWithRandomIv(final byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        final int ivSize = this.getIvSize();
        final byte[] iv = new byte[ivSize];
        ((SecureRandom) this.secondary).nextBytes(iv);

        final AlgorithmParameterSpec spec = createIvSpec(iv);
        final Cipher cipher = (Cipher) this.primary;
        cipher.init(Cipher.ENCRYPT_MODE, (Key) this.tertiary, spec);
        final byte[] ciphertext = cipher.doFinal(input);

        // Prepend IV to ciphertext
        byte[] ciphertextWithIv = new byte[ciphertext.length + ivSize];
        // The IV leads so a decryptor can take the first 16 bytes as the IV and the rest as
        // ciphertext.
        System.arraycopy(iv, 0, ciphertextWithIv, 0, iv.length);
        System.arraycopy(ciphertext, 0, ciphertextWithIv, iv.length, ciphertext.length);
        return ciphertextWithIv;
    }

    /**
     * Accepts 16 or 32 bytes only; the message reports bits, so 24 gives Invalid key size 192.
     */
    public void setKeySize(final int keySize) throws InvalidAlgorithmParameterException {
        if (keySize != 16 && keySize != 32) {
            throw new InvalidAlgorithmParameterException(String.format(
                    "Invalid key size %d; only 128-bit and 256-bit AES keys are supported",
                    Integer.valueOf(keySize * 8)));
        }
        this.primary = keySize;
    }

    /**
     * Fixed entry name under which the wrapped AES key is stored; changing it means an existing
     * stored key is no longer found, and the constructor generates and stores a new one.
     */
    public String getPreferenceKey() {
        return "VGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK";
    }

    /**
     * CBC with PKCS7 padding needs the 16-byte IV supplied through createIvSpec; the instance is
     * kept in primary and reused.
     */
    public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance("AES/CBC/PKCS7Padding");
    }

    /**
     * Stretched-resolution layer, mode 1: secondary caches per quality and tertiary holds the
     * quirks.
     */
    public SecureStorageCipher(ProfileSource source, ValueHolder quirks) {
        this.mode = 1;
        this.secondary = new HashMap<>();
        this.primary = source;
        this.tertiary = quirks;
    }

    /**
     * Uses empty default extras when the caller has none.
     */
    public SecureStorageCipher(androidx.lifecycle.ViewModelStore store, androidx.lifecycle.ViewModelProvider.Factory factory) {
        this(store, factory, EmptyExtras.INSTANCE);
    }

    /**
     * Prepares AES-CMAC: primary holds the key, and secondary and tertiary the first and second
     * subkeys used by compute. Validators checks the key length first.
     */
    public SecureStorageCipher(byte[] key) {
        try {
            this.mode = 26;
            Validators.validateAesKeySize(key.length);
            final SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            this.primary = keySpec;
            if (!FipsStatus.isCompatible(1)) {
                Failures.fail("Can not use AES-CMAC in FIPS-mode.");
                throw null;
            }
            final Cipher cipher = (Cipher) EngineFactory.CIPHER.engine.getInstance("AES/ECB/NoPadding");
            cipher.init(1, keySpec);
            // derive the two CMAC subkeys
            final byte[] firstSubkey = CameraHelpers.doubleBlock(cipher.doFinal(new byte[16]));
            this.secondary = firstSubkey;
            // The second subkey is the first one doubled again; compute uses it for padded final
            // blocks.
            this.tertiary = CameraHelpers.doubleBlock(firstSubkey);
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Backup HDR layer, mode 28, over another instance; secondary caches per quality.
     */
    public SecureStorageCipher(SecureStorageCipher source) {
        this.mode = 28;
        this.secondary = new HashMap<>();
        this.primary = source;
        this.tertiary = VideoEncoderInfoFinders.DEFAULT;
    }

    /**
     * Surface processing node: secondary holds the camera passed to surface requests and primary
     * the processor.
     */
    public SecureStorageCipher(CameraHandle camera, SurfaceProcessorWrapper processor) {
        this.mode = 17;
        this.secondary = camera;
        this.primary = processor;
    }

    /**
     * secondary and tertiary start at the same head node, and toString begins after it.
     */
    public SecureStorageCipher(String name) {
        this.mode = 2;
        this.tertiary = this.secondary = new KeyWrapper(2, false);
        this.primary = name;
    }

    /**
     * Stores the handle in tertiary with a flag that starts true.
     */
    public SecureStorageCipher(ScheduledHandle handle) {
        this.mode = 22;
        this.secondary = new AtomicBoolean(true);
        this.tertiary = handle;
    }

    /**
     * Layout dispatcher: primary wraps the backend whose listeners are notified, and secondary
     * locks the per-activity last-info map in tertiary.
     */
    public SecureStorageCipher(ValueHolder backend) {
        this.mode = 6;
        this.primary = backend;
        this.secondary = new ReentrantLock();
        this.tertiary = new WeakHashMap<>();
    }

    /**
     * Keyset holder read by getPrimitive and toString; annotations default to empty.
     */
    public SecureStorageCipher(Keyset keyset, List entries) {
        this.mode = 8;
        this.primary = keyset;
        this.secondary = entries;
        this.tertiary = MonitoringAnnotations.EMPTY;
    }

    /**
     * Schedules a TimeoutTask 2000 ms ahead on the device scheduler and keeps its handle in
     * primary. tertiary and secondary are set before scheduling, so the task finds them even if it
     * runs before the constructor ends.
     */
    public SecureStorageCipher(KeyWrapper owner) {
        this.mode = 21;
        this.tertiary = owner;
        this.secondary = new AtomicBoolean(false);
        this.primary = ((Camera2Device) owner.second).scheduler.schedule(new TimeoutTask(this, 0), 2000L, TimeUnit.MILLISECONDS);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Generic erasure lets a checked exception leave without a throws clause; callers write
        // throw rethrowUnchecked(e) so the compiler sees the path end, though this never returns.
        throw (T) thrown;
    }
}
