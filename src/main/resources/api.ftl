package ${package};

import ${package}.protocol.*;

/**
 * 微信支付接口
 */
public interface ${name} {
<#list apis as api>

    /**
     * ${api.name}
     * <p>接口链接: ${api.link}</p>
     * <p>需要证书: ${api.cert?string("是", "否")}</p>
     */
    ${api.apiName?cap_first}Resp ${api.apiName}(${api.apiName?cap_first}Req req);
</#list>
}
