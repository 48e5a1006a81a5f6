/*
 * Plays the host platform: saves a small data set into the stand-in store, calls the services the
 * way the platform does and prints what each returns.
 */
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.entity.EmbedPageTCCParam;
import kd.hr.hlcm.common.enums.SignModeEnum;
import kd.hr.hlcm.mservice.HLCMBaseDataUpgradeService;
import kd.hr.hlcm.mservice.HLCMBillContractInfoService;
import kd.hr.hlcm.mservice.HLCMEContractNotifyService;
import kd.hr.hlcm.mservice.HLCMService;

public class HostExample {

    private static final String BILL = "hlcm_contractapplybase";

    public static void main(String[] args) throws Exception {
        // 预置数据升级：使用范围设为HR根组织
        save(row("bos_org", "id", 1L));
        long[][] presetIds = {{1010L, 1020L}, {1010L, 1020L, 1030L, 1040L, 1050L, 1060L, 1070L, 1080L, 1090L, 1100L},
                {1406559486235128832L, 1406559629453833216L, 1406559744344208384L}};
        String[] presetEntities = {"hlcm_terminatercause", "hlcm_contractreason", "hbss_contracttypes"};
        for (int i = 0; i < presetEntities.length; i++) {
            for (long id : presetIds[i]) {
                save(row(presetEntities[i], "id", id));
            }
        }
        System.out.println("upgrade success: " + new HLCMBaseDataUpgradeService()
                .afterExecuteSqlWithResult("1.0", "2026-12-16", "hr", "init.sql").isSuccess());

        // 嵌入页面保存合同信息：Try + confirm
        save(row("bos_user", "number", "E001"));
        DynamicObject bill = bill(null, "HT-001");
        EmbedPageTCCParam param = new EmbedPageTCCParam();
        param.setFormId(BILL);
        param.setDynamicObject(bill);
        param.setTransactionId("tx-1");
        HLCMBillContractInfoService contractInfo = new HLCMBillContractInfoService();
        contractInfo.Try(param);
        contractInfo.confirm(param, null);
        long billId = bill.getLong("id");
        System.out.println("saved sign bill " + billId + ", employee " + status(billId, "empnumber"));

        // 电子合同回调
        HLCMEContractNotifyService notifyService = new HLCMEContractNotifyService();
        notifyService.signNotify("HT-001");
        System.out.println("after signNotify: " + status(billId, "signstatus"));
        notifyService.companySignNotify("HT-001");
        System.out.println("after companySignNotify: " + status(billId, "signstatus"));
        long mulTaskBillId = save(bill(SignModeEnum.BATCH_MULTASK.getValue(), "HT-002", "HT-003")).getLong("id");
        notifyService.signNotify("HT-002");
        notifyService.signNotify("HT-003");
        System.out.println("multi-task bill after both signNotify: " + status(mulTaskBillId, "signstatus"));
        notifyService.companySignFailNotify(Collections.singletonMap("contractNo", "HT-002"));
        System.out.println("after companySignFailNotify: " + status(mulTaskBillId, "signstatus"));

        // 合同管理微服务
        HLCMService service = new HLCMService();
        System.out.println("hasSigned with a bill in process: " + service.hasSigned(100L));
        Map<String, Object> abandon = new HashMap<>();
        abandon.put("employeeIds", Collections.singletonList(100L));
        abandon.put("protocolTypes", Collections.singletonList("labor"));
        abandon.put("terminateCauseId", 1010L);
        service.abandonSignProcess(abandon);
        System.out.println("multi-task bill after abandonSignProcess: " + status(mulTaskBillId, "businessstatus"));
        System.out.println("replaceKeywordGenFile: " + service.replaceKeywordGenFile(billId, 0, true, false));

        DynamicObject contract = row("hlcm_contract", "employee", 100L, "empnumber", "E001", "contractstatus", "effective");
        System.out.println("generateContract: " + service.generateContract(Collections.singletonList(contract)));
        Map<String, Object> revise = new HashMap<>();
        revise.put("boid", contract.getLong("boid"));
        revise.put("department", 7L);
        System.out.println("reviseVersion: " + service.reviseVersion(Collections.singletonList(revise)));
        System.out.println("queryContracts: " + service.queryContracts(Collections.singletonMap("empnumber", new String[]{"E001"})));
        System.out.println("hasSigned with an effective contract: " + service.hasSigned(100L));
        Map<String, Object> quit = new HashMap<>();
        quit.put("employee_id", 100L);
        quit.put("contractenddate", new Date());
        quit.put("chgrecord_id", "9");
        quit.put("invalidreason", "quit");
        System.out.println("quitInvalidContract: " + service.quitInvalidContract(quit));
    }

    private static DynamicObject bill(String signMode, String... contractNos) {
        DynamicObject bill = row(BILL, "employee", 100L, "empnumber", "E001", "empname", "Zhang San", "signmode", signMode,
                "protocoltype", "labor", "issignother", true, "entryentity", new DynamicObjectCollection());
        for (String contractNo : contractNos) {
            bill.getDynamicObjectCollection("entryentity").add(row(BILL + "_entry", "contractno", contractNo,
                    "filename", "contract-" + contractNo, "template", "Contract ${empnumber} of ${empname}"));
        }
        return bill;
    }

    private static DynamicObject row(String entityName, Object... namesAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    private static DynamicObject save(DynamicObject row) {
        BusinessDataServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    private static String status(long billId, String property) {
        return BusinessDataServiceHelper.loadSingle(billId, BILL).getString(property);
    }
}
