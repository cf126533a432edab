package app.text;

import com.welvivia.findmylove.CustomViews.AroundDownloadView;

import app.callback.TextCallback;
import app.callback.TextListener;

/**
 * Forwards the path to the callback; the downloadView argument is ignored.
 */
@SuppressWarnings("unused")
public final class StringCallbackForwarder implements TextListener
{
    public final TextCallback callback;

    public StringCallbackForwarder(final AroundDownloadView downloadView, TextCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onText(String path)
    {
        // A null callback drops the result without any error, and the "null" of a failed
        // download is not passed on, so the row keeps its remote url.
        if (callback != null && !path.equals("null")) callback.onTextResult(path);
    }
}
