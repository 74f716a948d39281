/*
 * Checks the support-channel documents screen against the gateway state: paging of the post list,
 * a restart that must keep the same posts, keyword search, opening a document and downloading an
 * attachment to external storage. titles reads every adapter position, not only the rows on
 * screen, by binding a new holder for each one, and the assertions compare those lists.
 */
package com.alnerix.mdealer.supportChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.report.ReportScreensTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SupportChannelTest extends ReportScreensTest {
    @Test
    public void documentsAreSearchedPagedOpenedAndAnAttachmentDownloaded() throws Exception {
        Activity screen = menu(R.string.channel_support);
        RecyclerView posts = screen.findViewById(R.id.recycler_view_post);
        // The first page holds 20 posts. Scrolling loads five more, all distinct, with the e-money
        // post last.
        assertEquals(20, titles(posts).size());
        posts.scrollBy(0, 5000);
        idle();
        List<String> titles = titles(posts);
        assertEquals(25, titles.size());
        assertEquals(25, titles.stream().distinct().count());
        assertEquals("Exchange e-money packages", titles.get(24));
        // Pause, stop, restart, start and resume are called by hand. After another scroll the list
        // must still hold the same 25 distinct titles, so coming back neither repeats nor drops
        // posts.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnRestart(screen);
        instrumentation.callActivityOnStart(screen);
        instrumentation.callActivityOnResume(screen);
        idle();
        posts.scrollBy(0, 5000);
        idle();
        titles = titles(posts);
        assertEquals(25, titles.size());
        assertEquals(25, titles.stream().distinct().count());

        AutoCompleteTextView search = screen.findViewById(R.id.auto_text_search);
        search.performClick();
        // Typing "Photo" narrows the list to two posts.
        search.setText("Photo");
        idle();
        assertEquals("[How to register a new SIM, ID card photo tips]", titles(posts).toString());
        // Opening the first post adds one document_view row. It also shows the detail fragment in
        // rl_container with the title, the time, the HTML content, a visible video button and two
        // attachments.
        posts.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(1, gateway.state.rows("document_view").size());
        View detail = screen.getFragmentManager().findFragmentById(R.id.rl_container).getView();
        assertEquals("How to register a new SIM 02/05/2025 09:00", ((TextView) detail.findViewById(R.id.text_view_tittle)).getText()
                + " " + ((TextView) detail.findViewById(R.id.text_view_time)).getText());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.web_view_content)).getLastLoadData().data
                .startsWith("<h3>Register a new SIM</h3>"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_play_video).getVisibility());
        RecyclerView files = detail.findViewById(R.id.recycler_download);
        assertEquals("[sim-registration-guide.txt, registration-form.csv]", titles(files).toString());

        files.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The download is awaited by polling up to 50 times, each time sleeping and advancing the
        // main looper by 100 ms, until a toast appears. That is about five seconds at most.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertToast(R.string.download_success);
        // The attachment must be written under external storage at the folder and name in this
        // path, starting with the guide's first lines.
        File file = new File(Environment.getExternalStorageDirectory(), "mDealer/sim-registration-guide.txt");
        assertTrue(Files.readString(file.toPath()).startsWith("SIM registration guide\n1. Check the SIM by serial."));

        // Back closes the detail and leaves the filtered list of two.
        screen.onBackPressed();
        idle();
        assertEquals(2, titles(posts).size());
    }

    /** The first text of each row of the list. */
    private static List<String> titles(RecyclerView list) {
        // Each position gets its own new holder bound through the adapter, so rows off screen are
        // read too. The text comes from android.R.id.text1.
        laidOut(list, 1280);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(row, i);
            titles.add(text(row.itemView, android.R.id.text1));
        }
        return titles;
    }
}
