/*
 * Drives the app's shared dialogs and toast through the same calls the screens make, on a bare
 * Activity, and checks what the user sees afterwards: texts, visibility, running animations and
 * whether a dialog stays open. The loading dialog and the toast are reached through
 * WAApplication.instance and then found again through Robolectric's ShadowDialog and ShadowToast.
 * The two-button dialogs and the rename dialog are built directly, and their buttons are clicked
 * to record which listener callbacks fire. One test flips the static AppConfig.safeNameCheck and
 * restores it in a finally block.
 */
package com.h.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import config.AppConfig;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shared dialogs, as the app's screens use them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Started before each test and stopped after it, so WAApplication.instance is in place for the
     * dialogs.
     */
    private AppHost host;
    /**
     * Kept so that teardown can walk the activity through pause, stop and destroy.
     */
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
        // setup() takes the activity through create, start and resume, so it has a window the
        // dialogs can attach to.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // The activity is torn down before the host, so no dialog outlives the application that
        // created it.
        controller.pause().stop().destroy();
        host.stop();
    }

    @Test
    public void theWaitDialogSpinsWithItsMessageUntilHidden() {
        WAApplication.instance.showLoadingDialog(activity, true, "Please wait");
        // The loading dialog is fetched from Robolectric's record of shown dialogs, because
        // showLoadingDialog returns nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Please wait", ((TextView) dialog.findViewById(R.id.vtitle)).getText().toString());
        assertTrue(((AnimationDrawable) dialog.findViewById(R.id.vimg).getBackground()).isRunning());
        // The second call checks the same dialog object, so a repeated show reuses the dialog that
        // is already open instead of making a new one.
        WAApplication.instance.showLoadingDialog(activity, true, "");
        assertEquals("an empty message leaves the spinner alone", View.GONE, dialog.findViewById(R.id.vtitle).getVisibility());
        // Hiding passes a null message, which the call accepts when the flag is false.
        WAApplication.instance.showLoadingDialog(activity, false, null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theAppsToastShowsItsTextWithoutAnIcon() {
        // Passing true here results in Toast.LENGTH_LONG, as the next assertion checks.
        WAApplication.instance.showToast(activity, true, "Saved");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.vtitle)).getText().toString());
        // The toast uses the app's own layout, in which the icon view exists but is hidden for
        // plain text.
        assertEquals(View.GONE, toast.getView().findViewById(R.id.vicon).getVisibility());
    }

    @Test
    public void theTwoButtonDialogsOnlyTellTheirListener() {
        List<String> heard = new ArrayList<>();
        LinkOkNewDialog dialog = new LinkOkNewDialog(activity);
        dialog.setTitle("Sign out");
        dialog.setAlias("Sign out of Alexa on this speaker?");
        // The first text ends up on the view with id vcancel, as the assertion after show()
        // checks.
        dialog.setButtonTexts("Sign out", "Cancel");
        // Only onCancel dismisses, so any closing seen later comes from the listener and not from
        // the dialog.
        dialog.setListener(new LinkOkNewDialog.LinkOkNewDialogListener() {
            @Override
            public void onConfirm(Dialog d) {
                heard.add("confirm");
            }

            @Override
            public void onCancel(Dialog d) {
                heard.add("cancel");
                d.dismiss();
            }
        });
        dialog.show();
        assertEquals("Sign out", ((TextView) dialog.findViewById(R.id.vcancel)).getText().toString());
        // The confirm click is recorded, but the dialog stays open because onConfirm never
        // dismisses it.
        dialog.findViewById(R.id.vconfirm).performClick();
        assertTrue("a button does not close it by itself", dialog.isShowing());
        // A back press is ignored, so this dialog cannot be cancelled.
        dialog.onBackPressed();
        assertTrue("it cannot be cancelled", dialog.isShowing());
        // This click closes the dialog only because the listener's onCancel calls dismiss.
        dialog.findViewById(R.id.vcancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("confirm", "cancel"), heard);
        // without its title row the message and both buttons stay (the location-settings dialog)
        LinkOkNewDialog noTitle = new LinkOkNewDialog(activity);
        // hideButtonLayout removes the title row, while the message and both buttons stay visible.
        noTitle.hideButtonLayout();
        noTitle.show();
        assertFalse(noTitle.findViewById(R.id.vtitle).isShown());
        assertTrue(noTitle.findViewById(R.id.valias).isShown() && noTitle.findViewById(R.id.vcancel).isShown()
                && noTitle.findViewById(R.id.vconfirm).isShown());
        noTitle.dismiss();

        // The older dialog takes its listener as a public field, and neither callback dismisses,
        // so it is still showing after both clicks.
        LinkOkDialog old = new LinkOkDialog(activity);
        old.listener = new LinkOkDialog.LinkOkDialogListener() {
            @Override
            public void onConfirm(Dialog d) {
                heard.add("old confirm");
            }

            @Override
            public void onCancel(Dialog d) {
                heard.add("old cancel");
            }
        };
        old.show();
        old.findViewById(R.id.vconfirm).performClick();
        old.findViewById(R.id.vcancel).performClick();
        assertTrue(old.isShowing());
        // The list is shared across both dialogs, so it holds every callback in click order.
        assertEquals(List.of("confirm", "cancel", "old confirm", "old cancel"), heard);
    }

    @Test
    public void theNameDialogTakesOnlyASafeTrimmedName() {
        List<String> names = new ArrayList<>();
        RenameDialog dialog = new RenameDialog(activity);
        dialog.setTitle("New folder");
        dialog.setConfirmListener((d, name) -> names.add(name));
        dialog.show();
        EditText edit = dialog.findViewById(R.id.valias);
        // The static flag is global to the app; saving it here and restoring it in finally keeps
        // other tests from seeing the changed value.
        boolean safe = AppConfig.safeNameCheck;
        try {
            AppConfig.safeNameCheck = true;
            // With the check on, a name containing a non-ASCII letter is rejected.
            edit.setText("Caf\u00e9 Mix");
            dialog.findViewById(R.id.vconfirm).performClick();
            assertTrue("an unsafe name keeps it open", dialog.isShowing());
            // The rejection is reported as a toast in the app's layout, not as a change in the
            // dialog.
            String said = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.vtitle)).getText().toString();
            assertTrue(said, said.contains(activity.getString(R.string.msg_rename_error)));
            // The leading and trailing spaces are stripped before the name reaches the confirm
            // listener, which receives "Road Trip".
            edit.setText("  Road Trip  ");
            dialog.findViewById(R.id.vconfirm).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(List.of("Road Trip"), names);
        } finally {
            AppConfig.safeNameCheck = safe;
        }
        // With no confirm listener set, the cancel button still closes the dialog.
        RenameDialog cancelled = new RenameDialog(activity);
        cancelled.show();
        cancelled.findViewById(R.id.vcancel).performClick();
        assertFalse(cancelled.isShowing());
    }
}
