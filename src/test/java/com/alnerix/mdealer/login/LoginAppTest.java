/*
 * Shared steps for the login-area tests: fill fields, tap a button, run pending work with idle,
 * then judge the screen or the latest Robolectric dialog. check runs a table of such cases, and
 * enter is check with one case. dialogShows walks the latest dialog's view tree for a visible
 * TextView with exactly the given text. menu reads Home's menu titles by binding each adapter
 * position itself, so it does not depend on which rows are laid out.
 */
package com.alnerix.mdealer.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.AppTest;
import com.alnerix.mdealer.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the tests of login, PIN, sign-up, password and settings. */
public abstract class LoginAppTest extends AppTest {
    /**
     * DEALER and PASSWORD are the account most tests log in with. KHMER_WELCOME is the exact text
     * that login is expected to show in a dialog for that account.
     */
    protected static final String DEALER = "0971000002", PASSWORD = "dealer456", KHMER_WELCOME = "សូមស្វាគមន៍មកកាន់ mDealer។";
    /**
     * The order matters: the first two columns of each check case are typed into these ids in this
     * order, phone first.
     */
    protected static final int[] LOGIN_FIELDS = {R.id.editText_phone_number, R.id.editText_passWord};

    /**
     * Only the view's own flag is read, so a VISIBLE view inside a hidden parent still counts. An
     * id missing from the layout throws NullPointerException.
     */
    protected static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types the phone and password on Login and taps Login. */
    protected static Activity enter(Activity login, String isdn, String password) {
        // The expected id is the Login button itself with a null message, so the only assertion is
        // that the button is still visible after the tap.
        check(login, R.id.btn_login, LOGIN_FIELDS, new Object[][]{{isdn, password, R.id.btn_login, null}});
        return login;
    }

    /** Per case: types the values, taps the button; then a new dialog (id 0) shows the message, or view id is shown (with it). */
    protected static void check(Activity screen, int button, int[] fields, Object[][] cases) {
        // Each row holds one string per field, then the expected id, then the message. For
        // example, with LOGIN_FIELDS the row {"", "x", id, msg} types "" and "x" and then judges
        // id against msg.
        for (Object[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                type(screen, fields[i], (String) c[i]);
            }
            // Without this, a dialog still open from the previous case could match the same text
            // and pass a case that showed nothing new.
            if (ShadowDialog.getLatestDialog() != null) {
                ShadowDialog.getLatestDialog().dismiss();
            }
            screen.findViewById(button).performClick();
            // The click's posted and background work must finish before the result is judged.
            idle();
            int id = (int) c[fields.length];
            String message = (String) c[fields.length + 1];
            // Id 0 means the message must appear in the latest dialog. Any other id must be
            // visible and, when the message is non-null, must show exactly that text. The message
            // also serves as the failure text.
            assertTrue(message, id == 0 ? dialogShows(message) : shown(screen, id) && (message == null || text(screen, id).equals(message)));
        }
    }

    /**
     * Each digit is tapped through the keypad view whose tag is that digit as a string. An empty
     * string taps nothing, and the pad is still handed to follow.
     */
    protected Activity pin(Activity pad, String digits) {
        for (char digit : digits.toCharArray()) {
            pad.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        }
        return follow(pad);
    }

    protected static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is false when no dialog was created or the latest one was dismissed.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    /**
     * isShown also requires every ancestor to be visible. The |= keeps visiting the whole tree
     * after a match, and the text match is exact, not a substring match.
     */
    private static boolean shows(View view, String text) {
        boolean found = view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** The titles of Home's menu, in order. */
    protected static List<String> menu(Activity main) {
        // A fresh holder of view type 0 is created and bound for every position. This reads all
        // titles, including off-screen ones, but it assumes every item uses type 0.
        RecyclerView grid = main.findViewById(R.id.rc_main_menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder item = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(item, i);
            titles.add(text(item.itemView, R.id.tvTitle));
        }
        return titles;
    }
}
