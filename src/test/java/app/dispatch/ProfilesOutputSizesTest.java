/*
 * The test class is itself the ProfileSource: it serves EncoderProfiles from a map keyed by
 * quality and counts isSupported calls. SecureStorageCipher wrappers over it are checked for
 * dynamic-range filtering, caching, resolution stretching under a quirk and an added HDR backup
 * profile. A second group builds camera stream maps and checks output sizes corrected by device
 * quirks and the reported build. The excluded-sizes quirk is removed from DeviceQuirks when each
 * test object is built and put back after each test, so every test starts without it.
 */
package app.dispatch;

import static org.junit.Assert.*;

import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.util.Size;
import androidx.camera.camera2.internal.compat.quirk.*;
import androidx.camera.video.internal.compat.quirk.StretchedVideoResolutionQuirk;
import camera.DynamicRange;
import compat.ExcludedSizes;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import quirks.DeviceQuirks;

@RunWith(RobolectricTestRunner.class)
public class ProfilesOutputSizesTest implements ProfileSource {
    static final VideoProfile SDR = new VideoProfile(2, "video/avc", 10_000_000, 30, 1280, 720, 8, 8, 1, 0);
    static final Class<?> Q = ExcludedSupportedSizesQuirk.class;
    final Map<Integer, EncoderProfiles> profiles = new HashMap<>();
    /**
     * JUnit builds a new instance for each test method, so this removal runs before every test.
     */
    final Object saved = DeviceQuirks.quirks.remove(Q);
    int asked;

    public boolean isSupported(int q) {
        asked++;
        // Any quality with a map entry counts as supported.
        return profiles.containsKey(q);
    }

    public EncoderProfiles getProfiles(int q) {
        return profiles.get(q);
    }

    /**
     * Drops any quirk the test installed, then puts back the one saved at construction, if there
     * was one.
     */
    @After
    public void restore() {
        DeviceQuirks.quirks.remove(Q);
        if (saved != null) DeviceQuirks.quirks.put(Q, saved);
    }

    EncoderProfiles of(VideoProfile... v) {
        // Profiles with default duration 60, file format 2, one aac audio entry and the given
        // video profiles.
        return ProfilesSnapshot.create(60, 2, List.of("aac"), List.of(v));
    }

    @Test
    public void filtersByDynamicRange() {
        final VideoProfile hlg = new VideoProfile(5, "video/hevc", 12_000_000, 30, 1280, 720, 2, 10, 1, 1);
        profiles.put(1, of(SDR, hlg));
        profiles.put(2, of(SDR));
        // Asking for dynamic range (1, 10) keeps only the 10-bit hevc profile at quality 1;
        // quality 2 has only the 8-bit one, so it gives null and counts as unsupported.
        var hdr = new SecureStorageCipher(this, new DynamicRange(1, 10));
        var p = hdr.getProfiles(1);
        assertEquals(List.of(List.of(hlg), List.of("aac"), 60, 2),
                List.of(p.getVideoProfiles(), p.getAudioProfiles(), p.getDefaultDuration(), p.getFileFormat()));
        assertNull(hdr.getProfiles(2));
        assertFalse(hdr.isSupported(2));
        // After the counter is reset, qualities 1 and 2 come from the cache without asking the
        // source, while the two lookups of quality 3 together make exactly two support queries.
        asked = 0;
        assertSame(p, hdr.getProfiles(1));
        assertNull(hdr.getProfiles(2));
        hdr.getProfiles(3);
        hdr.getProfiles(3);
        assertEquals(2, asked);
    }

    @Test
    public void stretchesWithQuirk() {
        profiles.put(4, of(SDR));
        profiles.put(1, of(SDR));
        var quirk = new ValueHolder(List.of(new StretchedVideoResolutionQuirk()), 0);
        // With the stretch quirk, quality 4 changes from 1280x720 to 640x480 and every other field
        // stays the same.
        var s = new SecureStorageCipher(this, quirk).getProfiles(4).getVideoProfiles().get(0);
        assertEquals(List.of(2, "video/avc", 10_000_000, 30, 640, 480, 8, 8, 1, 0), List.of(s.codec, s.mediaType,
                s.bitrate, s.frameRate, s.width, s.height, s.profile, s.bitDepth, s.chromaSubsampling, s.hdrFormat));
        // Without the quirk, quality 4 returns the source's own object; quality 1 is returned
        // unchanged even with the quirk.
        assertSame(profiles.get(4), new SecureStorageCipher(this, new ValueHolder(List.of(), 0)).getProfiles(4));
        assertSame(profiles.get(1), new SecureStorageCipher(this, quirk).getProfiles(1));
    }

