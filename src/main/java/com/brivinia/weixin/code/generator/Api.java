package com.brivinia.weixin.code.generator;

import java.util.List;

/**
 * One API of the payment doc site: its page's name, request link, certificate flag, parameter
 * tables and error codes.
 */
public class Api {
    private String name;
    private String link;
    private boolean cert;
    private List<Param> requestParams;
    private List<Param> responseParams;
    private List<ErrorCode> errorCodes;

    /**
     * The last path segment of the link, e.g. orderquery for https://api.mch.weixin.qq.com/pay/orderquery.
     */
    public String getApiName() {
        return link.substring(link.lastIndexOf('/') + 1);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isCert() {
        return cert;
    }

    public void setCert(boolean cert) {
        this.cert = cert;
    }

    public List<Param> getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(List<Param> requestParams) {
        this.requestParams = requestParams;
    }

    public List<Param> getResponseParams() {
        return responseParams;
    }

    public void setResponseParams(List<Param> responseParams) {
        this.responseParams = responseParams;
    }

    public List<ErrorCode> getErrorCodes() {
        return errorCodes;
    }

    public void setErrorCodes(List<ErrorCode> errorCodes) {
        this.errorCodes = errorCodes;
    }
}
