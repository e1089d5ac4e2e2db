/*
 * Stand-in for the remote task-entity service of application ssc/hstc. The task entity of a bill
 * is <app prefix>_ssctask_d and its history <app prefix>_ssctaskhis_d, the prefix being the bill
 * number up to its first "_".
 */
package kd.ssc.hstc.mservice;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.host.Metadata;

public class HSTCBizTaskEntityServiceImpl {

    public Map<String, Object> queryBizTaskEntity(String billNumber) {
        Map<String, Object> result = new HashMap<>();
        if (Metadata.get(billNumber) == null) {
            result.put("success", "false");
            result.put("errCode", "500");
            return result;
        }
        String prefix = billNumber.substring(0, billNumber.indexOf('_') + 1);
        String taskEntity = prefix + "ssctask_d";
        String taskHistoryEntity = prefix + "ssctaskhis_d";
        Map<String, Object> data = new HashMap<>();
        boolean exists = Metadata.get(taskEntity) != null && Metadata.get(taskHistoryEntity) != null;
        data.put("isCreate", !exists);
        if (exists) {
            data.put("taskentity", taskEntity);
            data.put("taskhistoryentity", taskHistoryEntity);
        }
        result.put("success", "true");
        result.put("data", data);
        return result;
    }

    public Map<String, Object> saveBizTaskEntity(String taskEntity, String taskHistoryEntity) {
        for (String number : new String[]{taskEntity, taskHistoryEntity}) {
            Metadata.register(number, JSON.parseObject("{fields:{billno:'text'}}").fluentPut("name", number));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("successId", taskEntity + "," + taskHistoryEntity);
        Map<String, Object> result = new HashMap<>();
        result.put("success", "true");
        result.put("data", data);
        return result;
    }
}