    /**
     * Resets the shadow codec list to a single hevc encoder that reports Main10 at level 4.1 and
     * one color format.
     */
    void addHevc() {
        var f = new MediaFormat();
        f.setString("mime", "video/hevc");
        var pl = new CodecProfileLevel();
        pl.profile = CodecProfileLevel.HEVCProfileMain10;
        pl.level = CodecProfileLevel.HEVCMainTierLevel41;
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("hevc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(f)
                        .setIsEncoder(true).setProfileLevels(new CodecProfileLevel[]{pl}).setColorFormats(new int[]{1}).build())
                .build());
    }

    /**
     * Puts one SDR profile at quality 1 and reads it through a wrapper whose inner wrapper has a
     * null quirk list.
     */
    List<VideoProfile> backupHdr(VideoProfile sdr) {
        profiles.put(1, of(sdr));
        return new SecureStorageCipher(new SecureStorageCipher(this, new ValueHolder(null, 0)))
                .getProfiles(1).getVideoProfiles();
    }

    @Test
    public void addsBackupHdrProfile() {
        // With no hevc encoder registered, only the SDR profile comes back.
        assertEquals(List.of(SDR), backupHdr(SDR));
        addHevc();
        // Once hevc is available, a second, 10-bit hevc profile follows the SDR one, at 12,500,000
        // for a 10,000,000 source, which is 1.25 times.
        var h = backupHdr(SDR).get(1);
        assertEquals(List.of(5, "video/hevc", 12_500_000, 2, 10, 1),
                List.of(h.codec, h.mediaType, h.bitrate, h.profile, h.bitDepth, h.hdrFormat));
        // A 20,000,000 source gives a backup at 20,000,000, not 1.25 times that.
        assertEquals(20_000_000, backupHdr(new VideoProfile(2, "video/avc", 20_000_000, 30, 1280, 720, 8, 8, 1, 0))
                .get(1).bitrate);
    }

    /**
     * Builds a stream map with every size under the given format, except that format 256 is stored
     * as 33, and wraps it with the camera id and the extra quirk object.
     */
    SecureStorageCipher cam(String cameraId, Object extra, int format, Size... s) {
        var ids = new ExcludedSizes();
        ids.cameraId = cameraId;
        var b = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : s) b.addOutputSize(format == 256 ? 33 : format, size);
        return new SecureStorageCipher(b.build(), new KeyWrapper(24, extra, ids, false));
    }

    @Test
    public void correctsOutputSizes() {
        // The brand and device that the exclusion quirk matches; with the quirk installed, camera
        // 0 loses the two largest sizes.
        ShadowBuild.setBrand("OnePlus");
        ShadowBuild.setDevice("OnePlus6");
        DeviceQuirks.quirks.put(Q, new ExcludedSupportedSizesQuirk());
        var hd = new Size(1920, 1080);
        final Size[] all = {new Size(4160, 3120), new Size(4000, 3000), hd};
        var c = cam("0", null, 256, all);
        assertArrayEquals(new Size[]{hd}, c.getOutputSizes(256));
        // Each call returns a new array: nulling an element of one result does not change the next
        // one.
        c.getOutputSizes(256)[0] = null;
        assertArrayEquals(new Size[]{hd}, c.getOutputSizes(256));
        // A format with no configured sizes gives null.
        assertNull(c.getOutputSizes(35));
        // Camera 1 is not affected by the exclusion.
        assertArrayEquals(all, cam("1", null, 256, all).getOutputSizes(256));
        // When only excluded sizes are configured, the result is empty, not null.
        assertEquals(0, cam("0", null, 256, all[1]).getOutputSizes(256).length);
        DeviceQuirks.quirks.remove(Q);
        assertArrayEquals(all, cam("0", null, 256, all).getOutputSizes(256));
        // For this second build, the extra-size quirk on format 34 adds 1440x1080 and 960x720
        // after the configured size; without the quirk only the configured size is returned.
        ShadowBuild.setBrand("motorola");
        ShadowBuild.setModel("moto e5 play");
        assertArrayEquals(new Size[]{hd, new Size(1440, 1080), new Size(960, 720)},
                cam("0", new ExtraSupportedOutputSizeQuirk(), 34, hd).getOutputSizes(34));
        assertArrayEquals(new Size[]{hd}, cam("0", null, 34, hd).getOutputSizes(34));
    }
}
