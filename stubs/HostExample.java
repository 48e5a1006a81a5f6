/*
 * Plays the host platform: saves a small data set into the stand-in store, calls the services the
 * way the platform does and prints what each returns.
 */
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.entity.EmbedPageTCCParam;
import kd.hr.hlcm.common.enums.SignModeEnum;
import kd.hr.hlcm.mservice.HLCMBaseDataUpgradeService;
import kd.hr.hlcm.mservice.HLCMBillContractInfoService;
import kd.hr.hlcm.mservice.HLCMEContractNotifyService;
import kd.hr.hlcm.mservice.HLCMService;

public class HostExample {

    public static void main(String[] args) throws Exception {
        // 预置数据升级：使用范围设为HR根组织
        save("bos_org", 1L);
        for (long id : new long[]{1010L, 1020L}) {
            save("hlcm_terminatercause", id);
        }
        for (long id = 1010L; id <= 1100L; id += 10) {
            save("hlcm_contractreason", id);
        }
        for (long id : new long[]{1406559486235128832L, 1406559629453833216L, 1406559744344208384L}) {
            save("hbss_contracttypes", id);
        }
        System.out.println("upgrade success: " + new HLCMBaseDataUpgradeService()
                .afterExecuteSqlWithResult("1.0", "2026-12-16", "hr", "init.sql").isSuccess()
                + ", useorg of hlcm_terminatercause 1010: " + load(1010L, "hlcm_terminatercause").getLong("useorg"));

        // 嵌入页面保存合同信息：Try + confirm
        BusinessDataServiceHelper.save(new DynamicObject[]{user("E001")});
        DynamicObject bill = bill("E001", "Zhang San", null, "HT-001");
        EmbedPageTCCParam param = new EmbedPageTCCParam();
        param.setFormId("hlcm_contractapplybase");
        param.setDynamicObject(bill);
        param.setTransactionId("tx-1");
        HLCMBillContractInfoService contractInfo = new HLCMBillContractInfoService();
        contractInfo.Try(param);
        contractInfo.confirm(param, null);
        long billId = bill.getLong("id");
        System.out.println("saved sign bill " + billId + ", contract no: "
                + load(billId, "hlcm_contractapplybase").getDynamicObjectCollection("entryentity").get(0).getString("contractno"));

        // 电子合同回调
        HLCMEContractNotifyService notifyService = new HLCMEContractNotifyService();
        notifyService.signNotify("HT-001");
        System.out.println("after signNotify: " + load(billId, "hlcm_contractapplybase").getString("signstatus"));
        notifyService.companySignNotify("HT-001");
        System.out.println("after companySignNotify: " + load(billId, "hlcm_contractapplybase").getString("signstatus"));
        DynamicObject mulTaskBill = bill("E001", "Zhang San", SignModeEnum.BATCH_MULTASK.getValue(), "HT-002", "HT-003");
        BusinessDataServiceHelper.save(new DynamicObject[]{mulTaskBill});
        notifyService.signNotify("HT-002");
        notifyService.signNotify("HT-003");
        System.out.println("multi-task bill after both signNotify: " + load(mulTaskBill.getLong("id"), "hlcm_contractapplybase").getString("signstatus"));
        notifyService.companySignFailNotify(Collections.singletonMap("contractNo", "HT-002"));
        System.out.println("after companySignFailNotify: " + load(mulTaskBill.getLong("id"), "hlcm_contractapplybase").getString("signstatus"));

        // 合同管理微服务
        HLCMService service = new HLCMService();
        System.out.println("hasSigned with a bill in process: " + service.hasSigned(100L));
        Map<String, Object> abandon = new HashMap<>();
        abandon.put("employeeIds", Collections.singletonList(100L));
        abandon.put("protocolTypes", Collections.singletonList("labor"));
        abandon.put("terminateCauseId", 1010L);
        service.abandonSignProcess(abandon);
        System.out.println("multi-task bill after abandonSignProcess: " + load(mulTaskBill.getLong("id"), "hlcm_contractapplybase").getString("businessstatus"));
        System.out.println("replaceKeywordGenFile: " + service.replaceKeywordGenFile(billId, 0, true, false));

        DynamicObject contract = BusinessDataServiceHelper.newDynamicObject("hlcm_contract");
        contract.set("employee", 100L);
        contract.set("empnumber", "E001");
        contract.set("contractstatus", "effective");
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
        System.out.println("quitInvalidContract: " + service.quitInvalidContract(quit)
                + ", status now " + load(contract.getLong("id"), "hlcm_contract").getString("contractstatus"));
    }

    private static DynamicObject bill(String empNumber, String empName, String signMode, String... contractNos) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("hlcm_contractapplybase");
        bill.set("employee", 100L);
        bill.set("empnumber", empNumber);
        bill.set("empname", empName);
        bill.set("signmode", signMode);
        bill.set("protocoltype", "labor");
        bill.set("issignother", Boolean.TRUE);
        Arrays.stream(contractNos).forEach(contractNo -> {
            DynamicObject entry = BusinessDataServiceHelper.newDynamicObject("hlcm_contractapplybase_entry");
            entry.set("contractno", contractNo);
            entry.set("filename", "contract-" + contractNo);
            entry.set("template", "Contract ${empnumber} of ${empname}");
            bill.getDynamicObjectCollection("entryentity").add(entry);
        });
        return bill;
    }

    private static DynamicObject user(String number) {
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("number", number);
        return user;
    }

    private static void save(String entityName, long id) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        row.set("id", id);
        BusinessDataServiceHelper.save(new DynamicObject[]{row});
    }

    private static DynamicObject load(long id, String entityName) {
        return BusinessDataServiceHelper.loadSingle(id, entityName);
    }
}
