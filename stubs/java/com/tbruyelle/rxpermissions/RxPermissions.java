// Stand-in for RxPermissions (RxJava-1 API with getInstance): asks for runtime permissions through
// a headless fragment of the activity and emits the answers as rx.Observable.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissions";
    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        // A new object every call; the library's getInstance keeps one static instance.
        return new RxPermissions(context);
    }

    /** One value, true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().map(answers -> {
            for (Permission answer : answers) {
                if (!answer.granted) {
                    return false;
                }
            }
            return true;
        });
    }

    /** One Permission per name, in the order asked, then completion. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.unsafeCreate(subscriber -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    missing.add(permission);
                }
            }
            FragmentActivity activity = findActivity(context);
            // With no FragmentActivity behind the context, the missing permissions are reported
            // denied without any prompt; the library's getInstance version asked through its own
            // activity from any context.
            if (missing.isEmpty() || activity == null) {
                emit(subscriber, permissions, missing, new ArrayList<>());
                return;
            }
            FragmentManager manager = activity.getSupportFragmentManager();
            PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new PermissionsFragment();
                manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            }
            fragment.ask(missing.toArray(new String[0]), granted -> emit(subscriber, permissions, missing, granted));
        });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void emit(Subscriber<? super Permission> subscriber, String[] permissions,
                             List<String> missing, List<String> grantedNow) {
        for (String permission : permissions) {
            if (subscriber.isUnsubscribed()) {
                return;
            }
            subscriber.onNext(new Permission(permission, !missing.contains(permission) || grantedNow.contains(permission)));
        }
        subscriber.onCompleted();
    }

    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    interface Answer {
        void onAnswer(List<String> granted);
    }

    /** Headless: holds the pending requests by request code until the system answers. */
    public static class PermissionsFragment extends Fragment {

        private final List<Answer> pending = new ArrayList<>();

        void ask(String[] permissions, Answer answer) {
            pending.add(answer);
            requestPermissions(permissions, pending.size() - 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode < 0 || requestCode >= pending.size() || pending.get(requestCode) == null) {
                return;
            }
            Answer answer = pending.set(requestCode, null);
            List<String> granted = new ArrayList<>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                }
            }
            answer.onAnswer(granted);
        }
    }
}
