/*
 * Builds two Api objects by hand, runs Generator over them into a temporary folder, checks a few
 * generated lines, then compiles all five sources with the system Java compiler. The compiler's
 * exit code of 0 is the final check that the output is valid Java.
 */
package com.brivinia.weixin.code.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.tools.ToolProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Name equals variable, and example and description are empty, so only variable and type
     * differ between fixtures.
     */
    private static Param param(String variable, String type) {
        Param param = new Param();
        param.setName(variable);
        param.setVariable(variable);
        param.setType(type);
        param.setExample("");
        param.setDescription("");
        return param;
    }

    /**
     * Passing null as payStatus builds a row like one from a table without that column. Every
     * other text field is an empty string.
     */
    private static ErrorCode errorCode(String name, String payStatus) {
        ErrorCode errorCode = new ErrorCode();
        errorCode.setName(name);
        errorCode.setDescription("");
        errorCode.setPayStatus(payStatus);
        errorCode.setReason("");
        errorCode.setSolution("");
        return errorCode;
    }

    @Test
    public void generatesSourcesThatCompile() throws Exception {
        Api query = new Api();
        query.setName("查询订单");
        query.setLink("https://api.mch.weixin.qq.com/pay/orderquery");
        // total_fee with type Int exercises the Int-to-Integer mapping asserted below.
        query.setRequestParams(Arrays.asList(param("out_trade_no", "String(32)"), param("total_fee", "Int")));
        query.setResponseParams(Arrays.asList(param("trade_state", "String(32)")));
        // There is one error code without pay status and one with it, and the response source must
        // mention that status exactly once.
        query.setErrorCodes(Arrays.asList(errorCode("ORDERNOTEXIST", null), errorCode("TRADE_STATE_ERROR", "支付结果未知")));
        // close sets cert and leaves requestParams and errorCodes null, so generate also runs with
        // missing lists.
        Api close = new Api();
        close.setName("关闭订单");
        close.setLink("https://api.mch.weixin.qq.com/pay/closeorder");
        close.setCert(true);
        close.setResponseParams(Arrays.asList(param("return_code", "String(16)")));

        File protocol = new File(tmp.getRoot(), "com/brivinia/weixin/pay/protocol");
        assertTrue(protocol.mkdirs());
        Generator.Config config = new Generator.Config();
        config.setBasePackage("com.brivinia.weixin.pay");
        config.setBasePath(tmp.getRoot().getPath());
        new Generator(config).generate(Arrays.asList(query, close));

        List<String> sources = new ArrayList<>();
        // The interface sits at index 0, followed by Req/Resp pairs, so get(1) is OrderqueryReq
        // and get(2) is OrderqueryResp.
        sources.add(new File(protocol.getParentFile(), "WeixinPayApi.java").getPath());
        for (String name : new String[] {"OrderqueryReq", "OrderqueryResp", "CloseorderReq", "CloseorderResp"}) {
            sources.add(new File(protocol, name + ".java").getPath());
        }
        String req = new String(Files.readAllBytes(new File(sources.get(1)).toPath()));
        assertTrue(req.contains("private Integer total_fee;") && req.contains("private String out_trade_no;"));
        String resp = new String(Files.readAllBytes(new File(sources.get(2)).toPath()));
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one is the
        // occurrence count: one match gives 2 pieces, which yields 1.
        assertEquals(1, resp.split("支付状态: 支付结果未知", -1).length - 1);
        assertTrue(resp.contains("ORDERNOTEXIST"));

        // Prepending -d sends class files to a separate temp folder instead of next to the
        // sources.
        sources.addAll(0, Arrays.asList("-d", tmp.newFolder("classes").getPath()));
        // getSystemJavaCompiler returns null on a runtime without a compiler, so this test needs a
        // JDK; run returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, sources.toArray(new String[0])));
    }
}
