/*
 * Updates hlcm_contractapplybase sign bills in response to signing events and renders contract
 * files from templates. Employee and company callbacks move signstatus through psigned or csigned
 * to completesign by two rules, applied either to the bill or, in multi-task mode, to one entry
 * row of a freshly reloaded bill. Failure callbacks set signfail, abandonment marks in-process
 * bills terminated, and company callbacks refuse terminated bills by returning a message instead
 * of saving.
 */
package kd.hr.hlcm.business.domian.service.signmgt;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.sdk.hr.hlcm.common.enums.SignStatusEnum;

/**
 * 合同签署管理实现：签署回调、终止签署流程和按模板生成合同文件
 */
public class SignManageService implements ISignManageService {

    /**
     * Handed out by ISignManageService.getInstance; the class holds no state beyond this instance
     * and the pattern.
     */
    static final SignManageService INSTANCE = new SignManageService();

    /**
     * Matches ${name}; group 1 is the text up to the first closing brace and is used as a property
     * name on the sign bill.
     */
    private static final Pattern KEYWORD = Pattern.compile("\\$\\{([^}]+)}");

    @Override
    public void abandonSignProcess(List<Long> employeeIds, List<String> protocolTypes, Long terminateCauseId) {
        ContractApplyRepository repository = ContractApplyRepository.getInstance();
        // Only bills still in process are touched, and both the employee and the protocol type
        // must appear in the given lists.
        List<DynamicObject> signBills = repository.queryInProcessBills(new QFilter[]{
                new QFilter("employee", "in", employeeIds), new QFilter("protocoltype", "in", protocolTypes)});
        for (DynamicObject signBill : signBills) {
            signBill.set("businessstatus", BusinessStatusEnum.TERMINATED.getCombKey());
            signBill.set("terminatecause", terminateCauseId);
        }
        // One save for all bills; with no match an empty array is saved.
        repository.save(signBills.toArray(new DynamicObject[0]));
    }

    @Override
    public Map<String, String> replaceKeywordGenFile(DynamicObject signBill, DynamicObject signBillEntry, boolean alterFileName, boolean toPdf) {
        // 模板中的${属性}替换为签署单上该属性的值
        Matcher matcher = KEYWORD.matcher(StringUtils.defaultString(signBillEntry.getString("template")));
        // appendReplacement and appendTail build the result in this buffer; a null template or
        // null property value becomes empty, and quoteReplacement keeps $ and backslashes in
        // values literal, so template "Dear ${empname}" with empname X gives "Dear X".
        StringBuffer content = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(content, Matcher.quoteReplacement(StringUtils.defaultString(signBill.getString(matcher.group(1)))));
        }
        // Copies the text after the last match, or the whole template when nothing matched.
        matcher.appendTail(content);

