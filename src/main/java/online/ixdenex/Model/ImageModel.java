package online.ixdenex.Model;

import java.io.File;
import java.io.Serializable;

/**
 * One image of an ad being posted: a local file (isFile true) or an already uploaded URL. It is
 * Serializable because the list goes to the upload service as an intent extra.
 */
public class ImageModel implements Serializable {

    private String url;
    private boolean cover;
    private boolean isFile;
    private File file;

    public ImageModel() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public boolean isFile() {
        return isFile;
    }

    public void setFile(boolean isFile) {
        this.isFile = isFile;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
