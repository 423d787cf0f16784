/*
 * Shows a stored picture for a locked app in a full-screen dialog, given the app's name and
 * package name as arguments. The package name keys the preference that holds the picture's file
 * path. Building the view decodes that file, rotates it, and clears "is_lock_snooped". Cancel
 * blanks the stored path and dismisses, and each dismissal is passed to the listener from
 * setOnDismissListener.
 */
package com.syvinor.applocker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.syvinor.applocker.utils.PreferencesUtils;

import java.io.File;

public class FullScreenDialog extends DialogFragment {

    public static final String TAG = "FullScreenDialog";
    TextView txtAppname;
    Button btnCancel;
    ImageView image_user;
    String packageName;

    public interface onDismissListener {
        void onDismiss();
    }

    private onDismissListener onDismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void setOnDismissListener(onDismissListener listener) {
        onDismissListener = listener;
    }

    /**
     * Widens the window to MATCH_PARENT in both directions here, once the dialog exists; getDialog
     * is null when the fragment is not shown as a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.full_screen_dialog, container, false);

        txtAppname = view.findViewById(R.id.txtAppname);
        btnCancel = view.findViewById(R.id.btnCancel);
        image_user = view.findViewById(R.id.image_user);

        // Without arguments no name or picture is shown, and packageName stays null, which cancel
        // then uses as its preference key.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String appname = bundle.getString("name");
            packageName = bundle.getString("packageName");
            txtAppname.setText(appname);
            String uriPath = PreferencesUtils.getString(getActivity(), packageName, "");
            File file = new File(uriPath);
            // Dismissal is only requested and decoding still runs; decodeFile returns null for a
            // missing file, so no image is set.
            if (!file.exists()) {
                dismiss();
            }
            Bitmap myBitmap = BitmapFactory.decodeFile(uriPath);
            if (myBitmap != null) {
                image_user.setImageBitmap(RotateBitmap(myBitmap, 270f));
            }
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty path means a later lookup under this package name finds no file.
                PreferencesUtils.putString(getActivity(), packageName, "");
                dismiss();
            }
        });

        PreferencesUtils.putBoolean(getActivity(), "is_lock_snooped", false);

        return view;
    }

    /**
     * Returns a new, filtered bitmap turned by angle degrees; for example, a 640 by 480 image
     * turned by 270 comes back 480 by 640.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) { // none after the system re-creates the dialog
            onDismissListener.onDismiss();
        }
    }
}
