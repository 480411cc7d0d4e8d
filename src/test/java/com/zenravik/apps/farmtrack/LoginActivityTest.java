/*
 * Covers LoginActivity's flows against FirebaseAuth and the users collection. The first test
 * creates an account, checks its users/<uid> document, and logs out through the drawer's
 * confirmation dialog. It then fails a sign-in with a wrong pin and succeeds with the right one.
 * Other tests check the required-field errors for both sign-in and create-account, and that an
 * already signed-in user is forwarded to MainActivity on setup. Fields are TextInputLayouts, so
 * the helpers go through getEditText().
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    private static void type(LoginActivity activity, int id, String text) {
        ((TextInputLayout) activity.findViewById(id)).getEditText().setText(text);
    }

    private static CharSequence error(LoginActivity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getEditText().getError();
    }

    @Test
    public void createAccountLogOutAndSignInAgain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Create Account is clicked once before typing and again after. The account is made by the
        // click with all four fields filled.
        login.findViewById(R.id.btn_create_account).performClick();
        type(login, R.id.txt_full_name, "Jane Wanjiru");
        type(login, R.id.txt_phone_number, "254712345678");
        type(login, R.id.txt_login_email, "jane@farm.test");
        type(login, R.id.txt_login_pin, "4321");
        login.findViewById(R.id.btn_create_account).performClick();
        idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DocumentSnapshot user = doc("users/" + uid);
        // The users document is keyed by uid and repeats it in userId, next to the typed profile.
        // The pin is not among the fields asserted.
        assertEquals(uid, user.getString("userId"));
        assertEquals("Jane Wanjiru", user.getString("fullName"));
        assertEquals("jane@farm.test", user.getString("email"));
        assertEquals("254712345678", user.getString("phoneNumber"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After creating the account, the screen opens MainActivity and finishes itself.
        assertTrue(login.isFinishing());

        // The drawer's Logout asks first; Yes signs out and opens the sign-in screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        // The latest dialog is the logout confirmation that the drawer item opened.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.txt_login_email, "jane@farm.test");
        type(again, R.id.txt_login_pin, "9999");
        again.findViewById(R.id.btn_login).performClick();
        idle();
        // A wrong pin shows FirebaseAuth's message after a "Sign in failed: " prefix, leaves no
        // user signed in and starts no screen.
        assertEquals("Sign in failed: The password is invalid.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(again).getNextStartedActivity());

        type(again, R.id.txt_login_pin, "4321");
        again.findViewById(R.id.btn_login).performClick();
        idle();
        // Signing in with the right pin returns the uid of the account created above.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreMarkedRequired() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txt_login_email, "jane@farm.test");
        login.findViewById(R.id.btn_login).performClick();
        // Only the empty pin is flagged. The email field, which has text, gets no error.
        assertEquals("Required", error(login, R.id.txt_login_pin));
        assertNull(error(login, R.id.txt_login_email));

        login.findViewById(R.id.btn_create_account).performClick();
        type(login, R.id.txt_login_pin, "4321");
        login.findViewById(R.id.btn_create_account).performClick();
        // In create mode, the name and phone are also required.
        assertEquals("Required", error(login, R.id.txt_full_name));
        assertEquals("Required", error(login, R.id.txt_phone_number));
        // idle() ensures that any asynchronous account creation would have finished before the
        // test asserts that no user exists.
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signedInUserGoesStraightOn() {
        signIn();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(MainActivity.class.getName(),
                shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
        // The forward to MainActivity happens during setup without the login activity being
        // destroyed.
        assertFalse(login.get().isDestroyed());
    }
}
