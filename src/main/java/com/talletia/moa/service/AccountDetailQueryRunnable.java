/*
 * Fetches one page of call-detail records for a user from a SOAP web service and reports the
 * result to a Handler. run() builds an envelope whose svccont element holds the plain request
 * inside a CDATA block and posts it. It parses the reply XML, AES-decrypts the text of its svccont
 * element and parses that text as a second XML document. When rspcode matches, the JSON in
 * resultList becomes a list of AccoutnDetail sent as what 0. Failures send what 1. A reply with no
 * body sends what 0 with no obj.
 */
package com.talletia.moa.service;

import android.os.Handler;
import android.os.Message;

import com.talletia.moa.encrypt.AESEncrypt;
import com.talletia.moa.model.AccoutnDetail;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.DateUtils2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 查询通话详单
 */
class AccountDetailQueryRunnable implements Runnable {
    final MOAServiceImpl service;
    final String username;
    final String startTime;
    final String endTime;
    /**
     * Page number and rows per page, written into the request as page and rows.
     */
    final int index;
    final int num;
    final Handler handler;

    AccountDetailQueryRunnable(MOAServiceImpl service, String username,
                                            String starTime, String endTime, int index, int num, Handler handler) {
        this.service = service;
        this.username = username;
        this.startTime = starTime;
        this.endTime = endTime;
        this.index = index;
        this.num = num;
        this.handler = handler;
    }

    @Override
    public void run() {
        StringBuilder sb = new StringBuilder();

        sb.append("<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'" +
                " xmlns:ser='http://service.ws.bms.example/'>");

        sb.append("<soapenv:Header/><soapenv:Body><ser:doService><arg0>" +
                "<msgname>CommonWs.lsBilldetail</msgname>" +
                "<msgtype>?</msgtype>" +
                "<prdid>?</prdid>" +
                "<svccont>");

        // The inner req block sits inside a CDATA section, so the server receives it as one text
        // value of svccont and not as child elements.
        sb.append("<![CDATA[");

        sb.append("<req><info>" +
                "<sessionid>1</sessionid>" +
                "<username>" + username + "</username>" +
                "<starttime>" + startTime + "</starttime>" +
                "<endtime>" + endTime + "</endtime>" +
                "<page>" + index + "</page>" +
                "<rows>" + num + "</rows>" +
                "</info></req>");

        sb.append("]]>");

        sb.append("</svccont><timestamp>?</timestamp><transactionid>?</transactionid>" +
                "<version>?</version></arg0></ser:doService></soapenv:Body></soapenv:Envelope>");

        // Made before the try so every path fills and sends this one message; its what starts at
        // 0.
        Message msg = new Message();
        try {
            String url = BaseUtil.wsdlUrl;
            StringEntity se = new StringEntity(sb.toString(), "utf-8");

            HttpClient client = new DefaultHttpClient();
            HttpParams httpParams = new BasicHttpParams();
            // Connect and socket-read timeouts are both 60 000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
            ((DefaultHttpClient) client).setParams(httpParams);
            HttpPost request = null;
            HttpResponse response = null;
            String responseMsg = null;
            // A failed send sets what to 1 and leaves responseMsg null, so parsing is skipped and
            // the failure is what gets reported.
            try {
                request = new HttpPost(url);
                request.setEntity(se);
                response = client.execute(request);

                if (response != null) {
                    responseMsg = BaseUtil.readResponseString(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = 1;
            }

            // If no response came back and nothing threw, this block is skipped and msg goes out
            // with what 0 and no obj.
            if (responseMsg != null) {
                InputStream inputStream = null;

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                ByteArrayInputStream inputStreamTemp = new ByteArrayInputStream(
                        responseMsg.getBytes("UTF-8"));
                Document document = builder.parse(inputStreamTemp);
                // The outer reply carries the payload as encrypted text in the first svccont
                // element; after decryption it is parsed again with the same builder.
                String svccont = document.getElementsByTagName("svccont").item(0).getTextContent();
                if (svccont != null) {
                    svccont = AESEncrypt.deCrypt(svccont);
                }

                inputStream = new ByteArrayInputStream(svccont.getBytes("UTF-8"));
                document = builder.parse(inputStream);

                // Only this rspcode leads to reading rows; any other code sends what 1 with the
                // rspdescrip text as obj.
                if ("CommonWs.lsBilldetail:100".equals(document.getElementsByTagName("rspcode").item(0).getTextContent())) {
                    NodeList nodes = document.getElementsByTagName("resultList");

                    // The resultList text is a JSON object whose rows array holds one object per
                    // record.
                    String resultlist = nodes.item(0).getTextContent();

                    JSONObject jsonObject = new JSONObject(resultlist);
                    JSONArray array = jsonObject.optJSONArray("rows");
                    int count = array.length();
                    JSONObject object = null;
                    List<AccoutnDetail> list = new ArrayList<AccoutnDetail>();
                    // Each row maps to one AccoutnDetail in array order, so a rows array of 3
                    // objects gives a list of 3.
                    for(int i = 0; i < count; ++i) {
                        object = array.getJSONObject(i);
                        AccoutnDetail detail = new AccoutnDetail();
                        detail.setPurpose_number(object.getString("purpose_number"));
                        // Start and end times go through DateUtils2.formatTime, cost is copied
                        // from consumption, and dosage is read as a long and formatted as a
                        // duration string.
                        detail.setStart_time(DateUtils2.formatTime(object.getString("start_time")));
                        detail.setEnd_time(DateUtils2.formatTime(object.getString("end_time")));
                        detail.setCost(object.getString("consumption"));
                        detail.setCalltime(""+ DateUtils2.formatDuration(object.getLong("dosage")));
                        list.add(detail);
                    }
                    msg.what = 0;
                    msg.obj = list;
                } else {
                    msg.what = 1;
                    msg.obj = document.getElementsByTagName("rspdescrip").item(0).getTextContent();
                }
            }
        } catch (Exception e) {
            // Any XML, decrypt or JSON error, such as a missing element, ends here as what 1 with
            // obj unset.
            e.printStackTrace();
            msg.what =1;
        }
        // Sent from this worker thread; the Handler delivers it on its own looper.
        handler.sendMessage(msg);
    }
}
