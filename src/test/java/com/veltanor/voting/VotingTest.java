/*
 * Robolectric tests that drive the voting screens through their real views. One shows that a memo
 * saved from the main screen is shown again when it is reopened. One shows that a question sent
 * from a page reached through a popup link reaches the server with that page's sid. One shows that
 * a blank question is refused with a toast. The activity each click or link leads to is taken with
 * follow() before it is driven.
 */
package com.veltanor.voting;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.veltanor.AppTestBase;
import com.veltanor.kses2019s.R;
import com.veltanor.kses2020s.WebActivity;
import com.veltanor.kses2020s.WebPopupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VotingTest extends AppTestBase {

    @Test
    public void memoIsFoundAgainFromTheMainScreen() {
        Activity main = launch("kses2019s");
        main.findViewById(R.id.memo).performClick();
        Memo memo = follow();
        ((EditText) memo.findViewById(R.id.memo_text)).setText("room 301 at 2pm");
        memo.findViewById(R.id.save).performClick();
        // Saving closes the memo screen.
        assertTrue(memo.isFinishing());

        main.findViewById(R.id.memo).performClick();
        Memo again = follow();
        // The second memo screen is a new activity, so the text it shows must have been stored by
        // the first one's save.
        assertEquals("room 301 at 2pm", ((EditText) again.findViewById(R.id.memo_text)).getText().toString());
    }

    @Test
    public void questionFromAPopupLinkReachesTheServerWithItsSid() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("page", "http://voting.example/voting/php/session/list.php?code=kses2020s")).setup().get();
        WebView webview = web.findViewById(R.id.webview);
        // Robolectric's WebView loads no page, so a link tap is imitated by giving the URL to the
        // page's WebViewClient; this link opens WebPopupActivity.
        shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "http://voting.example/voting/php/session/glance_sub.php?code=kses2020s");
        WebPopupActivity popup = follow();
        WebView popupView = popup.findViewById(R.id.webview);
        // The sid in this link, 77, is what the question must carry to the server.
        shadowOf(popupView).getWebViewClient().shouldOverrideUrlLoading(popupView, "http://voting.example/voting/php/session/app_question.php?code=kses2020s&sid=77");
        Question question = follow();
        ((EditText) question.findViewById(R.id.question_text)).setText("How was the cohort chosen?");
        question.findViewById(R.id.send).performClick();

        // The question reaches the server only after the click returns, so the test waits for the
        // screen to finish before reading what the server got.
        waitFor(question::isFinishing);
        Map<String, String> sent = server.questions().get(0);
        assertEquals("77", sent.get("sid"));
        assertEquals("How was the cohort chosen?", sent.get("question"));
        // The toast text must be the app's own resource string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.voting_question_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyQuestionIsNotSent() {
        // Opened with an empty intent, so no page or sid is given.
        Question question = Robolectric.buildActivity(Question.class, new Intent()).setup().get();
        ((EditText) question.findViewById(R.id.question_text)).setText("   ");
        question.findViewById(R.id.send).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.voting_question_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(question.isFinishing());
        // The screen stays open and the server gets nothing.
        assertTrue(server.questions().isEmpty());
    }
}