        // With alterFileName the name is the employee name, an underscore and the contract number;
        // otherwise the entry's filename is used as it is.
        String fileName = alterFileName ? signBill.getString("empname") + "_" + signBillEntry.getString("contractno")
                : signBillEntry.getString("filename");
        // Written to the JVM temp directory with a .pdf or .txt suffix; a file of the same name
        // there is overwritten.
        File file = new File(System.getProperty("java.io.tmpdir"), fileName + (toPdf ? ".pdf" : ".txt"));
        try (OutputStream out = new FileOutputStream(file)) {
            if (toPdf) {
                // The whole text goes into one paragraph, and the document is closed inside the
                // try so the PDF is finished before the stream closes.
                Document document = new Document();
                PdfWriter.getInstance(document, out);
                document.open();
                document.add(new Paragraph(content.toString()));
                document.close();
            } else {
                // Plain text is written as UTF-8 bytes.
                out.write(content.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException exp) {
            // IO failures surface as KDException with the system error code.
            throw new KDException(exp, BosErrorCode.systemError);
        }
        Map<String, String> result = new HashMap<>();
        result.put("name", file.getName());
        // url carries the local absolute path of the file.
        result.put("url", file.getAbsolutePath());
        return result;
    }

    @Override
    public void empSignComplete(DynamicObject signBill) {
        // Applies the employee rule to the bill's current status and saves only this bill.
        signBill.set("signstatus", empSignStatus(signBill.getString("signstatus")));
        ContractApplyRepository.getInstance().save(new DynamicObject[]{signBill});
    }

    @Override
    public void empSignCompleteMulTaskMode(DynamicObject signBill, String contractNo) {
        // Same employee rule, applied to the row with this contract number; see signEntry.
        signEntry(signBill, contractNo, SignManageService::empSignStatus);
    }

    @Override
    public String companySignNotify(String contractNo) {
        // Found through any entry row carrying the contract number.
        DynamicObject signBill = ContractApplyRepository.getInstance().queryByContractNo(contractNo);
        String message = terminatedMessage(signBill);
        // An empty message means not terminated; only then is the company rule applied and saved,
        // otherwise the bill stays unchanged and the message is returned.
        if (message.isEmpty()) {
            signBill.set("signstatus", companySignStatus(signBill.getString("signstatus")));
            ContractApplyRepository.getInstance().save(new DynamicObject[]{signBill});
        }
        return message;
    }

    @Override
    public String companySignNotifyMulTaskMode(DynamicObject signBill, String contractNo) {
        // Termination is checked on the caller's copy, while signEntry reloads the bill before
        // changing it.
        String message = terminatedMessage(signBill);
        if (message.isEmpty()) {
            signEntry(signBill, contractNo, SignManageService::companySignStatus);
        }
        return message;
    }

    @Override
    public void signFailNotifyHandler(DynamicObject signBill) {
        // Any status, completesign included, is overwritten with signfail.
        signBill.set("signstatus", SignStatusEnum.SIGN_FAIL.getCombKey());
        ContractApplyRepository.getInstance().save(new DynamicObject[]{signBill});
    }

    @Override
    public void signFailNotifyHandlerMulTaskMode(DynamicObject signBill, String contractNo, String businessType) {
        // The row is changed on signBill before signFailNotifyHandler sets the bill status and
        // saves that same bill.
        DynamicObject entry = findEntry(signBill, contractNo);
        entry.set("signstatus", SignStatusEnum.SIGN_FAIL.getCombKey());
        // businessType is written to the row's businessstatus unchanged.
        entry.set("businessstatus", businessType);
        signFailNotifyHandler(signBill);
    }

    /** 员工签署：单位已签则完成签署，否则为员工已签 */
    private static String empSignStatus(String signStatus) {
        // Trace: csigned gives completesign; psigned, null or any other value gives psigned.
        return SignStatusEnum.C_SIGNED.getCombKey().equals(signStatus) ? SignStatusEnum.COMPLETE_SIGN.getCombKey()
                : SignStatusEnum.P_SIGNED.getCombKey();
    }

    /** 单位签署：员工已签则完成签署，否则为单位已签 */
    private static String companySignStatus(String signStatus) {
        // Trace: psigned gives completesign; csigned, null or any other value gives csigned.
        return SignStatusEnum.P_SIGNED.getCombKey().equals(signStatus) ? SignStatusEnum.COMPLETE_SIGN.getCombKey()
                : SignStatusEnum.C_SIGNED.getCombKey();
    }

    private static String terminatedMessage(DynamicObject signBill) {
        // Terminated bills get a localized text from the hr-hlcm-mservice resources; otherwise an
        // empty string, which callers test with isEmpty.
        if (BusinessStatusEnum.TERMINATED.getCombKey().equals(signBill.getString("businessstatus"))) {
            return ResManager.loadKDString("签署单已终止，无法签署。", "SignManageService_0", "hr-hlcm-mservice");
        }
        return "";
    }

    /**
     * 多任务模式：合同编号对应的分录按签署规则变更状态，全部分录状态一致时单据随之变更。
     * 调用方持有单据锁，此处重新读取单据，以免覆盖其他回调已保存的分录。
     */
    private static void signEntry(DynamicObject signBill, String contractNo, UnaryOperator<String> signRule) {
        ContractApplyRepository repository = ContractApplyRepository.getInstance();
        // Only the id of signBill is used; the changes are saved on the reloaded copy, so the
        // caller's object does not see them.
        DynamicObject bill = repository.loadOne(new QFilter[]{new QFilter("id", "=", signBill.getLong("id"))});
        DynamicObject entry = findEntry(bill, contractNo);
        String signStatus = signRule.apply(entry.getString("signstatus"));
        entry.set("signstatus", signStatus);
        // Rows are compared with the new status: with two rows, setting the first to psigned while
        // the second is null leaves the bill unchanged, and once the second is psigned as well the
        // bill becomes psigned.
        if (bill.getDynamicObjectCollection("entryentity").stream().allMatch(row -> signStatus.equals(row.getString("signstatus")))) {
            bill.set("signstatus", signStatus);
        }
        repository.save(new DynamicObject[]{bill});
    }

    private static DynamicObject findEntry(DynamicObject signBill, String contractNo) {
        // First row with the contract number; Optional.get throws NoSuchElementException when no
        // row matches, and a null contractNo throws NullPointerException.
        return signBill.getDynamicObjectCollection("entryentity").stream()
                .filter(row -> contractNo.equals(row.getString("contractno"))).findFirst().get();
    }
}
