package com.veltanor.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.veltanor.AppTestBase;
import com.veltanor.kses2019s.Global;
import com.veltanor.kses2019s.R;
import com.veltanor.kses2019s.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class M2WebViewTest extends AppTestBase {

    @Test
    public void confirmDialogOkConfirmsThePage() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("page", Global.EZVURL + "php/bbs/list.php")).setup().get();
        WebView view = web.findViewById(R.id.webview);
        Boolean[] answer = new Boolean[1];
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "Delete?", new JsResult(r -> answer[0] = r.getResult()));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, answer[0]);
    }
}
