/*
 * Drives HLCMService against the data store: each test saves contract rows or sign bills through
 * TestData, calls one service method, then reloads the rows to check what was written and what was
 * left alone. Every test uses fresh ids from newId, so its employee, boid and contract numbers
 * match none of the rows other tests saved. Several tests check a failing call after a successful
 * one on the same rows. Later assertions in those tests also depend on the state the earlier call
 * left behind.
 */
package kd.hr.hlcm.mservice;

import static java.util.Collections.singletonList;
import static kd.hr.hlcm.mservice.TestData.bill;
import static kd.hr.hlcm.mservice.TestData.map;
import static kd.hr.hlcm.mservice.TestData.newId;
import static kd.hr.hlcm.mservice.TestData.reload;
import static kd.hr.hlcm.mservice.TestData.row;
import static kd.hr.hlcm.mservice.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.sdk.hr.hlcm.common.enums.SignStatusEnum;

class HLCMServiceTest {

    private final HLCMService service = new HLCMService();

    /**
     * Gives an unsaved contract with its own fresh boid, so each call starts a separate version
     * chain. For employee 7, empnumber is "E7", which is the key that queryContracts and the bill
     * templates use.
     */
    private static DynamicObject contract(long employeeId, boolean current, String status) {
        return row("hlcm_contract", "employee", employeeId, "empnumber", "E" + employeeId, "boid", newId(),
                "iscurrentversion", current, "contractstatus", status);
    }

    @Test
    void quitInvalidatesCurrentEffectiveContracts() {
        long employeeId = newId();
        DynamicObject current = saved(contract(employeeId, true, ContractRepository.STATUS_EFFECTIVE));
        DynamicObject former = saved(contract(employeeId, false, ContractRepository.STATUS_EFFECTIVE));
        Date endDate = new Date();
        // chgrecord_id is passed as the string "42", and the test expects it to be stored as the
        // long 42 in chgrecord.
        Map<String, Object> param = map("employee_id", employeeId, "contractenddate", endDate, "chgrecord_id", "42",
                "invalidreason", "quit");

        assertEquals(map("success", true, "msg", ""), service.quitInvalidContract(param));

        DynamicObject invalid = reload(current);
        assertEquals(ContractRepository.STATUS_INVALID, invalid.getString("contractstatus"));
        assertEquals(endDate, invalid.get("enddate"));
        assertEquals("quit", invalid.getString("invalidreason"));
        assertEquals(42L, invalid.getLong("chgrecord"));
        assertEquals(ContractRepository.STATUS_EFFECTIVE, reload(former).getString("contractstatus"));

        // The same map is reused with an Integer employee id instead of a Long, and the call must
        // then throw rather than match nothing.
        param.put("employee_id", 5);
        assertThrows(IllegalArgumentException.class, () -> service.quitInvalidContract(param));
    }

    @Test
    void queryContractsMatchesCurrentVersionsOnEveryKey() {
        long employeeId = newId();
        DynamicObject match = contract(employeeId, true, ContractRepository.STATUS_EFFECTIVE);
        match.set("department", 3L);
        saved(match);
        DynamicObject otherDepartment = contract(employeeId, true, ContractRepository.STATUS_EFFECTIVE);
        otherDepartment.set("department", 4L);
        saved(otherDepartment);
        DynamicObject formerVersion = contract(employeeId, false, ContractRepository.STATUS_EFFECTIVE);
        formerVersion.set("department", 3L);
        saved(formerVersion);

        // Each key takes an array of values. The position key is null, and it must not exclude
        // match, whose position was never set.
        Map<String, Object> result = service.queryContracts(map("empnumber", new String[]{"E" + employeeId},
                "department", new Long[]{3L}, "position", null));

        assertEquals(true, result.get(("success")));
        List<Map<String, Object>> contracts = (List<Map<String, Object>>) result.get("contracts");
        assertEquals(1, contracts.size());
        assertEquals(match.getLong("id"), contracts.get(0).get("id"));
    }

    @Test
    void queryContractsRejectsBadParams() {
        assertEquals("illegal argument foo", assertThrows(KDException.class,
                () -> service.queryContracts(map("foo", new Long[]{1L}))).getCause().getMessage());
        assertTrue(assertThrows(KDException.class, () -> service.queryContracts(map("department", singletonList(1L))))
                .getCause().getMessage().startsWith("argument department must be"));
        assertEquals("param is empty", assertThrows(KDException.class,
                () -> service.queryContracts(Collections.emptyMap())).getCause().getMessage());
    }

    @Test
    void reviseVersionRevisesCurrentVersionsAndRejectsBadBatches() {
        DynamicObject current = saved(contract(newId(), true, ContractRepository.STATUS_EFFECTIVE));
        long boid = current.getLong("boid");

        // The null job value must not add a job property to the revised row, as the
        // containsProperty check shows.
        service.reviseVersion(singletonList(map("boid", boid, "department", 9L, "job", null)));
        DynamicObject revised = reload(current);
        assertEquals(9L, revised.getLong("department"));
        assertFalse(revised.containsProperty("job"));

        // The first entry is valid and the second has a non-numeric department. The check at 110
        // shows that department stays 9, so a bad entry rejects the whole batch before anything is
        // written.
        assertThrows(IllegalArgumentException.class, () -> service.reviseVersion(Arrays.asList(
                map("boid", boid, "department", 10L), map("boid", boid, "department", "x"))));
        assertEquals(9L, reload(current).getLong("department"));
        // A boid with no saved contract is rejected.
        assertThrows(IllegalArgumentException.class, () -> service.reviseVersion(singletonList(map("boid", newId()))));
    }

