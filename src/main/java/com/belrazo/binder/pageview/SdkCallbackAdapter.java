/*
 * Board listener for the import model opened in BasePageViewActivity. On success or failure alike
 * it cleans up that model and dismisses the progress HUD. Other callbacks keep NoOpBoardListener's
 * behavior.
 */
package com.belrazo.binder.pageview;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.NoOpBoardListener;
import com.belrazo.binder.widget.ProgressHud;

class SdkCallbackAdapter extends NoOpBoardListener {
    final BoardBase2 sdkModel;
    final BasePageViewActivity activity;

    SdkCallbackAdapter(BasePageViewActivity activity, BoardBase2 sdkModel) {
        this.activity = activity;
        this.sdkModel = sdkModel;
    }

    @Override
    public void onSuccess() {
        sdkModel.cleanup();
        ProgressHud.dismiss();
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        sdkModel.cleanup();
        ProgressHud.dismiss();
    }
}
