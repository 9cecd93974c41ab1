<#if req>
    <#assign className = api.apiName?cap_first + "Req">
    <#assign params = api.requestParams![]>
<#else>
    <#assign className = api.apiName?cap_first + "Resp">
    <#assign params = api.responseParams![]>
</#if>
package ${package}.protocol;

/**
 * ${api.name}
<#if !req && api.errorCodes??>
 * <p>错误码:</p>
 * <ul>
    <#list api.errorCodes as errorCode>
 * <li>${errorCode.name}: ${errorCode.description}<#if errorCode.payStatus??>; 支付状态: ${errorCode.payStatus}</#if>; 原因: ${errorCode.reason}; 解决方案: ${errorCode.solution}</li>
    </#list>
 * </ul>
</#if>
 */
public class ${className} {
<#list params as param>
    <#assign type = param.type?starts_with("Int")?string("Integer", "String")>

    /**
     * ${param.name}, 必填: ${param.necessary?string("是", "否")}, 示例值: ${param.example}
     * <p>${param.description}</p>
     */
    private ${type} ${param.variable};

    public ${type} get${param.variable?cap_first}() {
        return ${param.variable};
    }

    public void set${param.variable?cap_first}(${type} ${param.variable}) {
        this.${param.variable} = ${param.variable};
    }
</#list>
}
