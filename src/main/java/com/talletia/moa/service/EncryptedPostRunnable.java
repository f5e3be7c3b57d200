/*
 * Posts a parameter map to a URI in encrypted form and gives the decrypted reply to a Handler. The
 * map is turned into JSON with the service's Gson, AES-encrypted and posted, and a non-null reply
 * is decrypted.
 */
package com.talletia.moa.service;

import android.os.Handler;
import android.os.Message;

import com.talletia.moa.encrypt.AESEncrypt;

import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 使用加密方式与访问服务器
 */
class EncryptedPostRunnable implements Runnable {
    final MOAServiceImpl service;
    final Map paramKV;
    final String uri;
    final Handler handler;
    final int reqId;

    EncryptedPostRunnable(MOAServiceImpl service, Map paramKV, String uri, Handler handler, int reqId) {
        this.service = service;
        this.paramKV = paramKV;
        this.uri = uri;
        this.handler = handler;
        this.reqId = reqId;
    }

    @Override
    public void run() {
        String response = null;
        try {
            String requestData = AESEncrypt.enCrypt(service.gson.toJson(paramKV));
            StringEntity postEntity = new StringEntity(requestData, "utf-8");
            response = service.post(uri, postEntity);
            if(response != null) {
                response = AESEncrypt.deCrypt(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        } finally {
            // The finally block sends exactly one message per run, tagged with reqId as what. obj
            // is the decrypted text, or null if the post returned nothing or any step threw.
            Message msg = handler.obtainMessage();
            msg.obj = response;
            msg.what = reqId;
            msg.sendToTarget();
        }
    }
}