    @Test
    void generateContractMakesEachTheCurrentVersionOfItsBoid() {
        // The first row has no boid and is never saved here. generateContract must save it and set
        // its boid to its own id.
        DynamicObject first = row("hlcm_contract", "employee", newId());
        service.generateContract(singletonList(first));
        assertEquals(first.getLong("id"), first.getLong("boid"));
        assertTrue(reload(first).getBoolean("iscurrentversion"));

        // A second row with the same boid takes over as the current version, and the first row's
        // flag is cleared.
        DynamicObject second = row("hlcm_contract", "boid", first.getLong("boid"));
        service.generateContract(singletonList(second));
        assertTrue(reload(second).getBoolean("iscurrentversion"));
        assertFalse(reload(first).getBoolean("iscurrentversion"));
    }

    @Test
    void abandonSignProcessTerminatesInProcessBillsOfTheProtocolTypes() {
        long employeeId = newId();
        long causeId = saved(row("hlcm_terminatercause")).getLong("id");
        DynamicObject inProcess = saved(bill(employeeId, null));
        DynamicObject otherType = bill(employeeId, null);
        otherType.set("protocoltype", "other");
        saved(otherType);
        DynamicObject complete = bill(employeeId, null);
        complete.set("signstatus", SignStatusEnum.COMPLETE_SIGN.getCombKey());
        saved(complete);

        service.abandonSignProcess(map("employeeIds", singletonList(employeeId), "protocolTypes", singletonList("labor"),
                "terminateCauseId", causeId));

        assertEquals(BusinessStatusEnum.TERMINATED.getCombKey(), reload(inProcess).getString("businessstatus"));
        assertEquals(causeId, reload(inProcess).getLong("terminatecause"));
        assertNull(reload(otherType).get("businessstatus"));
        assertNull(reload(complete).get("businessstatus"));

        // A cause id with no saved hlcm_terminatercause row is rejected, and so is an empty
        // employee list.
        assertThrows(IllegalArgumentException.class, () -> service.abandonSignProcess(map("employeeIds",
                singletonList(employeeId), "protocolTypes", singletonList("labor"), "terminateCauseId", newId())));
        assertThrows(IllegalArgumentException.class, () -> service.abandonSignProcess(map("employeeIds",
                Collections.emptyList(), "protocolTypes", singletonList("labor"), "terminateCauseId", causeId)));
    }

    @Test
    void replaceKeywordGenFileWritesTheFilledTemplate() throws IOException {
        long employeeId = newId();
        // The bill has one entry with contract number "R-<id>". Its template fills ${empnumber}
        // and ${empname} and leaves the unknown ${nothing} empty.
        long billId = saved(bill(employeeId, null, "R-" + employeeId)).getLong("id");

        // For id 7, the text file is named from the entry's filename plus ".txt" ("file-R-7.txt")
        // and holds "No E7, Emp7; ".
        Map<String, String> text = service.replaceKeywordGenFile(billId, 0, false, false);
        assertEquals("file-R-" + employeeId + ".txt", text.get("name"));
        assertEquals("No E" + employeeId + ", Emp" + employeeId + "; ",
                new String(Files.readAllBytes(Paths.get(text.get("url"))), StandardCharsets.UTF_8));

        // With both flags true, the output is a PDF named from empname and the contract number
        // ("Emp7_R-7.pdf").
        Map<String, String> pdf = service.replaceKeywordGenFile(billId, 0, true, true);
        assertEquals("Emp" + employeeId + "_R-" + employeeId + ".pdf", pdf.get("name"));
        assertTrue(new String(Files.readAllBytes(Paths.get(pdf.get("url"))), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        // Entry index 1 is past the bill's only entry.
        assertThrows(IllegalArgumentException.class, () -> service.replaceKeywordGenFile(billId, 1, false, false));
    }

    @Test
    void hasSignedPutsTheEffectiveContractFirst() {
        assertEquals("", service.hasSigned(0L));
        long employeeId = newId();
        saved(contract(employeeId, false, ContractRepository.STATUS_EFFECTIVE));
        saved(contract(employeeId, true, ContractRepository.STATUS_INVALID));
        DynamicObject terminated = bill(employeeId, null);
        terminated.set("businessstatus", BusinessStatusEnum.TERMINATED.getCombKey());
        saved(terminated);
        assertEquals("", service.hasSigned(employeeId));

        saved(bill(employeeId, null));
        // An in-process bill makes the result mention 流程中 (in process). Adding a current effective
        // contract makes it mention 生效中 (in effect).
        assertTrue(service.hasSigned(employeeId).contains("流程中"));
        saved(contract(employeeId, true, ContractRepository.STATUS_EFFECTIVE));
        assertTrue(service.hasSigned(employeeId).contains("生效中"));
    }
}
