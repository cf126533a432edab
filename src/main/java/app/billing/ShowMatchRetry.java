/*
 * Calls showMatchNotification again with the values held by its MatchCallback; the string it
 * receives is not used.
 */
package app.billing;

import app.callback.TextCallback;

public class ShowMatchRetry implements TextCallback {
    public final MatchCallback matchCallback;
    public ShowMatchRetry(MatchCallback matchCallback) {
        this.matchCallback=matchCallback;
    }

    @Override
    public void onTextResult(String userId) {
        ChatNotifier.showMatchNotification(matchCallback.context, matchCallback.userId, matchCallback.matchPercentage, matchCallback.matchType);
    }
}
