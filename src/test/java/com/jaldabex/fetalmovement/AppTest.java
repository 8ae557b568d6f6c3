/*
 * Base for Robolectric tests of the app. It resets the static counting state before each test. Its
 * helpers seed records, launch MainActivity, drain the main looper, follow started activities,
 * hand dialog results back and click views by their text. The helpers that launch, open, click or
 * return a result idle the main looper afterwards, so posted work has run before a test asserts.
 */
package com.jaldabex.fetalmovement;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldabex.fetalmovement.model.FetalMovement;
import com.jaldabex.fetalmovement.service.YohoService;
import com.jaldabex.fetalmovement.utils.PrefsUtils;
import com.jaldabex.fetalmovement.utils.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the app as Robolectric starts it from the manifest, with the
 * service's static count state cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final YohoApp app = (YohoApp) RuntimeEnvironment.getApplication();

    @Before
    public void clearCountState() {
        // These statics outlive each test's application, so without this reset a count started in
        // one test would still run in the next.
        YohoApp.fetalMovementCount = 0;
        YohoApp.fetalMovementDate = null;
        // The service's fields are private and set by name through reflection, so renaming them
        // breaks these lines only at run time.
        ReflectionHelpers.setStaticField(YohoService.class, "mIsCounting", false);
        ReflectionHelpers.setStaticField(YohoService.class, "mPassMillis", 0L);
    }

    /**
     * Gives the current local time moved by whole days; -1 is this time yesterday.
     */
    static Calendar daysFromNow(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, days);
        return date;
    }

    /** Saves a due date that puts today in the middle of the given pregnancy week. */
    static void dueDateAtWeek(int week) {
        // Puts week*7+3 days of pregnancy behind today; for example, week 30 sets the due date
        // PREGNANCY_PERIOD - 213 days from now.
        PrefsUtils.saveDueDate(daysFromNow(Utils.PREGNANCY_PERIOD - week * 7 - 3));
    }

    static FetalMovement movement(Calendar countAt, int count) {
        FetalMovement movement = new FetalMovement();
        // Each record gets a fresh random uuid.
        movement.setUuid(UUID.randomUUID().toString());
        movement.setCountAt(countAt);
        movement.setCountNum(count);
        return movement;
    }

    static void record(int daysFromNow, int count) {
        // Saves through the app's static persistence object, which the running application
        // provides.
        YohoApp.persist.fetalMovementDao.save(movement(daysFromNow(daysFromNow), count));
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving its clock, so delayed tasks
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity launchMain(Intent intent) {
        // setup drives create, start, post-create, resume and visible, and the idle then lets work
        // posted during those steps finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    static FragmentTabHost tabs(MainActivity main) {
        return (FragmentTabHost) main.findViewById(android.R.id.tabhost);
    }

    /** Opens the activity of that class from those started so far, as Android would. */
    static <T extends Activity> T open(Class<T> type) {
        Intent intent;
        // Consumes started intents in order and drops those for other classes, so each intent is
        // seen only once across open and assertStarted.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                T activity = Robolectric.buildActivity(type, intent).setup().get();
                idle();
                return activity;
            }
        }
        // fail throws an AssertionError, so the null return is never reached.
        fail(type.getSimpleName() + " was not started");
        return null;
    }

    static void assertStarted(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the next started intent is checked, and an empty queue compares the class name with
        // null and fails.
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /** Hands a finished dialog's result back to the activity that started it. */
    static void returnResult(Activity caller, Activity dialog) {
        // The dialog's own start intent is passed as the request, so Robolectric can match it to
        // the request code the caller used.
        shadowOf(caller).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(),
                shadowOf(dialog).getResultIntent());
        idle();
    }

    static void clickText(Activity activity, int textId) {
        // Searches the whole window depth-first and clicks the first TextView whose text matches
        // exactly; buttons match too, since Button extends TextView.
        View view = findText(activity.getWindow().getDecorView(), activity.getString(textId));
        if (view == null) {
            fail("no view shows " + activity.getString(textId));
        }
        view.performClick();
        idle();
    }

    private static View findText(View view, String text) {
        // equals on the shown string means a difference in case or spacing gives no match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View root, int id) {
        // The id must name a TextView under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
