/*
 * Plain data holder for one search criterion, with one getter and setter per property and no
 * validation.
 */
package qnext.core.protocol.message.to;

/**
 * One criterion of a user search: field, value, operator and whether the match is exact. All properties start null.
 */
public class SearchItemTo {
    private String fieldName;
    private String fieldValue;
    /**
     * Free text; no fixed set of operators is enforced here.
     */
    private String operator;
    /**
     * Besides true and false this can be null when unset, and unboxing a null throws
     * NullPointerException.
     */
    private Boolean exactMatch;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Boolean getExactMatch() {
        return exactMatch;
    }

    public void setExactMatch(Boolean exactMatch) {
        this.exactMatch = exactMatch;
    }
}
