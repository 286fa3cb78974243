package online.ixdenex.Dialogs;

/**
 * The "Add Photo!" choices that AddPostActivity answers: "Take Photo" and "Choose Photo" (the
 * FishBun album).
 */
public class PostImageChooseDialog {

    public interface AlertPositiveListener {
        void onImageFromCamera();

        void onImageFromGallery();
    }
}
