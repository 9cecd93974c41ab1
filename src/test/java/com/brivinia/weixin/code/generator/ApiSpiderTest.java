/*
 * Crawls the micropay section of a local doc site once for the whole class and indexes the
 * resulting Api objects by page name. The tests then check links, certificate flags, parameters
 * read from two column orders, and error codes split from results in two layouts. The last test
 * runs ApiSpider.main against the same site and checks the generated interface and classes. The
 * server is shared by every test and stopped after all of them.
 */
package com.brivinia.weixin.code.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stubs.DocSite;
import us.codecraft.webmagic.Spider;

public class ApiSpiderTest {
    private static HttpServer docSite;
    private static String docUrl;
    /**
     * This map is filled once before any test and keyed by page name, so two pages with the same
     * name would collapse into one entry and break the size check.
     */
    private static final Map<String, Api> micropay = new HashMap<>();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void crawlMicropaySection() throws Exception {
        // Port 0 lets the system choose a free port, and docUrl is built from the bound one. The
        // site resolves pages relative to the working directory, so the tests must run from the
        // project root.
        docSite = DocSite.start(0);
        docUrl = "http://localhost:" + docSite.getAddress().getPort() + "/wiki/doc/api";
        // The site picks the page by the chapter value alone and ignores index.
        ApiSpider spider = new ApiSpider(docUrl + "/micropay_sl.php", "?chapter=9_10&index=1");
        // Spider.run blocks until the crawl ends, so getApiList is complete before the loop reads
        // it.
        Spider.create(spider).run();
        for (Api api : spider.getApiList()) {
            micropay.put(api.getName(), api);
        }
    }

    @AfterClass
    public static void stopDocSite() {
        // A delay of 0 closes the server at once without waiting for open exchanges.
        docSite.stop(0);
    }

    @Test
    public void crawlReadsLinksAndCertificates() {
        assertEquals(3, micropay.size());
        assertEquals("https://api.mch.weixin.qq.com/pay/micropay", micropay.get("提交刷卡支付").getLink());
        assertEquals("https://api.mch.weixin.qq.com/pay/orderquery", micropay.get("查询订单").getLink());
        assertFalse(micropay.get("查询订单").isCert());
        assertTrue(micropay.get("撤销订单").isCert());
    }

    @Test
    public void crawlReadsParamsInBothColumnOrders() {
        // The micropay page and the orderquery page list their parameter columns in different
        // orders, and both must fill the same Param fields.
        List<Param> params = micropay.get("提交刷卡支付").getRequestParams();
        assertEquals(3, params.size());
        assertEquals("Int", params.get(1).getType());
        assertTrue(params.get(1).isNecessary());
        assertFalse(params.get(2).isNecessary());
        assertEquals("", params.get(2).getExample());
        assertEquals("终端设备号", params.get(2).getDescription());

        Param swapped = micropay.get("查询订单").getRequestParams().get(0);
        assertEquals("out_trade_no", swapped.getVariable());
        assertEquals("String(32)", swapped.getType());
        assertTrue(swapped.isNecessary());
    }

    @Test
    public void crawlSplitsErrorCodesOutOfResultsAndReadsBothLayouts() {
        Api pay = micropay.get("提交刷卡支付");
        // Only return_code stays as a response param, because the error rows in the same results
        // table must move into errorCodes.
        assertEquals(1, pay.getResponseParams().size());
        assertEquals("return_code", pay.getResponseParams().get(0).getVariable());
        ErrorCode mixed = pay.getErrorCodes().get(0);
        assertEquals("SYSTEMERROR", mixed.getName());
        assertEquals("请用相同参数再次调用", mixed.getSolution());

        // The orderquery table has no pay-status column, so payStatus stays null. The reverse
        // table has one, and reason and solution must still land in their own fields.
        ErrorCode four = micropay.get("查询订单").getErrorCodes().get(0);
        assertNull(four.getPayStatus());
        assertEquals("查询的订单号不存在", four.getReason());
        ErrorCode five = micropay.get("撤销订单").getErrorCodes().get(0);
        assertEquals("支付结果未知", five.getPayStatus());
        assertEquals("订单已关闭", five.getReason());
        assertEquals("请检查订单状态", five.getSolution());
    }

    @Test
    public void mainGeneratesMergedApis() throws Exception {
        File protocol = new File(tmp.getRoot(), "com/brivinia/weixin/pay/protocol");
        assertTrue(protocol.mkdirs());
        // main reads the doc URL and output base from these properties. They are cleared in
        // finally so a failing run doesn't leave them set for other tests.
        System.setProperty("weixin.doc.url", docUrl);
        System.setProperty("weixin.base.path", tmp.getRoot().getPath());
        try {
            ApiSpider.main(new String[0]);
        } finally {
            System.clearProperty("weixin.doc.url");
            System.clearProperty("weixin.base.path");
        }

        // The interface is written one level above protocol, in com/brivinia/weixin/pay.
        String api = new String(Files.readAllBytes(new File(protocol.getParentFile(), "WeixinPayApi.java").toPath()));
        List<String> methods = new ArrayList<>();
        // This matches declarations like OrderqueryResp orderquery(OrderqueryReq req); the
        // back-reference ties the Req and Resp types to one class prefix.
        Matcher matcher = Pattern.compile("(\\w+)Resp (\\w+)\\(\\1Req req\\);").matcher(api);
        while (matcher.find()) {
            methods.add(matcher.group(2));
            assertTrue(new File(protocol, matcher.group(1) + "Req.java").isFile());
            assertTrue(new File(protocol, matcher.group(1) + "Resp.java").isFile());
        }
        Collections.sort(methods);
        // unifiedorder and closeorder come from pages outside the micropay section, and orderquery
        // appears once, so the merged result holds no duplicates.
        assertEquals(List.of("closeorder", "micropay", "orderquery", "reverse", "unifiedorder"), methods);
        // The payment-result notification page must not turn into a method.
        assertFalse(api.contains("支付结果通知"));
    }
}
