package online.ixdenex.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * "Add Photo!" chooser for an ad's images. The host activity implements AlertPositiveListener:
 * "Take Photo" calls onImageFromCamera, "Choose Photo" onImageFromGallery (the FishBun album).
 */
public class PostImageChooseDialog extends DialogFragment {

    public interface AlertPositiveListener {
        void onImageFromCamera();

        void onImageFromGallery();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertPositiveListener listener = (AlertPositiveListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle("Add Photo!")
                .setItems(new CharSequence[]{"Take Photo", "Choose Photo"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            listener.onImageFromCamera();
                        } else {
                            listener.onImageFromGallery();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
