/*
 * Crawls payment API documentation pages with WebMagic and turns each page into an Api record
 * holding its name, request URL, certificate flag, request and response parameters and error
 * codes. process reads the start page's side menu to queue the API pages, then parses each page's
 * data boxes by their heading text. getParams and getErrorCodes map table rows to Param and
 * ErrorCode objects. getApis runs three crawls one after another and merges their lists, and main
 * hands the merged list to Generator to write Java sources.
 */
package com.brivinia.weixin.code.generator;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Site;
import us.codecraft.webmagic.Spider;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Selectable;

public class ApiSpider implements PageProcessor{

    private Site site;
    /**
     * baseUrl and startUrl are concatenated unchanged, so startUrl must carry its own leading ?
     * query.
     */
    public ApiSpider(String baseUrl, String startUrl) {
        site = Site.me().setDomain("pay.weixin.qq.com").addStartUrl(baseUrl + startUrl);
    }

    /**
     * Set after the first processed page, so only that page's menu links under dl#9 are queued;
     * pages reached later add no requests.
     */
    private boolean init = false;
    /**
     * Every processed page appends one Api here, the start page included, even when no data box
     * matches.
     */
    private List<Api> apiList = new CopyOnWriteArrayList<>();
    public List<Api> getApiList() {
        return apiList;
    }

    @Override
    public void process(Page page) {
        if (!init) {
            List<Selectable> selectables = page.getHtml().$("dl#9 dd a").nodes();
            for (Selectable selectable : selectables) {
                String link = selectable.links().get();
                page.addTargetRequest(link);
            }
            init = true;
        }

        // The Api is listed before it is filled, so a page without the expected headings still
        // yields an entry whose link may stay null; extend later skips such entries.
        Api api = new Api();
        apiList.add(api);
        api.setName(page.getHtml().$("div.content-hd h2.with-border").xpath("h2/text()").get());

        List<Selectable> dataBoxes = page.getHtml().$("div.content-bd div.data-box").nodes();
        for (Selectable dataBox : dataBoxes) {
            Selectable dataBoxHd = dataBox.$("div.data-hd");
            Selectable dataBoxBd = dataBox.$("div.data-bd");

            String title = dataBoxHd.xpath("h3/text()").get();
            //请求接口
            if (title.contains("接口")) {
                String link = dataBoxBd.xpath("p/text()").regex("https://.*").get();
                if (link == null) {
                    link = dataBoxBd.xpath("p/b/text()").regex("https://.*").get();
                }
                api.setLink(link);
            }

            //是否需要证书
            if (title.contains("证书")) {
                String content = dataBoxBd.xpath("p/text()").get();
                // Any 不 in the certificate box text marks the API as not needing a certificate;
                // any other text sets cert to true.
                if (content.contains("不")) {
                    api.setCert(false);
                } else {
                    api.setCert(true);
                }
            }


            //请求参数
            if (title.contains("输入参数") || title.contains("请求参数") || title.contains("通知参数")) {
                List<Selectable> rows = dataBoxBd.$("table tbody tr").nodes();

                api.setRequestParams(getParams(rows));
            }

            //返回结果
            if (title.contains("返回结果") || title.contains("返回参数") || title.contains("返回数据")) {
                List<Selectable> rows = dataBoxBd.$("table tbody tr").nodes();
                List<Selectable> returnRows = new ArrayList<>();
                List<Selectable> errorRows = new ArrayList<>();
                for (Selectable row : rows) {
                    if (row.$("td").all().size() == 0) continue;
                    // A first cell made only of upper-case letters, digits and underscores,
                    // starting with a letter, such as SYSTEMERROR, marks an error-code row; a
                    // field name like return_code fails the regex and stays a response parameter.
                    // Rows with no td cells are skipped.
                    String text = row.$("td").nodes().get(0).xpath("td/text()").regex("^[A-Z][A-Z_0-9]*$").get();
                    if (text != null) {
                        errorRows.add(row);
                    } else {
                        returnRows.add(row);
                    }
                }

                api.setResponseParams(getParams(returnRows));

                // Boxes are handled in page order, so a later error-code box replaces the error
                // codes set here.
                api.setErrorCodes(getErrorCodes(errorRows));
            }

            //错误码
            if (title.contains("错误码")) {
                List<Selectable> rows = dataBoxBd.$("table tbody tr").nodes();

                api.setErrorCodes(getErrorCodes(rows));
            }
        }

        System.out.println("Api: " + api.getName() + " Link: " + api.getLink());
    }

