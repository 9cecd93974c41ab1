/*
 * Holds one parameter table row. The variable and type values drive the fields of the generated
 * request and response classes, while the name, example and description values are carried along
 * as text.
 */
package com.brivinia.weixin.code.generator;

/**
 * One row of a request or response parameter table.
 */
public class Param {
    private String name;
    /**
     * This is the identifier used as the generated field name; for example, total_fee with type
     * Int becomes private Integer total_fee.
     */
    private String variable;
    /**
     * The doc's type text is kept as written, such as String(32) or Int, and GeneratorTest expects
     * these to come out as String and Integer.
     */
    private String type;
    private boolean necessary;
    /**
     * This is an empty string, not null, when the doc row gives no example.
     */
    private String example;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isNecessary() {
        return necessary;
    }

    public void setNecessary(boolean necessary) {
        this.necessary = necessary;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
