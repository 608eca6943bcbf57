/*
 * Tests HttpAsyncTask through post(), which starts it from a thread with no Looper and waits for a
 * reply that must arrive on the main looper. The first test sends a query-string URL and a form
 * whose null sid arrives as an empty field, and whose Korean text and reserved characters (&, =,
 * ?, +, %) arrive unchanged. The second points at a port with nothing listening and expects an
 * empty string as the reply.
 */
package com.veltanor.module;

import android.os.Looper;

import com.veltanor.AppTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class HttpAsyncTaskTest extends AppTestBase {

    /** Started from a thread with no Looper (as the intros' Timers do); the reply comes back on the UI thread. */
    private String post(HttpParam... params) throws Exception {
        // A one-element array lets the callback lambda store the reply, since a captured local
        // must be effectively final.
        String[] result = new String[1];
        Thread timer = new Thread(() -> new HttpAsyncTask(RuntimeEnvironment.getApplication(), r -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            result[0] = r;
        }).execute(params));
        timer.start();
        // Joining makes sure execute has run before waiting; waitFor then lets the reply arrive.
        timer.join();
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void queryAndFormFieldsReachTheServer() throws Exception {
        assertEquals(2, new JSONArray(post(new HttpParam("url", "http://vote.example/voting/php/booth/get_list.php?code=kses2019f"))).length());

        assertEquals("Y", post(new HttpParam("url", "http://vote.example/voting/php/question/insert.php"),
                new HttpParam("code", "kses2019s"), new HttpParam("sid", null), new HttpParam("deviceid", "d1"),
                new HttpParam("question", "세션 A & B = ?+%")));
        Map<String, String> q = server.questions().get(0);
        // A null parameter value reaches the server as an empty string, not as "null".
        assertEquals("", q.get("sid"));
        assertEquals("세션 A & B = ?+%", q.get("question"));
    }

    @Test
    public void refusedConnectionAnswersEmpty() throws Exception {
        int port;
        // Port 0 asks the system for a free port, and closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // loopback addresses bypass the proxy, so this reaches the closed port itself
        assertEquals("", post(new HttpParam("url", "http://127.0.0.1:" + port + "/voting/php/token.php"), new HttpParam("code", "kses2019s")));
    }
}
