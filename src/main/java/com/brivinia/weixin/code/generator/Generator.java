/*
 * Renders crawled Api records into Java source files with FreeMarker templates read from the
 * classpath root. generate builds one Configuration, then generateApi writes a single
 * WeixinPayApi.java from api.ftl with the whole list, and generateVO writes a request and a
 * response class per API from vo.ftl. Output locations come from the Config, whose basePackage and
 * basePath must both be set before generate runs.
 */
package com.brivinia.weixin.code.generator;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Generator {
    private static final String API_TEMPLATE = "api.ftl";
    private static final String VO_TEMPLATE = "vo.ftl";
    private static final String VO_SUB_PACKAGE = "protocol";

    /**
     * Holds the target package and source root; the package is both passed to templates and turned
     * into the directory path.
     */
    public static class Config {
        private String basePackage;
        private String basePath;

        public String getBasePackage() {
            return basePackage;
        }

        public void setBasePackage(String basePackage) {
            this.basePackage = basePackage;
        }

        public String getBasePath() {
            return basePath;
        }

        public void setBasePath(String basePath) {
            this.basePath = basePath;
        }
    }

    private Config config;
    public Generator(Config config) {
        this.config = config;
    }

    public void generate(List<Api> apis) throws IOException, TemplateException {
        Configuration cfg = new Configuration(Configuration.VERSION_2_3_23);
        cfg.setClassLoaderForTemplateLoading(Generator.class.getClassLoader(), "/");
        cfg.setDefaultEncoding("UTF-8");
        // With the rethrow handler a template error surfaces as TemplateException from generate,
        // and logging is switched off so it is not also logged.
        cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        cfg.setLogTemplateExceptions(false);

        generateApi(apis, cfg);

        generateVO(apis, cfg);
    }

    private void generateApi(List<Api> apis, Configuration cfg) throws IOException, TemplateException {
        Template apiTemplate = cfg.getTemplate(API_TEMPLATE);

        Map<String, Object> apiRoot = new HashMap<String, Object>();
        apiRoot.put("name", "WeixinPayApi");
        apiRoot.put("apis", apis);
        apiRoot.put("package", config.basePackage);
        // Target directories must already exist, since FileOutputStream does not create them. With
        // base package a.b the file is basePath/a/b/WeixinPayApi.java.
        // This writer uses the platform default charset; the UTF-8 setting above applies only to
        // reading templates.
        try (OutputStream outputStream = new FileOutputStream(config.basePath + "/" + config.basePackage.replace(".", "/") + "/WeixinPayApi.java");
             Writer writer = new OutputStreamWriter(outputStream)) {
            apiTemplate.process(apiRoot, writer);
        }
    }

    private void generateVO(List<Api> apis, Configuration cfg) throws IOException, TemplateException {
        Template voTemplate = cfg.getTemplate(VO_TEMPLATE);
        for (Api api : apis) {
            // A fresh model per API carries package and api; the req entry, set true then false,
            // is the only change between the two renders of vo.ftl.
            Map<String, Object> apiRoot = new HashMap<String, Object>();
            apiRoot.put("package", config.basePackage);
            apiRoot.put("api", api);
            String filePath = config.basePath + "/"
                    + config.basePackage.replace(".", "/") + "/"
                    + VO_SUB_PACKAGE;
            // Upper-cases the first character of getApiName(): a name orderQuery yields
            // OrderQueryReq.java and OrderQueryResp.java in the protocol directory.
            String fileNamePre = api.getApiName().replaceFirst(
                    api.getApiName().charAt(0) + ""
                    , (api.getApiName().toUpperCase().charAt(0) + "")
            );

            apiRoot.put("req", true);
            // FileOutputStream truncates an existing file, so rerunning overwrites earlier output.
            try (OutputStream outputStream = new FileOutputStream(filePath + "/" + fileNamePre + "Req.java");
                 Writer writer = new OutputStreamWriter(outputStream)) {
                voTemplate.process(apiRoot, writer);
            }

            apiRoot.put("req", false);
            try (OutputStream outputStream = new FileOutputStream(filePath + "/" + fileNamePre + "Resp.java");
                 Writer writer = new OutputStreamWriter(outputStream)) {
                voTemplate.process(apiRoot, writer);
            }
        }
    }

}
