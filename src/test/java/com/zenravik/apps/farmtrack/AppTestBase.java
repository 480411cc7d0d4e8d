package com.zenravik.apps.farmtrack;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.zenravik.apps.farmtrack.models.MilkRecord;
import com.zenravik.apps.farmtrack.models.User;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * What the tests share: a signed-in user, the main looper run to idle (where the Task and
 * snapshot listeners run), document reads, and fresh stand-in services and Snackbar queue after
 * each test (Robolectric keeps static state from one test to the next).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PIN = "1234";

    @After
    public void clearServices() throws Exception {
        // Clearing each service's static "instance" makes the next getInstance build a new one, so
        // no account or document leaks into the next test.
        for (Class<?> service : new Class<?>[]{FirebaseAuth.class, FirebaseFirestore.class, FirebaseStorage.class}) {
            clear(service, "instance");
        }
        // A Snackbar still showing would hold back the next test's Snackbars.
        clear(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager");
    }

    private static void clear(Class<?> owner, String staticField) throws Exception {
        Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        // Static field, so the receiver is null.
        field.set(null, null);
    }

    /** Creates an account with its users/<uid> document, signed in; returns the uid. */
    protected String signIn(String fullName, String email) {
        String uid = FirebaseAuth.getInstance()
                .createUserWithEmailAndPassword(email, MyConfig.PASSWORD_PREFIX + PIN)
                .getResult().getUser().getUid();
        FirebaseFirestore.getInstance().collection("users").document(uid)
                .set(new User(uid, fullName, email, "254700000001"));
        return uid;
    }

    protected String signIn() {
        return signIn("Jane Wanjiru", "jane@farm.test");
    }

    /** A milk_production record of the day (MM/dd/yyyy), keyed as MilkRecordEntryActivity keys it. */
    protected static void record(String uid, String date, float totalProd) {
        MilkRecord record = new MilkRecord();
        // The date string is parsed as MM/dd/yyyy at local midnight.
        record.setDate(new Date(date));
        record.setTotalProd(totalProd);
        FirebaseFirestore.getInstance().collection("farm_records").document("milk_production")
                .collection(uid).document("DATE_" + date.replace('/', '-')).set(record);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The document at a slash-separated path, e.g. "farm_records/cows/<uid>/<id>". */
    protected static DocumentSnapshot doc(String path) {
        String[] parts = path.split("/");
        com.google.firebase.firestore.DocumentReference ref =
                FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        // Parts alternate collection and document, so the path needs an even count;
        // "farm_records/cows/<uid>/<id>" walks two pairs.
        for (int i = 2; i < parts.length; i += 2) {
            ref = ref.collection(parts[i]).document(parts[i + 1]);
        }
        return ref.get().getResult();
    }
}
