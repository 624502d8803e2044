/*
 * Checks the utility classes one at a time against the Robolectric application context. The areas
 * covered are temp-file copying and clean-up, image decoding scaled into a box and turned by its
 * EXIF orientation, and size formatting. They also include motion sampling, value encryption with
 * Base64, and the log-level filter of L. The log test changes the level of the shared L instance
 * and sets it to "d" again before asserting.
 */
package com.zallera.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.util.Log;

import com.zallera.android.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void filesAreCopiedToTheTempFolderAndCleared() throws Exception {
        // A temp file name from the context serves as the source, and five bytes are written to
        // it.
        String source = FileUtils.getTmpFileName(context);
        assertTrue(FileUtils.saveDataToFile("hello".getBytes(), source));
        // The copy lands in a temp folder under the files dir with a tmp_ prefix and the same
        // length; a missing source gives null instead of an exception.
        String copy = FileUtils.saveFileToTempFolder(context, source);

        assertTrue(copy.startsWith(context.getFilesDir().getAbsolutePath() + "/temp/tmp_"));
        assertEquals(5, new File(copy).length());
        assertNull(FileUtils.saveFileToTempFolder(context, source + ".missing"));
        // Clearing the temp folder removes the copy. The source lies outside that folder and is
        // deleted separately, and a second delete reports false.
        FileUtils.clearTempFolder(context);
        assertFalse(new File(copy).exists());
        assertTrue(FileUtils.deleteFile(source));
        assertFalse(FileUtils.deleteFile(source));
    }

    @Test
    public void imagesAreScaledIntoTheBoxAndTurnedByTheirExif() throws Exception {
        File jpeg = new File(context.getCacheDir(), "photo.jpg");
        // A 400×200 bitmap saved as JPEG gives known proportions for the scaling checks.
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The image is fitted into a 100-pixel box by its longer side: 400 → 100 is a quarter, so
        // 200 → 50.
        Bitmap plain = PImageManager.getInstance().readFileInSize(jpeg.getPath(), 100);
        assertEquals(100, plain.getWidth());
        assertEquals(50, plain.getHeight());

        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // Once the orientation is set to rotate 90°, the decoded image comes out turned, so the
        // same box yields 50×100.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap turned = PImageManager.getInstance().readFileInSize(jpeg.getPath(), 100);
        assertEquals(50, turned.getWidth());
        assertEquals(100, turned.getHeight());
        // decodingImage fixes the width instead. After rotation the image is 200 wide and 400
        // tall, so 80/200 = 0.4 gives 80×160.
        Bitmap byWidth = PImageManager.getInstance().decodingImage(jpeg.getPath(), 80);
        assertEquals(80, byWidth.getWidth());
        assertEquals(160, byWidth.getHeight());
        // A missing file gives null rather than an exception.
        assertNull(PImageManager.getInstance().readFile(jpeg.getPath() + ".missing"));
    }

    @Test
    public void sizesAreShownInKilobytesOrMegabytesWithCommas() {
        // Sizes are given in units of 1,048,576 bytes with the fraction dropped: 1,500,000,000 /
        // 1,048,576 ≈ 1430.5 gives 1430, which is formatted with a thousands comma.
        assertEquals(Long.valueOf(1430), MemoryStatus.getSize(1500000000L));
        assertEquals("1,430", MemoryStatus.getFormatSize(1500000000L));
        // 1000 keeps its own figure, while 1024 × 1024 × 1023 bytes is exactly 1023 units.
        assertEquals("1,000", MemoryStatus.getFormatSize(1000));
        assertEquals("1,023", MemoryStatus.getFormatSize(1024L * 1024 * 1023));
    }

    @Test
    public void motionSamplesAreTakenOncePerSecond() {
        MotionCal cal = new MotionCal();
        // The second value arrives right after the first, so it is not taken: the mean stays 3,
        // and a single sample has no spread.
        cal.put(3);
        cal.put(100);
        assertEquals(3.0, cal.mean(), 0);
        assertEquals(0.0, cal.stddev(), 0);

        cal.clear();
        assertEquals(0.0, cal.mean(), 0);
        // the first reading only sets the clock; the next turns roll toward 45° at 5 per second for 0.1 s
        cal.complementaty(new float[]{0, 0, 0}, new float[]{0, 1, 1}, 1e9);
        assertEquals(0.0, cal.mean(), 0);
        cal.complementaty(new float[]{0, 0, 0}, new float[]{0, 1, 1}, 1.1e9);
        // Half of the way to 45° is 22.5, and the recorded sample is 22.
        assertEquals(22.0, cal.mean(), 0);
    }

    @Test
    public void valuesAreEncryptedWithTheKeyAndBase64() throws Exception {
        byte[] key = "ENCODING_KEY_PLACEHOLDER".getBytes();
        // The test decrypts the result itself with AES/ECB/PKCS5Padding and the same key bytes,
        // which shows that encrypt returns Base64 of that ciphertext.
        String sent = FmCryptHelper.encrypt("aid-1", key);

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        assertEquals("aid-1", new String(cipher.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8));
        // Base64Coder is expected to give the standard padded Base64 alphabet, returned as a char
        // array.
        assertArrayEquals("dXNlcjpwdw==".toCharArray(), Base64Coder.encode("user:pw".getBytes()));
    }

    @Test
    public void theLogLevelFiltersMessages() {
        // ShadowLog keeps entries from earlier tests, so it is cleared first so that only these
        // two calls are counted.
        ShadowLog.clear();
        // Level "w" is expected to hide the info call and let the error through; it is set back to
        // "d" before the asserts so that later tests are not filtered.
        L.getInstance().SetLogLevel("w");
        L.getInstance().i("TAG", "hidden");
        L.getInstance().e("TAG", "shown");
        L.getInstance().SetLogLevel("d");

        assertEquals(1, ShadowLog.getLogs().size());
        assertEquals("shown", ShadowLog.getLogs().get(0).msg);
        assertEquals(Log.ERROR, ShadowLog.getLogs().get(0).type);
    }
}
