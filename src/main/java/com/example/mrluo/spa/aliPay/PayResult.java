/*
 * Splits an Alipay result string on semicolons and keeps the resultStatus and result values. Each
 * value is taken from between its "key={" and the part's last closing brace, so
 * "resultStatus={abc}" gives "abc". The memo part is passed over, and empty input leaves both
 * fields null.
 */
package com.example.mrluo.spa.aliPay;

import android.text.TextUtils;

/**
 * Reads Alipay's raw answer: resultStatus={…};memo={…};result={…}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            }
            // The equals sign keeps the resultStatus part, which also starts with "result", out of
            // this branch.
            if (resultParam.startsWith("result=")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