    private List<Param> getParams(List<Selectable> rows) {
        List<Param> params = new ArrayList<>();
        for (Selectable row : rows) {
            List<String> columns = row.xpath("td/text()").all();

            if (columns.size() == 0) continue;

            Param param = new Param();
            param.setName(columns.get(0));
            param.setVariable(columns.get(1));
            param.setType(columns.get(2));
            // Some tables put the required column before the type: when column 3 holds neither 是
            // nor 否, columns 2 and 3 are read swapped, so a row [amount, total_fee, 是, Int, ...]
            // gives necessary true and type Int.
            if (columns.get(3).contains("是") || columns.get(3).contains("否")) {
                param.setNecessary(columns.get(3).contains("是"));
            } else {
                param.setNecessary(columns.get(2).contains("是"));
                param.setType(columns.get(3));
            }
            param.setExample(columns.get(4));
            param.setDescription(columns.get(5));

            params.add(param);
        }

        return params;
    }

    private List<ErrorCode> getErrorCodes(List<Selectable> rows) {
        List<ErrorCode> errorCodes = new ArrayList<>();
        for (Selectable row : rows) {
            List<String> columns = row.xpath("td/text()").all();

            if (columns.size() == 0) continue;

            ErrorCode errorCode = new ErrorCode();
            errorCode.setName(columns.get(0));
            errorCode.setDescription(columns.get(1));
            // Five-column tables carry a pay status in column 2; any other width is read as name,
            // description, reason, solution.
            if (columns.size() == 5) {
                errorCode.setPayStatus(columns.get(2));
                errorCode.setReason(columns.get(3));
                errorCode.setSolution(columns.get(4));
            } else {
                errorCode.setReason(columns.get(2));
                errorCode.setSolution(columns.get(3));
            }

            errorCodes.add(errorCode);
        }

        return errorCodes;
    }


    @Override
    public Site getSite() {
        return site;
    }


    public static void main(String[] args) {
        Generator.Config config = new Generator.Config();
        config.setBasePackage("com.brivinia.weixin.pay");
        // The output root comes from the weixin.base.path system property when set; IOException
        // and TemplateException are only printed, so Stop is printed either way.
        config.setBasePath(System.getProperty("weixin.base.path", "/home/user/workspace/weixin/weixin-pay/src/main/java"));
        Generator generator = new Generator(config);
        try {
            generator.generate(getApis());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TemplateException e) {
            e.printStackTrace();
        }
        System.out.println("Stop");
    }

    private static List<Api> getApis() throws IOException {
        String docUrl = System.getProperty("weixin.doc.url", "https://pay.weixin.qq.com/wiki/doc/api");
        ApiSpider microPay = new ApiSpider(
                docUrl + "/micropay_sl.php",
                "?chapter=9_10&index=1");
        ApiSpider jsapiPay = new ApiSpider(
                docUrl + "/jsapi_sl.php",
                "?chapter=9_1");
        ApiSpider nativePay = new ApiSpider(
                docUrl + "/native_sl.php",
                "?chapter=9_1");
        // Each run() blocks until its crawl finishes, so every list is complete before merging;
        // crawl order is jsapi, micro, native, but merging starts from the micro list.
        Spider.create(jsapiPay).run();
        Spider.create(microPay).run();
        Spider.create(nativePay).run();

        //API去重
        List<Api> allApi = new ArrayList<Api>(microPay.getApiList());
        extend(allApi, jsapiPay.getApiList());
        extend(allApi, nativePay.getApiList());

        return allApi;
    }

    /**
     * Appends src entries that have a link and whose name matches no entry already in dest;
     * matches are collected in add first, so dest is not changed while it is being scanned.
     */
    private static void extend(List<Api> dest, List<Api> src) {
        List<Api> add = new ArrayList<Api>();
        for (Api api : src) {
            if (api.getLink() == null) continue;

            boolean ok = true;
            for (Api api1 : dest) {
                if (api.getName().equals(api1.getName())) {
                    ok = false;
                    break;
                }
            }

            if (ok) {
                add.add(api);
            }
        }

        dest.addAll(add);
    }
}
