/*
 * Tests the M2WebView inside a kses2019s web screen, built directly from an intent pointing at the
 * board list page. JavaScript confirm and alert calls must show a dialog whose OK button confirms
 * the JsResult. A long press on an image offers View, Save and Cancel, where Save goes to
 * DownloadManager and View loads the image in the same view, and a long press on a plain link
 * offers nothing. Number fields get the decimal keyboard with a Done action, and Enter hides the
 * soft keyboard.
 */
package com.veltanor.module;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.veltanor.AppTestBase;
import com.veltanor.kses2019s.Global;
import com.veltanor.kses2019s.R;
import com.veltanor.kses2019s.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class M2WebViewTest extends AppTestBase {

    @Test
    public void confirmDialogOkConfirmsThePage() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("page", Global.EZVURL + "php/bbs/list.php")).setup().get();
        WebView view = web.findViewById(R.id.webview);
        Boolean[] answer = new Boolean[1];
        // The JsResult is built around a receiver that records the result, so answer[0] shows
        // whether the page was confirmed.
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "Delete?", new JsResult(r -> answer[0] = r.getResult()));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's outcome reaches the receiver only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, answer[0]);
    }

    /** The M2WebView of a kses2019s web screen. */
    static WebView open() {
        return Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("page", Global.EZVURL + "php/bbs/list.php")).setup().get().findViewById(R.id.webview);
    }

    @Test
    public void alertShowsTheMessageUntilOk() {
        WebView view = open();
        Boolean[] answer = new Boolean[1];
        shadowOf(view).getWebChromeClient().onJsAlert(view, "", "Saved", new JsResult(r -> answer[0] = r.getResult()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(alert).getMessage());
        assertEquals(view.getContext().getString(R.string.app_name), shadowOf(alert).getTitle());
        // Not cancelable, so a back press or outside tap cannot leave the page's alert unanswered;
        // only OK ends it.
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, answer[0]);
    }

    @Test
    public void longPressOnImageOffersViewSaveCancel() {
        WebView view = open();
        String image = "http://photos.example/img/a.png";
        // The hit-test result tells the long-press handler that an image is under the finger and
        // gives its URL.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image));
        // WebView.performLongClick goes to the browser engine, a stub here: call the listener it would reach
        View.OnLongClickListener press = shadowOf(view).getOnLongClickListener();
        press.onLongClick(view);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"View", "Save", "Cancel"}, shadowOf(menu).getItems());
        // Item 1 is Save: it queues a download whose URI is the image URL and whose title is the
        // last path segment, "a.png".
        shadowOf(menu).clickOnItem(1);
        Cursor saved = view.getContext().getSystemService(DownloadManager.class).query(new DownloadManager.Query());
        assertTrue(saved.moveToFirst());
        assertEquals(image, saved.getString(saved.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals("a.png", saved.getString(saved.getColumnIndex(DownloadManager.COLUMN_TITLE)));
        press.onLongClick(view);
        // Item 0 is View: it loads the image URL in the same WebView.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(image, shadowOf(view).getLastLoadedUrl());

        // A plain link produces no dialog, so the latest dialog is still the one from before.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog(); // a page link gets no menu
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://photos.example/a.php"));
        press.onLongClick(view);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void numberFieldsGetTheDecimalKeyboardAndEnterHidesIt() {
        WebView view = open();
        EditorInfo number = new EditorInfo();
        number.inputType = InputType.TYPE_CLASS_NUMBER;
        // onCreateInputConnection changes the EditorInfo in place: a number field gets the decimal
        // flag OR-ed in and IME_ACTION_DONE, while a text field is left as it was.
        view.onCreateInputConnection(number);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, number.inputType);
        assertEquals(EditorInfo.IME_ACTION_DONE, number.imeOptions);
        EditorInfo text = new EditorInfo();
        text.inputType = InputType.TYPE_CLASS_TEXT;
        view.onCreateInputConnection(text);
        assertEquals(InputType.TYPE_CLASS_TEXT, text.inputType);

        InputMethodManager imm = view.getContext().getSystemService(InputMethodManager.class);
        imm.showSoftInput(view, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // The soft keyboard is shown first, so Enter on key-up has something to hide.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
