/*
 * Tests of shared helpers: DialogController's one-dialog-at-a-time rule,
 * CurrencyCommaTextWatcher's cash register style entry, and the bitmap resize and Base64 encoding
 * functions in BitmapUtilsKt. dialog builds a SimpleDialogFragment whose own builder is given a
 * message. The other tests make their own EditText views and bitmaps.
 */
package com.pi.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.dorrerex.carleton.AppTest;
import com.dorrerex.carleton.Host;
import com.dorrerex.carleton.utils.BitmapUtilsKt;
import com.pi.general.textwatchers.CurrencyCommaTextWatcher;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

public class HelpersTest extends AppTest {

    private static SimpleDialogFragment dialog(AppCompatActivity activity, String message) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.getDialogBuilder(activity).setMessage(message);
        return dialog;
    }

    @Test
    public void theDialogControllerOpensOneDialogAtATime() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        SimpleDialogFragment first = dialog(activity, "first");
        DialogController.getInstance().show(first, manager, "first");
        // Pending transactions are run after each show so the fragment manager reflects whatever
        // DialogController committed.
        manager.executePendingTransactions();
        DialogController.getInstance().show(dialog(activity, "second"), manager, "second");
        manager.executePendingTransactions();
        // While the first dialog is showing, a second show is dropped, and no fragment exists
        // under "second".
        assertSame(first, manager.findFragmentByTag("first"));
        assertNull(manager.findFragmentByTag("second"));

        first.dismiss();
        manager.executePendingTransactions();
        Host.waitFor(() -> true);
        // One-element arrays let the listener lambdas record that they ran, since a lambda cannot
        // assign to a captured local variable.
        boolean[] cancelled = {false};
        boolean[] dismissed = {false};
        SimpleDialogFragment third = dialog(activity, "third");
        DialogController.getInstance().openDialog(activity, third, "third", d -> dismissed[0] = true, d -> cancelled[0] = true);
        manager.executePendingTransactions();
        assertSame(third, manager.findFragmentByTag("third"));
        // Cancelling the dialog must call both listeners, the cancel one and the dismiss one, so
        // code hooked on dismiss also runs on a cancel.
        third.getDialog().cancel();
        Host.waitFor(() -> true);
        assertTrue(cancelled[0]);
        assertTrue(dismissed[0]);
    }

    @Test
    public void theCurrencyWatcherTypesLikeACashRegister() {
        EditText editText = new EditText(Host.context());
        CurrencyCommaTextWatcher watcher = new CurrencyCommaTextWatcher(editText);
        editText.addTextChangedListener(watcher);
        // Each digit enters from the right and shifts the earlier ones left one decimal place.
        // Typing 1 to 6 shows $0.01, $0.12, $1.23, $12.34, $123.45 and then $1,234.56, with a
        // comma grouping thousands.
        String[] shown = {"$0.01", "$0.12", "$1.23", "$12.34", "$123.45", "$1,234.56"};
        for (int digit = 1; digit <= 6; digit++) {
            editText.getText().append(Integer.toString(digit));
            assertEquals(shown[digit - 1], editText.getText().toString());
        }
        // Deleting the last character undoes the last step, back to $123.45. getAmountCents gives
        // the same value as a whole number of cents, 12345.
        editText.getText().delete(editText.length() - 1, editText.length());
        assertEquals("$123.45", editText.getText().toString());
        assertEquals(12345, watcher.getAmountCents());

        // at zero, all of the text selected and deleted
        EditText zero = new EditText(Host.context());
        zero.addTextChangedListener(new CurrencyCommaTextWatcher(zero));
        // Typing 0 into an empty field gives $0.00, and clearing all the text leaves $0.00 rather
        // than an empty field.
        zero.getText().append("0");
        assertEquals("$0.00", zero.getText().toString());
        zero.getText().clear();
        assertEquals("$0.00", zero.getText().toString());
    }

    @Test
    public void bitmapsAreResizedAndEncoded() throws Exception {
        Bitmap landscape = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888);
        // resizeBitmap scales the image so its longer side is 1080 and keeps the aspect ratio.
        // 4000x3000 scales by 0.27 to 1080x810, and the portrait 1000x2000 scales by 0.54 to
        // 540x1080.
        Bitmap resized = BitmapUtilsKt.resizeBitmap(landscape);
        assertEquals(1080, resized.getWidth());
        assertEquals(810, resized.getHeight());
        Bitmap portrait = BitmapUtilsKt.resizeBitmap(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888));
        assertEquals(540, portrait.getWidth());
        assertEquals(1080, portrait.getHeight());
        Bitmap small = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // A bitmap whose sides are both within 1080 comes back as the same instance.
        assertSame(small, BitmapUtilsKt.resizeBitmap(small));

        // encodeImage returns Base64 text. After decoding, the first two bytes must be 0xFF and
        // 0xD8, the marker that opens a JPEG stream.
        byte[] jpeg = Base64.decode(BitmapUtilsKt.encodeImage(small), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        File photo = new File(Host.context().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // encodePhotoUri reads the 2000x1000 PNG through its file URI, resizes it and encodes it.
        // The Base64 result must decode to a readable image of 1080x540, the same 0.54 scale
        // resizeBitmap would apply.
        byte[] encoded = Base64.decode(BitmapUtilsKt.encodePhotoUri(Host.context(), Uri.fromFile(photo)), Base64.DEFAULT);
        Bitmap decoded = BitmapFactory.decodeByteArray(encoded, 0, encoded.length);
        assertNotNull(decoded);
        assertEquals(1080, decoded.getWidth());
        assertEquals(540, decoded.getHeight());
        assertFalse(encoded.length == 0);
    }
}
