package online.ixdenex.common;

/**
 * Values of AppController.getObserver(): the quote video upload states shown in MainActivity's
 * banner.
 */
public class ObserverActionID {
    public static final int nShowTxtVideoCompress = 1;
    public static final int nShowTxtVideoUpload = 2;
    public static final int nShowTxtQuoteComplete = 3;
    public static final int nShowTxtQuoteFail = 4;
}
