/*
 * Fills in one employee's department, address and email on the more-detail activity from the reply
 * posted by the load thread. After closing the progress dialog it acts on the code. what -1 is a
 * reply to parse with readContactsInfo, and the three views are filled from the first employee.
 * what 3 is an empty reply, shown as a long toast. Other codes only close the dialog.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.model.contacts.Xml_employee;
import com.talletia.moa.model.contacts.Xml_resource_list;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ToolPackages;

import java.util.List;

class CompanyMoreDetailHandler extends Handler {
    final CompanyMoreDetailActivity activity;
    CompanyMoreDetailHandler(CompanyMoreDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.progressDialog.dismiss();
        switch (msg.what) {
        case -1: // 获取成功
            if (msg.obj == null || BaseUtil.isBlankStr(msg.obj.toString())) {
                break;
            }
            try {
                // A parse error, or a null employee list inside the result, falls into the catch
                // and leaves the views as they were.
                Xml_resource_list res_list = ToolPackages.readContactsInfo(msg.obj
                        .toString());
                if (res_list != null) {
                    List<Xml_employee> employees = res_list.getEmployee_list()
                            .getEmployee_list();
                    if (employees != null && employees.size() != 0) {
                        // Only the first employee is shown. Null fields are shown as an empty
                        // string.
                        Xml_employee employee = employees.get(0);
                        activity.departView.setText(employee.getDepart() == null ? "" : employee
                                .getDepart());
                        activity.addView.setText(employee.getAddress() == null ? "" : employee
                                .getAddress());
                        activity.mailView.setText(employee.getEmail() == null ? "" : employee
                                .getEmail());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 3: // 接口的空数据
            Toast.makeText(activity.mContext, R.string.dialog_detail_is_null,
                    Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
    }
}
