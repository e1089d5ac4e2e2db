/*
 * Prepares a shared task pool record during its save operation, inside and around the transaction.
 * On a new record it takes a distributed lock per source bill, resolves or creates the task and
 * task-history entities through the remote "ssc"/"hstc" service, and links them as the main
 * queries. It then generates four numbered query codes and builds the process and finish query
 * views. Editing an existing record only regenerates the query views. After the transaction, a
 * pool whose ISV matches the current one is synced to the person task pool, and button permissions
 * are generated in every case.
 */
package kd.hdtc.hrbm.opplugin.web.sharedtaskpool;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.SharedTaskPoolDomainService;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.msgEnum.SharedTaskPoolEnum;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.util.LogUtils;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;
import kd.hr.hbp.common.util.HRStringUtils;

public class ShareTaskPoolSaveOp extends HDTCDataBaseOp {

    private static final Log LOG = LogFactory.getLog(ShareTaskPoolSaveOp.class);

    private static final String HSTC_TAG = "hstc_";
    private static final String SORT_CODE = "_s**";
    private static final String PLACEHOLDER = "**";
    /**
     * Each key is the record field that receives the code, and each value is the suffix that code
     * ends with; handleCode also uses the suffix to pick which existing codes share its sequence.
     */
    private static final Map<String, String> SUFFIX_MAP = ImmutableMap.of("processqueryconf", "_q"
            , "finishqueryconf", "_qh", "processquerylist", "_ql", "finishquerylist", "_qhl");

    SharedTaskPoolDomainService sharedTaskPoolDomainService = ServiceFactory.getService(SharedTaskPoolDomainService.class);

