package app.billing;

import app.callback.TextActionListener;

import e.f.b.b.n.e_2;

public final class ErrorForwardListener implements e_2 {
    public final TextActionListener callback;
    public ErrorForwardListener(final TextActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void d(Exception e) {
        if(callback!=null){
            callback.onTextAction(e.toString());
        }
        UiHelper.dismissProgress();
    }
}
