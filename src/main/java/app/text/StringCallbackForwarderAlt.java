/*
 * Forwards a path result to a TextCallback when one is set. Unlike StringCallbackForwarder, it
 * also passes on the "null" of a failed download, and it does not keep the download view argument.
 */
package app.text;

import com.welvivia.findmylove.CustomViews.AroundDownloadView;

import app.callback.TextCallback;
import app.callback.TextListener;

@SuppressWarnings("unused")
public final class StringCallbackForwarderAlt implements TextListener
{
    public final TextCallback callback;

    public StringCallbackForwarderAlt(final AroundDownloadView downloadView, TextCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onText(String path)
    {
        if (callback != null) callback.onTextResult(path);
    }
}
