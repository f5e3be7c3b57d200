/*
 * Downloads a head image and puts its local path into the user profile. run() returns a path, and
 * loadedCallback receives that result.
 */
package com.talletia.moa.service;

import com.belrazo.sdk.MXSDKConfig;
import com.talletia.moa.MOAApp;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.model.HeadInfo;
import com.talletia.moa.util.BaseUtil;

class HeadImageTask implements ResultTask {

    final MOAServiceImpl service;
    final HeadInfo headInfo;

    HeadImageTask(MOAServiceImpl service, HeadInfo headInfo) {
        this.service = service;
        this.headInfo = headInfo;
    }

    @Override
    public Object run() {
        String localPath = null;

        String url_orgin = headInfo.getPath_orgin();
        // The name is the text after the last slash, so a URL ending in /img/face.jpg gives
        // face.jpg. If the download yields no bytes, that bare name is returned instead of a saved
        // path.
        if(url_orgin != null && url_orgin.lastIndexOf("/") >= 0) {
            localPath = url_orgin.substring(url_orgin.lastIndexOf("/") + 1);

            byte[] imgData = MOAServiceImpl.getInstance().downloadImg(url_orgin);
            if (imgData != null && imgData.length > 0) {
                localPath = BaseUtil.saveBytesToFile(imgData, BaseUtil.imgDir + localPath,
                        null);
            }
        }
        return localPath;
    }

    @Override
    public void loadedCallback(Object result) {
        // A null result leaves the profile unchanged; otherwise only the third profile argument is
        // set, and the first two are null.
        if(result != null) {
            MXSDKConfig.MXProfileInfo profile = new MXSDKConfig.MXProfileInfo(null, null, (String) result);
            MOAApp.getMOAContext().getAccountMgr().updateUserProfile(profile);
        }
    }
}