    IDynamicQueryApplicationService dynamicQueryApplicationService = kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IDynamicQueryApplicationService.class);

    IBaseEntityService bosObjectTypeEntityService = CommonEntityServiceFactory.getEntityService("bos_objecttype");

    private DLock dLock;


    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {

        DynamicObject[] dataEntities = e.getDataEntities();
        if (ObjectUtils.isEmpty(dataEntities)) {
            return;
        }

        DynamicObject dataEntity = dataEntities[0];

        DynamicObject sourceBill = dataEntity.getDynamicObject("sourcebill");
        if (sourceBill == null) {
            throw new HRBMBizException(SharedTaskPoolEnum.SOURCE_BILL_NOT_EMPTY.get());
        }
        // A non-zero id means the record already exists, so metadata and codes are kept and only
        // the query views are rebuilt.
        long pkId = dataEntity.getLong("id");
        if (pkId != 0) {
            /*
             * 编辑保存：
             * 不变更元数据，只重新生成查询视图和查询列表；
             */
            // 2.1 编辑保存，重新生成查询条件和查询列表
            createQueryConAndList(dataEntity);
            return;
        }

        /*
         * 新增保存：
         * 1、生成元数据
         * 2、生成查询视图相应字段
         */
        String sourceBillNumber = sourceBill.getString("id");
        String sourceBillName = sourceBill.getLocaleString("name").getLocaleValue();
        // The lock is keyed by the source bill, so two new pools for the same bill cannot allocate
        // metadata or sequence numbers at once. A failed tryLock throws before the try; otherwise
        // the lock is held until the record and its codes are stored, and released in
        // afterExecuteOperationTransaction.
        dLock = DLock.create("hrbm" + sourceBillNumber);
        if (!dLock.tryLock()) {
            throw new HRBMBizException(String.format(Locale.ROOT, SharedTaskPoolEnum.CONCURRENT_TIP.get(), sourceBillName));
        }
        try {
            // 1、实体元数据，不存在时新建
            this.dealSharePoolMetadata(dataEntity,sourceBillNumber);
            // 2、新增保存，初始化查询视图和查询列表编码
            queryNumberInit(dataEntity, sourceBill);

            // 2.2 新增保存，生成查询条件和查询列表
            createQueryConAndList(dataEntity);
        } catch (Exception ex) {
            // Any failure in the three steps releases the lock early and is rethrown as an
            // HRBMBizException that carries only the original message.
            dLock.unlock();
            throw new HRBMBizException(ex.getMessage());
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // The new pool's codes are stored now, so its source bill's lock is released.
        if (dLock != null) {
            dLock.unlock();
        }

        DynamicObject[] logicEntitys = e.getDataEntities();
        if (ObjectUtils.isEmpty(logicEntitys)) {
            return;
        }

        // The flag is true when the record's ISV differs from the current ISV. Only pools of the
        // current ISV are synced, and a false sync result aborts with a "saved but sync failed"
        // message.
        Boolean isExtend = getIsExtendByEntity(logicEntitys[0]);
        //自定义共享任务池需要同步数据到人员任务池
        if (!isExtend) {
            Boolean success = sharedTaskPoolDomainService.syncCustomTaskPool(logicEntitys[0]);

            if (!success) {
                throw new HRBMBizException(SharedTaskPoolEnum.SAVE_SUCCESS_AND_SYNC_FAIL.get());
            }
        }

        //创建按钮权限
        sharedTaskPoolDomainService.generatepermRel(logicEntitys[0]);
    }

    private Boolean getIsExtendByEntity(DynamicObject dynamicObject) {

        String userIsv = ISVServiceHelper.getISVInfo().getId();
        String entityIsv = dynamicObject.getString("isv");

        return !userIsv.equals(entityIsv);
    }

    /**
     * 共享池编码初始化
     *
     * @param dataEntity 主表数据
     */
    private void queryNumberInit(DynamicObject dataEntity, DynamicObject sourceBill) {
        // 查询所有已有的共享任务池编码，用于计算顺序号
        List<String> numberList = sharedTaskPoolDomainService.getAllShareTaskNumbers();
        // 生成处理中查询视图编码 : 模板为hstc_{单据标识}_s顺序号_q
        dataEntity.set("processqueryconf", handleCode(sourceBill, "processqueryconf", numberList));
        // 生成处理中查询列表编码 : 模板为hstc_{单据标识}_s顺序号_ql
        dataEntity.set("processquerylist", handleCode(sourceBill, "processquerylist", numberList));
        // 生成已处理查询视图编码 : 模板为hstc_{单据标识}_s顺序号_qh
        dataEntity.set("finishqueryconf", handleCode(sourceBill, "finishqueryconf", numberList));
        // 生成已处理查询列表编码 : 模板为hstc_{单据标识}_s顺序号_qhl
        dataEntity.set("finishquerylist", handleCode(sourceBill, "finishquerylist", numberList));
    }

    private void createQueryConAndList(DynamicObject taskPool) {
        // The finish query is generated only after the process query succeeds. A failure of either
        // one throws the same message.
        QueryGenResult queryGenResult = LogUtils.printTimeCostLog("generation process query config/list ", () -> dynamicQueryApplicationService.generatePlatformQuery(sharedTaskPoolDomainService.buildGenParamForProcess(taskPool)));
        if (queryGenResult.isSuccess()) {
            queryGenResult = LogUtils.printTimeCostLog("generation finish query config/list ", () -> dynamicQueryApplicationService.generatePlatformQuery(sharedTaskPoolDomainService.buildGenParamForFinish(taskPool)));
            if (!queryGenResult.isSuccess()) {
                throw new HRBMBizException(SharedTaskPoolEnum.CREATE_QUERY_CONF_FAIL_TIP.get());
            }
        } else {
            throw new HRBMBizException(SharedTaskPoolEnum.CREATE_QUERY_CONF_FAIL_TIP.get());
        }
    }

    /**
     * Builds "[isv_]hstc_{bill tail}_sNN{suffix}". The isv prefix is left out for "kingdee". For
     * example, bill number "hrcs_leave" with key "processqueryconf" gives the template
     * "hstc_leave_s**_q".
     */
    private String handleCode(DynamicObject sourceBill, String fieldKey, List<String> numberList) {
        String isv = ISVServiceHelper.getISVInfo().getId();
        String sourceBillNumber = sourceBill.getString("number");

        // Keeps only the part after the last underscore, e.g. "hrcs_leave" becomes "leave"; a
        // number without an underscore is kept whole.
        String sourceBillNumberNoAppTag = sourceBillNumber.substring(sourceBillNumber.lastIndexOf("_") + 1);

        StringBuilder sb;
        boolean isKingdee = true;
        if (HRStringUtils.equals(isv, "kingdee")) {
            sb = new StringBuilder(HSTC_TAG);
        } else {
            sb = new StringBuilder(isv).append("_").append(HSTC_TAG);
            isKingdee = false;
        }
        sb.append(SORT_CODE).append(SUFFIX_MAP.get(fieldKey));

        //限制编码长度，超长时截取单据标识
        int substrLeng = 25 - sb.length();
        if (sourceBillNumberNoAppTag.length() > substrLeng) {
            sourceBillNumberNoAppTag = sourceBillNumberNoAppTag.substring(0, substrLeng);
        }
        if (isKingdee) {
            // The tail is inserted just after "hstc_" (or after "isv_hstc_"), which lands it
            // before "_s**".
            sb.insert(HSTC_TAG.length(), sourceBillNumberNoAppTag);
        } else {
            sb.insert((isv + "_").length() + HSTC_TAG.length(), sourceBillNumberNoAppTag);
        }

        int maxSort = 0;
        for (String code : numberList) {
            // The prefix runs through the underscore before "s", e.g. "hstc_leave_". An existing
            // code counts only if it starts with this prefix and ends with the same suffix.
            String prefix = sb.substring(0, sb.indexOf(SORT_CODE) + 1);
            if (!code.startsWith(prefix) || !code.endsWith(SUFFIX_MAP.get(fieldKey))) {
                continue;
            }
            int sortIndexBegin = prefix.length() + 1;
            // The read skips the "s" and takes two digits: "hstc_leave_s03_q" yields 3. Only
            // two-digit sequences are read, so the count is meant to stay within 99.
            String sortNumber = code.substring(sortIndexBegin, sortIndexBegin + 2);
            int tempMaxSort = HRStringUtils.isEmpty(sortNumber) ? 0 : Integer.parseInt(sortNumber);
            if (tempMaxSort > maxSort) {
                maxSort = tempMaxSort;
            }
        }
        // The next number is the highest found plus one, zero-padded: highest 3 gives "04". When
        // nothing matches, numbering starts at "01".
        if (maxSort > 0) {
            return sb.toString().replace(PLACEHOLDER, String.format("%02d", maxSort + 1));
        } else {
            return sb.toString().replace(PLACEHOLDER, "01");
        }
    }

    private void dealSharePoolMetadata(DynamicObject dataEntity,String sourceBill) {
        String serviceClassName = "IHSTCBizTaskEntityService";
        String method = "queryBizTaskEntity";
        Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ssc", "hstc", serviceClassName, method, new Object[]{sourceBill});
        // The call is rejected unless "success" is the string "true" and "errCode" is not "500".
        if (!"true".equals(resultMap.get("success")) || "500".equals(resultMap.get("errCode"))) {
            throw new HRBMBizException(SharedTaskPoolEnum.BIZTASKENTITY_NOT_ALLOW_CREATE.get());
        }

        String taskEntity;
        String taskHistoryEntity;
        Map<String, Object> dataMap = (Map<String, Object>) resultMap.get("data");
        // When "isCreate" is absent or false, the service's existing entity numbers are reused and
        // nothing is created.
        if (!dataMap.containsKey("isCreate") || !((Boolean) dataMap.get("isCreate"))) {
            taskEntity = (String) dataMap.get("taskentity");
            taskHistoryEntity = (String) dataMap.get("taskhistoryentity");
        } else {
            //需要创建元数据：以单据标识的应用前缀生成任务实体和任务历史实体
            taskEntity = sourceBill.substring(0, sourceBill.indexOf("_")) + "_ssctask_d";
            taskHistoryEntity = sourceBill.substring(0, sourceBill.indexOf("_")) + "_ssctaskhis_d";
            this.createSharePoolMetadata(taskEntity,taskHistoryEntity);
        }

        this.dealMainQueryField(dataEntity,taskEntity,taskHistoryEntity);
    }

    /**
     * 创建共享任务池(历史)实体元结构
     *
     * @param taskEntity        共享任务池实体
     * @param taskHistoryEntity 共享任务池历史实体
     */
    private void createSharePoolMetadata(String taskEntity,String taskHistoryEntity) {

        String serviceClassName = "IHSTCBizTaskEntityService";
        String method = "saveBizTaskEntity";
        Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ssc", "hstc", serviceClassName, method, new Object[]{taskEntity, taskHistoryEntity});
        if (!"true".equals(resultMap.get("success"))) {
            throw new HRBMBizException(SharedTaskPoolEnum.CREATE_BIZTASKENTITY_FAIL.get());
        }

        Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
        LOG.info("ShareTaskPoolSaveOp ----------- 任务元数据 " + taskEntity + " / " + taskHistoryEntity + " 生成成功,返回的successId为:{}",
                data.get("successId"));
    }

    private void dealMainQueryField(DynamicObject dataEntity,String taskEntity, String taskHistoryEntity){
        List<String> list = ImmutableList.of(taskEntity,taskHistoryEntity);
        // Both entities are looked up in bos_objecttype by number in one query. The matches are
        // assigned to "mainquery" (task) and "mainqueryh" (history), and a field with no match is
        // left unchanged.
        DynamicObject[] queryListArr  = bosObjectTypeEntityService.query("id,number", new QFilter("number", "in",list).toArray());
        Arrays.stream(queryListArr).forEach(query -> {
            String number = query.getString("number");
            if (HRStringUtils.equals(taskEntity,number)){
                dataEntity.set("mainquery",query);
            }
            if (HRStringUtils.equals(taskHistoryEntity,number)){
                dataEntity.set("mainqueryh",query);
            }
        });

    }

}
